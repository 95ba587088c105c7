/*
 * Copies rows from a policy table and a holder table into one spreadsheet sheet, while a progress
 * dialog reports each stage. onCreate builds the dialog and a Handler on the main thread, then
 * posts I_PROGRESS_EXPORT_START to it. The handler then starts AsyncTaskExport, whose background
 * run creates an xls or xlsx workbook, writes a heading row, copies the policy table and then the
 * holder table, and writes the file. The background work talks to the screen only through
 * sendMessage, each message carrying an ECode whose obj holds a count or a row number. The
 * I_PROGRESS_EXPORT_FINISH message ends in a result dialog that closes the activity.
 */
package com.galtatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

//----------------------------------------------------------------------
// Utility to export database contents to an Excel file
//----------------------------------------------------------------------
public class UtilityExcelExport extends Activity {
    /**
     * Application context, used for the storage permission check and for the media scan after the
     * file is written; it outlives this activity.
     */
    private Context mContext;
    /**
     * Created in onCreate on the main thread with the no-argument constructor, so it is bound to
     * the main looper and every message, including those sent from the background export, is
     * handled on the UI thread.
     */
    private Handler mHandlerThread;
    /**
     * Shown from onCreate until the export ends; its maximum and progress follow the size and row
     * messages.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Passed to UtilityExcel.getFilename to pick the output file, and so its format; the
     * "excel_work_type" intent extra can replace it.
     */
    private int excel_work_type = UtilityExcel.EXCEL_WORK_EXPORT;


    /**
     * The export starts only when the handler takes the first message, so mHandlerThread must be
     * assigned before sendMessage is called at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.google_drive_layout);
        // The shared layout's pb_backup_restore text is hidden, so the progress dialog is the only
        // feedback on screen.
        TextView tv = findViewById(R.id.pb_backup_restore);
        tv.setVisibility(View.INVISIBLE);
        //---get the extra in the bundle---
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If extras exist but lack this key, getInt returns 0 rather than keeping the
            // EXCEL_WORK_EXPORT default.
            excel_work_type = extras.getInt("excel_work_type");
        }
        mProgressDialog = new ProgressDialog(UtilityExcelExport.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Zero until I_PROGRESS_EXPORT_POLICYDB_SIZE delivers the real record count.
        mProgressDialog.setMax(0);
        mProgressDialog.setTitle("Export to excel");
        mProgressDialog.setMessage(UtilityExcel.S_PROGRESS_EXPORT_START);
        // Not cancelable, so back cannot close it while the export thread runs; it is dismissed by
        // the result dialog or by exportDataToExcel.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        mHandlerThread = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj must be an ECode; for the size and row messages its obj holds an Integer
                // that is unboxed below.
                UtilityExcel.ECode eCode = (UtilityExcel.ECode) msg.obj;
                // msg.what is used as an array index, so every code sent must lie within
                // UtilityExcel.task_progress, or this throws on the main thread.
                String progressMsg = UtilityExcel.task_progress[msg.what];
                //----------------------------------------------------
                //prepare the excel document and start the export
                //----------------------------------------------------
                if (msg.what == UtilityExcel.I_PROGRESS_EXPORT_START) {
                    Trace.debug("", "progress:" + progressMsg);
                    // progressSetMessage sleeps on this main thread, so the 100 ms pause comes
                    // before the background task is even started.
                    progressSetMessage(progressMsg, 100);
                    // The export runs off the main thread; its progress and result messages come
                    // back into this same handler.
                    new AsyncTaskExport().execute();
                }
                //---retrieval of data from policy/holder table----
                if (msg.what == UtilityExcel.I_PROGRESS_EXPORT_POLICY || msg.what == UtilityExcel.I_PROGRESS_EXPORT_HOLDER) {
                    Trace.debug("", "progress:" + progressMsg);
                    // These pauses also run on the main thread, so each holds back the next queued
                    // message, such as row updates, for that long.
                    progressSetMessage(progressMsg, 2000);
                }
                //---retrieve number of records to extract-----
                if (msg.what == UtilityExcel.I_PROGRESS_EXPORT_POLICYDB_SIZE) {
                    Trace.debug("", "progress:" + progressMsg + (Integer) eCode.obj);
                    // The maximum is set from the record count so that the row numbers sent with
                    // I_PROGRESS_EXPORT_IND fill the bar.
                    mProgressDialog.setMax((Integer) eCode.obj);
                    progressSetMessage(progressMsg + (Integer) eCode.obj, 1000);
                }
                if (msg.what == UtilityExcel.I_PROGRESS_EXPORT_HOLDERDB_SIZE) {
                    Trace.debug("", "progress:" + progressMsg + (Integer) eCode.obj);
                    mProgressDialog.setMax((Integer) eCode.obj);
                    // The holder count arrives after the policy rows are done, so the bar is reset
                    // to start from zero again for the second table.
                    mProgressDialog.setProgress(0);
                    progressSetMessage(progressMsg + (Integer) eCode.obj, 1000);
                }

                //---update progress dialog
                if (msg.what == UtilityExcel.I_PROGRESS_EXPORT_IND) {
                    // This is exportTable's rowCount after its increment: after the first of n
                    // records it is 2 and after the last it is n + 1, which the bar shows as full.
                    mProgressDialog.setProgress((Integer) eCode.obj);
                }

                //----display export result------
                if (msg.what == UtilityExcel.I_PROGRESS_EXPORT_FINISH) {
                    Trace.debug("", "progress:" + progressMsg);
                    // On success the text is shown briefly before the result dialog; on failure
                    // finishProgressActivity shows the error text instead.
                    if (eCode.code == UtilityExcel.EXCEL_RESULT_SUCCESS) {
                        progressSetMessage(eCode.errMsg1, 100);
                    }
                    finishProgressActivity(msg.what, eCode);
                }
            }
        };
        //---create an instance of ECode---
        UtilityExcel.ECode eCode = new UtilityExcel.ECode();
        eCode.code = UtilityExcel.EXCEL_RESULT_SUCCESS;
        // I_PROGRESS_EXPORT_START makes the handler start the background export.
        sendMessage(UtilityExcel.I_PROGRESS_EXPORT_START, eCode);
    }

    /**
     * True when external storage is mounted either read-write or read-only; any other state, such
     * as removed or unmounted, gives false.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * A file name containing "xlsx" gets an XSSF (.xlsx) workbook and any other name gets an HSSF
     * (.xls) one. The workbook exists only in memory here; nothing is written until
     * finalizeWorkbook.
     */
    private static UtilityExcel.ECode createNewWorkbook(int excel_work_type) {
        UtilityExcel.ECode eCode = new UtilityExcel.ECode();
        eCode.code = UtilityExcel.EXCEL_RESULT_SUCCESS;
        eCode.obj = null;
        eCode.row = -1;
        eCode.col = "";

        // Used only for the log line; no file is created at this point.
        File file = new File(UtilityExcel.getFilename(excel_work_type));

        try {
            if (UtilityExcel.getFilename(excel_work_type).contains("xlsx")) {
                eCode.obj = new XSSFWorkbook();
            } else {
                eCode.obj = new HSSFWorkbook();
            }
            Trace.info("ExcelUtility", "creating file" + file.toString());
        } catch (Exception e) {
            //--for HSSFWorkBook()
            Trace.error("", e.toString());
            //go down to return
        }
        // On an exception obj stays null and code stays EXCEL_RESULT_SUCCESS; the caller checks
        // the workbook for null rather than the code.
        return eCode;
    }

    private static Sheet createNewSheet(Workbook wb, String sheetName) {
        Sheet sheet1 = wb.createSheet(sheetName);
        return sheet1;
    }

    /**
     * Adds the sheet "policy details" and fills row 0 with the third entry of each
     * exportColumnArray element's first row. Heading i sits in column i, and exportTable later
     * places data by the same index.
     */
    private static Sheet createSheetHeading(Workbook wb) {
        int rowCount = 0;
        String sheetName = "policy details";
        Sheet sheet1 = createNewSheet(wb, sheetName);

        // Create a row and put some cells in it. Rows are 0 based.
        Row row = sheet1.createRow(rowCount);

        for (int i = 0; i < UtilityExcel.exportColumnArray.length; i++) {
            String value = UtilityExcel.exportColumnArray[i][0][2];
            createHeadingRow(wb, sheet1, row, value, rowCount, i);
            Trace.debug("ExcelUtility", "createHeadingRow[" + rowCount + "," + i + "] = " + value);
        }
        return sheet1;
    }

    /**
     * Each heading cell gets its own new CellStyle and Font, so row 0 must have a cell in every
     * column before putColValuesInRowCol borrows those styles.
     */
    private static void createHeadingRow(Workbook wb, Sheet sheet1, Row row, String data, int rowCount, int col) {
        // Create a cell
        CellStyle cs = wb.createCellStyle();
        Font cf = wb.createFont();
        cs.setFont(cf);
        Cell cell = row.createCell(col);
        cell.setCellValue(data);
        cell.setCellStyle(cs);
        // Width is in POI's units of 1/256 of a character and is applied on every call, though the
        // value is the same each time.
        sheet1.setColumnWidth(col, UtilityExcel.EXCEL_COL_WIDTH);
    }

    /**
     * Needs the heading cell for col: if row 0 or that cell is absent, getRow or getCell gives
     * null and the call throws, which exportTable's catch turns into EXCEL_ERROR_EXCEPTION.
     */
    private static void putColValuesInRowCol(Workbook wb, Sheet sheet1, Row row, String data, int rowCount, int col) {
        // Create a cell; it shares its heading's plain style, as a style per cell would pass the
        // workbook's limit on styles.
        CellStyle cs = sheet1.getRow(0).getCell(col).getCellStyle();
        Cell cell = row.createCell(col);
        cell.setCellValue(data);
        cell.setCellStyle(cs);
        sheet1.setColumnWidth(col, UtilityExcel.EXCEL_COL_WIDTH);
    }

    //-------------------------------------------------------------
    // Flush to workbook
    //-------------------------------------------------------------
    private UtilityExcel.ECode finalizeWorkbook(Workbook wb, int excel_work_type) {
        UtilityExcel.ECode eCode = new UtilityExcel.ECode();
        eCode.code = UtilityExcel.EXCEL_RESULT_SUCCESS;
        eCode.obj = null;
        eCode.row = -1;
        eCode.col = "";

        // Same path that createNewWorkbook used to pick the format, as both call getFilename with
        // the same work type.
        File file = new File(UtilityExcel.getFilename(excel_work_type));

        try {
            // A missing or unwritable directory makes this throw FileNotFoundException, which the
            // first catch handles.
            FileOutputStream fileOut = new FileOutputStream(file);

            try {
                wb.write(fileOut); //<=== does actual working file writing
                Trace.info("", "Writing file" + file.toString());
                // Registers the written file with the media store so that other apps can list it.
                MediaScannerConnection.scanFile(mContext, new String[]{file.toString()}, null, null);
            } catch (Throwable t) {
                // On any failure while writing, the stream is closed before the error is rethrown
                // to the outer catches; a failure in close itself is dropped so that the first
                // error is kept.
                try {
                    fileOut.close();
                } catch (Throwable t1) {
                    //--ignore this
                }
                throw t;
            }
            // Normal close after a complete write; an IOException here also maps to
            // EXCEL_ERROR_EXCEPTION.
            fileOut.close();
        } catch (FileNotFoundException e) {
            Trace.error("ExcelUtility", e.toString());
            eCode.code = UtilityExcel.EXCEL_ERROR_EXCEPTION;
            eCode.errMsg1 = e.toString();
        } catch (IOException e) {
            Trace.error("", "Error writing " + file);
            eCode.code = UtilityExcel.EXCEL_ERROR_EXCEPTION;
            eCode.errMsg1 = e.toString();
        } catch (Exception e) {
            Trace.error("", "Failed to save file");
            eCode.code = UtilityExcel.EXCEL_ERROR_EXCEPTION;
            eCode.errMsg1 = e.toString();
        }
        // code stays EXCEL_RESULT_SUCCESS only when the write and the close both worked; otherwise
        // errMsg1 holds the exception text that the File Error dialog shows.
        return eCode;
    }


    //-------------------------------------------
    // Read from the db and write to excel
    //-------------------------------------------
    private UtilityExcel.ECode exportDatabase(SQLiteDatabase db, String tableName, Workbook wb, Sheet sheet1) {
        UtilityExcel.ECode eCode = new UtilityExcel.ECode();
        eCode.code = UtilityExcel.EXCEL_RESULT_SUCCESS;

        try {
            // Every entry in sqlite_master is scanned and only the one whose name equals tableName
            // is exported; if none matches, success is returned and no rows are written.
            Cursor c = db.rawQuery("SELECT * FROM sqlite_master", new String[0]);
            c.moveToFirst();
            while (c.getPosition() < c.getCount()) {
                String tblName = c.getString(c.getColumnIndex("name"));
                // Android's locale table and SQLite's autoincrement table are never exported, even
                // if asked for by name.
                if (!tblName.equals("android_metadata") && !tblName.equals("sqlite_sequence")) {
                    if (tblName.equals(tableName)) {
                        //-----export the requested table-----
                        Trace.error("ExcelUtility", "Exporting table=" + tblName);
                        // sqlite_master also lists indexes, views and triggers; only an entry
                        // named exactly tableName is exported, and eCode becomes that table's
                        // result.
                        eCode = exportTable(wb, sheet1, tblName, db);
                    }
                }
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            // Any exception while scanning replaces the result with a fresh error ECode, dropping
            // anything exportTable returned.
            eCode = new UtilityExcel.ECode();
            eCode.code = UtilityExcel.EXCEL_ERROR_EXCEPTION;
            eCode.row = -1;
            eCode.col = "";
            eCode.errMsg1 = e.toString();
        }
        return eCode;
    }

    //-------------------------------------------------------------
    // Write table rows into the sheet
    //-------------------------------------------------------------
    private UtilityExcel.ECode exportTable(Workbook wb, Sheet sheet1, String tableName, SQLiteDatabase db){
        UtilityExcel.ECode eCode = new UtilityExcel.ECode();
        eCode.code = UtilityExcel.EXCEL_RESULT_SUCCESS;

        try {
            // Query all records from the current table
            Cursor curCSV = db.rawQuery("select * from " + tableName, new String[0]);

            // Find out the number of columns in the result set
            int colCount = curCSV.getColumnCount();

            // Move the cursor to the first record
            curCSV.moveToFirst();

            int taskCode = UtilityExcel.I_PROGRESS_EXPORT_POLICY;
            int sizeCode = UtilityExcel.I_PROGRESS_EXPORT_POLICYDB_SIZE;
            // "policy_holder_table" contains "holder_table" but not "policy_table", so it takes
            // the holder codes; any other name takes the policy codes.
            if (!tableName.contains("policy_table") && tableName.contains("holder_table")) {
                sizeCode = UtilityExcel.I_PROGRESS_EXPORT_HOLDERDB_SIZE;
                taskCode = UtilityExcel.I_PROGRESS_EXPORT_HOLDER;
            }

            // The record count travels in eCode.obj and becomes the progress bar's maximum.
            eCode.obj = curCSV.getCount();
            Trace.debug("", "progress send size_code:" + sizeCode);
            sendMessage(sizeCode, eCode);
            try {
                Trace.debug("", "progress wait 3sec...");
                // The 3 second pause keeps the size text on the dialog before the stage text
                // replaces it; an interrupt skips the rest of the pause and also the stage
                // message.
                Thread.sleep(3000);
                Trace.debug("", "progress send task_code:" + taskCode);
                sendMessage(taskCode, eCode);
            } catch (Exception e1) {

            }
            //------------------------------
            Trace.debug("", "progress: start actual task");
            // Stuff the data in
            int rowCount = 1;
            while (curCSV.getPosition() < curCSV.getCount()) {

                // Create a new row
                Row row1 = sheet1.getRow((short) rowCount);
                if (row1 == null) {
                    row1 = sheet1.createRow((short) rowCount);
                }

                // Loop through all the current columns
                //---------------columns of database data-----
                for (int iExportColumn = 0; iExportColumn < colCount; iExportColumn++) {
                    // Current column name
                    String columnName = curCSV.getColumnName(iExportColumn);

                    for (int colCombinedIndex = 0; colCombinedIndex < UtilityExcel.exportColumnArray.length; colCombinedIndex++) {

                        if (columnName.equalsIgnoreCase(UtilityExcel.exportColumnArray[colCombinedIndex][0][1])) {
                            // Create a cell and set the current data
                            String value = curCSV.getString(iExportColumn);
                            putColValuesInRowCol(wb, sheet1, row1, value, rowCount, colCombinedIndex);
                            Trace.debug("ExcelUtility", "putColValuesInRowCol[" + rowCount + "," + colCombinedIndex + "]col " + "'" + columnName + "'" + " -- val " + "'" + value + "'");
                        }
                    }
                }

                rowCount++;

                // The 100 ms pause per record paces the progress bar; a table of 500 records takes
                // at least 50 seconds.
                try {
                    Thread.sleep(100);
                    eCode.obj = rowCount;
                    sendMessage(UtilityExcel.I_PROGRESS_EXPORT_IND, eCode);
                }catch (Exception e) {
                    eCode.code = UtilityExcel.EXCEL_ERROR_EXCEPTION;
                    eCode.errMsg1 = e.toString();
                    sendMessage(UtilityExcel.I_PROGRESS_EXPORT_IND, eCode);
                }
                curCSV.moveToNext();
            }
            curCSV.close();
        } catch (Exception e) {
            // An error from the query, the cursor or the sheet stops the copy; rows already placed
            // stay in the workbook, but the caller then writes no file.
            eCode.code = UtilityExcel.EXCEL_ERROR_EXCEPTION;
            eCode.errMsg1 = e.toString();
        }
        return eCode;
    }

    //-------------------------------------------------------------
    // Create an excel database snapshot file from a database
    //-------------------------------------------------------------
    private void exportDataToExcel(int excel_work_type) {

        // Without storage permission nothing is exported and no result message is sent; the
        // permission explanation opens on the main thread over this activity.
        if (!Utils.isStoragePermissionGranted(mContext)) {
            runOnUiThread(() -> Utils.showExtStoragePermissionRationale(UtilityExcelExport.this));
        }else{
            // Create a new workbook (xls/xlsx)
            UtilityExcel.ECode eCode = createNewWorkbook(excel_work_type);
            // obj is null when the workbook constructor threw.
            Workbook wb = (Workbook) eCode.obj;

            if (wb != null) {

                // Headings must be in place before either table, because data cells copy their
                // styles from row 0.
                Sheet sheet1 = createSheetHeading(wb);

                //---write policy table----------------------------------------
                eCode = exportDatabase(PolicyDbProvider.getDb(), PolicyDbProvider.getPolicyTableName(), wb, sheet1);
                // Each stage runs only if the one before succeeded; the first failure goes
                // straight to I_PROGRESS_EXPORT_FINISH with its own ECode, so no file is written
                // when either table fails.
                if (eCode.code == UtilityExcel.EXCEL_RESULT_SUCCESS) {
                    //---write holder table----
                    eCode = exportDatabase(HolderDbProvider.db, HolderDbProvider.POLICYHOLDER_TABLE_NAME, wb, sheet1);
                    if (eCode.code == UtilityExcel.EXCEL_RESULT_SUCCESS) {
                        // The file is written only after both tables are in the sheet.
                        eCode = finalizeWorkbook(wb, excel_work_type);
                        if (eCode.code == UtilityExcel.EXCEL_RESULT_SUCCESS) {
                            sendMessage(UtilityExcel.I_PROGRESS_EXPORT_FINISH, eCode);
                            // Full success returns here and leaves the progress dialog up until
                            // the result dialog's Ok or cancel dismisses it.
                            return;
                        }else{
                            sendMessage(UtilityExcel.I_PROGRESS_EXPORT_FINISH, eCode);
                        }
                    }
                    else {
                        // Failed to write holder data
                        sendMessage(UtilityExcel.I_PROGRESS_EXPORT_FINISH, eCode);
                    }
                }
                else {
                    // Failed to write worksheet
                    sendMessage(UtilityExcel.I_PROGRESS_EXPORT_FINISH, eCode);
                }

            }else {
                // Failed to create workbook or memory error
                sendMessage(UtilityExcel.I_PROGRESS_EXPORT_FINISH, eCode);
            }
        }
        // Reached on every path except full success, including the missing-permission case.
        mProgressDialog.dismiss();
    }





    /**
     * Closing this dialog either way ends the activity; with bReturnPrevScreen true, Ok also opens
     * the system downloads list in a new task.
     */
    private void showExportResultDialog(String Title, String msg, boolean bReturnPrevScreen){
        AlertDialog.Builder prjErrorAlert = new AlertDialog.Builder(UtilityExcelExport.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        prjErrorAlert.setTitle(Title);
        prjErrorAlert.setMessage(msg);
        prjErrorAlert.setPositiveButton("Ok", (dialog, id) -> {
            dialog.dismiss();
            mProgressDialog.dismiss();
            finish();
            if (bReturnPrevScreen == true) {
                Intent openDownloadAction = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                openDownloadAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openDownloadAction);
            }
        });
        prjErrorAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Back closes the activity as Ok does, without opening the downloads list.
                dialogInterface.dismiss();
                mProgressDialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = prjErrorAlert.create();
        dialog.show();
        // getButton returns the button only once the dialog is shown, so the colour is set after
        // show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getApplicationContext().getResources().getColor(R.color.alert_dialog_button_text_color));
    }



    /**
     * From the handler this is called only for I_PROGRESS_EXPORT_FINISH, so the outer check holds
     * there. Success leads to a dialog that opens the downloads list, and failure leads to an
     * error dialog that just closes.
     */
    private void finishProgressActivity(int msgWhat, UtilityExcel.ECode ecode){
        if (msgWhat == UtilityExcel.I_PROGRESS_EXPORT_FINISH){
            if (ecode.code != UtilityExcel.EXCEL_RESULT_SUCCESS) {
                // EXCEL_ERROR_DATA_INVALID carries the row and column of the offending value plus a
                // second message; other failure codes show only errMsg1.
                switch (ecode.code){
                    case UtilityExcel.EXCEL_ERROR_DATA_INVALID:
                        String msg = "\n" + "Row: " + ecode.row + " , Column: " + ecode.col + "  (" + ecode.errMsg1 + ") \n\n" + ecode.errMsg2 + " ";
                        showExportResultDialog("Invalid data", msg, false);
                        break;
                    default:
                        showExportResultDialog("File Error", ecode.errMsg1, false);
                        break;
                }
            }
            else {
                showExportResultDialog("", "Data exported to excel successfully", true);
            }

        }
        try {
            // A further 100 ms pause on the main thread after the dialog is shown.
            Thread.sleep(100);
        }catch(Exception e){

        }
    }



    /**
     * A new Message is built for each call. The ECode goes by reference, so the handler reads its
     * fields when it handles the message, and a later change made on the sending thread shows
     * through.
     */
    private void sendMessage(int msg_what, UtilityExcel.ECode eCode){
        Message msg = new Message();
        msg.what = msg_what;
        msg.obj = eCode;
        mHandlerThread.sendMessage(msg);
    }

    /**
     * Sets the text, then sleeps wait_timer ms on the calling thread; from the handler that is the
     * main thread, so the new text is drawn only after the pause ends and the handler returns.
     */
    private void progressSetMessage(String msg, int wait_timer){
        mProgressDialog.setMessage(msg);
        try{
            Thread.sleep(wait_timer);
        }catch(Exception e1){

        }
    }

    //------------------------------------------------------------
    // AsyncTaskExport
    //------------------------------------------------------------
    private class AsyncTaskExport extends AsyncTask<String, String, String> {
        /**
         * execute runs this on AsyncTask's background executor, which keeps the database and file
         * work off the main thread; an exception escaping exportDataToExcel is only logged here.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                exportDataToExcel(excel_work_type);
            } catch (Exception e) {
                Trace.error("", e.toString());
            }
            return "return";
        }
    }
}
