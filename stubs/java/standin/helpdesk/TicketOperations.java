// Stand-in for the helpdesk's web service, written for this project's tests and runs.
// Not part of the app: tickets, actions, appointments, fault items, charge codes, time use,
// expenses and journeys operations of the stand-in server.
package standin.helpdesk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TicketOperations {

    private TicketOperations() {
    }

    // tickets fields
    static final int T_ID = 0, T_SITE = 1, T_USER = 2, T_PHONE = 3, T_STATUS = 5, T_CLEARED = 8,
            T_ASSIGNED = 19, T_AREA = 20, T_CLEARWHO = 21, T_DEVSITE = 31, T_DEVNUM = 32;

    /** Tickets for GetMyRequests: 0 all, 2 the technician's own, 1 unassigned ones (agent 0 or 1). */
    static List<String[]> ticketsFor(SoapRequest r, Store s) {
        int kind = r.getInt("GetMyRequests", 0);
        String me = "" + Operation.Common.techId(r, s);
        List<String[]> out = new ArrayList<>();
        for (String[] t : s.table("tickets")) {
            if (kind == 2 && !t[T_ASSIGNED].equals(me)) {
                continue;
            }
            if (kind == 1 && Store.toInt(t[T_ASSIGNED], 0) > 1) {
                continue;
            }
            out.add(t);
        }
        return out;
    }

    static void register(Map<String, Operation> ops) {

        // 34 fields per ticket (web service 6.9)
        ops.put("NHGetAllRequests3", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                return Reply.rows(ticketsFor(r, s), 34);
            }
        });

        // GetType 0 mine, 1 unassigned, 2 area GetSubType, 3 site GetSubType,
        // 4 user GetSubTypeString (at site GetSubType when > 0)
        ops.put("NHGetAllRequests4", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                int type = r.getInt("GetType", 0);
                String sub = "" + r.getInt("GetSubType", 0);
                String user = r.get("GetSubTypeString").trim();
                String me = "" + Operation.Common.techId(r, s);
                List<String[]> out = new ArrayList<>();
                for (String[] t : s.table("tickets")) {
                    boolean take;
                    switch (type) {
                        case 0:
                            take = t[T_ASSIGNED].equals(me);
                            break;
                        case 1:
                            // the app keeps unassigned tickets under agent 1
                            take = Store.toInt(t[T_ASSIGNED], 0) <= 1;
                            break;
                        case 2:
                            take = t[T_AREA].equals(sub);
                            break;
                        case 3:
                            take = t[T_SITE].equals(sub);
                            break;
                        case 4:
                            take = t[T_USER].equalsIgnoreCase(user)
                                    && (Store.toInt(sub, 0) <= 0 || t[T_SITE].equals(sub));
                            break;
                        default:
                            take = false;
                    }
                    if (take) {
                        out.add(t);
                    }
                }
                return Reply.rows(out, 34);
            }
        });

        // new ticket, assigned to the technician who sends it; id = the new faultid
        ops.put("NHInsertRequest", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String siteNo = "" + r.getInt("Site", 0);
                String[] site = s.find("sites", 0, siteNo);
                if (site == null) {
                    return Reply.fail("Unknown site " + r.get("Site").trim());
                }
                String userName = r.get("UserName").trim();
                String[] user = s.find("users", new int[] {0, 1}, new String[] {siteNo, userName});
                int faultid = s.nextId("tickets", T_ID, 5001);
                String requestType = r.get("RequestType").trim().isEmpty() ? "1" : r.get("RequestType").trim();
                String seriousness = r.get("Seriousness").trim();
                s.add("tickets",
                        "" + faultid, siteNo, userName, user == null ? "" : user[3], r.get("Symptom"),
                        "Open", seriousness.isEmpty() ? "3" : seriousness, Store.now(), "", "", "", "",
                        "", r.get("Cat2"), r.get("Cat3"), r.get("Cat4"), r.get("Cat5"), "", "",
                        "" + Operation.Common.techId(r, s), site[1], "0", r.get("ReportedBy"),
                        requestType.equals("1") ? "Incident" : "Service Request",
                        Store.encodeBreaks(r.get("Details")), "", "", "false", "1", requestType,
                        "Standard SLA", "0", "0", site[10]);
                return Reply.ok().id(faultid);
            }
        });

        // 8 fields per action; GetOne_faultid > 0 gives the actions of that ticket
        ops.put("NHGetAllActions", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                int one = r.getInt("GetOne_faultid", 0);
                if (one > 0) {
                    return Reply.rows(s.findAll("actions", 0, "" + one), 8);
                }
                List<String[]> out = new ArrayList<>();
                for (String[] t : ticketsFor(r, s)) {
                    out.addAll(s.findAll("actions", 0, t[T_ID]));
                }
                return Reply.rows(out, 8);
            }
        });

        // new action on a ticket (id = its Actionnumber); status, close and assignee go to the ticket
        ops.put("NHInsertAction3", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String faultid = "" + r.getInt("requestid", 0);
                String[] ticket = s.find("tickets", T_ID, faultid);
                if (ticket == null) {
                    return Reply.fail("Unknown request " + r.get("requestid").trim());
                }
                int number = 1;
                for (String[] a : s.findAll("actions", 0, faultid)) {
                    number = Math.max(number, Store.toInt(a[1], 0) + 1);
                }
                int outcome = r.getInt("actionOutcome", 0);
                String done = r.get("actionDone").trim();
                s.add("actions", faultid, "" + number, outcome == 0 ? "Note" : "" + outcome,
                        Operation.Common.techName(r, s), done.isEmpty() ? Store.now() : Store.toAppDateTime(done),
                        r.get("actionNote"), Operation.Common.number(r.get("actionTimeTaken"), "0"),
                        "" + r.getInt("actionChargeCode", 0));
                String[] status = s.find("statuses", 0, "" + r.getInt("actionstatus", 0));
                if (status != null) {
                    ticket[T_STATUS] = status[1];
                }
                if (Operation.Common.isTrue(r.get("actionCloseTicket"))) {
                    ticket[T_STATUS] = "Closed";
                    ticket[T_CLEARED] = Store.now();
                    ticket[T_CLEARWHO] = "" + Operation.Common.techId(r, s);
                }
                int assignee = r.getInt("assignedto", 0);
                if (assignee > 0) {
                    ticket[T_ASSIGNED] = "" + assignee;
                }
                return Reply.ok().id(number);
            }
        });

        // 11 fields; GetEveryones TRUE gives all, else the technician's; GetOne > 0 one apid
        ops.put("NHGetAllAppointments", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                int one = r.getInt("GetOne", 0);
                if (one > 0) {
                    return Reply.rows(s.findAll("appointments", 0, "" + one), 11);
                }
                if (Operation.Common.isTrue(r.get("GetEveryones")) || !r.has("GetEveryones")) {
                    return Reply.rows(s.table("appointments"), 11);
                }
                return Reply.rows(s.findAll("appointments", 1, "" + Operation.Common.techId(r, s)), 11);
            }
        });

        // 12 fields; GetOne > 0 gives the items of that ticket
        ops.put("NHGetAllFaultItems", Operation.Common.oneOrAll("faultitems", 0, "GetOne", 12));

        // new item line on a ticket; id = its flseq
        ops.put("NHAddFaultItem", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String flid = "" + r.getInt("flid", 0);
                if (s.find("tickets", T_ID, flid) == null) {
                    return Reply.fail("Unknown request " + r.get("flid").trim());
                }
                if (s.find("items", 0, "" + r.getInt("flitem", 0)) == null) {
                    return Reply.fail("Unknown item " + r.get("flitem").trim());
                }
                int seq = 1;
                for (String[] f : s.findAll("faultitems", 0, flid)) {
                    seq = Math.max(seq, Store.toInt(f[2], 0) + 1);
                }
                s.add("faultitems", flid, "" + r.getInt("flitem", 0), "" + seq,
                        "" + r.getInt("FLorderqty", 0), "" + r.getInt("FLshippedqty", 0),
                        Operation.Common.number(r.get("FLCostPrice"), "0"),
                        Operation.Common.number(r.get("FLSellingPrice"), "0"),
                        r.get("FLNote"), r.get("FLNote2"), "" + r.getInt("FLdevice", 0), "" + r.getInt("FLdevicesite", 0),
                        Operation.Common.isTrue(r.get("FLwarrantyreported")) ? "T" : "F",
                        "" + r.getInt("Flitemlocation", 1));
                return Reply.ok().id(seq);
            }
        });

        ops.put("NHGetAllChargeCodes", Operation.Common.allRows("chargecodes", 3));

        ops.put("NHGetAllTimeUsageCodes", Operation.Common.allRows("timeusecodes", 3));

        // date~desc~durationInHour~type of the requesting technician
        ops.put("NHGetAllTechTimeUsage", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                List<String[]> mine = s.findAll("techtimeuse", 0, "" + Operation.Common.techId(r, s));
                return Reply.rows(Operation.Common.project(mine, 1, 4), 4);
            }
        });

        ops.put("NHAddTimeUsage", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                int tech = r.getInt("HTechnicianID", 0);
                if (tech <= 0 || s.find("technicians", 0, "" + tech) == null) {
                    tech = Operation.Common.techId(r, s);
                }
                String[] row = s.add("techtimeuse", "" + tech, Store.toAppDateTime(r.get("Hdate")),
                        r.get("Hdescription"), Operation.Common.number(r.get("HDuration"), "0"),
                        "" + r.getInt("HType", 0));
                return Reply.ok().id(s.position("techtimeuse", row));
            }
        });

        // the resend path names the fields jodescription / jofaultid
        ops.put("NHAddExpense", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                int id = s.nextId("expenses", 0, 1);
                s.add("expenses", "" + id, "" + Operation.Common.techId(r, s),
                        r.first("exdescription", "jodescription"), r.get("extype"),
                        Operation.Common.number(r.get("examount"), "0"),
                        r.first("exfaultid", "jofaultid").trim(), r.get("exdateadded").trim());
                return Reply.ok().id(id);
            }
        });

        ops.put("NHAddJourney", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                int id = s.nextId("journeys", 0, 1);
                s.add("journeys", "" + id, "" + Operation.Common.techId(r, s), r.get("jodescription"),
                        r.get("jovehicle"), r.get("jostartodometer").trim(), r.get("joendodometer").trim(),
                        r.get("jostartdate").trim(), r.get("joenddate").trim(), r.get("jostartgps").trim(),
                        r.get("joendgps").trim(), r.get("jofaultid").trim());
                return Reply.ok().id(id);
            }
        });
    }
}
