-- Schema of the bundled database assets/nethelpdesk9.db (built by scripts/make-db.py).
-- It is the state DatabaseHelper.onUpgrade expects at user_version 0: on the first open() the app
-- runs every onUpgrade step (CheckIn, Generic, Attachment, ItemsIssuedDetails, ItemSupplierClient,
-- deviceCheckList, xTypeCheckList, DeviceChild, kb and policy are created there, and columns are
-- appended to setting, field, assets, xType, item, faults_tickets, sites and technicians), so
-- those tables and columns are not here.
-- Column ORDER matters: the services read SELECT * results by position.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE setting (
  LastRefreshTime TEXT, LastUpdateTime TEXT, LastGPSPositionSentTime TEXT, LastTicketAddTime TEXT, LastNoteAddTime TEXT,
  syncTickets INTEGER DEFAULT 0, syncAssets INTEGER DEFAULT 0, syncActions INTEGER DEFAULT 0, syncClients INTEGER DEFAULT 0,
  syncSites INTEGER DEFAULT 0, syncUsers INTEGER DEFAULT 0, syncItems INTEGER DEFAULT 0, syncTicketItems INTEGER DEFAULT 0,
  Validated INTEGER DEFAULT 0, syncMyTickets INTEGER DEFAULT 0,
  RDBVersion INTEGER DEFAULT 0, RAutoRefresh INTEGER DEFAULT 0, RUseSurvey INTEGER DEFAULT 0, RSortOrder INTEGER DEFAULT 0,
  RStockLocation INTEGER DEFAULT 0, ROnlyShowInStock INTEGER DEFAULT 0, RCanAddAssets INTEGER DEFAULT 0, RCanEditAssets INTEGER DEFAULT 0,
  RCanEditSites INTEGER DEFAULT 0, RCanViewUnassigned INTEGER DEFAULT 0, RTrackStock INTEGER DEFAULT 0,
  syncunassignedtickets INTEGER DEFAULT 0, syncAssetSiteData INTEGER DEFAULT 0, PhotoQPerc INTEGER DEFAULT 0, distancetype INTEGER DEFAULT 0,
  firstTimeUse INTEGER DEFAULT 0, syncalldata INTEGER DEFAULT 0, WebServiceVersion TEXT, syncAppointments INTEGER DEFAULT 0, IsDemo INTEGER DEFAULT 0
);
-- The one row every "UPDATE setting set X=?" (no WHERE) and DatabaseHelper.checkDataBase need.
-- Ticket scope: all tickets (syncTickets on, my/unassigned off: the Settings screen keeps the three
-- exclusive); all data; every data set on except stock tracking (no stock location chosen yet).
-- WebServiceVersion '0' until NHGetAllSettings stores the server's version (getWebService parses it).
INSERT INTO setting (LastRefreshTime, LastUpdateTime, LastGPSPositionSentTime, LastTicketAddTime, LastNoteAddTime,
  syncTickets, syncAssets, syncActions, syncClients, syncSites, syncUsers, syncItems, syncTicketItems, Validated, syncMyTickets,
  RDBVersion, RAutoRefresh, RUseSurvey, RSortOrder, RStockLocation, ROnlyShowInStock, RCanAddAssets, RCanEditAssets,
  RCanEditSites, RCanViewUnassigned, RTrackStock, syncunassignedtickets, syncAssetSiteData, PhotoQPerc, distancetype,
  firstTimeUse, syncalldata, WebServiceVersion, syncAppointments, IsDemo)
  VALUES ('', '', '', '', '',
  1, 1, 1, 1, 1, 1, 1, 1, 0, 0,
  0, 0, 0, 0, 0, 0, 0, 0,
  0, 0, 0, 0, 1, 50, 0,
  0, 1, '0', 1, 0);

CREATE TABLE field (ykind TEXT, yseq INTEGER, yname TEXT, yvalidate TEXT);
CREATE TABLE assets (id INTEGER PRIMARY KEY, ddevnum INTEGER, dsite INTEGER, dinvno TEXT,
  Dinfo1 TEXT, Dinfo2 TEXT, Dinfo3 TEXT, Dinfo4 TEXT, Dinfo5 TEXT, Dinfo6 TEXT, Dinfo7 TEXT, Dinfo8 TEXT, Dinfo9 TEXT, Dinfo10 TEXT,
  flag INTEGER DEFAULT 0, dtype INTEGER, did INTEGER, assetprioritydesc TEXT, dwarrantystartdate TEXT, dwarrantyenddate TEXT, flagnew INTEGER DEFAULT 0);
CREATE TABLE xType (ttypenum INTEGER, tdesc TEXT);
CREATE TABLE faults_tickets (asstype TEXT, asstag TEXT, tempsiteid INTEGER, tempareaid INTEGER, Details TEXT,
  id INTEGER PRIMARY KEY, faultid INTEGER, Sitenumber INTEGER, Username TEXT, Phonenumber TEXT, Symptom TEXT, Tstatusdesc TEXT,
  Seriousness TEXT, Dateoccured TEXT, Datecleared TEXT, Fixbydate TEXT, Fplanneddate TEXT, Frespondbydate TEXT, Section TEXT,
  Category2 TEXT, Category3 TEXT, Category4 TEXT, Category5 TEXT, Clearance TEXT, Cleartime TEXT,
  Assignedtoint INTEGER, Areaint INTEGER, Clearwhoint INTEGER, Reportedby TEXT, Rtdesc TEXT, flag INTEGER DEFAULT 0,
  FSLAOnHold INTEGER, SLAID INTEGER, RequestTypeNew INTEGER, SLDesc TEXT, devicenumber INTEGER, devicesite INTEGER);
CREATE TABLE sites (Zipcode TEXT, Address3 TEXT, Address2 TEXT, Address1 TEXT, tempareaid INTEGER, id INTEGER PRIMARY KEY,
  Ssitenum INTEGER, Sarea INTEGER, Sdesc TEXT, Smemo TEXT, Sgeocoord_x REAL, Sgeocoord_y REAL, flag INTEGER DEFAULT 0);
CREATE TABLE technicians (id INTEGER PRIMARY KEY, Unum INTEGER, Uname TEXT, Ulevel TEXT, Usmtp TEXT, Uisdisabled INTEGER,
  Ulastlogindate TEXT, Usms TEXT, Ugeocoord_x REAL, Ugeocoord_y REAL, flag INTEGER DEFAULT 0);
CREATE TABLE item (iid INTEGER, igeneric INTEGER, idesc TEXT, idesc2 TEXT, idesc3 TEXT, ibaseprice REAL, icostprice REAL, inote TEXT, flag INTEGER DEFAULT 0);
CREATE TABLE actions (actionstatus INTEGER, closeticketstatus INTEGER, emailstatus INTEGER, tempfaultid INTEGER, id INTEGER PRIMARY KEY,
  faultid INTEGER, Actionnumber INTEGER, Actoutcome TEXT, Who TEXT, Timetaken TEXT, note TEXT, unknown REAL, Actioncode INTEGER,
  flag INTEGER DEFAULT 0, assignTo INTEGER, boookedtime TEXT, arrivaltime TEXT, completedtime TEXT, travelbacktime TEXT,
  actionhide INTEGER DEFAULT 0, adjustpriority INTEGER DEFAULT 0, slahold INTEGER DEFAULT 0);
CREATE TABLE lookup (fid INTEGER, fcode INTEGER, fvalue TEXT, fvalue2 TEXT, fvalue3 TEXT);
CREATE TABLE lookup_charge_codes (id INTEGER PRIMARY KEY, fid INTEGER, Fcode INTEGER, Fvalue TEXT, flag INTEGER DEFAULT 0);
CREATE TABLE area_customer_info (id INTEGER PRIMARY KEY, Aarea INTEGER, Aareadec TEXT, Amemo TEXT, flag INTEGER DEFAULT 0);
CREATE TABLE fault_item (flseq INTEGER, flid INTEGER, flitem INTEGER, flnote TEXT, flnote2 TEXT, flshippedqty INTEGER,
  flwarrantyreported INTEGER, flsellingprice REAL, flcostprice REAL, florderqty INTEGER, fldevice INTEGER, fldevicesite INTEGER,
  flag INTEGER DEFAULT 0, tempflid INTEGER, tempflseq INTEGER, id INTEGER PRIMARY KEY, faultid INTEGER, flitemlocation INTEGER);
CREATE TABLE stock (slid INTEGER, sllocation INTEGER, slqtyinstock INTEGER, scdesc TEXT, sladjustedstock INTEGER DEFAULT 0);
CREATE TABLE info (ikind TEXT, isite INTEGER, inum INTEGER, iseq INTEGER, idata TEXT, flag INTEGER DEFAULT 0);
CREATE TABLE typeInfo (xnum INTEGER, xseq INTEGER, xfieldnos INTEGER, xkind TEXT, xsortseq INTEGER, flag INTEGER DEFAULT 0);
CREATE TABLE users (tempsiteNumber INTEGER, id INTEGER PRIMARY KEY, Usite INTEGER, Uusername TEXT, Unotes TEXT, Uextn TEXT,
  Umobile TEXT, Ufax TEXT, Uemail TEXT, uother1 TEXT, uother2 TEXT, uother3 TEXT, uother4 TEXT, uother5 TEXT, umobile2 TEXT,
  Utelhome TEXT, Utelpref TEXT, uemail2 TEXT, uemail3 TEXT, flag INTEGER DEFAULT 0);
CREATE TABLE appointment (apid INTEGER, apunum INTEGER, apfaultid INTEGER, apreminderstatus INTEGER, apalldayevent INTEGER,
  apistask INTEGER, flag INTEGER DEFAULT 0, apsubject TEXT, apstartdate TEXT, apenddate TEXT, apnote TEXT, apreminderdate TEXT,
  aptempid INTEGER, localID INTEGER DEFAULT 0);
CREATE TABLE expenses (id INTEGER PRIMARY KEY, "desc" TEXT, type TEXT, dateincurred TEXT, amount REAL, dateimbursed TEXT,
  dateinvoice TEXT, requestid INTEGER, flag INTEGER DEFAULT 0);
CREATE TABLE journey (id INTEGER PRIMARY KEY, "desc" TEXT, vehical TEXT, startdate TEXT, enddate TEXT, startodometer TEXT,
  endodometer TEXT, startgps TEXT, endgps TEXT, requestid INTEGER, flag INTEGER DEFAULT 0);
CREATE TABLE image (id INTEGER PRIMARY KEY, requestid INTEGER, data1 TEXT, data2 TEXT, name1 TEXT, name2 TEXT, action1 INTEGER,
  action2 INTEGER, siteid INTEGER);
CREATE TABLE ticktstatus (statusid INTEGER, statusdesc TEXT);
CREATE TABLE timeusecode (id INTEGER PRIMARY KEY, type INTEGER, timeid INTEGER, "desc" TEXT);
CREATE TABLE techniciantimeuses (id INTEGER PRIMARY KEY, date TEXT, "desc" TEXT, durationinhour REAL, type INTEGER, flag INTEGER DEFAULT 0);

PRAGMA user_version = 0;
