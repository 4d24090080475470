#!/usr/bin/env python3
"""Build the bundled SQLite database from its schema file.

Usage: python3 scripts/make-db.py <schema.sql> <out.db>

Any old <out.db> (and its -journal/-wal/-shm files) is removed first, then the schema is run with
sqlite3's executescript. The result is written to a temporary file and renamed into place, so a
failed build leaves no half-made database behind. Standard library only.
"""
import os
import sqlite3
import sys


def remove(path):
    for p in (path, path + "-journal", path + "-wal", path + "-shm"):
        if os.path.exists(p):
            os.remove(p)


def main(argv):
    if len(argv) != 3:
        sys.stderr.write("usage: python3 %s <schema.sql> <out.db>\n" % argv[0])
        return 2
    schema, out = argv[1], argv[2]
    with open(schema, encoding="utf-8") as f:
        sql = f.read()

    parent = os.path.dirname(os.path.abspath(out))
    os.makedirs(parent, exist_ok=True)
    tmp = out + ".tmp"
    remove(tmp)
    remove(out)

    conn = sqlite3.connect(tmp, isolation_level=None)
    try:
        conn.execute("PRAGMA journal_mode = DELETE")
        conn.executescript(sql)
        if conn.execute("PRAGMA integrity_check").fetchone()[0] != "ok":
            raise sqlite3.DatabaseError("integrity_check failed")
        conn.execute("VACUUM")
    except Exception:
        conn.close()
        remove(tmp)
        raise
    conn.close()
    os.replace(tmp, out)
    remove(tmp)
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))
