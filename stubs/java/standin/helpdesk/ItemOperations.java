// Stand-in for the helpdesk's web service, written for this project's tests and runs.
// Not part of the app: items, supplier areas, stock and items-issued operations of the
// stand-in server.
package standin.helpdesk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ItemOperations {

    private ItemOperations() {
    }

    static void register(Map<String, Operation> ops) {

        // 9 fields per item
        ops.put("NHGetAllItems", Operation.Common.allRows("items", 9));

        // item id~area~price~cost
        ops.put("NHGetItemSupplierArea", Operation.Common.allRows("itemsupplierarea", 4));

        // SLID~SLLocation~SLQtyInStock~SCDesc
        ops.put("NHGetStock", Operation.Common.allRows("stock", 4));

        // sladjustedstock is the quantity the app has issued from the line since its last
        // send (the app sets its own count back to 0 after each send), so all of it comes off
        // the stock. Data = lines adjusted (1).
        ops.put("NHAdjustStock", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String slid = "" + r.getInt("slid", 0);
                String loc = "" + r.getInt("sllocation", 0);
                String[] line = s.find("stock", new int[] {0, 1}, new String[] {slid, loc});
                if (line == null) {
                    return Reply.fail("Unknown stock line " + slid + "/" + loc);
                }
                int sent = r.getInt("sladjustedstock", 0);
                line[2] = "" + (Store.toInt(line[2], 0) - sent);
                line[4] = "" + sent;
                return Reply.ok().id(Store.toInt(slid, 0)).data("1");
            }
        });

        // 8 fields; the scans of one item line (FLid, FLseq)
        ops.put("NHGetItemsIssuedDetails", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String flid = "" + r.getInt("FLid", 0);
                int seq = r.getInt("FLseq", 0);
                List<String[]> out = new ArrayList<>();
                for (String[] d : s.findAll("itemsissued", 1, flid)) {
                    if (seq <= 0 || Store.toInt(d[2], 0) == seq) {
                        out.add(d);
                    }
                }
                return Reply.rows(out, 8);
            }
        });

        // IIDID > 0 of a stored scan updates it, else a new one; id = the scan's IIDid
        ops.put("NHInsertItemsIssuedDetails", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String flid = "" + r.getInt("IIDFLID", 0);
                if (s.find("tickets", 0, flid) == null) {
                    return Reply.fail("Unknown request " + r.get("IIDFLID").trim());
                }
                int id = r.getInt("IIDID", 0);
                String[] row = id > 0 ? s.find("itemsissued", 0, "" + id) : null;
                if (row != null) {
                    row[3] = Store.clean(r.get("IIDDesc"));
                    row[6] = Store.clean(r.get("IIDNote"));
                    row[7] = "" + r.getInt("IIDCount", 1);
                    return Reply.ok().id(id);
                }
                id = s.nextId("itemsissued", 0, 7001);
                s.add("itemsissued", "" + id, flid, "" + r.getInt("IIDFLSeq", 0), r.get("IIDDesc"),
                        "" + Operation.Common.techId(r, s), Store.now(), r.get("IIDNote"), "" + r.getInt("IIDCount", 1));
                return Reply.ok().id(id);
            }
        });
    }
}
