package com.obmera.nethelpdesk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.obmera.nethelpdesk.activities.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps one shared database handle. Every data method goes through the static mDb, so all
 * instances, including the one from getInstance, read and write the same connection once any of
 * them has called open().
 */
public class DatabaseHelper {

    /**
     * Log tag for the helper's create and upgrade messages.
     */
    private static final String TAG = "AnyDBAdapter";
    /**
     * Used as the asset file name to copy from, as the file name appended to both search
     * directories, and as the name handed to SQLiteOpenHelper.
     */
    private static final String DATABASE_NAME = "nethelpdesk9.db";
    /**
     * Target schema version. The helper is built with it, open() compares the stored user_version
     * against it, and the last migration step writes 25. These values must stay equal, or
     * onUpgrade will run on every open.
     */
    private static final int DATABASE_VERSION = 25;
    /**
     * Context used to build the inner helper and to resolve the database path. When the instance
     * comes from getInstance, it is the application context from Globals.
     */
    private final Context adapterContext;
    /**
     * Created lazily by open() and owned by this instance. close() depends on it, so close()
     * before open() dereferences null.
     */
    private DatabaseHelperInternal mDbHelper;
    /**
     * Static and shared across instances. It is assigned only by openDataBase, and every query,
     * update and delete method reads it. Those calls need a prior successful open().
     */
    private static SQLiteDatabase mDb;
    /**
     * Lazily created singleton. getInstance does not open the database, so callers still need
     * open().
     */
    private static DatabaseHelper sInstance = null;
    /**
     * Fixed fallback directory. checkDataBase tries it second, and getDatabase always opens from
     * it.
     */
    private static String DB_PATH = "/data/data/com.obmera.nethelpdeskcommissioning.activities/databases/";
    /**
     * Primary location. open() replaces it with the context's path for DATABASE_NAME, and
     * checkDataBase and copyDataBase append DATABASE_NAME to whatever it holds.
     */
    private static String DB_PATH2 = "/data/data/com.obmera.nethelpdesk.activities/databases/";
    /**
     * Full path last picked by checkDataBase, copyDataBase or getDatabase. openDataBase opens
     * whatever this holds, so the probing in createDataBase has to come first.
     */
    private static String myPath = "";

    public DatabaseHelper(Context context) {
        adapterContext = context;
    }

    // updates rows in table
    public void addEntry(ContentValues args, String strTable,
                         String strKeyCompare, String[] strUpdateID)
            throws SQLiteException {

        mDb.update(strTable, args, strKeyCompare, strUpdateID);
    }

    /**
     * Synchronized so that two threads racing on first use still end up with one instance. The
     * instance is built from the global application context.
     */
    public synchronized static DatabaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(Globals.getAppContext());
        }
        return sInstance;
    }

    // Open the database, creating it from the bundled copy if needed and
    // upgrading its schema when the stored version differs. Failures are
    // reported to Bugsnag instead of being thrown.
    public DatabaseHelper open() throws SQLException {
        // Target version passed to onUpgrade as newVersion and written into the report text. It is
        // 25, the same as DATABASE_VERSION.
        Integer versionTemp3 = 25;

        // The helper is made only once per instance, so repeated open() calls reuse the same
        // helper and its SQLiteOpenHelper state.
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelperInternal(adapterContext);
        }
        // Resets the primary path from the platform each call, before any probing, so
        // createDataBase sees the current location.
        DB_PATH2 = adapterContext.getDatabasePath(DATABASE_NAME).toString();

        // A non-null mDb, set earlier by any instance, is reused as is. The open state is read but
        // changes nothing, so no create, open or version check happens on this path.
        if (mDb != null) {
            Boolean couldNotConnect = mDb.isOpen();
        } else {

            try {
                // Probes the two paths and copies the asset if neither holds a database with
                // settings. This sets myPath, which the next step needs.
                mDbHelper.createDataBase();
            } catch (final Throwable e) {
                Bugsnag.notify(e, new Callback() {
                    @Override public void beforeNotify(Report report) {
                        // The key createDataBase1 marks the first pass. The retry pass below uses
                        // createDataBase2, so a report shows which attempt failed.
                        report.getError().getMetaData().addToTab("DatabaseHelper", "createDataBase1", "Cannot create DB");
                        report.getError().setContext("DatabaseHelper");
                    }
                });
            }

            try {
                // Opens myPath into mDb. If it throws, mDb stays null and the version query below
                // fails and is reported too.
                mDbHelper.openDataBase();
            } catch (final Throwable e) {
                Bugsnag.notify(e, new Callback() {
                    @Override public void beforeNotify(Report report) {
                        report.getError().getMetaData().addToTab("DatabaseHelper", "openDataBase1", "Cannot query DB - " + versionTemp3);
                        report.getError().setContext("DatabaseHelper");
                    }
                });
            }
            try {
                // user_version is the schema number the migration steps write. A copied asset
                // carries whatever number it was built with, and onUpgrade starts from that value.
                String sqlQ = "pragma user_version";
                Cursor cursor5 = executeSelect(sqlQ);
                int versionTemp = -1;
                if (cursor5.moveToFirst()) {
                    versionTemp = cursor5.getInt(0);
                }
                cursor5.close();
                if (versionTemp != DATABASE_VERSION) {
                    mDbHelper.onUpgrade(mDb, versionTemp, versionTemp3);
                }
            } catch (final Throwable e) {
                Integer versionTemp2 = versionTemp3;
                Bugsnag.notify(e, new Callback() {
                    @Override public void beforeNotify(Report report) {
                        report.getError().getMetaData().addToTab("DatabaseHelper", "openDataBase", "Cannot query DB - " + versionTemp3);
                        report.getError().setContext("DatabaseHelper");
                    }
                });
            }
        }
        // Second pass, taken in the same call when the first pass still left mDb null, for example
        // because openDataBase threw. It repeats the create, open and version steps once.
        if (mDb == null) {

            try {
                mDbHelper.createDataBase();
            } catch (final Throwable e) {
                Bugsnag.notify(e, new Callback() {
                    @Override public void beforeNotify(Report report) {
                        report.getError().getMetaData().addToTab("DatabaseHelper", "createDataBase2", "Cannot create DB");
                        report.getError().setContext("DatabaseHelper");
                    }
                });
            }

            try {
                mDbHelper.openDataBase();
            } catch (final Throwable e) {
                Bugsnag.notify(e, new Callback() {
                    @Override public void beforeNotify(Report report) {
                        report.getError().getMetaData().addToTab("DatabaseHelper", "openDataBase2", "Cannot open DB");
                        report.getError().setContext("DatabaseHelper");
                    }
                });
            }

            // Declared outside the try so that the catch can overwrite it before the comparison
            // below.
            int versionTemp = -1;
            try {
                String sqlQ = "pragma user_version";
                Cursor cursor5 = executeSelect(sqlQ);
                if (cursor5.moveToFirst()) {
                    versionTemp = cursor5.getInt(0);
                }
                cursor5.close();
            } catch (final Throwable e) {
                // When the version cannot be read, for example because mDb is still null, the
                // value is set to the target. The check below then skips onUpgrade instead of
                // migrating a database whose version is unknown.
                versionTemp = versionTemp3;
                Bugsnag.notify(e, new Callback() {
                    @Override public void beforeNotify(Report report) {
                        report.getError().getMetaData().addToTab("DatabaseHelper", "openDataBase", "Cannot query DB - " + versionTemp3);
                        report.getError().setContext("DatabaseHelper");
                    }
                });
            }
            // Unlike the first pass, this call is outside any try. An exception from onUpgrade
            // here propagates out of open().
            if (versionTemp != DATABASE_VERSION) {
                mDbHelper.onUpgrade(mDb, versionTemp, versionTemp3);
            }
        }
        // Returns this for chaining, whether or not mDb ended up set.
        return this;
    }

    // executes a raw select statement
    public Cursor executeSelect(String sqlQuery) {

        Cursor cursor = mDb.rawQuery(sqlQuery, null);
        return cursor;
    }

    // deletes by ID from the image table
    public int delete(int nID) {

        String arg[] = new String[1];
        String str2;
        str2 = "" + nID;

        arg[0] = str2;

        return mDb.delete("image", "id = ?", arg);

    }

    // deletes by where statement
    public int deleteWhere(String strTable, String strWhereArg,
                           String[] strInputArg) {

        return mDb.delete(strTable, strWhereArg, strInputArg);

    }

    /**
     * A null where clause removes every row of the named table. The table itself and its schema
     * stay.
     */
    public int deleteAllFromTable(String table) {

        return mDb.delete(table, null, null);
    }

    // execute a raw update query
    public void executeUpdate(String sesql) {
        mDb.execSQL(sesql);
    }

    // executes a sqlite statement with bound arguments
    public void executeInsert(String sesql, String[] myargs) {

        mDb.execSQL(sesql, myargs);
    }

    // close
    public void close() {
        mDbHelper.close();
    }

    /**
     * Static nested helper. It reaches the outer static fields mDb, myPath and the path constants
     * directly, so its methods change state that the outer data methods depend on.
     */
    private static class DatabaseHelperInternal extends SQLiteOpenHelper {

        Context helperContext;

        /**
         * Registers DATABASE_NAME and version 25 with SQLiteOpenHelper. The framework uses these
         * when getWritableDatabase is called in createDataBase.
         */
        DatabaseHelperInternal(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            helperContext = context;
        }

        /**
         * Only logs. The schema comes from the bundled asset plus the steps in onUpgrade. Besides
         * any call from SQLiteOpenHelper, onUpgrade calls this at its end.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            Log.w(TAG, "Creating database!!!!!");

        }

        /**
         * Runs cumulative migration steps. Each block tests the original oldVersion, which is
         * never reassigned, so starting from 0 every block runs, and starting from N every block
         * whose list contains N runs. Each statement has its own try, so a column or table that
         * already exists makes SQLite throw and the error is printed and skipped. The remaining
         * statements still run.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.w(TAG, "Upgrading database!!!!!");
            // Only a version-0 database gets the CheckIn table here. Later blocks then add to
            // tables the asset is expected to provide, such as field, assets and setting.
            if (oldVersion == 0) {
                try {
                    db.execSQL("CREATE TABLE CheckIn ( CIid INTEGER PRIMARY KEY, CIunum INTEGER , CIsitenumber INTEGER  , CIstartdate DATETIME , CIenddate DATETIME , CIfaultid INTEGER, flag INTEGER  )");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=1");
            }
            if (oldVersion == 1 || oldVersion == 0) {
                try {
                    db.execSQL("ALTER TABLE field  ADD ylookupid INTEGER  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE field  ADD yorder INTEGER  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE assets  ADD inList INTEGER  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=2");
            }
            // No block writes 3. This block accepts 2, written by the previous block, or a stored
            // 3, and jumps straight to 4.
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3) {
                try {
                    db.execSQL("CREATE TABLE Generic ( GGeneric INTEGER PRIMARY KEY, GDesc INTEGER , flag INTEGER  )");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE field  ADD YLevel INTEGER  DEFAULT 2 ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE xtype  ADD TGeneric INTEGER  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE xtype  ADD TLevel INTEGER DEFAULT 2 ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("CREATE TABLE Attachment ( ATID INTEGER PRIMARY KEY, ATFilename varchar(400), ATFilesize integer default -1 ,atblobstring text,attype Integer, atuniqueid Integer , flag INTEGER ,ATNote varchar(400) )");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=4");
            }
            // Adds the display-level and label columns. Most carry DEFAULT values, so existing
            // setting rows read as 0 or 2 rather than NULL for the INTEGER flags.
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4) {
                try {
                    db.execSQL("ALTER TABLE assets  ADD dmemo varchar(2000)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD assetString varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD assetsstring varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD techString varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD techsstring varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD requeststring varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD requestsstring varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD hiderequests INTEGER DEFAULT 0  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD hideassets INTEGER DEFAULT 0   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD useWSToSearchAssets INTEGER DEFAULT 0   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD assetAttachmentLevel INTEGER DEFAULT 2   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD assetPhotoLevel INTEGER DEFAULT 2   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD assetNoteLevel INTEGER DEFAULT 2   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE xType  ADD tlabelseqnos INTEGER DEFAULT 0  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE xType  ADD tlabelseqnos2 INTEGER DEFAULT 0  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE xType  ADD tlabelseqnos3 INTEGER DEFAULT 0  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=5");
            }

            // From here on, each block's list grows by one version and each block stamps the next
            // number. A database at version 5, for example, runs this block and every later one.
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5) {
                try {
                    db.execSQL("ALTER TABLE setting  ADD syncAssetsDynamically INTEGER DEFAULT 0   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=6");
            }

            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6) {
                try {
                    db.execSQL("ALTER TABLE setting  ADD assetTagLevel INTEGER DEFAULT 2   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD dateFormat varchar(10)   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=7");
            }
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7) {
                try {
                    db.execSQL("ALTER TABLE setting  ADD itemDescLevel INTEGER DEFAULT 2   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD itemNoteLevel INTEGER DEFAULT 2   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD itemPriceLevel INTEGER DEFAULT 2   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD itemCostLevel INTEGER DEFAULT 2   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD licensedTo varchar(100)   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                // The table is created only when it is missing. If it already exists, the CREATE
                // throws, the error is printed, and the columns added to it later still apply.
                try {
                    db.execSQL("CREATE TABLE ItemsIssuedDetails ( IIDid INTEGER PRIMARY KEY, IIDFLID integer default -1 ,IIDFLSeq integer default -1 ,IIDUnum integer default -1,IIDDesc varchar(400) ,IIDDateComplete datetime, flag INTEGER  )");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=8");
            }
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8) {
                try {
                    db.execSQL("ALTER TABLE setting  ADD canCloseRequests INTEGER DEFAULT 1   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("CREATE TABLE ItemSupplierClient ( ISCID INTEGER PRIMARY KEY, ISCArea integer default -1 ,ISCIID integer default -1 ,ISCCost double default 0,ISCPrice double default 0  )");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=9");
            }
            // Adds the commissioning columns and tables. Both checklist tables get their
            // DCType/TCType and header/footer columns in later steps, so those steps need this one
            // to have run first.
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9) {
                try {
                    db.execSQL("ALTER TABLE assets  ADD dCommissioned INTEGER DEFAULT 1   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("CREATE TABLE deviceCheckList ( DCDID integer default -1, DCSeq integer default -1 ,DCDescription varchar(200) ,DCHint varchar(200),DCNote varchar(200),DCStatus integer default -1,flag int default 0 )");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("CREATE TABLE xTypeCheckList ( TCID INTEGER PRIMARY KEY,TCSeq integer default -1, TCTypenum integer default -1 ,TCDescription varchar(200) ,TCHint varchar(200),flag int default 0 )");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("CREATE TABLE DeviceChild ( DCID INTEGER ,DCCID integer )");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD canCommission INTEGER DEFAULT 1   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD canResetCommission INTEGER DEFAULT 1   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD RUseCommissioning INTEGER DEFAULT 0   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=10");
            }
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10) {
                try {
                    db.execSQL("ALTER TABLE item  ADD IShowMobileScanner INTEGER DEFAULT 0   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=11");
            }
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11) {
                try {
                    db.execSQL("ALTER TABLE deviceCheckList  ADD DCValue varchar(100) DEFAULT ''  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=12");
            }
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11 || oldVersion == 12) {
                try {
                    db.execSQL("ALTER TABLE assets  ADD dCommissionDate varchar(100) DEFAULT ''   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=13");
            }
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11 || oldVersion == 12 || oldVersion == 13) {
                try {
                    db.execSQL("ALTER TABLE faults_tickets  ADD ftimezonename varchar(100) DEFAULT ''   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE sites  ADD stimezonename varchar(100) DEFAULT ''   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=14");
            }
            // No block writes 15, but a stored 14 or 15 both land here and are raised to 16.
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11 || oldVersion == 12 || oldVersion == 13 || oldVersion == 14 || oldVersion == 15) {
                try {
                    db.execSQL("ALTER TABLE ItemsIssuedDetails  ADD IIDNote varchar(500) DEFAULT ''   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE ItemsIssuedDetails  ADD IIDCount integer DEFAULT 0   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE technicians  ADD usection varchar(500) DEFAULT ''    ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD RMobileSectionAssignRestriction integer DEFAULT 0   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=16");
            }

            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11 || oldVersion == 12 || oldVersion == 13 || oldVersion == 14 || oldVersion == 15 || oldVersion == 16) {
                try {
                    db.execSQL("ALTER TABLE field  ADD YMoveUpdateType INTEGER default 0 ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE Field  ADD YMoveUpdateDefault varchar(500) DEFAULT ''   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE field  ADD YInactiveUpdateType INTEGER default 0 ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=17");
            }
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11 || oldVersion == 12 || oldVersion == 13 || oldVersion == 14 || oldVersion == 15 || oldVersion == 16 || oldVersion == 17) {
                try {
                    db.execSQL("CREATE TABLE kb ( kbid INTEGER PRIMARY KEY,kbabstract varchar(2000) ,kbdescription varchar(2000),kbresolution varchar(2000),kbdescriptionhtml varchar(4000),kbresolutionhtml varchar(4000),flag int default 0 )");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD syncKB INTEGER DEFAULT 0   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=18");
            }
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11 || oldVersion == 12 || oldVersion == 13 || oldVersion == 14 || oldVersion == 15 || oldVersion == 16 || oldVersion == 17 || oldVersion == 18) {
                try {
                    db.execSQL("ALTER TABLE deviceCheckList  ADD DCType INTEGER DEFAULT 0   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE xTypeCheckList  ADD TCType INTEGER DEFAULT 0   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=19");
            }
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11 || oldVersion == 12 || oldVersion == 13 || oldVersion == 14 || oldVersion == 15 || oldVersion == 16 || oldVersion == 17 || oldVersion == 18 || oldVersion == 19) {
                try {
                    db.execSQL("ALTER TABLE deviceCheckList  ADD DCHeader varchar(500) DEFAULT '' ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE deviceCheckList  ADD DCFooter varchar(500) DEFAULT '' ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE xTypeCheckList  ADD TCHeader varchar(500) DEFAULT '' ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE xTypeCheckList  ADD TCFooter varchar(500) DEFAULT '' ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=20");
            }
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11 || oldVersion == 12 || oldVersion == 13 || oldVersion == 14 || oldVersion == 15 || oldVersion == 16 || oldVersion == 17 || oldVersion == 18 || oldVersion == 19 || oldVersion == 20) {
                try {
                    db.execSQL("ALTER TABLE deviceCheckList  ADD DCSubHeader varchar(500) DEFAULT '' ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE xTypeCheckList  ADD TCSubHeader varchar(500) DEFAULT '' ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=21");
            }
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11 || oldVersion == 12 || oldVersion == 13 || oldVersion == 14 || oldVersion == 15 || oldVersion == 16 || oldVersion == 17 || oldVersion == 18 || oldVersion == 19 || oldVersion == 20 || oldVersion == 21) {
                try {
                    db.execSQL("ALTER TABLE setting  ADD assetTagString varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=22");
            }

            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11 || oldVersion == 12 || oldVersion == 13 || oldVersion == 14 || oldVersion == 15 || oldVersion == 16 || oldVersion == 17 || oldVersion == 18 || oldVersion == 19 || oldVersion == 20 || oldVersion == 21 || oldVersion == 22) {
                try {
                    db.execSQL("ALTER TABLE setting  ADD RCanIssueItems INTEGER DEFAULT 1   ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=23");
            }

            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11 || oldVersion == 12 || oldVersion == 13 || oldVersion == 14 || oldVersion == 15 || oldVersion == 16 || oldVersion == 17 || oldVersion == 18 || oldVersion == 19 || oldVersion == 20 || oldVersion == 21 || oldVersion == 22 || oldVersion == 23) {
                try {
                    db.execSQL("CREATE TABLE policy ( pslaid INTEGER ,ppolicy INTEGER ,pdesc varchar(2000))");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                db.execSQL("pragma user_version=24");
            }

            // Final step. It writes 25, which matches DATABASE_VERSION, so the next open() finds
            // equal versions and skips onUpgrade.
            if (oldVersion == 1 || oldVersion == 0 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9 || oldVersion == 10 || oldVersion == 11 || oldVersion == 12 || oldVersion == 13 || oldVersion == 14 || oldVersion == 15 || oldVersion == 16 || oldVersion == 17 || oldVersion == 18 || oldVersion == 19 || oldVersion == 20 || oldVersion == 21 || oldVersion == 22 || oldVersion == 23 || oldVersion == 24) {
                try {
                    db.execSQL("ALTER TABLE setting  ADD userId varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD userName varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD password varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD serviceUrl varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD UserEncodedName varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                try {
                    db.execSQL("ALTER TABLE setting  ADD UserEncodedPassword varchar(200)  ;");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }

                db.execSQL("pragma user_version=25");
            }

            // Runs after every upgrade pass, including one with an oldVersion that matches no
            // block. It only logs.
            onCreate(db);
        }

        // copies the bundled database from the assets when no usable one is found
        public void createDataBase() throws IOException {

            boolean dbExist = checkDataBase();

            if (!dbExist) {

                // Second probe. Each probe reports its own open failures, so a failed check
                // produces two sets of reports before any copy.
                dbExist = checkDataBase();
                if (!dbExist) {
                    try {
                        // Copy errors are caught and reported here. The declared IOException is
                        // therefore not thrown from this path, and getWritableDatabase still runs.
                        copyDataBase();
                    } catch (final Throwable e) {
                        Bugsnag.notify(e, new Callback() {
                            @Override
                            public void beforeNotify(Report report) {
                                report.getError().getMetaData().addToTab("DatabaseHelper", "createDataBase", "myPath");
                                report.getError().setContext("DatabaseHelper");
                            }
                        });
                    }
                    getWritableDatabase();
                }
            }
        }

        /**
         * Opens a new read-write handle at the fixed fallback directory and returns it without
         * touching mDb. The caller must close it. This also sets myPath to that path.
         */
        public SQLiteDatabase getDatabase() {
            myPath = DB_PATH + DATABASE_NAME;
            SQLiteDatabase selectedDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            return selectedDb;
        }

        /**
         * Returns true only when a database opens at one of the two paths and its setting table
         * has at least one row. As a side effect, myPath holds the last path tried: DB_PATH2 when
         * the first open works, otherwise DB_PATH, even when both fail.
         */
        private boolean checkDataBase() {
            SQLiteDatabase checkDB = null;
            try {
                myPath = DB_PATH2 + DATABASE_NAME;
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (final Throwable e) {
                Bugsnag.notify(e, new Callback() {
                    @Override
                    public void beforeNotify(Report report) {
                        report.getError().getMetaData().addToTab("DatabaseHelper", "checkDataBase", "myPath");
                        report.getError().setContext("DatabaseHelper");
                    }
                });
                // Fallback used only after the primary path threw. If this also throws, checkDB
                // stays null and the method returns false.
                try {
                    myPath = DB_PATH + DATABASE_NAME;
                    checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
                } catch (final Throwable e1) {
                    Bugsnag.notify(e1, new Callback() {
                        @Override
                        public void beforeNotify(Report report) {
                            report.getError().getMetaData().addToTab("DatabaseHelper", "checkDataBase", "myPath");
                            report.getError().setContext("DatabaseHelper");
                        }
                    });
                }
            }

            if (checkDB == null) {
                return false;
            } else {

                // The version is read before the query so it can be attached to a failure report.
                // It is final because the callback captures it.
                final int versionTemp2 = checkDB.getVersion();

                Boolean f = false;
                try {
                    // Serves as the usability test. A missing setting table throws and is caught,
                    // and an empty one leaves f false. Either way the bundled copy replaces the
                    // file.
                    String sqlQ = "select * from setting";
                    Cursor cursor5 = checkDB.rawQuery(sqlQ, null);

                    if (cursor5 != null) {
                        if (cursor5.moveToFirst()) {
                            f = true;
                        }
                        cursor5.close();
                    }

                } catch (final Throwable e) {
                    f = false;
                    Bugsnag.notify(e, new Callback() {
                        @Override
                        public void beforeNotify(Report report) {
                            report.getError().getMetaData().addToTab("DatabaseHelper", "checkDataBase2", myPath);
                            report.getError().getMetaData().addToTab("DatabaseHelper", "versionTemp", versionTemp2);
                            report.getError().setContext("DatabaseHelper");
                        }
                    });
                }
                // The probe handle is always closed here. The working connection is opened
                // separately from myPath by openDataBase.
                checkDB.close();
                return f;
            }
        }

        /**
         * Copies the asset named DATABASE_NAME over the file at DB_PATH2 plus the name. myPath is
         * set to that target before the copy, so openDataBase opens the new file. If the asset
         * open throws first, myPath keeps the value left by checkDataBase.
         */
        private void copyDataBase() throws IOException {

            try {
                InputStream myInput = helperContext.getAssets().open(DATABASE_NAME);
                String outFileName = DB_PATH2 + DATABASE_NAME;
                myPath = DB_PATH2 + DATABASE_NAME;
                try {
                    // Deletes any existing file at the target first. Errors in this block are
                    // swallowed so the copy goes ahead regardless.
                    File file = new File(myPath);
                    file.delete();
                    FileInputStream fis = new FileInputStream(file);
                } catch (Exception e) {
                }
                OutputStream myOutput = new FileOutputStream(outFileName);
                // Streams the file in 1024-byte chunks until read returns -1. A 5000-byte asset is
                // written as 4 full chunks plus 904 bytes.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                // Flushes and closes output before input, and only when the copy loop finished.
                // Any failure is reported with the target path as metadata.
                myOutput.flush();
                myOutput.close();
                myInput.close();
            } catch (final Throwable e) {
                Bugsnag.notify(e, new Callback() {
                    @Override
                    public void beforeNotify(Report report) {
                        report.getError().getMetaData().addToTab("DatabaseHelper", "copyDataBase", myPath);
                        report.getError().setContext("DatabaseHelper");
                    }
                });
            }
        }

        /**
         * Assigns the shared mDb from whatever myPath holds. It must follow createDataBase,
         * because an empty myPath or a path that does not exist makes openDatabase throw, and
         * open() catches that.
         */
        public void openDataBase() throws SQLException {
            mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

        }
    }
}
