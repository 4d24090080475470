// Stand-in for the helpdesk's web service, written for this project's tests and runs.
// Not part of the app: login, settings, statuses, technicians, policies, location, signatures
// and knowledge base operations of the stand-in server.
package standin.helpdesk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CoreOperations {

    private CoreOperations() {
    }

    static void register(Map<String, Operation> ops) {

        // id = the technician's Unum (the id tickets use as Assignedtoint); key and DBid unchecked
        ops.put("NHValidateTechnician", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String[] t = Operation.Common.technician(r, s);
                if (t == null || !t[10].equals(r.get("Password"))) {
                    return Reply.fail("Invalid user name or password");
                }
                if (!t[4].equalsIgnoreCase("F")) {
                    return Reply.fail("Technician account is disabled");
                }
                return Reply.ok().id(Store.toInt(t[0], 0));
            }
        });

        // one record of 33 fields
        ops.put("NHGetAllSettings", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                List<String[]> all = s.table("settings");
                return Reply.rows(all.isEmpty() ? all : all.subList(0, 1), 33);
            }
        });

        ops.put("NHGetAllStatuses", Operation.Common.allRows("statuses", 2));

        // 10 fields per technician (the stored password is not sent)
        ops.put("NHGetAllTechs", Operation.Common.allRows("technicians", 10));

        ops.put("NHGetPolicy", Operation.Common.allRows("policies", 3));

        ops.put("NHLocationOfTechnician", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String[] row = s.add("locations", "" + Operation.Common.techId(r, s), r.get("GPS1").trim(),
                        r.get("GPS2").trim(), Store.now());
                return Reply.ok().id(s.position("locations", row));
            }
        });

        ops.put("NHRespond", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String faultid = r.get("requestid").trim();
                if (s.find("tickets", 0, faultid) == null) {
                    return Reply.fail("Unknown request " + faultid);
                }
                s.add("responses", faultid, "" + Operation.Common.techId(r, s), Store.now());
                return Reply.ok().id(Store.toInt(faultid, 0));
            }
        });

        ops.put("NHUpload2Signatures", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String faultid = r.get("requestid").trim();
                if (s.find("tickets", 0, faultid) == null) {
                    return Reply.fail("Unknown request " + faultid);
                }
                int id = s.nextId("signatures", 0, 1);
                s.add("signatures", "" + id, faultid, r.get("FileData").replaceAll("\\s", ""),
                        r.get("FileData2").replaceAll("\\s", ""), r.get("Name1"), r.get("Name2"),
                        r.get("ActionNumber1").trim(), r.get("ActionNumber2").trim(), r.get("Site").trim());
                return Reply.ok().id(id);
            }
        });

        ops.put("NHGetKBArticles", Operation.Common.allRows("kb", 6));

        // filename~note~base64 per file of one article
        ops.put("NHGetKBAttachmentsList", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                List<String[]> files = s.findAll("kbattachments", 0, r.get("kbid").trim());
                return Reply.rows(Operation.Common.project(new ArrayList<>(files), 1, 3), 3);
            }
        });
    }
}
