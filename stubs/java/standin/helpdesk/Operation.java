// Stand-in for the helpdesk's web service, written for this project's tests and runs.
// Not part of the app: one operation of the stand-in server and helpers the handlers share.
package standin.helpdesk;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Answers one SOAP operation; runs while the server holds the store's lock. */
interface Operation {

    Reply handle(SoapRequest request, Store store);

    /** Helpers shared by the operation classes. */
    final class Common {

        private Common() {
        }

        /** The technicians record whose user name (Uname) the request names, or null. */
        static String[] technician(SoapRequest r, Store s) {
            String name = r.get("TechnicianUserName").trim();
            for (String[] t : s.table("technicians")) {
                if (t[1].equalsIgnoreCase(name)) {
                    return t;
                }
            }
            return null;
        }

        /** The requesting technician's id (Unum), 0 when the user name is unknown. */
        static int techId(SoapRequest r, Store s) {
            String[] t = technician(r, s);
            return t == null ? 0 : Store.toInt(t[0], 0);
        }

        /** The requesting technician's user name, or the name sent when unknown. */
        static String techName(SoapRequest r, Store s) {
            String[] t = technician(r, s);
            return t == null ? r.get("TechnicianUserName").trim() : t[1];
        }

        /** The DIDs a request names in getList and GetOne; null when it names none, meaning all. */
        static Set<String> requestedDids(SoapRequest r) {
            Set<String> dids = idSet(r.get("getList"));
            int one = r.getInt("GetOne", -1);
            if (one > 0) {
                dids.add("" + one);
            }
            return r.get("getList").trim().isEmpty() && one <= 0 ? null : dids;
        }

        /** The integers of a list such as "-9999,12,15" or "'a/b','c/d'" (quotes dropped). */
        static Set<String> idSet(String list) {
            Set<String> out = new LinkedHashSet<>();
            if (list == null) {
                return out;
            }
            for (String part : list.split(",")) {
                String p = part.trim().replace("'", "");
                if (!p.isEmpty()) {
                    out.add(p);
                }
            }
            return out;
        }

        /** Fields from..from+width-1 of each record. */
        static List<String[]> project(List<String[]> rows, int from, int width) {
            List<String[]> out = new ArrayList<>();
            for (String[] r : rows) {
                String[] p = new String[width];
                for (int i = 0; i < width; i++) {
                    p[i] = from + i < r.length ? r[from + i] : "";
                }
                out.add(p);
            }
            return out;
        }

        /** The text a boolean field of a request holds ("1", "true", "TRUE") as true. */
        static boolean isTrue(String v) {
            String t = v == null ? "" : v.trim();
            return t.equals("1") || t.equalsIgnoreCase("true");
        }

        /** A numeric request value as sent, or def when it is empty or not a number. */
        static String number(String v, String def) {
            String t = v == null ? "" : v.trim();
            try {
                Double.parseDouble(t);
                return t;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Checklist texts carry '"' as "__" in the replies. */
        static String quotes(String v) {
            return v == null ? "" : v.trim().replace("\"", "__");
        }

        /** An operation answering every record of a table, width fields each. */
        static Operation allRows(final String table, final int width) {
            return new Operation() {
                public Reply handle(SoapRequest r, Store s) {
                    return Reply.rows(s.table(table), width);
                }
            };
        }

        /** An operation answering the records whose first field holds the number param (0 when not sent). */
        static Operation rowsWithId(final String table, final String param, final int width) {
            return new Operation() {
                public Reply handle(SoapRequest r, Store s) {
                    return Reply.rows(s.findAll(table, 0, "" + r.getInt(param, 0)), width);
                }
            };
        }

        /** An operation answering the records whose field col holds the number param when that is above 0, else all. */
        static Operation oneOrAll(final String table, final int col, final String param, final int width) {
            return new Operation() {
                public Reply handle(SoapRequest r, Store s) {
                    int one = r.getInt(param, 0);
                    return Reply.rows(one > 0 ? s.findAll(table, col, "" + one) : s.table(table), width);
                }
            };
        }
    }
}
