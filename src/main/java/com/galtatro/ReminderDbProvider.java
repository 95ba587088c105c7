/*
 * Exposes a single SQLite table of per-policy reminder settings through a ContentProvider at one
 * content URI. Column names are static strings with public getters, so other classes can build
 * ContentValues and selections from the same names. Three CREATE statements differ only in their
 * trailing columns. onCreate opens the database through the inner SQLiteOpenHelper, which builds
 * the newest table on a fresh install or runs column-adding steps on upgrade. The handle is kept
 * in a static field shared by query, insert, update, delete and by callers of getDb, and every
 * write notifies content observers.
 */
package com.galtatro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;
import java.util.Objects;

public class ReminderDbProvider extends ContentProvider {

    private static final String sdebugTag = "ReminderDbProvider";
    /**
     * Static, so every provider instance and every getDb caller share one handle. It stays null
     * until the provider's onCreate has run.
     */
    private static SQLiteDatabase db;

    // database
    private static final String DATABASE_NAME = "policyreminderdb";
    /**
     * The file name handed to SQLiteOpenHelper, so changing it opens a different, empty database.
     */
    public static String getDatabaseName() {
        return DATABASE_NAME;
    }

    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }


    /**
     * Passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade, which needs a case for
     * each version above the old one or no schema change happens.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Picks the upgrade step that adds the mark-premium-as-paid column.
     */
    private static final int DATABASE_VERSION_V2 = 2;
    /**
     * Picks the upgrade step that adds the auto-backup alarm id column.
     */
    static final int DATABASE_VERSION_V3 = 3;
    private static final String GALTATRO_TABLE_NAME = "policy_reminder_settings_table";
    public static String getGaltatroTableName() {
        return GALTATRO_TABLE_NAME;
    }

    /**
     * Same value as getGaltatroTableName, offered under a shorter name.
     */
    public static String getTableName() {
        return getGaltatroTableName();
    }

    /**
     * The primary key is declared TEXT rather than INTEGER, so it is not an alias of SQLite's
     * rowid and callers must supply it.
     */
    static final String _ID = "_id";
    public static String getGaltatroID() {
        return _ID;
    }

    /**
     * Declared TEXT NOT NULL in every schema, so an insert that leaves this column out fails.
     */
    private static final String POLICY_ISPAYMENTSET = "policyispaymentset";
    public static String getPolicyIspaymentset() {
        return POLICY_ISPAYMENTSET;
    }

    private static final String POLICY_ISMATURITYSET = "policyismaturityset";
    public static String getPolicyIsmaturityset() {
        return POLICY_ISMATURITYSET;
    }

    /**
     * The only INTEGER column among the first group.
     */
    private static final String POLICY_ADVANCEDAYS = "policyadvancedays";
    public static String getPolicyAdvancedays() {
        return POLICY_ADVANCEDAYS;
    }

    /**
     * TEXT NOT NULL, so every insert must give a value even when SMS is not used.
     */
    private static final String POLICY_ISSENDSMS = "policyissendsms";
    public static String getPolicyIssendsms() {
        return POLICY_ISSENDSMS;
    }

    private static final String POLICY_PHONENUMBER = "policyphonenumber";
    public static String getPolicyPhonenumber() {
        return POLICY_PHONENUMBER;
    }

    /**
     * TEXT NOT NULL, with the same insert requirement as the SMS flag.
     */
    private static final String POLICY_ISSENDEMAIL = "policyissendemail";
    public static String getPolicyIssendemail() {
        return POLICY_ISSENDEMAIL;
    }

    private static final String POLICY_EMAILID = "policyemailid";
    public static String getPolicyEmailid() {
        return POLICY_EMAILID;
    }

    private static final String POLICY_REMINDERTIME = "policyremindertime";
    public static String getPolicyRemindertime() {
        return POLICY_REMINDERTIME;
    }

    private static final String ALARM_IDARRAY = "policyalarmidarray";
    public static String getAlarmIdarray() {
        return ALARM_IDARRAY;
    }

    /**
     * The four payment alarm id columns are all TEXT, so ids read from them come back as strings
     * unless the caller converts them.
     */
    private static final String POLICY_ALARMID1 = "policypaymentalarmid1";
    public static String getPolicyAlarmid1() {
        return POLICY_ALARMID1;
    }

    private static final String POLICY_ALARMID2 = "policypaymentalarmid2";
    public static String getPolicyAlarmid2() {
        return POLICY_ALARMID2;
    }

    private static final String POLICY_ALARMID3 = "policypaymentalarmid3";
    public static String getPolicyAlarmid3() {
        return POLICY_ALARMID3;
    }

    private static final String POLICY_ALARMID4 = "policypaymentalarmid4";
    public static String getPolicyAlarmid4() {
        return POLICY_ALARMID4;
    }

    private static final String POLICY_MALARMID = "policymaturityalarmid";
    public static String getPolicyMalarmid() {
        return POLICY_MALARMID;
    }

    private static final String POLICY_SALARMID = "policysnoozealarmid";
    public static String getPolicySalarmid() {
        return POLICY_SALARMID;
    }

    /**
     * Declared INTEGER, as is the snooze option column below.
     */
    private static final String POLICY_SPAYMENTTYPE = "policysnoozepaymenttype";
    public static String getPolicySpaymenttype() {
        return POLICY_SPAYMENTTYPE;
    }

    private static final String POLICY_SOPTION = "policysnoozeoption";
    public static String getPolicySoption() {
        return POLICY_SOPTION;
    }


    /**
     * Absent from the unsuffixed CREATE statement and added by the version-2 upgrade step.
     */
    private static final String POLICY_MARKPREMIUMASPAID = "policymarkpremiumaspaid";
    public static String getPolicyMarkPremiumAsPaid() {
        return POLICY_MARKPREMIUMASPAID;
    }

    /**
     * Present only in the version-3 CREATE statement and added by the version-3 upgrade step.
     */
    private static final String AUTOBACKUP_ALARMID = "autobackupalarmid";
    public static String getAutoBackupAlarmId() {
        return AUTOBACKUP_ALARMID;
    }

    // Projection map used to select columns from the database table
    private static HashMap<String, String> GALTATRO_PROJECTION_MAP;

    /**
     * The same authority string feeds both the content URI and the UriMatcher, so the two always
     * agree.
     */
    private final static String PROVIDER_NAME = "com.galtatro.reminder.provider";
    private final static String URL = "content://" + PROVIDER_NAME + "/" + "policyremindersettings";
    static final Uri POLICYREMINDERSETTINGS_CONTENT_URI = Uri.parse(URL);

    public static Uri getGaltatroTableUri() {
        return POLICYREMINDERSETTINGS_CONTENT_URI;
    }

    /**
     * Registers only the bare table path, with no /# pattern. A URI with a row id appended, such
     * as the one insert returns, matches nothing, so getType, query, update and delete throw
     * IllegalArgumentException for it.
     */
    private static final UriMatcher uriMatcher;
    private static final int POLICYREMINDERSETTINGS = 1;

    static {
        // URIs that match no registered pattern give NO_MATCH, which falls to the default branch
        // in each method.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "policyremindersettings", POLICYREMINDERSETTINGS);
    }

    /**
     * Database creation sql statement
     */
    static final String CREATE_POLICY_REMINDER_DB_TABLE = " CREATE TABLE "
            + getGaltatroTableName()
            + " ( "
            + _ID
            + "  TEXT PRIMARY KEY NOT NULL, "
            + " "
            +  POLICY_ISPAYMENTSET
            + " TEXT NOT NULL, "
            + " "
            +  POLICY_ISMATURITYSET
            + " TEXT NULL, "
            + " "
            + POLICY_REMINDERTIME
            + " TEXT NULL, "
            + " "
            + POLICY_ADVANCEDAYS
            + " INTEGER, "
            + " "
            + POLICY_ISSENDSMS
            + " TEXT NOT NULL, "
            + " "
            + POLICY_PHONENUMBER
            + " TEXT , "
            + " "
            + POLICY_ISSENDEMAIL
            + " TEXT NOT NULL, "
            + " "
            + POLICY_EMAILID
            + " TEXT, "
            + " "
            + ALARM_IDARRAY
            + " TEXT, "
            + " "
            + POLICY_ALARMID1
            + " TEXT, "
            + " "
            + POLICY_ALARMID2
            + " TEXT, "
            + " "
            + POLICY_ALARMID3
            + " TEXT, "
            + " "
            + POLICY_ALARMID4
            + " TEXT, "
            + " "
            + POLICY_MALARMID
            + " TEXT, "
            + " "
            + POLICY_SALARMID
            + " TEXT, "
            + " "
            + POLICY_SPAYMENTTYPE
            + " INTEGER, "
            + " "
            + POLICY_SOPTION
            + " INTEGER);";

    /**
     * Adds the mark-premium-as-paid column. Used only by the version-2 upgrade step when the table
     * has to be created from scratch.
     */
    private static final String CREATE_POLICY_REMINDER_DB_TABLE_v2 = " CREATE TABLE "
            + getGaltatroTableName()
            + " ( "
            + _ID
            + "  TEXT PRIMARY KEY NOT NULL, "
            + " "
            +  POLICY_ISPAYMENTSET
            + " TEXT NOT NULL, "
            + " "
            +  POLICY_ISMATURITYSET
            + " TEXT NULL, "
            + " "
            + POLICY_REMINDERTIME
            + " TEXT NULL, "
            + " "
            + POLICY_ADVANCEDAYS
            + " INTEGER, "
            + " "
            + POLICY_ISSENDSMS
            + " TEXT NOT NULL, "
            + " "
            + POLICY_PHONENUMBER
            + " TEXT , "
            + " "
            + POLICY_ISSENDEMAIL
            + " TEXT NOT NULL, "
            + " "
            + POLICY_EMAILID
            + " TEXT, "
            + " "
            + ALARM_IDARRAY
            + " TEXT, "
            + " "
            + POLICY_ALARMID1
            + " TEXT, "
            + " "
            + POLICY_ALARMID2
            + " TEXT, "
            + " "
            + POLICY_ALARMID3
            + " TEXT, "
            + " "
            + POLICY_ALARMID4
            + " TEXT, "
            + " "
            + POLICY_MALARMID
            + " TEXT, "
            + " "
            + POLICY_SALARMID
            + " TEXT, "
            + " "
            + POLICY_SPAYMENTTYPE
            + " INTEGER, "
            + " "
            + POLICY_SOPTION
            + " INTEGER, "
            + " "
            + POLICY_MARKPREMIUMASPAID
            + " TEXT);";

    /**
     * Used for fresh installs and by the version-3 upgrade step when the table is missing. Its
     * columns must match what the ALTER steps give upgraded databases, or the two kinds of install
     * will differ.
     */
    private static final String CREATE_POLICY_REMINDER_DB_TABLE_v3 = " CREATE TABLE "
            + getGaltatroTableName()
            + " ( "
            + _ID
            + "  TEXT PRIMARY KEY NOT NULL, "
            + " "
            +  POLICY_ISPAYMENTSET
            + " TEXT NOT NULL, "
            + " "
            +  POLICY_ISMATURITYSET
            + " TEXT NULL, "
            + " "
            + POLICY_REMINDERTIME
            + " TEXT NULL, "
            + " "
            + POLICY_ADVANCEDAYS
            + " INTEGER, "
            + " "
            + POLICY_ISSENDSMS
            + " TEXT NOT NULL, "
            + " "
            + POLICY_PHONENUMBER
            + " TEXT , "
            + " "
            + POLICY_ISSENDEMAIL
            + " TEXT NOT NULL, "
            + " "
            + POLICY_EMAILID
            + " TEXT, "
            + " "
            + ALARM_IDARRAY
            + " TEXT, "
            + " "
            + POLICY_ALARMID1
            + " TEXT, "
            + " "
            + POLICY_ALARMID2
            + " TEXT, "
            + " "
            + POLICY_ALARMID3
            + " TEXT, "
            + " "
            + POLICY_ALARMID4
            + " TEXT, "
            + " "
            + POLICY_MALARMID
            + " TEXT, "
            + " "
            + POLICY_SALARMID
            + " TEXT, "
            + " "
            + POLICY_SPAYMENTTYPE
            + " INTEGER, "
            + " "
            + POLICY_SOPTION
            + " INTEGER, "
            + " "
            + POLICY_MARKPREMIUMASPAID
            + " TEXT, "
            + " "
            + AUTOBACKUP_ALARMID
            + " TEXT);";

    // creates and upgrades the policy reminder table
    private class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Version and name come from the provider's statics, so the helper always opens the
         * current version.
         */
        DatabaseHelper(Context context){
            super(context, ReminderDbProvider.getDatabaseName(), null, ReminderDbProvider.getDatabaseVersion());
        }

        /**
         * Runs only when no database file exists, and builds the version-3 table directly, so no
         * upgrade step runs on a fresh install.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_POLICY_REMINDER_DB_TABLE_v3);
        }

        /**
         * The branch is chosen by the first version after oldVersion, and each step falls through
         * into the next, so a version-1 database gets both columns and a version-2 one only the
         * auto-backup column.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Trace.debug(sdebugTag, "onUpgrade:" + oldVersion + "->" + newVersion);
            switch (oldVersion + 1) {
                case DATABASE_VERSION_V2:
                    Trace.debug(sdebugTag, "onUpgrade version:2");
                    add_policymarkpremiumaspaid_column_table_v2(db);
                    // falls through to the version 3 upgrade
                case DATABASE_VERSION_V3:
                    Trace.debug(sdebugTag, "onUpgrade version:3");
                    add_autobackupalarmid_column_table_v3(db);
            }
        }
    }

    /**
     * getWritableDatabase may run the helper's onCreate or onUpgrade here. The return value tells
     * the system whether the provider loaded.
     */
    @Override
    public boolean onCreate() {
        // Get a handle to the database.
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        setDb(dbHelper.getWritableDatabase());
        return (getDb() != null);
    }

    /**
     * The matching URI maps to the fixed string "clients"; any other URI throws.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case POLICYREMINDERSETTINGS:
                return "clients";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Does not consult the UriMatcher, so any URI routed to this provider inserts into the one
     * table. The empty-string null-column hack is used only when the values are empty.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowID = getDb().insert(getGaltatroTableName(), "", values);
        Uri _uri;
        // SQLiteDatabase.insert returns -1 on failure, so any non-positive id is treated as
        // failure and turned into SQLException. The id is SQLite's rowid, not the TEXT _id.
        if (rowID > 0) {
            _uri = ContentUris.withAppendedId(POLICYREMINDERSETTINGS_CONTENT_URI, rowID);
            // Observers of the new row's URI are told to reload.
            Objects.requireNonNull(getContext()).getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getGaltatroTableName());

        // Only the registered table URI is accepted; everything else throws before any SQL runs.
        switch (uriMatcher.match(uri)) {
            case POLICYREMINDERSETTINGS:
                qb.setProjectionMap(GALTATRO_PROJECTION_MAP);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy = null;
        // An empty string is treated like null, so SQLite returns rows in its default order
        // instead of receiving an empty ORDER BY.
        if (sortOrder == null || sortOrder.equals("")) {
            orderBy = null;
        } else
            orderBy = sortOrder;

        // No GROUP BY or HAVING is ever applied; selection and selectionArgs go to SQLite
        // unchanged.
        Cursor c = qb.query(getDb(), projection, selection, selectionArgs, null, null, orderBy);
        // register to watch a content URI for changes
        // The cursor is tied to the requested URI, so notifyChange on it prompts the cursor's
        // observers to reload.
        c.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return c;
    }

    /**
     * A null where deletes every row. Observers are notified even when the count is 0.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case POLICYREMINDERSETTINGS:
                count = getDb().delete(getGaltatroTableName(), where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Objects.requireNonNull(getContext()).getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Updates every row that matches where, or every row if where is null, and returns how many
     * changed. Observers are notified even when nothing changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case POLICYREMINDERSETTINGS:
                count = getDb().update(getGaltatroTableName(), values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Objects.requireNonNull(getContext()).getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Probes for the table with a full query. If it is missing, the whole version-2 table is
     * created and no ALTER is run; otherwise the column is added.
     */
    private static void add_policymarkpremiumaspaid_column_table_v2(final SQLiteDatabase db) {
        boolean foundTable = true;

        //Check whether the table exist in the previous version
        try {
            // The cursor is used only to test existence and is closed straight away.
            Cursor cursor = db.query(GALTATRO_TABLE_NAME, null, null, null, null, null, null);
            foundTable = true;
            Trace.debug(sdebugTag, GALTATRO_TABLE_NAME+" exist");
            cursor.close();
        }
        catch (Exception e) {
            foundTable = false;
            Trace.debug( sdebugTag,GALTATRO_TABLE_NAME + " doesn't exist");
            // The version-2 table already contains the new column, which is why the ALTER below is
            // skipped in this case.
            db.execSQL(CREATE_POLICY_REMINDER_DB_TABLE_v2);
        }


        // Existing rows get NULL in the added column.
        if( foundTable ) {
            db.beginTransaction();

            try {
                db.execSQL("ALTER TABLE " + GALTATRO_TABLE_NAME +
                        " ADD " + POLICY_MARKPREMIUMASPAID + " TEXT");

                db.setTransactionSuccessful();
            } finally {
                Trace.debug(sdebugTag, GALTATRO_TABLE_NAME + " data insert successful");
                db.endTransaction();
            }
        }
    }

    /**
     * Same probe as the version-2 step. When the table is missing it is created at version 3,
     * which already has the auto-backup column. When reached by fall-through after the version-2
     * step, the table exists, so only the ALTER runs.
     */
    private static void add_autobackupalarmid_column_table_v3(final SQLiteDatabase db) {
        boolean foundTable = true;

        //Check whether the table exist in the previous version
        try {
            Cursor cursor = db.query(GALTATRO_TABLE_NAME, null, null, null, null, null, null);
            foundTable = true;
            Trace.debug(sdebugTag, GALTATRO_TABLE_NAME+" exist");
            cursor.close();
        }
        catch (Exception e) {
            foundTable = false;
            Trace.debug( sdebugTag,GALTATRO_TABLE_NAME + " doesn't exist");
            db.execSQL(CREATE_POLICY_REMINDER_DB_TABLE_v3);
        }


        if( foundTable ) {
            db.beginTransaction();

            try {
                // Adds the column with no default, so existing rows read NULL for it.
                db.execSQL("ALTER TABLE " + GALTATRO_TABLE_NAME +
                        " ADD " + AUTOBACKUP_ALARMID + " TEXT");

                db.setTransactionSuccessful();
            } finally {
                Trace.debug(sdebugTag, GALTATRO_TABLE_NAME + " data insert successful");
                db.endTransaction();
            }
        }
    }

    /**
     * Static accessor shared with other classes. It returns null until the provider's onCreate has
     * stored the handle.
     */
    public static SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Called only from onCreate; it replaces the handle for all users of getDb.
     */
    private static void setDb(final SQLiteDatabase db) {
        ReminderDbProvider.db = db;
    }
}
