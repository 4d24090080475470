// Stand-in for the helpdesk's web service, written for this project's tests and runs.
// Not part of the app: assets, asset types, fields, lookups, info lines, checklists, related
// assets and attachments operations of the stand-in server.
package standin.helpdesk;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class AssetOperations {

    /**
     * No instances; everything is static and reached through register.
     */
    private AssetOperations() {
    }

    // assets fields
    static final int A_DEVNUM = 0, A_SITE = 1, A_TAG = 2, A_TYPE = 3, A_DID = 4, A_PRIO = 5, A_WSTART = 6,
            A_WEND = 7, A_MEMO = 8, A_COMM = 9, A_COMMDATE = 10;

    /**
     * Sent by NHAddAsset, which then stores the asset with an empty tag, and by NHUpdateAsset,
     * which then leaves the asset's current tag unchanged while applying the rest of the update.
     */
    static final String DUPLICATE_TAG = "111 Asset tag already in use; the asset was saved without it";

    /**
     * Matches the DID column as text, so callers first turn the request value into an int and
     * back; a missing or unparsable DID becomes "0" and simply finds nothing unless an asset
     * carries DID 0.
     */
    static String[] assetByDid(Store s, String did) {
        return s.find("assets", A_DID, did);
    }

    /** Another asset (not except) already carries this tag. */
    static boolean tagTaken(Store s, String tag, String[] except) {
        // A blank tag never counts as taken, so any number of assets may have no tag.
        if (tag.trim().isEmpty()) {
            return false;
        }
        // The skipped row is compared by identity, so an asset that re-sends its own tag does not
        // clash with itself.
        for (String[] a : s.table("assets")) {
            // Only the requested tag is trimmed; it is compared case-insensitively, so "ab12 " is
            // taken when another asset stores "AB12".
            if (a != except && a[A_TAG].equalsIgnoreCase(tag.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns one more than the highest device number on the site; non-numeric numbers count as 0
     * and gaps are never reused. Example: site numbers 3 and 7 give 8; a site with no assets gives
     * 1.
     */
    static int nextDevnum(Store s, String site) {
        int max = 0;
        for (String[] a : s.findAll("assets", A_SITE, site)) {
            max = Math.max(max, Store.toInt(a[A_DEVNUM], 0));
        }
        return max + 1;
    }

    /** The asset's info lines and ticket references follow it to a new site / number. */
    static void moveAsset(Store s, String oldSite, String oldNum, String newSite, String newNum) {
        // Nothing to carry along when both site and number stay the same.
        if (oldSite.equals(newSite) && oldNum.equals(newNum)) {
            return;
        }
        // Only kind "D" (asset) info lines keyed by the old site and number (columns 1 and 2) are
        // rewritten; other kinds are left alone.
        for (String[] i : s.findAll("info", new int[] {0, 1, 2}, new String[] {"D", oldSite, oldNum})) {
            i[1] = newSite;
            i[2] = newNum;
        }
        // A ticket follows only when both its device site and device number match the old values.
        for (String[] t : s.table("tickets")) {
            if (t[TicketOperations.T_DEVSITE].equals(oldSite) && t[TicketOperations.T_DEVNUM].equals(oldNum)) {
                t[TicketOperations.T_DEVSITE] = newSite;
                t[TicketOperations.T_DEVNUM] = newNum;
            }
        }
    }

    /** The DMemo sent, with line breaks as %0A (sendToServer sends them so already). */
    static String memo(SoapRequest r) {
        return Store.encodeBreaks(r.get("DMemo"));
    }

    /**
     * Returns the IData column (4) of the line keyed by kind, site, number and sequence, or an
     * empty string when there is no such line.
     */
    static String info(Store s, String kind, String site, String num, String seq) {
        String[] i = s.find("info", new int[] {0, 1, 2, 3}, new String[] {kind, site, num, seq});
        return i == null ? "" : i[4];
    }

    /** Did the text (upper case) name this commissioning state? */
    static boolean commissionWord(String upper, String state) {
        // The word list is indexed by the numeric state, so 0 is HOLD, 1 READY, 2 PROGRESS, 3 PASS
        // and 4 FAIL, the same numbering NHInsertDeviceCheckList writes.
        String[] words = {"HOLD", "READY", "PROGRESS", "PASS", "FAIL"};
        int n = Store.toInt(state, -1);
        // A non-numeric or out-of-range state never matches. Example: search text "PASSED" with
        // state "3" matches because it contains "PASS".
        return n >= 0 && n < words.length && upper.contains(words[n]);
    }

    /**
     * Map.put replaces any handler already registered under the same name, so a later put for a
     * name wins.
     */
    static void register(Map<String, Operation> ops) {

        // 11 fields per asset; GetOne_dsite > 0 (paging) gives the assets with a larger DID
        ops.put("NHGetAllAssets2", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                // The -999 default stands for the parameter being absent; absent or non-positive
                // returns every asset. Example: GetOne_dsite 9003 returns the assets whose DID is
                // numerically above 9003, in table order.
                int after = r.getInt("GetOne_dsite", -999);
                if (after <= 0) {
                    return Reply.rows(s.table("assets"), 11);
                }
                List<String[]> out = new ArrayList<>();
                for (String[] a : s.table("assets")) {
                    if (Store.toInt(a[A_DID], 0) > after) {
                        out.add(a);
                    }
                }
                return Reply.rows(out, 11);
            }
        });

        // the assets of a DID list, plus the asset of ticket ticketID when > 0
        ops.put("NHGetAllAssetsByDIDString", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                // Assets are taken when their DID is in the list or when they belong to the
                // ticket; without a matching ticket row only the DID list counts.
                Set<String> dids = Operation.Common.idSet(r.get("DIDString"));
                String[] ticket = s.find("tickets", 0, "" + r.getInt("ticketID", -1));
                List<String[]> out = new ArrayList<>();
                for (String[] a : s.table("assets")) {
                    boolean take = dids.contains(a[A_DID]);
                    if (!take && ticket != null) {
                        // An asset belongs to the ticket when its site and number match the
                        // ticket's device, or when ticket column 26 is not empty and equals the
                        // asset's tag ignoring case.
                        take = (a[A_SITE].equals(ticket[TicketOperations.T_DEVSITE])
                                && a[A_DEVNUM].equals(ticket[TicketOperations.T_DEVNUM]))
                                || (!ticket[26].isEmpty() && a[A_TAG].equalsIgnoreCase(ticket[26]));
                    }
                    if (take) {
                        out.add(a);
                    }
                }
                return Reply.rows(out, 11);
            }
        });

        // assets still to commission (dcommissioned not 3 = passed)
        ops.put("NHGetAllCommissionAssets", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                List<String[]> out = new ArrayList<>();
                for (String[] a : s.table("assets")) {
                    // "3" is the passed state; every other state, including 0 (held by a child),
                    // counts as still to commission.
                    if (!a[A_COMM].equals("3")) {
                        out.add(a);
                    }
                }
                return Reply.rows(out, 11);
            }
        });

        // DIDs whose tag, memo, type, site or info lines contain searchData, filtered by
        // Dtype / DGeneric / Dsite when > 0
        ops.put("NHsearchAssets", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                // The text is lower-cased for the substring test, and its upper-case copy feeds
                // commissionWord.
                String text = r.get("searchData").trim().toLowerCase(Locale.ROOT);
                String upper = text.toUpperCase(Locale.ROOT);
                int type = r.getInt("Dtype", 0);
                int generic = r.getInt("DGeneric", 0);
                int siteNo = r.getInt("Dsite", 0);
                StringBuilder data = new StringBuilder();
                for (String[] a : s.table("assets")) {
                    String[] xtype = s.find("xtypes", 0, a[A_TYPE]);
                    // The type row is looked up up front because it serves both the DGeneric
                    // filter (its column 2) and the searched text (its column 1).
                    if (type > 0 && Store.toInt(a[A_TYPE], 0) != type) {
                        continue;
                    }
                    // With a DGeneric filter an asset whose type row is missing is dropped.
                    if (generic > 0 && (xtype == null || Store.toInt(xtype[2], 0) != generic)) {
                        continue;
                    }
                    if (siteNo > 0 && Store.toInt(a[A_SITE], 0) != siteNo) {
                        continue;
                    }
                    // The three filters run first; an empty search text then matches every asset
                    // that passed them.
                    boolean hit = text.isEmpty();
                    if (!hit) {
                        String[] site = s.find("sites", 0, a[A_SITE]);
                        StringBuilder all = new StringBuilder();
                        // Stored memos keep line breaks as %0A; they are turned back into real
                        // breaks so a search for the literal %0A sequence does not hit.
                        all.append(a[A_TAG]).append('\n').append(a[A_MEMO].replace("%0A", "\n")).append('\n')
                                .append(a[A_PRIO]).append('\n');
                        if (xtype != null) {
                            all.append(xtype[1]).append('\n');
                        }
                        if (site != null) {
                            all.append(site[2]).append('\n');
                        }
                        for (String[] i : s.findAll("info", new int[] {0, 1, 2}, new String[] {"D", a[A_SITE], a[A_DEVNUM]})) {
                            all.append(i[4]).append('\n');
                        }
                        // Besides the text match, an asset also hits when the search names its
                        // commissioning state word.
                        hit = all.toString().toLowerCase(Locale.ROOT).contains(text)
                                || commissionWord(upper, a[A_COMM]);
                    }
                    if (hit) {
                        if (data.length() > 0) {
                            data.append('~');
                        }
                        data.append(a[A_DID]);
                    }
                }
                // No hit gives ok with null data rather than an empty string.
                return Reply.ok().data(data.length() == 0 ? null : data.toString());
            }
        });

        // ddevnum~dsite~dtype~did of one asset
        ops.put("NHGetBasicAssetByDID", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String[] a = assetByDid(s, "" + r.getInt("DID", 0));
                // An unknown DID is still ok, only without data.
                if (a == null) {
                    return Reply.ok();
                }
                return Reply.ok().data(a[A_DEVNUM] + "~" + a[A_SITE] + "~" + a[A_TYPE] + "~" + a[A_DID]);
            }
        });

        // the DIDs of downloadedstr the server no longer has
        ops.put("NHcheckInactiveAssets", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                StringBuilder data = new StringBuilder();
                for (String did : Operation.Common.idSet(r.get("downloadedstr"))) {
                    // Non-positive or non-numeric ids are ignored; the rest are reported when no
                    // asset carries them, joined with "~".
                    if (Store.toInt(did, 0) > 0 && assetByDid(s, did) == null) {
                        if (data.length() > 0) {
                            data.append('~');
                        }
                        data.append(did);
                    }
                }
                return Reply.ok().data(data.length() == 0 ? null : data.toString());
            }
        });

        // id = DDevnum, ResultCode = the new DID
        ops.put("NHAddAsset", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String site = "" + r.getInt("Dsite", 0);
                // Both the site and the asset type must exist as rows before anything is stored.
                if (s.find("sites", 0, site) == null) {
                    return Reply.fail("Unknown site " + r.get("Dsite").trim());
                }
                if (s.find("xtypes", 0, "" + r.getInt("Dtype", 0)) == null) {
                    return Reply.fail("Unknown asset type " + r.get("Dtype").trim());
                }
                int devnum = r.getInt("DDevnum", 0);
                // The requested number is kept only when positive and free on that site. Example:
                // site 2 holding numbers 1 and 2, request 2 gives 3.
                if (devnum <= 0 || s.find("assets", new int[] {A_SITE, A_DEVNUM}, new String[] {site, "" + devnum}) != null) {
                    devnum = nextDevnum(s, site);
                }
                String tag = r.get("Dinvno").trim();
                String message = "";
                // A taken tag does not stop the insert; the asset is stored untagged and the reply
                // carries the message.
                if (tagTaken(s, tag, null)) {
                    tag = "";
                    message = DUPLICATE_TAG;
                }
                int did = s.nextId("assets", A_DID, 9001);
                // New row in column order: number, site, tag, type, DID, empty priority, warranty
                // start and end, memo, commissioning state "1" (nothing checked yet) and no
                // commissioning date.
                s.add("assets", "" + devnum, site, tag, "" + r.getInt("Dtype", 0), "" + did, "",
                        Store.toAppDate(r.get("Dwarrantystartdate")), Store.toAppDate(r.get("Dwarrantyenddate")),
                        memo(r), "1", "");
                // The client learns the number actually used through id and the new DID through
                // ResultCode.
                return Reply.ok().id(devnum).code(did).message(message);
            }
        });

        // Did names the asset; a move to another site (or a taken number) gets a new DDevnum;
        // id = DDevnum, ResultCode = DID
        ops.put("NHUpdateAsset", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String did = "" + r.getInt("Did", 0);
                String[] a = assetByDid(s, did);
                if (a == null) {
                    return Reply.fail("Unknown asset " + r.get("Did").trim());
                }
                // The site changes only when Dsite is sent; otherwise the asset's current site is
                // checked and kept.
                String site = r.has("Dsite") ? "" + r.getInt("Dsite", 0) : a[A_SITE];
                if (s.find("sites", 0, site) == null) {
                    return Reply.fail("Unknown site " + r.get("Dsite").trim());
                }
                int devnum = r.getInt("DDevnum", 0);
                String[] other = s.find("assets", new int[] {A_SITE, A_DEVNUM}, new String[] {site, "" + devnum});
                // A non-positive or foreign-held number is replaced: on the same site the asset
                // keeps its current number, on a new site it gets that site's next number.
                // Example: moving to site 2 where numbers reach 5 gives 6.
                if (devnum <= 0 || (other != null && other != a)) {
                    devnum = site.equals(a[A_SITE]) ? Store.toInt(a[A_DEVNUM], 0) : nextDevnum(s, site);
                }
                String message = "";
                if (r.has("Dinvno")) {
                    String tag = r.get("Dinvno").trim();
                    // A taken tag leaves the current tag in place; the other fields are still
                    // updated.
                    if (tagTaken(s, tag, a)) {
                        message = DUPLICATE_TAG;
                    } else {
                        a[A_TAG] = Store.clean(tag);
                    }
                }
                // Dtype is applied only when positive; it is not checked against the type table
                // here.
                if (r.getInt("Dtype", 0) > 0) {
                    a[A_TYPE] = "" + r.getInt("Dtype", 0);
                }
                if (r.has("Dwarrantystartdate")) {
                    a[A_WSTART] = Store.toAppDate(r.get("Dwarrantystartdate"));
                }
                if (r.has("Dwarrantyenddate")) {
                    a[A_WEND] = Store.toAppDate(r.get("Dwarrantyenddate"));
                }
                if (r.has("DMemo")) {
                    a[A_MEMO] = memo(r);
                }
                // Runs before the row's site and number are overwritten, because it finds info
                // lines and tickets by the old values read from the row.
                moveAsset(s, a[A_SITE], a[A_DEVNUM], site, "" + devnum);
                a[A_SITE] = site;
                a[A_DEVNUM] = "" + devnum;
                return Reply.ok().id(devnum).code(Store.toInt(did, 0)).message(message);
            }
        });

        // 11 fields; the checklists of the DIDs in getList and of GetOne (all when neither)
        ops.put("NHGetDeviceCheckLists", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                // A null set means no filter was requested, and every checklist line is returned.
                Set<String> dids = Operation.Common.requestedDids(r);
                List<String[]> out = new ArrayList<>();
                for (String[] c : s.table("devicechecklists")) {
                    if (dids == null || dids.contains(c[0])) {
                        out.add(c);
                    }
                }
                return Reply.rows(out, 11);
            }
        });

        // one checklist line of an asset, stored by (DCDID, DCSeq); id = the asset's commissioning
        // state that follows (AssetCheckList takes it as such), by the app's own rule
        // (AssetService.getLocalCommissionStatus): a child asset not passed 0, any line failed 4,
        // all passed 3, some passed or reset 2, none 1
        ops.put("NHInsertDeviceCheckList", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String did = "" + r.getInt("DCDID", 0);
                String[] asset = assetByDid(s, did);
                if (asset == null) {
                    return Reply.fail("Unknown asset " + r.get("DCDID").trim());
                }
                String seq = "" + r.getInt("DCSeq", 0);
                // Lines are upserted by (DID, sequence); a new line copies columns 6 to 8 of the
                // type's template line with the same sequence (type in column 2, sequence in
                // column 1) into its columns 8 to 10, or leaves them empty.
                String[] c = s.find("devicechecklists", new int[] {0, 1}, new String[] {did, seq});
                if (c == null) {
                    String[] template = s.find("xtypechecklists", new int[] {2, 1}, new String[] {asset[A_TYPE], seq});
                    c = s.add("devicechecklists", did, seq, "", "", "", "0", "", "0",
                            template == null ? "" : template[6], template == null ? "" : template[7],
                            template == null ? "" : template[8]);
                }
                // Text fields go through quotes and clean before being stored; status and type are
                // stored as ints.
                c[2] = Store.clean(Operation.Common.quotes(r.get("DCDescription")));
                c[3] = Store.clean(Operation.Common.quotes(r.get("DCHint")));
                c[4] = Store.clean(Operation.Common.quotes(r.get("DCNote")));
                c[5] = "" + r.getInt("DCStatus", 0);
                c[6] = Store.clean(Operation.Common.quotes(r.get("DCValue")));
                c[7] = "" + r.getInt("DCType", 0);
                // Status counts over all the asset's lines, this one included, so lines is at
                // least 1: "1" passed, "2" failed, "3" reset (touched). Example: statuses 1, 1, 3,
                // 0 give no failure, 2 of 4 passed and 3 touched, so state 2.
                int lines = 0, passed = 0, touched = 0, failed = 0;
                for (String[] line : s.findAll("devicechecklists", 0, did)) {
                    lines++;
                    passed += line[5].equals("1") ? 1 : 0;
                    touched += line[5].equals("1") || line[5].equals("3") ? 1 : 0;
                    failed += line[5].equals("2") ? 1 : 0;
                }
                int state = failed > 0 ? 4 : passed == lines ? 3 : touched > 0 ? 2 : 1;
                // Column 0 is the parent DID and column 1 the child; any existing child not at
                // state 3 forces state 0, overriding even a failure.
                for (String[] related : s.findAll("relatedassets", 0, did)) {
                    String[] child = assetByDid(s, related[1]);
                    if (child != null && !child[A_COMM].equals("3")) {
                        state = 0;
                    }
                }
                asset[A_COMM] = "" + state;
                // The commissioning date is the first 10 characters of Store.now() when all lines
                // passed, and is cleared otherwise.
                asset[A_COMMDATE] = state == 3 ? Store.now().substring(0, 10) : "";
                return Reply.ok().id(state);
            }
        });

        // DCID~DCCID pairs touching GetOne or a DID of getList (all when neither)
        ops.put("NHGetRelatedAssets", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                Set<String> dids = Operation.Common.requestedDids(r);
                List<String[]> out = new ArrayList<>();
                for (String[] p : s.table("relatedassets")) {
                    // A pair is returned when either its parent or its child DID was requested.
                    if (dids == null || dids.contains(p[0]) || dids.contains(p[1])) {
                        out.add(p);
                    }
                }
                return Reply.rows(out, 2);
            }
        });

        // 7 fields per asset type
        ops.put("NHGetXType", Operation.Common.allRows("xtypes", 7));

        ops.put("NHGetOneXType", Operation.Common.rowsWithId("xtypes", "ttypenum", 7));

        // 9 fields; GetOne > 0 gives the lines of that asset type
        ops.put("NHGetXTypeCheckLists", Operation.Common.oneOrAll("xtypechecklists", 2, "GetOne", 9));

        ops.put("NHGetTypeInfo", Operation.Common.allRows("typeinfo", 5));

        ops.put("NHGetOneTypeinfo", Operation.Common.rowsWithId("typeinfo", "xnum", 5));

        // 10 fields per field
        ops.put("NHGetField", Operation.Common.allRows("fields", 10));

        ops.put("NHGetLookupCodes", Operation.Common.allRows("lookups", 5));

        ops.put("NHGetGeneric", Operation.Common.allRows("generic", 2));

        // IKind~ISite~INum~ISeq~IData; GetOne_isite/GetOne_inum give one asset (site 0: one site)
        ops.put("NHGetInfo", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                // With neither parameter every info line is returned.
                if (!r.has("GetOne_isite") && !r.has("GetOne_inum")) {
                    return Reply.rows(s.table("info"), 5);
                }
                String site = "" + r.getInt("GetOne_isite", 0);
                String num = "" + r.getInt("GetOne_inum", 0);
                // Site 0 selects kind "S" lines; example: GetOne_isite 0 and GetOne_inum 7 give
                // the "S" lines stored with site "0" and number "7".
                String kind = site.equals("0") ? "S" : "D";
                return Reply.rows(s.findAll("info", new int[] {0, 1, 2}, new String[] {kind, site, num}), 5);
            }
        });

        // per asset of didString: ISite~INum~ISeq1~IData1~ISeq2~IData2 (the type's label fields)
        ops.put("NHGetKeyAssetInfo", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                List<String[]> out = new ArrayList<>();
                for (String did : Operation.Common.idSet(r.get("didString"))) {
                    // Non-positive ids and unknown assets are skipped without a placeholder row.
                    String[] a = Store.toInt(did, 0) > 0 ? assetByDid(s, did) : null;
                    if (a == null) {
                        continue;
                    }
                    List<String> seqs = new ArrayList<>();
                    String[] xtype = s.find("xtypes", 0, a[A_TYPE]);
                    if (xtype != null) {
                        // The type's columns 4 and 5 can name label sequences; a value below 0
                        // after Store.toInt with default -1 is skipped.
                        for (int k = 4; k <= 5; k++) {
                            if (Store.toInt(xtype[k], -1) >= 0) {
                                seqs.add("" + Store.toInt(xtype[k], -1));
                            }
                        }
                    }
                    for (String[] ti : s.findAll("typeinfo", 0, a[A_TYPE])) {
                        // Then the type's "T" fields (typeinfo column 3) fill up the list in table
                        // order until two sequences are known, without repeating one.
                        if (seqs.size() < 2 && ti[3].equals("T") && !seqs.contains(ti[1])) {
                            seqs.add(ti[1]);
                        }
                    }
                    // An asset with fewer than two label sequences is left out. Example: column 4
                    // "3", column 5 blank, first "T" field sequence 5 gives labels 3 and 5.
                    if (seqs.size() < 2) {
                        continue;
                    }
                    // A label without an info line is sent as an empty string.
                    out.add(new String[] {a[A_SITE], a[A_DEVNUM], seqs.get(0),
                        info(s, "D", a[A_SITE], a[A_DEVNUM], seqs.get(0)), seqs.get(1),
                        info(s, "D", a[A_SITE], a[A_DEVNUM], seqs.get(1))});
                }
                return Reply.rows(out, 6);
            }
        });

        Operation updateInfo = new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String kind = r.get("Ikind").trim().toUpperCase(Locale.ROOT);
                String site = "" + r.getInt("Isite", 0);
                String num = "" + r.getInt("Inum", 0);
                int did = r.getInt("DID", 0);
                // For asset lines a known DID overrides Isite and Inum with the asset's current
                // site and number.
                if (did > 0 && kind.contains("D")) {
                    String[] a = assetByDid(s, "" + did);
                    if (a != null) {
                        site = a[A_SITE];
                        num = a[A_DEVNUM];
                    }
                }
                // Kind is required; the line is then upserted by kind, site, number and sequence.
                if (kind.isEmpty()) {
                    return Reply.fail("Ikind is required");
                }
                String seq = "" + r.getInt("Iseq", 0);
                String[] i = s.find("info", new int[] {0, 1, 2, 3}, new String[] {kind, site, num, seq});
                if (i == null) {
                    s.add("info", kind, site, num, seq, r.get("Idata"));
                } else {
                    i[4] = Store.clean(r.get("Idata"));
                }
                return Reply.ok().message("field updated");
            }
        };
        // The three operation names share one handler instance.
        ops.put("NHUpdateInfo", updateInfo);
        ops.put("NHUpdateInfo2", updateInfo);
        ops.put("NHUpdateInfo3", updateInfo);

        // ATID~ATFilename~ATFilesize~ATType~ATUniqueID of one type and unique id
        ops.put("NHGetAttachmentInfo", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                // Matches attachment column 3 (type) and column 4 (unique id), both compared as
                // int text.
                String type = "" + r.getInt("atype", 0);
                String unique = "" + r.getInt("auniqueID", 0);
                return Reply.rows(s.findAll("attachments", new int[] {3, 4}, new String[] {type, unique}), 5);
            }
        });

        // ATID~base64 pairs of the ids in IDString
        ops.put("NHGetAttachmentBlob", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                List<String[]> out = new ArrayList<>();
                // Ids with no stored file are skipped, so the reply can hold fewer pairs than
                // requested.
                for (String id : Operation.Common.idSet(r.get("IDString"))) {
                    String[] f = s.find("attachmentfiles", 0, id);
                    if (f != null) {
                        out.add(f);
                    }
                }
                return Reply.rows(out, 2);
            }
        });

        // atid > 0 of a stored attachment replaces it, else a new one; id and Data = its ATID
        ops.put("NHUploadAttachment", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                // Whitespace is removed before decoding and the stored blob keeps no whitespace;
                // size is the decoded byte count, e.g. four base64 characters without padding give
                // 3 bytes.
                String blob = r.get("atblob").replaceAll("\\s", "");
                int size;
                try {
                    size = Base64.getDecoder().decode(blob).length;
                } catch (IllegalArgumentException e) {
                    return Reply.fail("atblob is not base64");
                }
                String name = r.get("atfilename").trim();
                if (name.isEmpty()) {
                    return Reply.fail("atfilename is required");
                }
                int atid = r.getInt("atid", 0);
                // An atid that is non-positive or unknown makes a new attachment with a fresh id;
                // the requested id is not kept.
                String[] a = atid > 0 ? s.find("attachments", 0, "" + atid) : null;
                if (a == null) {
                    atid = s.nextId("attachments", 0, 3001);
                    s.add("attachments", "" + atid, name, "" + size, "" + r.getInt("attype", 0),
                            "" + r.getInt("atuniqueid", 0), r.get("atnote"));
                    // Metadata and content live in two tables under the same ATID.
                    s.add("attachmentfiles", "" + atid, blob);
                } else {
                    a[1] = Store.clean(name);
                    a[2] = "" + size;
                    a[3] = "" + r.getInt("attype", 0);
                    a[4] = "" + r.getInt("atuniqueid", 0);
                    a[5] = Store.clean(r.get("atnote"));
                    String[] f = s.find("attachmentfiles", 0, "" + atid);
                    // An attachment row without a file row gets one added rather than failing.
                    if (f == null) {
                        s.add("attachmentfiles", "" + atid, blob);
                    } else {
                        f[1] = blob;
                    }
                }
                return Reply.ok().id(atid).data("" + atid);
            }
        });

        // field upload: upsert by (ykind, yseq); id = yseq
        ops.put("NHUpdateField", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                String kind = r.get("ykind").trim();
                if (kind.isEmpty()) {
                    return Reply.fail("ykind is required");
                }
                int seq = r.getInt("yseq", 0);
                // Upsert by kind (column 0) and sequence (column 1); a positive sequence that is
                // not found is kept for the new field.
                String[] f = seq > 0 ? s.find("fields", new int[] {0, 1}, new String[] {kind, "" + seq}) : null;
                if (f == null) {
                    if (seq <= 0) {
                        seq = s.nextId("fields", 1, 1);
                    }
                    // A new field row gets fixed defaults after name and validation, with column 5
                    // repeating the sequence.
                    s.add("fields", kind, "" + seq, r.get("yname"), r.get("yvalidate").trim(), "0", "" + seq, "2",
                            "0", "", "0");
                } else {
                    f[2] = Store.clean(r.get("yname"));
                    f[3] = Store.clean(r.get("yvalidate").trim());
                }
                // id returns the sequence used, which differs from the request when a new one was
                // chosen.
                return Reply.ok().id(seq);
            }
        });

        // type field upload: upsert by (xnum, xseq, xkind); one sender names its fields
        // ikind/isite/inum/iseq/idata in the same order; id = the record position
        ops.put("NHUpdateTypeInfo", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                // Each value is read with r.first from its x-name or from the i-name holding the
                // same position, as the comment above pairs them.
                String xnum = "" + Store.toInt(r.first("xnum", "ikind"), 0);
                String xseq = "" + Store.toInt(r.first("xseq", "isite"), 0);
                String fieldNo = "" + Store.toInt(r.first("xfieldnos", "inum"), 0);
                String xkind = r.first("xkind", "iseq").trim();
                String sort = "" + Store.toInt(r.first("xsortseq", "idata"), 0);
                // The asset type must exist before its field line is upserted by (type, sequence,
                // kind).
                if (s.find("xtypes", 0, xnum) == null) {
                    return Reply.fail("Unknown asset type " + xnum);
                }
                String[] t = s.find("typeinfo", new int[] {0, 1, 3}, new String[] {xnum, xseq, xkind});
                if (t == null) {
                    t = s.add("typeinfo", xnum, xseq, fieldNo, xkind, sort);
                } else {
                    t[2] = fieldNo;
                    t[4] = sort;
                }
                // id is where the row sits in the typeinfo table, as Store.position reports it,
                // not a key of the row.
                return Reply.ok().id(s.position("typeinfo", t));
            }
        });

        // asset type upload: upsert by ttypenum; id = ttypenum
        ops.put("NHUpdateXType", new Operation() {
            public Reply handle(SoapRequest r, Store s) {
                int num = r.getInt("TTypeNum", 0);
                String desc = r.get("TDesc").trim();
                // Upsert by type number; a non-positive number makes a new type and only the
                // description changes on an existing one.
                String[] t = num > 0 ? s.find("xtypes", 0, "" + num) : null;
                if (t == null) {
                    if (num <= 0) {
                        num = s.nextId("xtypes", 0, 20);
                    }
                    // A new type starts with generic "0", column 3 "2" and empty columns 4 to 6.
                    s.add("xtypes", "" + num, desc, "0", "2", "", "", "");
                } else {
                    t[1] = Store.clean(desc);
                }
                return Reply.ok().id(num);
            }
        });
    }
}
