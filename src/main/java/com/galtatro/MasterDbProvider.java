/*
 * Stores the app's master settings in an SQLite table named master_table and exposes it as a
 * content provider at a single content URI. DatabaseHelper opens the database at schema version 5.
 * A fresh install gets the v5 layout directly. Older installs are upgraded one step at a time
 * through the static per-version methods. The helper hands the opened database to a static field
 * that insert, query, delete and update all share, and each write notifies the content resolver so
 * that cursors returned by query can react to changes.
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

public class MasterDbProvider extends ContentProvider {
	private static final String PROVIDER_NAME = "com.galtatro.master.provider";
    public static final String MASTER_TABLE_NAME = "master_table";

	private static final String URL = "content://" + PROVIDER_NAME + "/" + "mastersettings";
	public static final Uri MASTER_CONTENT_URI = Uri.parse(URL);	
	private static final String sDebugTag = "MasterDbProvider";
	
	/**
	 * Each schema string is the full table layout as of one version. The upgrade steps use these
	 * strings to create or rebuild the table when they need that version's exact column set.
	 */
	private static final String CREATE_MASTER_DB_TABLE_v2 =
			" CREATE TABLE " + MASTER_TABLE_NAME +
			" ( _id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			" masterpassword  TEXT NOT NULL, " +
			" masterpwdrecoverysmsno  TEXT, " +
			" mastertimezoneid  TEXT NOT NULL, " +
			" masterelapsedtimediff LONG);";	
	
	
	private static final String CREATE_MASTER_DB_TABLE_v3 =
			" CREATE TABLE " + MASTER_TABLE_NAME +
			" ( _id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			" masterpassword  TEXT NOT NULL, " +
			" masterpwdrecoverysmsno  TEXT, " +
			" masterbackuptime  TEXT, " +
			" mastertimezoneid  TEXT NOT NULL, " +
			" masterelapsedtimediff LONG);";

	/**
	 * Differs from v3 only in making masterpwdrecoverysmsno NOT NULL.
	 */
	private static final String CREATE_MASTER_DB_TABLE_v4 =
			" CREATE TABLE " + MASTER_TABLE_NAME +
			" ( _id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			" masterpassword  TEXT NOT NULL, " +
			" masterpwdrecoverysmsno  TEXT NOT NULL, " +
			" masterbackuptime  TEXT, " +
			" mastertimezoneid  TEXT NOT NULL, " +
			" masterelapsedtimediff LONG);";	
	
	/**
	 * v4 plus the masterbackupemailid column, and the layout a fresh install gets in
	 * DatabaseHelper.onCreate.
	 */
	private static final String CREATE_MASTER_DB_TABLE_v5 =
			" CREATE TABLE " + MASTER_TABLE_NAME +
			" ( _id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			" masterpassword  TEXT NOT NULL, " +
			" masterpwdrecoverysmsno  TEXT NOT NULL, " +
			" masterbackuptime  TEXT, " +
			" mastertimezoneid  TEXT NOT NULL, " +
			" masterelapsedtimediff LONG, " + 
			" masterbackupemailid  TEXT);";	
	
	/**
	 * Static, so every provider instance and any caller of getDb share the one handle that
	 * onCreate sets.
	 */
	private static SQLiteDatabase db;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
	 */
	public static final int DATABASE_VERSION = 5;
	public static final String DATABASE_NAME = "masterdb";
	
	public static final String MASTER_ID = "_id";
	public static final String MASTERPASSWORD = "masterpassword";
	public static final String MASTERPWDRECOVERYNO = "masterpwdrecoverysmsno";
	public static final String MASTERTIMEZONEID = "mastertimezoneid";
	public static final String MASTERELAPSEDTIMEDIFF = "masterelapsedtimediff";
	public static final String MASTERBACKUPTIME = "masterbackuptime" ;
	public static final String MASTERBACKUPEMAILID = "masterbackupemailid" ;
	
	/**
	 * Never assigned, so query passes null to setProjectionMap.
	 */
	private static HashMap<String, String> LOGIN_PROJECTION_MAP;
	
	private static final int MASTERSETTINGS = 1;
	
	private static final UriMatcher uriMatcher;
		static{
			// URIs that match no registered path return NO_MATCH, which sends query, delete and
			// update to their IllegalArgumentException branch.
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI(PROVIDER_NAME, "mastersettings", MASTERSETTINGS);
		}
	
		
		/**
		 * SQLiteOpenHelper calls onCreate or onUpgrade from within getWritableDatabase, so the
		 * schema is settled before the provider's onCreate stores the handle.
		 */
		private static class DatabaseHelper extends SQLiteOpenHelper {

			 DatabaseHelper(Context context){
				super(context, DATABASE_NAME, null, DATABASE_VERSION);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(CREATE_MASTER_DB_TABLE_v5);
			}


			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
								
				Trace.debug(sDebugTag, "onUpgrade called:##################################################" + oldVersion + "->" + newVersion);
				
				// The switch is on the first version after oldVersion, and each case falls through
				// into the later ones, so a database at version 2 or 3 goes through every step
				// after its own version.
				switch (oldVersion + 1) {
				case DATABASE_VERSION_V2:
					/** To Version:2
					 *  -- Need to rename master_table to temp_master_table.
					 *  -- Need to recreate master_table with new column set.
					 *  -- Need to copy (for common columns) the value from temp_master_table to master_table.
					 *  -- drop the temp_master_table.
					 **/
					Trace.debug(sDebugTag, "onUpgrade version:" + DATABASE_VERSION_V2);
					check_create_copy_table_v2(db);
					
			    	// Fall through to the later upgrade steps
					
				case DATABASE_VERSION_V3:
					
					/** To Version:3
					 *  -- Only 1 new col -->BackupTime<-- is added to the table.
					 **/
					Trace.debug(sDebugTag, "onUpgrade version:" + DATABASE_VERSION_V3);
					backup_column_add_table_v3(db);
					
					// Fall through to the later upgrade steps
					
				case DATABASE_VERSION_V4:
					/** To Version:4
					 *  -- col -->masterpwdrecoverysmsno<-- becomes NOT NULL; the table is recreated
					 *     and the common columns are copied over from temp_master_table.
					 **/
					Trace.debug(sDebugTag, "onUpgrade version:" + DATABASE_VERSION_V4);
					masterpwdrecoverysmsno_col_modify_table_v4(db);
			    // Version 4 falls into this step as well, so a database at 3 is rebuilt to the v4
			    // layout and then gets the email column. A database already at 4 runs only this
			    // step.
			    case DATABASE_VERSION_V5: 
			    Trace.debug(sDebugTag, "onUpgrade version:" + DATABASE_VERSION_V5);
			    addmasterbackupemailid_col_add_table_v5(db);
			    }
			}

		}

		/**
		 * These constants drive the onUpgrade switch. Each one matches the version that the step
		 * under its case label produces.
		 */
		private static final int DATABASE_VERSION_V2 =2;
		private static final int DATABASE_VERSION_V3 =3;
		private static final int DATABASE_VERSION_V4 =4;
		private static final int DATABASE_VERSION_V5 =5;
		
		/**
		 * Probes for the table with a full query. If the query throws, the table is created at the
		 * v2 layout and nothing is copied. Otherwise the table is rebuilt at the v2 layout, so
		 * that the v3 step can add its column, and the v2 columns are copied across.
		 */
		private static void check_create_copy_table_v2(SQLiteDatabase db) {

			boolean is_master_table_exist = false;

			// The probe query throws if master_table is missing, and the catch branch treats any
			// exception as "missing".
			try {
				Cursor dummy_cursor = db.query(MASTER_TABLE_NAME,
						null,null,null,null,null,null);
				Trace.debug(sDebugTag, MASTER_TABLE_NAME + " exist");
				dummy_cursor.close();
				//close cursor
				is_master_table_exist = true;
			} catch (Exception e) { 
				//create new table
				Trace.debug(sDebugTag, MASTER_TABLE_NAME + " doesn't exist");
				db.execSQL(CREATE_MASTER_DB_TABLE_v2);
			}

			if (is_master_table_exist) {
				//backup master table
				String temp_master_table = "temp_" + MASTER_TABLE_NAME;
				// The rename runs in its own transaction. The rebuild afterwards runs outside any
				// transaction.
				db.beginTransaction();
				try{
					db.execSQL("ALTER TABLE " +
							MASTER_TABLE_NAME +
							" RENAME TO " + temp_master_table + ";");
					db.setTransactionSuccessful();
				} finally {
					Trace.debug(sDebugTag, MASTER_TABLE_NAME + " rename to " + temp_master_table + "successful");
					db.endTransaction();
				}

				//create new table
				db.execSQL(CREATE_MASTER_DB_TABLE_v2);
				Trace.info(sDebugTag, MASTER_TABLE_NAME + " create is succesful");

				db.beginTransaction();
				try {
					// _id is left out of the column list, so AUTOINCREMENT gives the copied rows
					// new ids and does not keep the old ones.
					db.execSQL("INSERT INTO " + MASTER_TABLE_NAME +
							"(" +
							MASTERPASSWORD + "," +
							MASTERTIMEZONEID + "," +
							MASTERELAPSEDTIMEDIFF + "," +
							MASTERPWDRECOVERYNO +
							")" +
							" SELECT " +
							MASTERPASSWORD + "," +
							MASTERTIMEZONEID + "," +
							MASTERELAPSEDTIMEDIFF + "," +
							MASTERPWDRECOVERYNO +
							" FROM " +
							temp_master_table);
					db.setTransactionSuccessful();
				} finally {
					Trace.debug(sDebugTag, MASTER_TABLE_NAME + " data insert successful");
					db.endTransaction();
				}
				//drop temprary table
				db.execSQL("DROP TABLE IF EXISTS " + temp_master_table);
				// Once the temp table is gone, only the rebuilt master_table with its copied rows
				// remains.
				Trace.debug(sDebugTag, "dropping temprary table successful");
			}
		}
		
			
			/**
			 * Adds masterbackuptime in place with ALTER TABLE, so existing rows keep their ids and
			 * get NULL in the new column. When the probe fails, the full v3 table is created
			 * instead.
			 */
			private static void backup_column_add_table_v3(SQLiteDatabase db) {
				boolean is_master_table_exist = false;

				try {
					Cursor dummy_cursor = db.query(MASTER_TABLE_NAME,
							null,null,null,null,null,null);
					Trace.debug(sDebugTag, MASTER_TABLE_NAME + " exist");
					dummy_cursor.close();
					//close cursor
					is_master_table_exist = true;
				} catch (Exception e) { 
					//create new table
					Trace.debug(sDebugTag, MASTER_TABLE_NAME + " doesn't exist");
					db.execSQL(CREATE_MASTER_DB_TABLE_v3);
				}

				if (is_master_table_exist) {
					db.beginTransaction();
					try {						
						db.execSQL("ALTER TABLE " + MASTER_TABLE_NAME +
								" ADD " +
								MASTERBACKUPTIME +
								" TEXT");
						db.setTransactionSuccessful();
						
					} finally {
						Trace.debug(sDebugTag, MASTER_TABLE_NAME + " data insert successful");
						db.endTransaction();
					}
					
				}
		}
		
		
		/**
		 * Rebuilds the table through a temp copy, because SQLite's ALTER TABLE cannot change a
		 * column to NOT NULL. The v3 columns are copied in one INSERT ... SELECT, so every copied
		 * row must satisfy the new NOT NULL rule on the recovery number.
		 */
		private static void masterpwdrecoverysmsno_col_modify_table_v4(SQLiteDatabase db) {
			boolean is_master_table_exist = false;

			try {
				Cursor dummy_cursor = db.query(MASTER_TABLE_NAME,
						null,null,null,null,null,null);
				Trace.debug(sDebugTag, MASTER_TABLE_NAME + " exist");
				dummy_cursor.close();
				//close cursor
				is_master_table_exist = true;
			} catch (Exception e) { 
				//create new table
				Trace.debug(sDebugTag, MASTER_TABLE_NAME + " doesn't exist");
				db.execSQL(CREATE_MASTER_DB_TABLE_v3);
			}

			if (is_master_table_exist) {
				//backup master table
				String temp_master_table = "temp_" + MASTER_TABLE_NAME;
				db.beginTransaction();
				try{
					// After this rename the v4 CREATE can reuse the name master_table. The temp
					// table is dropped only after the copy has run.
					db.execSQL("ALTER TABLE " +
							MASTER_TABLE_NAME +
							" RENAME TO " + temp_master_table + ";");
					db.setTransactionSuccessful();
				} finally {
					Trace.debug(sDebugTag, MASTER_TABLE_NAME + " rename to " + temp_master_table + "successful");
					db.endTransaction();
				}

				//create new table
				db.execSQL(CREATE_MASTER_DB_TABLE_v4);
				Trace.info(sDebugTag, MASTER_TABLE_NAME + " create is succesful");

				db.beginTransaction();
				try {
					db.execSQL("INSERT INTO " + MASTER_TABLE_NAME +
							"(" +
							MASTERPASSWORD + "," +
							MASTERTIMEZONEID + "," +
							MASTERELAPSEDTIMEDIFF + "," +
							MASTERBACKUPTIME + "," +
							MASTERPWDRECOVERYNO +
							")" +
							" SELECT " +
							MASTERPASSWORD + "," +
							MASTERTIMEZONEID + "," +
							MASTERELAPSEDTIMEDIFF + "," +
							MASTERBACKUPTIME + "," +
							MASTERPWDRECOVERYNO +
							" FROM " +
							temp_master_table);
					db.setTransactionSuccessful();
				} finally {
					Trace.debug(sDebugTag, MASTER_TABLE_NAME + " data insert successful");
					db.endTransaction();
				}
				//drop temprary table
				db.execSQL("DROP TABLE IF EXISTS " + temp_master_table);
				Trace.debug(sDebugTag, "dropping temprary table successful");
			}
	}
	
		/**
		 * Last upgrade step. It works like the v3 step, but adds masterbackupemailid, which leaves
		 * existing rows NULL in that column. A missing table is created at the full v5 layout.
		 */
		private static void addmasterbackupemailid_col_add_table_v5(SQLiteDatabase db) {
			boolean is_master_table_exist = false;

			try {
				Cursor dummy_cursor = db.query(MASTER_TABLE_NAME,
						null,null,null,null,null,null);
				Trace.debug(sDebugTag, MASTER_TABLE_NAME + " exist");
				dummy_cursor.close();
				//close cursor
				is_master_table_exist = true;
			} catch (Exception e) { 
				//create new table
				Trace.debug(sDebugTag, MASTER_TABLE_NAME + " doesn't exist");
				db.execSQL(CREATE_MASTER_DB_TABLE_v5);
			}

			if (is_master_table_exist) {
				db.beginTransaction();
				try {						
					db.execSQL("ALTER TABLE " + MASTER_TABLE_NAME +
							" ADD " +
							MASTERBACKUPEMAILID +
							" TEXT");
					db.setTransactionSuccessful();
					
				} finally {
					Trace.debug(sDebugTag, MASTER_TABLE_NAME + " data insert successful");
					db.endTransaction();
				}
				
			}
	}
	
		/**
		 * Opening through the helper runs any pending create or upgrade first. The provider
		 * reports success only if a database handle was stored.
		 */
		@Override
		public boolean onCreate() {
			Context context = getContext();
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			setDb(dbHelper.getWritableDatabase());
			return (getDb() != null);
		}
		
		
		@Override
		public String getType(Uri uri) {
			return null;
		}
		
		/**
		 * Does not check the URI against uriMatcher, so any URI routed here inserts into
		 * master_table.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long rowID = db.insert(MASTER_TABLE_NAME, "", values);
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
			// success. For example, id 7 gives MASTER_CONTENT_URI/7, and observers of that URI are
			// notified.
			if(rowID>0){
				Uri _uri = ContentUris.withAppendedId(MASTER_CONTENT_URI, rowID);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			throw new SQLException("Failed to add a record into "+ uri);
		}
		
		/**
		 * Only the mastersettings URI is accepted. The projection map is set to a field that is
		 * always null, so the caller's projection reaches the SQL unmapped.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(MASTER_TABLE_NAME);
			switch(uriMatcher.match(uri)){
			case MASTERSETTINGS:
				qb.setProjectionMap(LOGIN_PROJECTION_MAP);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI "+ uri);
			}
			// With no sort order given, rows come back in _id order. For the single settings row
			// this is the insertion order.
			if (sortOrder == null || sortOrder.equals("")){
				sortOrder = MasterDbProvider.MASTER_ID;
			}
			Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// Ties the cursor to the requested URI, so the notifyChange calls in delete and update
			// can reach cursors that observe it.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;			
		}
		
		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			int count = 0;
			switch (uriMatcher.match(uri)){
			case MASTERSETTINGS:
				// A null selection deletes every row. count is the number of rows removed.
				count = db.delete(MASTER_TABLE_NAME, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI "+ uri);
			}
			// Notifies observers even when count is 0.
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
		
		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			int count = 0;
			switch(uriMatcher.match(uri)){
			case MASTERSETTINGS:
				// As with delete, a null selection updates every row, and count is the number of
				// rows changed.
				count = db.update(MASTER_TABLE_NAME, values, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI "+ uri);
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
		/**
		 * Returns the static handle set in onCreate. It is null until some provider instance has
		 * run onCreate.
		 */
		public static SQLiteDatabase getDb() {
			return db;
		}
		private static void setDb(SQLiteDatabase db) {
			MasterDbProvider.db = db;
		}
}
