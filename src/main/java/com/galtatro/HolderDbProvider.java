/*
 * Serves one SQLite table of policy holders through the content-provider interface, with a nested
 * helper class that creates or upgrades the schema. onCreate opens the writable database once and
 * stores it in the static db field. Every CRUD method and both static table helpers then use that
 * field, so onCreate must run before any of them. Query, update, delete and getType accept only
 * the content URI ending in /policyholderdetails, while insert does not check its URI. Each write
 * calls notifyChange, and cursors from query are registered on their URI, so open lists see those
 * changes.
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

public class HolderDbProvider extends ContentProvider {
	public static final String DATABASE_NAME = "policyholderdb";
	public static final int DATABASE_VERSION = 2;
	/**
	 * Shared handle, null until onCreate has opened the database; it is static so the table
	 * helpers below can reach it without a provider instance.
	 */
	public static SQLiteDatabase db;

	private static final String POLICYHOLDER_ID = "_id";
	public static final String POLICYHOLDERNAME = "policyholdername";
	public static final String HOLDERDOB = "holderdob";
	public static final String HOLDEREMAILID = "holderemailid";
	public static final String HOLDERPHONENO = "holderphoneno";
	public static final String HOLDERDOCUMENT = "holderdocument";
	public static final String HOLDEROTHERDETAILS = "holderotherdetails";

	public static final String POLICYHOLDER_TABLE_NAME = "policy_holder_table";
	private static final String PROVIDER_NAME = "com.galtatro.holder.provider";
	private static final String URL = "content://" + PROVIDER_NAME + "/policyholderdetails";
	private static final Uri POLICYHOLDER_CONTENT_URI = Uri.parse(URL);

	/**
	 * Code that uriMatcher returns for the holder-details path; any other URI yields
	 * UriMatcher.NO_MATCH.
	 */
	private static final int POLICYHOLDERDETAILS = 1;
	private static final UriMatcher uriMatcher;
	private static HashMap<String, String> POLICYHOLDER_PROJECTION_MAP;
	

	// Version 1 schema, without the holderdocument column
	private static final String CREATE_POLICY_HOLDER_DB_TABLE = " CREATE TABLE " + POLICYHOLDER_TABLE_NAME
			+ " ( " + POLICYHOLDER_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + POLICYHOLDERNAME
			+ " TEXT NOT NULL, " + HOLDERDOB + " TEXT, " + HOLDEREMAILID + " TEXT, " + HOLDERPHONENO
			+ " TEXT, " + HOLDEROTHERDETAILS + " TEXT" + ");";


	/**
	 * Current schema, used for fresh installs and whenever a missing table is recreated;
	 * holderdocument is NOT NULL with default '', so an insert whose ContentValues omit it stores
	 * an empty string.
	 */
	private static final String CREATE_POLICY_HOLDER_DB_TABLE_V2 = " CREATE TABLE " + POLICYHOLDER_TABLE_NAME
			+ " ( " + POLICYHOLDER_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + POLICYHOLDERNAME
			+ " TEXT NOT NULL, " + HOLDERDOB + " TEXT, " + HOLDEREMAILID + " TEXT, " + HOLDERPHONENO
			+ " TEXT, " + HOLDERDOCUMENT + " TEXT NOT NULL DEFAULT '', " + HOLDEROTHERDETAILS
			+ " TEXT" + ");";

	// Version in which the holderdocument column was added
	private static final int DATABASE_VERSION_V2 = 2;


	/**
	 * Built in onCreate; SQLiteOpenHelper compares the stored version with DATABASE_VERSION and
	 * calls onCreate for a new file or onUpgrade when the stored version is lower.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_POLICY_HOLDER_DB_TABLE_V2);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Trace.debug("", "onUpgrade called:##################################################" + oldVersion + "->" + newVersion);
			// Only a move to version 2 does any work, for example 1->2 adds holderdocument; any
			// other target version leaves the schema as it is.
			if (newVersion == DATABASE_VERSION_V2) {
				Trace.debug("", "onUpgrade version:" + DATABASE_VERSION_V2);
				add_holderdocument_column_table_v2(db);
			}
		}
	}

	
	// Have a document column in holder
	public static String getHolderDocument() {
		return HOLDERDOCUMENT;
	}
	public static String getHolderOtherdetails() {
		return HOLDEROTHERDETAILS;
	}
	public static String getHolderdob() {
		return HOLDERDOB;
	}
	public static String getHolderemailid() {
		return HOLDEREMAILID;
	}
	public static String getHolderphoneno() {
		return HOLDERPHONENO;
	}
	public static String getUniqueId() {
		return POLICYHOLDERNAME;
	}

	public static String getPolicyholderId() {
		return POLICYHOLDER_ID;
	}

	public static Uri getPolicyholderContentUri() {
		return POLICYHOLDER_CONTENT_URI;
	}

	private static String getTableName() {
		return POLICYHOLDER_TABLE_NAME;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		DatabaseHelper dbHelper = new DatabaseHelper(context);

		/*
		 * Create a write able database which will trigger its creation if it
		 * doesn't already exist.
		 */
		db = dbHelper.getWritableDatabase();
		return (db == null) ? false : true;
	}

	/**
	 * Adds new entry in holder table.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Passes "" as the null-column hack; db.insert returns -1 on failure and SQLite row ids
		// start at 1, so only a positive id counts as success.
		long rowID = db.insert(POLICYHOLDER_TABLE_NAME, "", values);

		if (rowID > 0) {
			Uri _uri = ContentUris.withAppendedId(POLICYHOLDER_CONTENT_URI, rowID);
			Objects.requireNonNull(getContext()).getContentResolver().notifyChange(_uri, null);
			return _uri;
		}

		throw new SQLException("Failed to add a record into " + uri);
	}

	/**
	 * Query table
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(POLICYHOLDER_TABLE_NAME);

		switch (uriMatcher.match(uri)) {
		case POLICYHOLDERDETAILS:
			qb.setProjectionMap(POLICYHOLDER_PROJECTION_MAP);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// A null or empty order falls back to a case-insensitive ascending sort on the holder
		// name, so "adam" sorts before "Bea".
		if (sortOrder == null || sortOrder.equals("")) {
			/**
			 * By default sort on holder names
			 */
			sortOrder = POLICYHOLDERNAME + " COLLATE NOCASE ASC";
		}

		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		/**
		 * register to watch a content URI for changes
		 */
		c.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
		return c;
	}

	/**
	 * Delete record
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		switch (uriMatcher.match(uri)) {
		case POLICYHOLDERDETAILS:
			// Returns the number of rows removed, and a null selection removes every row; the
			// notify below is sent even when the count is 0.
			count = db.delete(POLICYHOLDER_TABLE_NAME, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Objects.requireNonNull(getContext()).getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Update record
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;

		switch (uriMatcher.match(uri)) {
		case POLICYHOLDERDETAILS:
			// Returns the number of changed rows, and as in delete the change is announced even
			// when nothing matched.
			count = db.update(POLICYHOLDER_TABLE_NAME, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Objects.requireNonNull(getContext()).getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * return provider type
	 */
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case POLICYHOLDERDETAILS:
			return "clients";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	/**
	 * Creates the holder table if it doesn't exist
	 */
	public static void check_create_holder_table() {
		// Relies on db having been set by onCreate; a query on a missing table throws, and the
		// catch block then creates the table with the current schema.
		try {
			// just to verify that the table exists, not used elsewhere
			Cursor holder_cursor = db.query(getTableName(), null, null, null, null, null, null);
			if (holder_cursor != null)
				holder_cursor.close();
			else
				Trace.error("", "Excel:" + getTableName() + " don't exist" );
		}  catch (Exception e) {
			Trace.error("", getTableName() + " doesn't exist");
			db.execSQL(CREATE_POLICY_HOLDER_DB_TABLE_V2);
		}
	}


	/**
	 * During upgrading from 1-> 2
	 */
	private static void add_holderdocument_column_table_v2(SQLiteDatabase db) {
		// Takes one of two paths: if the table cannot be queried it is created fresh with the v2
		// schema, which already has holderdocument; otherwise the column is added with ALTER
		// TABLE.
		boolean table_exist = false;
		// Check if holder table exist
		try {
			Cursor holder_cursor = db.query(getTableName(), null, null, null, null, null, null);
			Trace.debug("", getTableName() + " exist");
			table_exist = true;
			holder_cursor.close();
		}  catch (Exception e) {
			Trace.debug("", getTableName() + " doesn't exist");
			db.execSQL(CREATE_POLICY_HOLDER_DB_TABLE_V2);
			table_exist = false;
		}

		if( table_exist ) {
			// Add newly added new column
			db.beginTransaction();
			try {
				// The default '' lets existing rows take the NOT NULL column, because SQLite
				// refuses to add a NOT NULL column without a default. If the column already exists
				// the statement throws, endTransaction rolls back, and the exception leaves
				// onUpgrade.
				db.execSQL("ALTER TABLE " + getTableName() + " ADD " + HOLDERDOCUMENT + " TEXT NOT NULL DEFAULT ''");
				db.setTransactionSuccessful();
			} finally {
				Trace.debug("", getTableName() + " data insert successful");
				db.endTransaction();
			}
		}
	}

	static {
		// Registers only the bare path, so a URI with an appended id, such as the one insert
		// returns, is rejected by query, update, delete and getType.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PROVIDER_NAME, "policyholderdetails", POLICYHOLDERDETAILS);
	}
}
