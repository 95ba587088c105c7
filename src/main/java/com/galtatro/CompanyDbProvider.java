/*
 * Exposes a single SQLite table of companies (name, payment link, other details) through a content
 * provider at one URI. onCreate opens the shared static database through the inner helper, which
 * creates the table on first open and seeds it with names and links from string-array resources.
 * insert, query, update and delete all act on the whole table and take their row filter from the
 * caller's selection. Each write notifies observers of the URI, so cursors returned by query,
 * which register for that URI, can refresh.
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

public class CompanyDbProvider extends ContentProvider {

    /**
     * The authority must match the one registered in uriMatcher and the one clients put in their
     * URIs, or every call is rejected as unknown.
     */
    private static final String PROVIDER_NAME = "com.galtatro.company.provider";
    private static final String URL = "content://" + PROVIDER_NAME + "/companydetails";
    private static final Uri COMPANY_CONTENT_URI = Uri.parse(URL);
    private Context _mContext = null;

    //db
    public static final int DATABASE_VERSION = 1;
    public static final String COMPANY_TABLE_NAME = "company_table";
    public static final String DATABASE_NAME = "companydb";
    /**
     * _id is assigned by SQLite and grows with each insert; only companyname is required, and the
     * link and details columns may hold null.
     */
    private static final String CREATE_COMPANY_DB_TABLE=" CREATE TABLE " + COMPANY_TABLE_NAME +
            " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + " companyname TEXT NOT NULL, "
            + " companypaymentlink TEXT, "
            + " companyotherdetails TEXT);";

    //db rows
    public static final String COMPANYNAME = "companyname";
    public static final String COMPANYPAYMENTLINK = "companypaymentlink";
    public static final String COMPANYOTHERDETAILS = "companyotherdetails";
    private static final String COMPANY_ID = "_id";

    //uri matcher
    private static final int COMPANYDETAILS = 1;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Only the bare companydetails path is registered, with no id pattern, so a URI with a row
        // id appended, like the one insert returns, gets NO_MATCH in query, update, delete and
        // getType.
        uriMatcher.addURI(PROVIDER_NAME, "companydetails", COMPANYDETAILS);
    }
    private static HashMap<String, String> COMPANY_PROJECTION_MAP;

    //db handler
    public static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        // On first open this runs DatabaseHelper.onCreate, which needs _mContext, so the helper's
        // constructor must run before this call.
        db = dbHelper.getWritableDatabase();
        return (db != null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite returns -1 when the row cannot be written, so only a positive row id counts as
        // success.
        long row = db.insert(COMPANY_TABLE_NAME,  "", values);
        // If record is added successfully
        if (row > 0)
        {
            // The returned URI carries the new row id, e.g. row 7 gives .../companydetails/7.
            Uri _uri = ContentUris.withAppendedId(getCompanyContentUri(), row);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        // A failed insert reaches the caller of ContentResolver.insert as this exception, so code
        // after that call runs only when a row was written.
        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(COMPANY_TABLE_NAME);
        String orderBy;
        switch (uriMatcher.match(uri)) {
            case COMPANYDETAILS:
                qb.setProjectionMap(COMPANY_PROJECTION_MAP);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // With no sort order, names are sorted ignoring case; e.g. "acme" comes before "Bank",
        // though a plain sort would put it after.
        if (sortOrder == null || (sortOrder.equals(""))){

            orderBy = COMPANYNAME + " COLLATE NOCASE ASC";
        } else {
            orderBy =  sortOrder;
        }
        Cursor c = qb.query(db,	projection,	selection,
                selectionArgs,null, null, orderBy);
        // Registers the cursor on this URI so the notifyChange calls in insert, update and delete
        // reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)){
            case COMPANYDETAILS:
                return "clients";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        switch(uriMatcher.match(uri)){
            case COMPANYDETAILS:
                // A null selection deletes every row; count is the number of rows removed.
                count = db.delete(COMPANY_TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri );
        }
        // Observers are notified even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)){
            case COMPANYDETAILS:
                // Only rows matching the caller's selection change; count is how many were
                // updated.
                count = db.update(COMPANY_TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public static String getCompanyId(){
        return COMPANY_ID;
    }

    /**
     * Declared as an inner class so its constructor can store the context in the provider's
     * _mContext for later use by onCreate.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            _mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_COMPANY_DB_TABLE);
            //Populate the array with default values
            String[] str_companyname = _mContext.getResources().getStringArray(R.array.str_companyname);
            String[] str_companylink = _mContext.getResources().getStringArray(R.array.str_companylink);
            // The names array drives the loop and links pair with names by index, so the links
            // array must have at least as many entries or an ArrayIndexOutOfBoundsException stops
            // the seeding.
            for(int i=0; i<str_companyname.length; i++)
            {
                ContentValues values = new ContentValues();
                values.put(COMPANYNAME, str_companyname[i]);
                values.put(COMPANYPAYMENTLINK, str_companylink[i]);
                db.insert(COMPANY_TABLE_NAME, null, values);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // An upgrade throws away every stored row and then reseeds only the default companies.
            db.execSQL("DROP TABLE IF EXISTS " +  COMPANY_TABLE_NAME);
            onCreate(db);
        }
    }

    public static Uri getCompanyContentUri(){
        return COMPANY_CONTENT_URI;
    }
}
