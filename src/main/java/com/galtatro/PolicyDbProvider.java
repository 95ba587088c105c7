/*
 * Serves insurance policy records from a single SQLite table through one content URI and manages
 * that table's schema across versions. onCreate opens the database through DatabaseHelper, which
 * creates the newest schema on a fresh install or runs each needed upgrade step in order on an
 * older one. The open handle is kept in a static field, so the provider's insert, query, update
 * and delete methods and the static check_create_policy_table all work on the same connection.
 * Each change notifies the content resolver so cursors returned by query can refresh. The public
 * static getters give other code the table and column names.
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

public class PolicyDbProvider extends ContentProvider {
	private static final String sDebugTag = "PolicyDbProvider";

	/**
	 * The authority and the policydetails path make up the only URI the matcher below recognises;
	 * insert does not consult the matcher, while query, update, delete and getType throw
	 * IllegalArgumentException for any other URI.
	 */
	private static final String PROVIDER_NAME = "com.galtatro.policy.provider";
	private static final String URL = "content://" + PROVIDER_NAME + "/policydetails";
	public static final Uri POLICYDETAILS_CONTENT_URI = Uri.parse(URL);

	private static final int POLICYDETAILS = 1;
	private static final UriMatcher uriMatcher;
	private static HashMap<String, String> POLICYDETAILS_PROJECTION_MAP;
	static {
		// NO_MATCH is the result for any URI that was not added, which sends it to the default
		// branch of each switch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PROVIDER_NAME, "policydetails", POLICYDETAILS);
	}

	/**
	 * Database specific constant declarations
	 */

	private static SQLiteDatabase db;
	private static final String DATABASE_NAME = "policydb";
	private static final String POLICY_TABLE_NAME = "policy_table";
	/**
	 * Each version constant is the boundary that onUpgrade compares oldVersion against, so each
	 * one must stay fixed once released.
	 */
	private static final int DATABASE_VERSION_V2 = 2;
	private static final int DATABASE_VERSION_V3 = 3;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade. onUpgrade runs each step newer
	 * than the old version, so a new version needs its own branch there.
	 */
	private static final int DATABASE_VERSION = DATABASE_VERSION_V3;
	private static final String POLICYID = "_id";
	private static final String POLICYNUMBER = "policynumber";
	private static final String POLICYHOLDERNAME = "policyholdername";
	private static final String POLICYPLAN = "policyplan";
	private static final String POLICYCOMPANY = "policycompany";
	private static final String POLICYTERMDURATION = "policytermduration";
	private static final String POLICYDATEOFCOMMENCEMENT = "policydateofcommencement";
	private static final String POLICYMATURATYDATE = "policymaturitydate";
	private static final String POLICYSUMINSURED = "policysuminsured";
	private static final String POLICYPAYMENTMODE = "policypaymentmode";
	private static final String POLICYPREMIUM = "policypremium";
	private static final String POLICYPAYMENTDUEDATE1 = "policypaymentduedate1";
	private static final String POLICYPAYMENTDUEDATE2 = "policypaymentduedate2";
	private static final String POLICYPAYMENTDUEDATE3 = "policypaymentduedate3";
	private static final String POLICYPAYMENTDUEDATE4 = "policypaymentduedate4";
	private static final String POLICYINSURANCETYPE = "policyinsurancetype";
	private static final String POLICYNOTES = "policynotes";

	/**
	 * Database creation sql statement
	 */

	static final String CREATE_POLICY_DB_TABLE_V1 = " CREATE TABLE "
			+ POLICY_TABLE_NAME + " ( " + POLICYID + "  TEXT PRIMARY KEY"
			+ " NOT NULL, " + " " + POLICYNUMBER + " TEXT NOT NULL, "
			+ " " + POLICYHOLDERNAME + " TEXT NOT NULL, " + " " + POLICYPLAN
			+ " TEXT NOT NULL, " + " " + POLICYCOMPANY + " TEXT NOT NULL, "
			+ " " + POLICYSUMINSURED + " TEXT NOT NULL, " + " "
			+ POLICYDATEOFCOMMENCEMENT + " TEXT NOT NULL, " + " "
			+ POLICYTERMDURATION + " TEXT NOT NULL, " + " "
			+ POLICYPAYMENTMODE + " TEXT NOT NULL, " + " " + POLICYPREMIUM
			+ " TEXT NOT NULL, " + " " + POLICYPAYMENTDUEDATE1
			+ " TEXT NOT NULL, " + " " + POLICYPAYMENTDUEDATE2
			+ " TEXT NOT NULL, " + " " + POLICYPAYMENTDUEDATE3
			+ " TEXT NOT NULL, " + " " + POLICYPAYMENTDUEDATE4
			+ " TEXT NOT NULL, " + " " + POLICYMATURATYDATE + " TEXT NOT NULL, "
			+ " " + POLICYNOTES + " TEXT" + ");";

	/**
	 * Differs from the V1 statement only in the key: _id becomes INTEGER PRIMARY KEY
	 * AUTOINCREMENT, so SQLite assigns row ids instead of callers supplying text keys.
	 */
	private static final String CREATE_POLICY_DB_TABLE_V2 = " CREATE TABLE "
			+ POLICY_TABLE_NAME + " ( " + POLICYID + "  INTEGER PRIMARY KEY"
			+ " AUTOINCREMENT NOT NULL, " + " " + POLICYNUMBER
			+ " TEXT NOT NULL, " + " " + POLICYHOLDERNAME + " TEXT NOT NULL, "
			+ " " + POLICYPLAN + " TEXT NOT NULL, " + " " + POLICYCOMPANY
			+ " TEXT NOT NULL, " + " " + POLICYSUMINSURED + " TEXT NOT NULL, "
			+ " " + POLICYDATEOFCOMMENCEMENT + " TEXT NOT NULL, " + " "
			+ POLICYTERMDURATION + " TEXT NOT NULL, " + " "
			+ POLICYPAYMENTMODE + " TEXT NOT NULL, " + " " + POLICYPREMIUM
			+ " TEXT NOT NULL, " + " " + POLICYPAYMENTDUEDATE1
			+ " TEXT NOT NULL, " + " " + POLICYPAYMENTDUEDATE2
			+ " TEXT NOT NULL, " + " " + POLICYPAYMENTDUEDATE3
			+ " TEXT NOT NULL, " + " " + POLICYPAYMENTDUEDATE4
			+ " TEXT NOT NULL, " + " " + POLICYMATURATYDATE + " TEXT NOT NULL, "
			+ " " + POLICYNOTES + " TEXT" + ");";

	/**
	 * Adds policyinsurancetype before policynotes; the upgrade step adds the same type and default
	 * with ALTER TABLE, which places it last, so column order differs between fresh and upgraded
	 * tables and callers must look columns up by name.
	 */
	private static final String CREATE_POLICY_DB_TABLE_V3 = " CREATE TABLE "
			+ POLICY_TABLE_NAME + " ( " + POLICYID + "  INTEGER PRIMARY KEY"
			+ " AUTOINCREMENT NOT NULL, " + " " + POLICYNUMBER
			+ " TEXT NOT NULL, " + " " + POLICYHOLDERNAME + " TEXT NOT NULL, "
			+ " " + POLICYPLAN + " TEXT NOT NULL, " + " " + POLICYCOMPANY
			+ " TEXT NOT NULL, " + " " + POLICYSUMINSURED + " TEXT NOT NULL, "
			+ " " + POLICYDATEOFCOMMENCEMENT + " TEXT NOT NULL, " + " "
			+ POLICYTERMDURATION + " TEXT NOT NULL, " + " "
			+ POLICYPAYMENTMODE + " TEXT NOT NULL, " + " " + POLICYPREMIUM
			+ " TEXT NOT NULL, " + " " + POLICYPAYMENTDUEDATE1
			+ " TEXT NOT NULL, " + " " + POLICYPAYMENTDUEDATE2
			+ " TEXT NOT NULL, " + " " + POLICYPAYMENTDUEDATE3
			+ " TEXT NOT NULL, " + " " + POLICYPAYMENTDUEDATE4
			+ " TEXT NOT NULL, " + " " + POLICYMATURATYDATE + " TEXT NOT NULL, "
			+ " " + POLICYINSURANCETYPE + " TEXT NOT NULL DEFAULT 'Life Insurance', "
			+ " " + POLICYNOTES + " TEXT" + ");";


	/**
	 * Returns the policy-number column name, not the _id primary key.
	 */
	public static String getUniqueKey() {
		return POLICYNUMBER;
	}

	/**
	 * SQLiteOpenHelper compares the version stored in the database file with getDatabaseVersion()
	 * and calls onCreate for a new file or onUpgrade when the stored version is lower.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, PolicyDbProvider.getDatabaseName(), null, PolicyDbProvider.getDatabaseVersion());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// A fresh install gets the V3 layout directly, so onUpgrade never runs for it.
			db.execSQL(CREATE_POLICY_DB_TABLE_V3);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Trace.debug(sDebugTag, "onUpgrade called:##################################################"
					+ oldVersion
					+ "->" + newVersion);
			// Each branch runs for a database older than its version, so going from 1 to 3 runs
			// the V2 step, which replaces the V1 text _id, and then the V3 step.
			if (oldVersion < DATABASE_VERSION_V2) {
				Trace.debug(sDebugTag, "onUpgrade version:2");
				check_create_copy_table_v2(db);
			}
			if (oldVersion < DATABASE_VERSION_V3) {
				Trace.debug(sDebugTag, "onUpgrade version:3");
				add_insurancetype_column_table_v3(db);
			}
		}
	}

	/**
	 * Checks for the table by querying it and treating any exception as absence. If it is absent,
	 * the V2 table is created empty. If it is present, the table is renamed, a V2 table is created
	 * under the original name, the rows are copied across, and the renamed copy is dropped.
	 */
	private static void check_create_copy_table_v2(SQLiteDatabase db) {
		boolean table_exist = false;
		try {
			Cursor cursor = db.query(getPolicyTableName(), null, null, null, null, null, null);
			Trace.debug(sDebugTag, getPolicyTableName() + " exist");
			cursor.close();
			table_exist = true;
		} catch (Exception e) {
			Trace.debug(sDebugTag, getPolicyTableName() + " doesn't exist");
			// The catch only logs and creates the table, so table_exist stays false and no copy is
			// attempted.
			db.execSQL(CREATE_POLICY_DB_TABLE_V2);
		}

		if (true == table_exist) {
			/**
			 * Rename policy table to a temporary copy
			 */
			db.beginTransaction();
			try {
				// Renaming frees the original name for the new V2 table while keeping the old rows
				// available as the source of the copy.
				db.execSQL("ALTER TABLE " + getPolicyTableName() + " RENAME TO temp_policy_table;");
				db.setTransactionSuccessful();
			} finally {
				Trace.debug(sDebugTag, getPolicyTableName() + " rename to temp_policy_table"
						+ "successful");
				db.endTransaction();
			}

			/**
			 * Create new policy table version 2
			 */
			db.execSQL(CREATE_POLICY_DB_TABLE_V2);

			Trace.info(sDebugTag, getPolicyTableName() + " create is succesful");

			/**
			 * Copy all data
			 */
			db.beginTransaction();
			// _id is left out of both column lists, so the old text keys are dropped and each
			// copied row gets a new AUTOINCREMENT id; three old rows become ids 1, 2 and 3.
			try {

				// Columns are matched by position, so the two lists must change together.
				db.execSQL("INSERT INTO "
						+ getPolicyTableName()
						+ "("
						+ getPolicynumber() + ","
						+ getPolicyholdername() + "," + getPolicyplan()
						+ "," + getPolicycompany() + ","
						+ getPolicysuminsured() + ","
						+ getPolicydateofcommencement() + ","
						+ getPolicytermduration() + ","
						+ getPolicypaymentmode() + "," + getPolicypremium()
						+ "," + getPolicypaymentduedate1() + ","
						+ getPolicypaymentduedate2() + ","
						+ getPolicypaymentduedate3() + ","
						+ getPolicypaymentduedate4() + ","
						+ getPolicymaturatydate() + "," + getPolicynotes()
						+ ") SELECT " + getPolicynumber() + ","
						+ getPolicyholdername() + "," + getPolicyplan()
						+ "," + getPolicycompany() + ","
						+ getPolicysuminsured() + ","
						+ getPolicydateofcommencement() + ","
						+ getPolicytermduration() + ","
						+ getPolicypaymentmode() + "," + getPolicypremium()
						+ "," + getPolicypaymentduedate1() + ","
						+ getPolicypaymentduedate2() + ","
						+ getPolicypaymentduedate3() + ","
						+ getPolicypaymentduedate4() + ","
						+ getPolicymaturatydate() + "," + getPolicynotes()
						+ " FROM " + "temp_policy_table");

				// Without this call, endTransaction in the finally block rolls the copy back,
				// leaving the new table empty while the drop below still removes the temporary
				// copy.
				db.setTransactionSuccessful();
			} finally {
				Trace.debug(sDebugTag, getPolicyTableName() + " data insert successful");
				db.endTransaction();
			}

			/**
			 * drop temp table
			 */
			db.execSQL("DROP TABLE IF EXISTS " + "temp_policy_table");
			Trace.debug(sDebugTag, "dropping temprary table successful");

		}
	}

	/**
	 * Uses the same query probe as the V2 step. A missing table is created with the full V3
	 * layout. An existing one gains the insurance-type column, whose default is required because
	 * SQLite only accepts a NOT NULL column in ALTER TABLE ADD when a default is given. Existing
	 * rows then read 'Life Insurance'. On a 1 to 3 upgrade, the table this finds is the one the V2
	 * step just built.
	 */
	private static void add_insurancetype_column_table_v3(SQLiteDatabase db) {
		boolean table_exist = false;
		try {
			Cursor cursor = db.query(getPolicyTableName(), null, null, null, null, null, null);
			Trace.debug(sDebugTag, getPolicyTableName() + " exist");
			table_exist = true;
			cursor.close();
		} catch (Exception e) {
			Trace.debug(sDebugTag, getPolicyTableName() + " doesn't exist");
			db.execSQL(CREATE_POLICY_DB_TABLE_V3);
		}

		if (true == table_exist) {
			/**
			 * Add Colum in old DB
			 */
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE " + getPolicyTableName() + " ADD " + getPolicyinsurancetype() + " TEXT NOT NULL DEFAULT 'Life Insurance'");
				db.setTransactionSuccessful();
			} finally {
				Trace.debug("", getPolicyTableName() + " data insert successful");
				db.endTransaction();
			}
		}
	}

	/**
	 * getWritableDatabase is what actually runs DatabaseHelper.onCreate or onUpgrade; the returned
	 * handle is stored statically before any provider call uses it.
	 */
	@Override
	public boolean onCreate() {
		Context context = getContext();
		DatabaseHelper dbHelper = new DatabaseHelper(context);

		/**
		 * Create a write able database which will trigger its creation if it
		 * doesn't already exist.
		 */

		setDb(dbHelper.getWritableDatabase());
		return (getDb() != null);
	}

	/**
	 * The uri is only used in the error message; values go straight into the table.
	 * SQLiteDatabase.insert returns -1 on failure, which the check below turns into an
	 * SQLException. On success a new row id of 5 yields POLICYDETAILS_CONTENT_URI with /5
	 * appended, which is both returned and notified.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		/**
		 * Add a new policy record
		 */
		long rowID = getDb().insert(getPolicyTableName(), "", values);

		/**
		 * If record is added successfully
		 */
		if (rowID > 0) {
			Uri _uri = ContentUris.withAppendedId(POLICYDETAILS_CONTENT_URI,
					rowID);
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}

		throw new SQLException("Failed to add a record into " + uri);
	}

	/**
	 * Rejects unknown URIs before touching the database, defaults the sort to the policy plan
	 * column when none is given, and ties the cursor to the request URI so notifyChange calls from
	 * insert, update and delete can refresh it.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getPolicyTableName());

		switch (uriMatcher.match(uri)) {
		case POLICYDETAILS:
			qb.setProjectionMap(POLICYDETAILS_PROJECTION_MAP);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// An empty string is treated the same as null so that the builder always receives a usable
		// ORDER BY column.
		if (sortOrder == null || sortOrder.equals("")) {
			/**
			 * By default sort on policy plan
			 */
			sortOrder = getPolicyplan();
		}
		Cursor c = qb.query(getDb(), projection, selection, selectionArgs, null,
				null, sortOrder);
		/**
		 * register to watch a content URI for changes
		 */
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * The selection is passed through unchanged; a null selection makes SQLiteDatabase.delete
	 * remove every row. Observers are notified even when the count is 0.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case POLICYDETAILS:
			count = getDb().delete(getPolicyTableName(), selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * As with delete, a null selection applies the values to every row, and the returned count is
	 * the number of rows SQLite changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case POLICYDETAILS:
			count = getDb().update(getPolicyTableName(), values, selection, selectionArgs);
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
		/**
		 * All policy records
		 */
		case POLICYDETAILS:
			return "clients";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	public static String getDatabaseName() {
		return DATABASE_NAME;
	}

	public static int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	/**
	 * Returns null until onCreate has stored the handle.
	 */
	public static SQLiteDatabase getDb() {
		return db;
	}

	public static String getPolicyTableName() {
		return POLICY_TABLE_NAME;
	}

	public static String getPolicycompany() {
		return POLICYCOMPANY;
	}

	public static String getPolicydateofcommencement() {
		return POLICYDATEOFCOMMENCEMENT;
	}

	public static String getPolicyholdername() {
		return POLICYHOLDERNAME;
	}

	public static String getPolicyid() {
		return POLICYID;
	}

	public static String getPolicymaturatydate() {
		return POLICYMATURATYDATE;
	}

	public static String getPolicynotes() {
		return POLICYNOTES;
	}

	public static String getPolicynumber() {
		return POLICYNUMBER;
	}

	public static String getPolicypaymentduedate1() {
		return POLICYPAYMENTDUEDATE1;
	}

	public static String getPolicypaymentduedate2() {
		return POLICYPAYMENTDUEDATE2;
	}

	public static String getPolicypaymentduedate3() {
		return POLICYPAYMENTDUEDATE3;
	}

	public static String getPolicypaymentduedate4() {
		return POLICYPAYMENTDUEDATE4;
	}

	public static String getPolicypaymentmode() {
		return POLICYPAYMENTMODE;
	}

	public static String getPolicyplan() {
		return POLICYPLAN;
	}

	public static String getPolicyinsurancetype() {
		return POLICYINSURANCETYPE;
	}

	public static String getPolicypremium() {
		return POLICYPREMIUM;
	}

	public static String getPolicysuminsured() {
		return POLICYSUMINSURED;
	}

	public static String getPolicytermduration() {
		return POLICYTERMDURATION;
	}

	private static void setDb(SQLiteDatabase db) {
		PolicyDbProvider.db = db;
	}

	/**
	 * Probes the shared handle with a query and creates the table with the V2 layout when the
	 * query throws, so it needs onCreate to have run first. A null cursor only logs an error and
	 * creates nothing.
	 */
	public static void check_create_policy_table() {
		try {
			/**
			 * This will throw exception only when policy table is not present
			 * in the db
			 */
			Cursor cursor = db.query(getPolicyTableName(), null, null, null, null, null, null);
			if (cursor != null) {
				cursor.close();
			} else {
				Trace.error(sDebugTag,
						"Excel:" + getPolicyTableName() + " don't exist");
			}
		} catch (Exception e) {
			Trace.error(sDebugTag, getPolicyTableName() + " doesn't exist");
			db.execSQL(CREATE_POLICY_DB_TABLE_V2);
		}
	}

}
