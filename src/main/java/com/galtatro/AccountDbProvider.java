/*
 * Exposes one SQLite table of account records through a ContentProvider at a single content URI
 * ending in accountdetails. onCreate opens the database through the nested SQLiteOpenHelper and
 * stores it in a static field. insert, query, delete and update all read that field through getDb,
 * so onCreate must have run before any of them. query, delete and update reject any URI the
 * UriMatcher does not map, while insert does not consult the matcher. Each successful write
 * notifies the content resolver, and query registers its cursor on the request URI so observers
 * learn of later changes.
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

public class AccountDbProvider extends ContentProvider {

    public static final String DATABASE_NAME = "accountdb";
    public static final String ACCOUNT_TABLE_NAME = "account_table";
    public static final String ACCOUNTTITLE = "accounttitle";
    public static final String ACCOUNTUSERNAME = "accountusername";
    public static final String ACCOUNTPWD = "accountpassword";
    public static final String ACCOUNTNOTES = "accountnotes";
    /**
     * Autoincrement primary key column, handed out through getAccountId so callers can build where
     * clauses such as "_id = ?".
     */
    private static final String ACCOUNT_ID = "_id";
    public static final int DATABASE_VERSION = 1;

    private static final String PROVIDER_NAME = "com.galtatro.account.provider";
    private static final String URL = "content://" + PROVIDER_NAME + "/accountdetails";
    private static final Uri ACCOUNT_CONTENT_URI = Uri.parse(URL);
    private static final int ACCOUNTDETAILS = 1;
    private static final UriMatcher uriMatcher;
    private static HashMap<String, String> ACCOUNT_PROJECTION_MAP;
    /**
     * Shared by every instance of this provider; it is null until onCreate has stored the opened
     * database.
     */
    private static SQLiteDatabase db;

    static {
        // With NO_MATCH as the root, any URI other than the one added below matches NO_MATCH,
        // which the switch statements turn into IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "accountdetails", ACCOUNTDETAILS);
    }

    /**
     * Only the title is required; username, password and notes may be null. The password column
     * holds whatever string the caller stores, which AccountRecord makes Base64 ciphertext.
     */
    private static final String CREATE_ACCOUNT_DB_TABLE =
            " CREATE TABLE " + ACCOUNT_TABLE_NAME +
                    " ( " +
                    ACCOUNT_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  " +
                    ACCOUNTTITLE + " TEXT NOT NULL,  " +
                    ACCOUNTUSERNAME + " TEXT,  " +
                    ACCOUNTPWD + " TEXT,  " +
                    ACCOUNTNOTES + " TEXT" +
                    ");";

    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        // getWritableDatabase creates the file and runs DatabaseHelper.onCreate on first open, or
        // onUpgrade when DATABASE_VERSION is higher than the stored version.
        setDb(dbHelper.getWritableDatabase());
        return this.getDb() != null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // SQLiteDatabase.insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so rowID
        // > 0 means a row was added; for example, row 5 yields the URI ending in accountdetails/5.
        long rowID = this.getDb().insert(ACCOUNT_TABLE_NAME, "", values);

        if (rowID > 0) {
            Uri uri_new = ContentUris.withAppendedId(getAccountContentUri(), rowID);
            getContext().getContentResolver().notifyChange(uri_new, null);
            return uri_new;
        }

        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(ACCOUNT_TABLE_NAME);

        // Only the bare accountdetails path matches; a URI with an appended id, such as the one
        // insert returns, reaches default and throws.
        switch (uriMatcher.match(uri)) {
            case ACCOUNTDETAILS:
                qb.setProjectionMap(ACCOUNT_PROJECTION_MAP);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null or empty sort order falls back to sorting ascending by title.
        if (sortOrder == null || sortOrder.equals("")) {
            sortOrder = ACCOUNTTITLE;
        }

        Cursor c = qb.query(this.getDb(), projection, selection, selectionArgs, null, null, sortOrder);

        /**
         * register to watch a content URI for changes
         */
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case ACCOUNTDETAILS:
                // A null selection makes SQLiteDatabase.delete remove every row; the return value
                // is the number of rows removed.
                count = this.getDb().delete(ACCOUNT_TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case ACCOUNTDETAILS:
                // As with delete, a null selection applies the values to every row.
                count = this.getDb().update(ACCOUNT_TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ACCOUNTDETAILS:
                return "clients";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_ACCOUNT_DB_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops the table and recreates it empty, so every stored account is lost.
            db.execSQL("DROP TABLE IF EXISTS " + ACCOUNT_TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Public and static, so other classes can reach the database directly; it returns null before
     * the provider's onCreate.
     */
    public static SQLiteDatabase getDb() {
        return db;
    }

    private static void setDb(SQLiteDatabase dba) {
        db = dba;
    }

    public static Uri getAccountContentUri() {
        return ACCOUNT_CONTENT_URI;
    }

    public static String getAccountId() {
        return ACCOUNT_ID;
    }

}
