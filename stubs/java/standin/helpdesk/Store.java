// Stand-in for the helpdesk's web service, written for this project's tests and runs.
// Not part of the app: it keeps the stand-in server's records in memory.
package standin.helpdesk;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tables of records, each record a String[] whose fields are in the order the matching GetAll
 * reply sends them (some tables keep extra stored-only fields after those). Not thread-safe on
 * its own: the server runs every operation while holding this object's lock.
 */
final class Store {

    /** Stored record width of every table (short seed lines are padded with ""). */
    static final Map<String, Integer> WIDTHS = new LinkedHashMap<>();

    static {
        WIDTHS.put("technicians", 11);
        WIDTHS.put("statuses", 2);
        WIDTHS.put("settings", 33);
        WIDTHS.put("policies", 3);
        WIDTHS.put("clients", 3);
        WIDTHS.put("sites", 11);
        WIDTHS.put("users", 17);
        WIDTHS.put("tickets", 34);
        WIDTHS.put("actions", 8);
        WIDTHS.put("appointments", 11);
        WIDTHS.put("chargecodes", 3);
        WIDTHS.put("timeusecodes", 3);
        WIDTHS.put("techtimeuse", 5);
        WIDTHS.put("generic", 2);
        WIDTHS.put("items", 9);
        WIDTHS.put("itemsupplierarea", 4);
        WIDTHS.put("stock", 5);
        WIDTHS.put("faultitems", 13);
        WIDTHS.put("itemsissued", 8);
        WIDTHS.put("assets", 11);
        WIDTHS.put("xtypes", 7);
        WIDTHS.put("typeinfo", 5);
        WIDTHS.put("fields", 10);
        WIDTHS.put("lookups", 5);
        WIDTHS.put("info", 5);
        WIDTHS.put("xtypechecklists", 9);
        WIDTHS.put("devicechecklists", 11);
        WIDTHS.put("relatedassets", 2);
        WIDTHS.put("attachments", 6);
        WIDTHS.put("attachmentfiles", 2);
        WIDTHS.put("kb", 6);
        WIDTHS.put("kbattachments", 4);
        WIDTHS.put("checkins", 6);
        WIDTHS.put("expenses", 7);
        WIDTHS.put("journeys", 11);
        WIDTHS.put("locations", 4);
        WIDTHS.put("signatures", 9);
        WIDTHS.put("responses", 3);
    }

    private final Map<String, List<String[]>> tables = new LinkedHashMap<>();

    Store() {
        for (String name : WIDTHS.keySet()) {
            tables.put(name, new ArrayList<String[]>());
        }
    }

    /** Reads "[table]" sections with one '~'-separated record per line. */
    void load(Path seed) throws IOException {
        List<String> lines = Files.readAllLines(seed, StandardCharsets.UTF_8);
        String current = null;
        int lineNo = 0;
        for (String line : lines) {
            lineNo++;
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                current = trimmed.substring(1, trimmed.length() - 1).trim().toLowerCase(Locale.ROOT);
                if (!tables.containsKey(current)) {
                    tables.put(current, new ArrayList<String[]>());
                }
                continue;
            }
            if (current == null) {
                throw new IOException(seed + ":" + lineNo + ": record before any [table] line");
            }
            String[] fields = line.split("~", -1);
            Integer width = WIDTHS.get(current);
            if (width != null && fields.length > width) {
                throw new IOException(seed + ":" + lineNo + ": " + fields.length + " fields, table "
                        + current + " has " + width);
            }
            tables.get(current).add(width == null ? fields : pad(fields, width));
        }
    }

    static String[] pad(String[] fields, int width) {
        if (fields.length >= width) {
            return fields;
        }
        String[] out = new String[width];
        for (int i = 0; i < width; i++) {
            out[i] = i < fields.length ? fields[i] : "";
        }
        return out;
    }

    /** The live list of a table (created empty when unknown). */
    List<String[]> table(String name) {
        List<String[]> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<String[]>();
            tables.put(name, t);
        }
        return t;
    }

    /** A copy of a table's records. */
    List<String[]> copy(String name) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : table(name)) {
            out.add(r.clone());
        }
        return out;
    }

    /** Appends a record, padded to the table's width and cleaned of '~'. */
    String[] add(String name, String... fields) {
        Integer width = WIDTHS.get(name);
        String[] row = width == null ? fields.clone() : pad(fields.clone(), width);
        for (int i = 0; i < row.length; i++) {
            row[i] = clean(row[i]);
        }
        table(name).add(row);
        return row;
    }

    /** First record whose field col equals value (exact), or null. */
    String[] find(String name, int col, String value) {
        for (String[] r : table(name)) {
            if (col < r.length && r[col].equals(value)) {
                return r;
            }
        }
        return null;
    }

    /** First record whose fields cols[i] equal values[i], or null. */
    String[] find(String name, int[] cols, String[] values) {
        List<String[]> all = findAll(name, cols, values);
        return all.isEmpty() ? null : all.get(0);
    }

    /** All records whose fields cols[i] equal values[i]. */
    List<String[]> findAll(String name, int[] cols, String[] values) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : table(name)) {
            boolean ok = true;
            for (int i = 0; i < cols.length && ok; i++) {
                ok = cols[i] < r.length && r[cols[i]].equals(values[i]);
            }
            if (ok) {
                out.add(r);
            }
        }
        return out;
    }

    /** All records whose field col equals value. */
    List<String[]> findAll(String name, int col, String value) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : table(name)) {
            if (col < r.length && r[col].equals(value)) {
                out.add(r);
            }
        }
        return out;
    }

    /** One more than the largest integer in column col (at least start). */
    int nextId(String name, int col, int start) {
        int max = start - 1;
        for (String[] r : table(name)) {
            int v = toInt(r[col], Integer.MIN_VALUE);
            if (v > max) {
                max = v;
            }
        }
        return max + 1;
    }

    /** 1-based position of a record in its table (a stable record id for id-less tables). */
    int position(String name, String[] row) {
        List<String[]> t = table(name);
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i) == row) {
                return i + 1;
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ helpers

    /** Record fields may not hold the '~' separator. */
    static String clean(String s) {
        if (s == null) {
            return "";
        }
        return s.replace('~', '-').replace("\r\n", "\n");
    }

    /** Line breaks as the replies send them in Details and dmemo. */
    static String encodeBreaks(String s) {
        return clean(s).replace("\r", "").replace("\n", "%0A");
    }

    static int toInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    static double toDouble(String s, double def) {
        if (s == null) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Joins records field by field with '~' (the first width fields of each). */
    static String join(List<String[]> rows, int width) {
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) {
            for (int i = 0; i < width; i++) {
                if (sb.length() > 0 || i > 0) {
                    sb.append('~');
                }
                sb.append(i < r.length ? r[i] : "");
            }
        }
        return sb.toString();
    }

    /** Current time as the app stores dates. */
    static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    private static final String[] IN_FORMATS = {
        "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd hh:mm:ss a", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss"
    };

    /** A date-time sent by the app, as dd/MM/yyyy HH:mm:ss; the text unchanged when unknown. */
    static String toAppDateTime(String s) {
        if (s == null) {
            return "";
        }
        String t = s.trim();
        for (String f : IN_FORMATS) {
            Date d = parseFully(f, t);
            if (d != null) {
                return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(d);
            }
        }
        return t;
    }

    /** A warranty date sent by the app, as dd/MM/yyyy ("" for the 1899-12-31 "no date"). */
    static String toAppDate(String s) {
        if (s == null) {
            return "";
        }
        String t = s.trim();
        if (t.isEmpty() || t.startsWith("1899-12-31") || t.startsWith("30/12/1899")) {
            return "";
        }
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy"};
        for (String f : formats) {
            Date d = parseFully(f, t);
            if (d != null) {
                return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(d);
            }
        }
        return t;
    }

    /** The date when the whole text matches the pattern, else null. */
    private static Date parseFully(String pattern, String text) {
        SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
        in.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = in.parse(text, pos);
        return d != null && pos.getIndex() == text.length() ? d : null;
    }
}
