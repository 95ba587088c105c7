/*
 * Writes an SQLite database out as a simple XML file in the public Downloads folder. It also opens
 * that file again for importData and inserts Policy rows through a content provider. An instance
 * call, DatabaseToXml or XmlToDatabase, stores the context and database and fixes the file path;
 * DatabaseToXml also opens the output stream. The static exportData then reads the database and
 * stream from static fields, walks sqlite_master, writes every user table row by row through the
 * start and end helpers, and closes the stream. Because the database, stream and path are static,
 * a later instance call replaces what an earlier one stored.
 */
package com.galtatro.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtatro.PolicyDbProvider;
import com.galtatro.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class creates backup xml file.
 */
@SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
class Xml {

    private static final String debugTag = "DatabaseToXml";
    // Full path of the XML file, recomputed by newfilename on every DatabaseToXml or XmlToDatabase
    // call.
    private static String ExportFileName ;
    private static String filNameFullPath;
    private static long filNameTS;

    // Static so that the static exportData and importData can reach the database and stream an
    // instance method stored; both stay set after that call returns.
    private static SQLiteDatabase _db;
    private static BufferedOutputStream _bos;

    // Markup pieces joined by the helpers. Attribute values are wrapped in single quotes, so
    // CLOSING_WITH_TICK ends the quote and the start tag together.
    private final static String START_DB = "<export-database name='",
            START_TABLE = "<table name='", START_ROW = "<row>",
            START_COL = "<col name='", CLOSING_WITH_TICK = "'>", END_COL = "</col>", END_ROW = "</row>",
            END_TABLE = "</table>", END_DB = "</export-database>";

    // Instance field, set by DatabaseToXml or XmlToDatabase and read by SavePolicyTable.
    private Context _ctx;

    // The name carries no timestamp, so every call points at Downloads/GaltaTro/database1.xml: an
    // export overwrites the previous file, and an import reads that same file.
    private static void newfilename () {
        System.out.println("inside newfilename()");
        filNameTS = System.currentTimeMillis();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        filNameFullPath = dir.getPath(); // default file path

        ExportFileName = filNameFullPath + "/GaltaTro/" + "database1.xml";
        Trace.info(debugTag,"new file name: "+ExportFileName);
    }

    // Prepares an export: stores the context and database, fixes the file name and opens the file
    // for writing. exportData must be called afterwards to write and close the file. If the file
    // cannot be opened, the exception is only printed and _bos keeps its previous value.
    public void DatabaseToXml(Context context, SQLiteDatabase db) {
        _ctx = context;
        _db = db;
        newfilename();
        try {
            ArrayList xmlarray = new ArrayList();
            Policy p = new Policy();
            p.policynumber = "123";
            p.policyholdername = "testholder1";
            xmlarray.add(p);
            Policy p1 = new Policy();
            p1.policynumber = "123456";
            p1.policyholdername = "testholder2";
            xmlarray.add(p1);
            Trace.info(debugTag,"inside try DatabaseToXml() -- file name: "+ExportFileName);
            // Creates the GaltaTro folder first, because FileOutputStream cannot create missing
            // parent directories and would throw FileNotFoundException.
            new File(ExportFileName).getParentFile().mkdirs();
            _bos = new BufferedOutputStream(new FileOutputStream(ExportFileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    // Needs _db and _bos from an earlier DatabaseToXml call. Writes the opening tag, one section
    // per user table and the closing tag, then closes the stream. An IOException is printed and
    // stops the export.
    public static void exportData() {
        Trace.info(debugTag,"exportData");

        String tableName;
        Cursor cur;

        try {
            Trace.info(debugTag,"inside try exportData()");
            startDbExport(_db.getPath());

            // get table name
            String mySQL = "SELECT * FROM sqlite_master" ;
            // sqlite_master lists tables, indexes, views and triggers alike, so the loop below has
            // to filter by type.
            cur = _db.rawQuery(mySQL, new String[] {});

            // this will allow us to iterate over each row of data
            Trace.info(debugTag,"show tables, cur size " + cur.getCount()) ;
            cur.moveToFirst();

            // moveToNext past the last row sets the position to getCount(), which ends the loop.
            while (cur.getPosition() < cur.getCount()) {
                tableName = cur.getString(cur.getColumnIndex("name"));
                Trace.info(debugTag,"table name " + tableName);
                // Skips Android's locale table, SQLite's autoincrement counter table and anything
                // that is not a table. For example, a database with one table plus an index on it
                // yields a single exportTable call.
                if (!tableName.equals("android_metadata")
                        && !tableName.equals("sqlite_sequence")
                        && cur.getString(cur.getColumnIndex("type")).equals("table"))
                    exportTable(tableName);
                cur.moveToNext();
            }
            cur.close();
            endDbExport();
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // Emits <table name='t'>, then for each row a <row> followed by one <col> per column, with a
    // newline before every closing tag. Example: a row with id 1 and name A&B becomes <row><col
    // name='id'>1</col><col name='name'>A&amp;B</col>, then a newline and </row>.
    private static void exportTable(String tableName) throws IOException {

        startTable(tableName);

        String s="select * from "+ tableName ;
        Cursor cur = _db.rawQuery(s, new String[]{});

        int numcols = cur.getColumnCount();
        Trace.info(debugTag,"Start exporting table " + tableName);
        cur.moveToFirst();

        // move through the table, creating rows
        // and adding each column with name and value
        // to the row
        for (; cur.getPosition() < cur.getCount(); cur.moveToNext()) {
            startRow();

            String name;
            String val;
            for (int idx = 0; idx < numcols; idx++) {
                name = cur.getColumnName(idx);
                // getString returns numeric columns as text too, so every value is written as
                // text; SQL NULL comes back as null and is handled by addColumn.
                val = cur.getString(idx);
                addColumn(name, val);
            }
            endRow();
        }
        cur.close();
        endTable();
    }
    // The null check lets close run even when no stream was ever opened.
    private static void close() throws IOException {
        if (_bos != null) {
            _bos.close();
        }
    }
    private static void startDbExport(String dbName) throws IOException {
        // The database path becomes the name attribute of the root element.
        String stg = START_DB + dbName + CLOSING_WITH_TICK;
        _bos.write(stg.getBytes());
    }
    private static void endDbExport() throws IOException {
        _bos.write("\n".getBytes());
        _bos.write(END_DB.getBytes());
    }
    private static void startTable(String tableName) throws IOException {
        String stg = START_TABLE + tableName + CLOSING_WITH_TICK;
        _bos.write(stg.getBytes());
    }
    private static void endTable() throws IOException {
        _bos.write("\n".getBytes());
        _bos.write(END_TABLE.getBytes());
    }
    private static void startRow() throws IOException {
        _bos.write((START_ROW).getBytes());
    }
    private static void endRow() throws IOException {
        _bos.write("\n".getBytes());
        _bos.write(END_ROW.getBytes());
    }
    private static void addColumn(String name, String val) throws IOException {
        // A null value is written empty, and markup characters are escaped.
        val = val == null ? "" : TextUtils.htmlEncode(val);
        _bos.write((START_COL + name + CLOSING_WITH_TICK + val + END_COL).getBytes());
    }

    // Opens the same fixed-path file and hands the stream to importData, which closes it; a
    // missing file is only printed.
    public void XmlToDatabase(Context context, SQLiteDatabase db) {
        _ctx = context;
        _db = db;
        newfilename();
        try {
            Trace.info(debugTag,"inside try XmlToDatabase() -- file name: "+ExportFileName);
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(ExportFileName));
            importData(bis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Walks sqlite_master the same way exportData does, then closes both the cursor and the input
    // stream passed in.
    private static void importData(BufferedInputStream bis) {
        Trace.info(debugTag,"importData");

        String tableName;
        Cursor cur;

        try {
            Trace.info(debugTag,"inside try importData()");

            // get table name
            String mySQL = "SELECT * FROM sqlite_master" ;
            cur = _db.rawQuery(mySQL, new String[] {});

            // this will allow us to iterate over each row of data
            Trace.info(debugTag,"show tables, cur size " + cur.getCount()) ;
            cur.moveToFirst();

            while (cur.getPosition() < cur.getCount()) {
                tableName = cur.getString(cur.getColumnIndex("name"));
                Trace.info(debugTag,"table name " + tableName);
                if (!tableName.equals("android_metadata")
                        && !tableName.equals("sqlite_sequence")) {
                }
                cur.moveToNext();
            }
            cur.close();
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Copies the sixteen Policy fields into ContentValues keyed by PolicyDbProvider column names
    // and inserts them through the content resolver at POLICYDETAILS_CONTENT_URI. _ctx must
    // already have been set by DatabaseToXml or XmlToDatabase on this instance.
    public void SavePolicyTable(Policy policy) {
        ContentValues values = new ContentValues();
        values.put(PolicyDbProvider.getPolicynumber(), policy.policynumber);
        values.put(PolicyDbProvider.getPolicyholdername(), policy.policyholdername);
        values.put(PolicyDbProvider.getPolicyplan(), policy.policyplan);
        values.put(PolicyDbProvider.getPolicycompany(), policy.policycompany);
        values.put(PolicyDbProvider.getPolicydateofcommencement(), policy.policycommencementdate);
        values.put(PolicyDbProvider.getPolicysuminsured(), policy.policysuminsured);
        values.put(PolicyDbProvider.getPolicytermduration(), policy.policytermduration);
        values.put(PolicyDbProvider.getPolicypaymentmode(), policy.policypaymentmode);
        values.put(PolicyDbProvider.getPolicypremium(), policy.policypremium);
        values.put(PolicyDbProvider.getPolicypaymentduedate1(), policy.policypaymentduedate1);
        values.put(PolicyDbProvider.getPolicypaymentduedate2(), policy.policypaymentduedate2);
        values.put(PolicyDbProvider.getPolicypaymentduedate3(), policy.policypaymentduedate3);
        values.put(PolicyDbProvider.getPolicypaymentduedate4(), policy.policypaymentduedate4);
        values.put(PolicyDbProvider.getPolicymaturatydate(), policy.policymaturitydate);
        values.put(PolicyDbProvider.getPolicyinsurancetype(), policy.policyinsurancetype);
        values.put(PolicyDbProvider.getPolicynotes(), policy.policynotes);

        _ctx.getContentResolver().insert(PolicyDbProvider.POLICYDETAILS_CONTENT_URI, values);

        Toast.makeText(_ctx, "Policy saved successfully", Toast.LENGTH_SHORT).show();
    }
}
