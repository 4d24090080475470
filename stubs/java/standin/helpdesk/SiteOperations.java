// Stand-in for the helpdesk's web service, written for this project's tests and runs.
// Not part of the app: clients, sites, users and check-in operations of the stand-in server.
package standin.helpdesk;

import java.util.Map;

final class SiteOperations {

    private SiteOperations() {
    }

    static void register(Map<String, Operation> ops) {

        // Aarea~Aareadec~Amemo; GetOne > 0 gives one client
        ops.put("NHGetAllClients", Operation.Common.oneOrAll("clients", 0, "GetOne", 3));

        ops.put("NHAddClient", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String name = r.get("ClientName").trim();
                if (name.isEmpty()) {
                    return Reply.fail("Client name is required");
                }
                int area = s.nextId("clients", 0, 10);
                s.add("clients", "" + area, name, r.get("clientNote"));
                return Reply.ok().id(area);
            }
        });

        // 11 fields per site; GetOne > 0 gives one site
        ops.put("NHGetAllSites", Operation.Common.oneOrAll("sites", 0, "GetOne", 11));

        ops.put("NHAddSite", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String area = "" + r.getInt("areaid", 0);
                if (s.find("clients", 0, area) == null) {
                    return Reply.fail("Unknown client " + r.get("areaid").trim());
                }
                int siteNo = s.nextId("sites", 0, 100);
                s.add("sites", "" + siteNo, area, r.get("siteName"), r.get("siteNote"), "0", "0", "", "", "", "",
                        "GMT Standard Time");
                return Reply.ok().id(siteNo);
            }
        });

        // success is status true with id 0 (SiteService.sendToServer tests id == 0)
        ops.put("NHUpdateSite", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String[] site = s.find("sites", 0, "" + r.getInt("siteid", 0));
                if (site == null) {
                    return Reply.fail("Unknown site " + r.get("siteid").trim());
                }
                if (r.has("siteName")) {
                    site[2] = Store.clean(r.get("siteName"));
                }
                if (r.has("siteNote")) {
                    site[3] = Store.clean(r.get("siteNote"));
                }
                return Reply.ok();
            }
        });

        // 17 fields per user
        ops.put("NHGetAllUsers", Operation.Common.allRows("users", 17));

        ops.put("NHAddUser", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                return saveUser(r, s, "userNote");
            }
        });

        ops.put("NHUpdateUser", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                return saveUser(r, s, "userNote", "uextn", "umobile", "ufax", "uemail", "uother1", "uother2",
                        "uother3", "uother4", "uother5", "umobile2", "utelhome", "utelpref", "uemail2", "uemail3");
            }
        });

        // CIid > 0 of a stored check-in updates it (ResultCode 2), else a new one (ResultCode 1)
        ops.put("NHUpdateCheckIn", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String site = "" + r.getInt("CIsitenumber", 0);
                if (s.find("sites", 0, site) == null) {
                    return Reply.fail("Unknown site " + r.get("CIsitenumber").trim());
                }
                int ciid = r.getInt("CIid", 0);
                String[] row = ciid > 0 ? s.find("checkins", 0, "" + ciid) : null;
                String tech = "" + Operation.Common.techId(r, s);
                if (row != null) {
                    row[1] = tech;
                    row[2] = site;
                    row[3] = Store.clean(r.get("CIstartdate").trim());
                    row[4] = Store.clean(r.get("CIenddate").trim());
                    row[5] = "" + r.getInt("CIfaultid", 0);
                    return Reply.ok().id(ciid).code(2);
                }
                ciid = s.nextId("checkins", 0, 6001);
                s.add("checkins", "" + ciid, tech, site, r.get("CIstartdate").trim(), r.get("CIenddate").trim(),
                        "" + r.getInt("CIfaultid", 0));
                return Reply.ok().id(ciid).code(1);
            }
        });
    }

    /**
     * NHAddUser and NHUpdateUser: the user named userName at siteid, added when there is none, takes
     * the values sent of names into its fields 2 on. Users have no id of their own: id = the
     * record's position in the users table.
     */
    private static Reply saveUser(SoapRequest r, Store s, String... names) {
        String site = "" + r.getInt("siteid", 0);
        String name = r.get("userName").trim();
        if (s.find("sites", 0, site) == null) {
            return Reply.fail("Unknown site " + r.get("siteid").trim());
        }
        if (name.isEmpty()) {
            return Reply.fail("User name is required");
        }
        String[] user = s.find("users", new int[] {0, 1}, new String[] {site, name});
        if (user == null) {
            user = s.add("users", site, name);
        }
        for (int i = 0; i < names.length; i++) {
            if (r.has(names[i])) {
                user[2 + i] = Store.clean(r.get(names[i]));
            }
        }
        return Reply.ok().id(s.position("users", user));
    }
}
