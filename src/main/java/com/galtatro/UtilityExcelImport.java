/*
 * Reads policy rows from a spreadsheet file and saves them as policy, holder and company records,
 * with a progress dialog tracking the work. onCreate shows the dialog and queues a start message.
 * The handler runs on the main thread and answers that message by starting a background task,
 * which opens the workbook, walks every sheet and validates each row cell by cell before writing
 * it. The background code reports through sendMessage, passing an ECode whose obj holds a row
 * count or a row index, and the handler turns these into dialog updates. A finish message ends in
 * a result dialog; its Ok or back action broadcasts completion and closes the activity.
 */
package com.galtatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtatro.backup.Company;
import com.galtatro.backup.Holder;
import com.galtatro.backup.Policy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class UtilityExcelImport extends Activity {
    /**
     * Created and shown in onCreate before any message is sent. The handler, the result dialog and
     * the permission path all use it, so it must exist before the background task starts.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Built in onCreate on the main thread, so its messages are handled there; background code
     * posts to it through sendMessage.
     */
    private Handler mHandlerThread;
    /**
     * Application context used for database lookups, the permission check and the local broadcast.
     * Dialogs use the activity itself, since a dialog needs an activity context.
     */
    private Context mContext;
    /**
     * Sets up the screen and the dialog, creates the handler, then queues the start message. The
     * handler receives that message only after onCreate returns, so the import begins once the
     * activity is fully set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        setContentView(R.layout.google_drive_layout);

        TextView tv = (TextView) findViewById(R.id.pb_backup_restore);
        tv.setVisibility(View.INVISIBLE);

        mProgressDialog = new ProgressDialog(UtilityExcelImport.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A maximum of 0 keeps the bar empty until the size message sets the real row count.
        mProgressDialog.setMax(0);
        mProgressDialog.setTitle("Import from excel");
        mProgressDialog.setMessage(UtilityExcel.S_PROGRESS_IMPORT_START);
        // Not cancelable, so the dialog closes only through the result dialog or the permission
        // path.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        mHandlerThread = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Every message sent here carries an ECode. For the size and row messages, obj is
                // read as an int, so it must hold an Integer for those.
                UtilityExcel.ECode ecode = (UtilityExcel.ECode) msg.obj;
                // The text is looked up by msg.what for every message, including the read message,
                // which has no branch below. Each what value sent must therefore be a valid index
                // into task_progress.
                String dbMessage = UtilityExcel.task_progress[msg.what];

                if (msg.what == UtilityExcel.I_PROGRESS_IMPORT_START) {
                    UtilityExcelImport.this.progressSetMessage(dbMessage, 100);
                    // The task is started from the handler, which runs on the main thread, as
                    // AsyncTask.execute requires.
                    new AsyncTaskImport().execute();
                }
                if (msg.what == UtilityExcel.I_PROGRESS_IMPORT_SIZE) {
                    // ecode.obj holds the sheet's data row count, for example 3 for a header plus
                    // three rows; the count is also appended to the progress text.
                    UtilityExcelImport.this.mProgressDialog.setMax((int) ecode.obj);
                    UtilityExcelImport.this.progressSetMessage(dbMessage + (int) ecode.obj, 1000);
                }
                if (msg.what == UtilityExcel.I_PROGRESS_IMPORT_IND) {
                    UtilityExcelImport.this.progressSetMessage(dbMessage, 100);
                    // Progress is the 1-based index of the data row just finished, so with a
                    // maximum of 3 the bar is full after row 3.
                    UtilityExcelImport.this.mProgressDialog.setProgress((int) ecode.obj);
                }
                // On success the progress text shows errMsg1 before the result dialog opens;
                // finishProgressActivity is called for every finish code.
                if (msg.what == UtilityExcel.I_PROGRESS_IMPORT_FINISH) {
                    if(ecode.code == UtilityExcel.EXCEL_RESULT_SUCCESS) {
                        UtilityExcelImport.this.progressSetMessage(ecode.errMsg1, 100);
                    }
                    UtilityExcelImport.this.finishProgressActivity(msg.what, ecode);
                }
            }
        };
        // The start message carries a success code so that the handler has a non-null ECode to
        // cast.
        UtilityExcel.ECode ecode = new UtilityExcel.ECode();
        ecode.code = UtilityExcel.EXCEL_RESULT_SUCCESS; // Task Start;
        UtilityExcelImport.this.sendMessage(UtilityExcel.I_PROGRESS_IMPORT_START, ecode);
    }

    /**
     * Runs importDataFromExcel off the main thread. The String type arguments are unused, and
     * progress goes through the handler rather than publishProgress.
     */
    private class AsyncTaskImport extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                UtilityExcelImport.this.importDataFromExcel();
            } catch (Exception e) {
                // Any exception escaping the import is only logged here, and the returned value is
                // not read.
                Trace.error("", e.toString());
            }
            return "return";
        }
    }

    /**
     * Opens the import file as a workbook. On success it returns the workbook in ecode.obj with a
     * success code; otherwise obj stays null and a file error code and message are set.
     * importDataFromExcel checks obj for null to decide whether to go on.
     */
    private UtilityExcel.ECode initializeWorkbook() {
        UtilityExcel.ECode ecode = new UtilityExcel.ECode();
        ecode.code = UtilityExcel.EXCEL_RESULT_SUCCESS;
        ecode.obj = null;
        ecode.row = -1;
        ecode.col = "";
        // Shows the read step on the progress dialog before the file is opened.
        UtilityExcelImport.this.sendMessage(UtilityExcel.I_PROGRESS_IMPORT_READ, ecode);

        String importFile = UtilityExcel.getFilename(UtilityExcel.EXCEL_WORK_IMPORT);
        File file = new File(importFile);
        // Try-with-resources closes the stream once the workbook is built, whether or not building
        // it succeeds.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // Any path containing xlsx anywhere is read with the XML workbook class; every other
            // path is read as the older binary format.
            if(importFile.contains("xlsx"))
                ecode.obj = new XSSFWorkbook(inputStream);
            else
                ecode.obj = new HSSFWorkbook(inputStream);
            Trace.info("ExcelUtility", "reading file" + file.toString());
        } catch (FileNotFoundException ex) {
            Trace.error("ExcelUtility", "File not found " + ex.toString());
            // A missing file and any other read error are both shown as a file error.
            ecode.code = UtilityExcel.EXCEL_ERROR_FILE_NOT_FOUND;
            // The message names the expected file and shows the download folder path, so the user
            // knows where to put it.
            ecode.errMsg1 = "GaltaTro.xlsx doesn't exist inside Download folder ("
                    + Utils.getStorageDownloadFolderPath() + ")";
        } catch (Exception e) {
            Trace.error("ExcelUtility", e.toString());
            // Any other failure, such as a file that is not a valid workbook, is reported with the
            // exception text.
            ecode.code = UtilityExcel.EXCEL_ERROR_EXCEPTION;
            ecode.errMsg1 = e.toString();
        }
        return ecode;
    }
    /* Imports policy data from every sheet of the workbook */
    private UtilityExcel.ECode importDatabase(Workbook wb) {
        UtilityExcel.ECode ecode = null;
        try {
            int numOfSheets = wb.getNumberOfSheets();
            Trace.error("ExcelUtility", "number of sheet in workbook =" + numOfSheets);
            // Sheets are read in workbook order, each with its own header row.
            for (int i = 0; i < numOfSheets; i++) {
                Sheet sheet = wb.getSheetAt(i);
                // The first sheet that fails ends the import with its error; a sheet without
                // policy data keeps the result of the sheets before it. With no sheets the result
                // stays null.
                UtilityExcel.ECode sheetCode = importTable(mContext, sheet);
                // Worked cases: for sheets [empty, valid], the first sets the empty code and the
                // second replaces it with success. For [valid, empty], the success stays. For
                // [empty, empty], the empty code reaches the result dialog.
                if (ecode == null || sheetCode.code != UtilityExcel.EXCEL_ERROR_FILE_EMPTY)
                    ecode = sheetCode;
                if (ecode.code != UtilityExcel.EXCEL_RESULT_SUCCESS && ecode.code != UtilityExcel.EXCEL_ERROR_FILE_EMPTY)
                    break;
            }
        } catch (Exception e) {
            // An exception from any sheet replaces the earlier result with EXCEL_ERROR_EXCEPTION.
            // This includes one thrown by a holder or company write or by date parsing, and rows
            // already saved stay saved.
            ecode = new UtilityExcel.ECode();
            ecode.code = UtilityExcel.EXCEL_ERROR_EXCEPTION;
            ecode.row = -1;
            ecode.col = "";
            ecode.errMsg1 = e.toString();
            Trace.error("", e.toString());
        }
        return ecode;
    }
    /* Imports policy rows from one sheet; the first row holds the column headers */
    private UtilityExcel.ECode importTable(Context context, Sheet sheet) {
        // Row 0's physical cell count sets how many columns are read for every row, so a header
        // with gaps shortens the scan; an empty sheet has no row 0 and no columns.
        int numCols = sheet.getRow(0) == null ? 0 : sheet.getRow(0).getPhysicalNumberOfCells();
        // getLastRowNum is 0-based, so a header plus three data rows gives 4 here; gaps between
        // rows are still counted.
        int numRows = sheet.getLastRowNum() + 1;
        Trace.error("ExcelUtility", "Export: " + ", num Rows =" + numRows + ", num Cols =" + numCols + ", in sheet =" + sheet.getSheetName());
        // One ECode is reused for the size message, every row progress message and the returned
        // result.
        UtilityExcel.ECode ecode = new UtilityExcel.ECode();
        // An empty sheet or one with only the header row returns EXCEL_ERROR_FILE_EMPTY, which the
        // result dialog shows as a file error when no sheet has policy data.
        if (numRows <= 1 || numCols == 0) {
            ecode.code = UtilityExcel.EXCEL_ERROR_FILE_EMPTY;
            ecode.row = -1;
            ecode.col = "";
            ecode.errMsg1 = "Excel File has no policy data. Insert data in Excel and try again.";
            return ecode;
        }
        try {
            ecode.code = UtilityExcel.EXCEL_RESULT_SUCCESS;
            // The data row count is sent so the handler can set the bar maximum; the 3 second
            // pause leaves it on screen before rows start.
            ecode.obj = numRows - 1;
            UtilityExcelImport.this.sendMessage(UtilityExcel.I_PROGRESS_IMPORT_SIZE, ecode);
            Thread.sleep(3000);
        } catch (Exception e) {
            Trace.error("", e.toString());
        }
        int importedRow = 0, importedCol = 0;
        // Each flag starts true and is cleared only when its key column is present and no record
        // with that value exists. A row without the unique key column therefore saves no policy.
        boolean isPolicyExisting = true, isHolderExisting = true, isCompanyExisting = true;
        String customFieldHeader = "", customFieldData = "", excelColName = "";
        Utils.policyDateSetStatus datesetstatus;
        Cell cell = null;
        // These results keep their value from the last matched column; the checks after the column
        // loop read them to tell whether the row failed.
        Utils.ValidationResult validateResult_policy = new Utils.ValidationResult(), validateResult_holder = new Utils.ValidationResult();
        Utils.ValidationResult validateResult_company = new Utils.ValidationResult();

        ecode.code = UtilityExcel.EXCEL_RESULT_SUCCESS;
        // Rows start at 1 because row 0 is the header row.
        for (importedRow = 1; importedRow < numRows; importedRow++) {
            Trace.debug("ExcelUtility", "--------------------------------------------------------------");
            isPolicyExisting = true;
            isHolderExisting = true;
            isCompanyExisting = true;
            // Fresh objects are made for each row, so no value from one row carries into the next
            // row's records.
            datesetstatus = new Utils.policyDateSetStatus();
            Policy policy = new Policy();
            Holder holder = new Holder();
            Company company = new Company();
            for (importedCol = 0; importedCol < numCols; importedCol++) {
                Cell header_cell = null;
                Cell col_cell = null;
                try {
                    header_cell = sheet.getRow(0).getCell(importedCol);
                    col_cell = sheet.getRow(importedRow).getCell(importedCol);
                    // Converts the column index to its spreadsheet letter for the error report,
                    // for example 0 gives A and 27 gives AB.
                    excelColName = CellReference.convertNumToColString(importedCol);
                    // The formatter returns the cell as displayed text, and a null cell gives an
                    // empty string, so validators see empty text for missing cells.
                    DataFormatter df = new DataFormatter();
                    customFieldHeader = df.formatCellValue(header_cell);
                    customFieldData = df.formatCellValue(col_cell);
                } catch (Exception e) {
                    Trace.error("", e.toString());
                }
                for (int i = 0; i < UtilityExcel.exportColumnArray.length; i++) {
                    // Headers are matched case-insensitively to the display name at [i][0][2]; the
                    // matching entry's [i][0][1] is the database column the value is prepared for.
                    if (customFieldHeader.equalsIgnoreCase(UtilityExcel.exportColumnArray[i][0][2])) {
                        String columnNameDb = UtilityExcel.exportColumnArray[i][0][1];
                        try {
                            // The raw cell is passed on so date columns can read a real date value
                            // instead of the formatted text.
                            cell = sheet.getRow(importedRow).getCell(importedCol);
                        } catch (Exception e) {
                            Trace.debug("", "Row:" + e.toString());
                        }
                        // Each matched column goes through all three preparers; a preparer ignores
                        // fields that are not its own and returns DATA_ERROR_NONE for them.
                        validateResult_policy = prepare_policy_content(context, policy, datesetstatus, columnNameDb, customFieldData, cell);
                        if (validateResult_policy.errCode != Utils.DATA_ERROR_NONE) {
                            ecode.errMsg2 = validateResult_policy.errMsg;
                            Trace.error("", "Policy invalid data [" + importedRow + "-" + importedCol + "]: columnNameDb:" + columnNameDb + ", value:" + customFieldData);
                            // This break leaves only the column-array scan. The check after it
                            // then leaves the column loop, and the row check returns the error.
                            break;
                        } else {
                            Trace.debug("", "Policy valid data [" + importedRow + "-" + importedCol + "]: columnNameDb:" + columnNameDb + ", value:" + validateResult_policy.sResult);
                        }
                        // Checked after the policy preparer has stored the number, so the lookup
                        // uses the value just validated.
                        if (columnNameDb.equals(PolicyDbProvider.getUniqueKey())) {
                            // An existing number leaves the flag set, so the policy is skipped.
                            if (Database.get_policy_details(mContext, policy.policynumber) == null) {
                                isPolicyExisting = false;
                            } else {
                                Trace.error("", "Policy already exist: [" + importedRow + "-" + importedCol + "]: columnNameDb:" + columnNameDb + ", value:" + validateResult_policy.sResult);
                            }
                        }
                        validateResult_holder = prepare_holder_content(context, holder, columnNameDb, customFieldData, cell);
                        if (validateResult_holder.errCode != Utils.DATA_ERROR_NONE) {
                            ecode.errMsg2 = validateResult_holder.errMsg;
                            Trace.error("", "Holder invalid data [" + importedRow + "-" + importedCol + "]: columnNameDb:" + columnNameDb + ", value:" + customFieldData);
                            break;
                        }
                        if (columnNameDb.equals(HolderDbProvider.getUniqueId())) {
                            // True when the holder name is already on record, which skips the
                            // holder write for this row.
                            isHolderExisting = Database.is_policyholder_exist_in_record(mContext, holder.policyholdername);
                        }
                        validateResult_company = prepare_company_content(company, columnNameDb, customFieldData);
                        if (validateResult_company.errCode != Utils.DATA_ERROR_NONE) {
                            ecode.errMsg2 = validateResult_company.errMsg;
                            Trace.error("", "Company invalid data [" + importedRow + "-" + importedCol + "]: columnNameDb:" + columnNameDb + ", value:" + customFieldData);
                            break;
                        }
                        if (columnNameDb.equals(PolicyDbProvider.getPolicycompany())) {
                            // Only a company name not found on record clears the flag, so a known
                            // company is not written again.
                            if(Database.get_company_detail(context, company.companyname) == null){
                                isCompanyExisting = false;
                            }
                        }
                    }
                }
                if (validateResult_holder.errCode != Utils.DATA_ERROR_NONE || validateResult_company.errCode != Utils.DATA_ERROR_NONE || validateResult_policy.errCode != Utils.DATA_ERROR_NONE)
                    break;
            }

            // Reached after a break from either loop. The row is reported against the failing
            // column and nothing from it is written, but rows before it have already been saved.
            if (validateResult_holder.errCode != Utils.DATA_ERROR_NONE || validateResult_company.errCode != Utils.DATA_ERROR_NONE || validateResult_policy.errCode != Utils.DATA_ERROR_NONE) {
                ecode.code = UtilityExcel.EXCEL_ERROR_DATA_INVALID;
                // importedRow is 0-based while the sheet shows 1-based rows, so index 2 is
                // reported as row 3.
                ecode.row = importedRow + 1;
                ecode.col = excelColName;
                ecode.errMsg1 = customFieldHeader;
                if(!Utils.is_empty_string(customFieldData))
                    ecode.errMsg2 = customFieldData.concat("  ").concat(ecode.errMsg2);
                return ecode;
            }
            if (validateResult_holder.errCode == Utils.DATA_ERROR_NONE && validateResult_company.errCode == Utils.DATA_ERROR_NONE && validateResult_policy.errCode == Utils.DATA_ERROR_NONE) {
                // All three writes run only after every column of the row passed validation.
                if (isPolicyExisting == false) {
                    // Makes sure the policy table exists before the first save.
                    PolicyDbProvider.check_create_policy_table();
                    try {
                        Database.save_policy_record(context, policy);
                        // A policy save is paired with its default reminder preference. A failure
                        // in either ends the import with the exception text in errMsg1, while row
                        // and col keep whatever they held before.
                        Database.add_default_reminder_preference_to_db(context, policy.policynumber);
                    } catch (Exception e) {
                        ecode.code = UtilityExcel.EXCEL_ERROR_DATA_INVALID;
                        ecode.errMsg1 = e.toString();
                        ecode.errMsg2 = "";
                        return ecode;
                    }
                }
                if (isHolderExisting == false) {
                    HolderDbProvider.check_create_holder_table();
                    // The holder and company writes are outside any try here, so an exception from
                    // them leaves this method and is caught in importDatabase.
                    Database.add_holder_record(context, holder);
                }
                if (isCompanyExisting == false) {
                    Trace.error("", "jdoe:companyname:"+company.companyname);
                    Database.add_company_record(context, company);
                }
            }
            try {
                Thread.sleep(100);
                // Reports the finished row index to the handler; the same ECode object is sent for
                // each row with obj updated.
                ecode.obj = importedRow;
                UtilityExcelImport.this.sendMessage(UtilityExcel.I_PROGRESS_IMPORT_IND, ecode);
            } catch (Exception e) {
                Trace.error("", e.toString());
            }
        }
        try {
            Thread.sleep(100);
            // Returns EXCEL_RESULT_SUCCESS for this sheet; the caller sends the one completion
            // message after all sheets.
            ecode.obj = 0;
        } catch (Exception e) {
            Trace.error("", e.toString());
        }
        // The success code set before the row loop is still in place here, because every failure
        // path returned early.
        return ecode;
    }

    /* Prepare Excel Data for Importing to Database*/
    static private Utils.ValidationResult prepare_policy_content (Context context, Policy policy, Utils.policyDateSetStatus dateSetStatus, String field, String fvalue, Cell cell){
        // Fields this preparer does not handle keep this code and only reach the due-date check at
        // the end.
        Utils.ValidationResult validateResult = new Utils.ValidationResult();
        validateResult.errCode = Utils.DATA_ERROR_NONE;

        // Insurance type, number, holder name, company, plan, sum insured and premium return at
        // once. Only the commencement date, payment mode and term fall through to the due-date
        // step, so the dates are derived when the last of those three columns is read, in whatever
        // order they appear.
        if(field.equalsIgnoreCase(PolicyDbProvider.getPolicyinsurancetype())) {
            validateResult = Utils.isPolicyInsuranceTypeValid(fvalue);
            // DATA_ERROR_EMPTY from this validator is replaced by the default type instead of
            // failing the row.
            if(validateResult.errCode == Utils.DATA_ERROR_EMPTY){
                validateResult.errCode = Utils.DATA_ERROR_NONE;
                validateResult.sResult = UtilityExcel.DEFAULT_INSURANCE_TYPE_VALUE;
                policy.policyinsurancetype = validateResult.sResult;
            }else if (validateResult.errCode == Utils.DATA_ERROR_NONE){
                policy.policyinsurancetype = validateResult.sResult;
            }
            return validateResult;
        } else if (field.equalsIgnoreCase(PolicyDbProvider.getPolicynumber())){
            validateResult = Utils.isPolicyNumberValid(fvalue);
            if(validateResult.errCode == Utils.DATA_ERROR_NONE){
                policy.policynumber = validateResult.sResult;
            }
            return validateResult;
        } else if (field.equalsIgnoreCase(HolderDbProvider.getUniqueId())){
            // The holder name and company columns fill the policy here, and the holder and company
            // preparers validate them again for their own records.
            validateResult = Utils.isHolderNameValid(fvalue);
            if(validateResult.errCode == Utils.DATA_ERROR_NONE){
                policy.policyholdername = validateResult.sResult;
            }
            return validateResult;
        } else if (field.equalsIgnoreCase(PolicyDbProvider.getPolicycompany())){
            validateResult = Utils.isCompanyNameValid(fvalue);
            if (validateResult.errCode == Utils.DATA_ERROR_NONE){
                policy.policycompany = validateResult.sResult;
            }
            return validateResult;
        } else if (field.equalsIgnoreCase(PolicyDbProvider.getPolicyplan())){
            validateResult = Utils.isPolicyPlanValid(fvalue);
            // DATA_ERROR_EMPTY here leaves the plan empty and the row stays valid.
            if(validateResult.errCode == Utils.DATA_ERROR_EMPTY){
                validateResult.errCode = Utils.DATA_ERROR_NONE;
                validateResult.sResult = UtilityExcel.DEFAULT_PLAN_VALUE;
                policy.policyplan = validateResult.sResult;
            }else if (validateResult.errCode == Utils.DATA_ERROR_NONE){
                policy.policyplan = validateResult.sResult;
            }
            return validateResult;
        } else if (field.equalsIgnoreCase(PolicyDbProvider.getPolicydateofcommencement())){
            try {
                // A real date cell is formatted as dd-MMM-yyyy before validation; any other cell
                // falls back to the formatted text, which may use any of the formats listed in the
                // error message.
                if (DateUtil.isCellDateFormatted(cell) == true) {
                    DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                    Date date = cell.getDateCellValue();
                    String st = df.format(date);
                    validateResult = Utils.isPolicyDateValid(context, st);
                    if(validateResult.errCode != Utils.DATA_ERROR_NONE)
                        return validateResult;
                    policy.policycommencementdate = st;
                } else {
                    // A blank, missing or plain number cell is checked as text below.
                    throw new IllegalStateException("not a date cell");
                }
            } catch (Exception e) {
                Trace.debug("", "Row:" + e.toString());
                // The formatted text is validated instead, and any failure, including empty text,
                // becomes the date format error.
                validateResult = Utils.isPolicyDateValid(context, fvalue);
                if(validateResult.errCode != Utils.DATA_ERROR_NONE){
                    validateResult.errCode = Utils.DATA_ERROR_DATE_FORMAT;
                    validateResult.errMsg = Utils.S_DATA_ERROR_DATE_FORMAT;
                    return validateResult;
                }
                policy.policycommencementdate = fvalue;
            }
            // Utils splits the stored date string back into day, month and year text to build a
            // Calendar.
            StringBuilder dd = new StringBuilder();
            StringBuilder mm = new StringBuilder();
            StringBuilder yyyy = new StringBuilder();
            Utils.get_dd_mm(policy.policycommencementdate, dd, mm);
            Utils.get_yyyy(policy.policycommencementdate, yyyy);
            // Integer.valueOf runs outside the try above, so a day or year that is not a number
            // throws out of this method.
            int date1 = Integer.valueOf(dd.toString());
            // Calendar months are 0-based, so if the helper returns 3 for a March value, month 2
            // is set.
            int month1 = Utils.getMonthInNumberFormat(mm.toString(), context) - 1;
            int year1 = Integer.valueOf(yyyy.toString());
            Calendar mCal1 = Calendar.getInstance();
            mCal1.set(Calendar.DAY_OF_MONTH, date1);
            mCal1.set(Calendar.MONTH, month1);
            mCal1.set(Calendar.YEAR, year1);
            // Stored on the status object, which lives for the whole row so that later columns can
            // see it.
            dateSetStatus.commencementDate = mCal1;
            dateSetStatus.isCommenceDateSet = true;
        } else if (field.equalsIgnoreCase(PolicyDbProvider.getPolicypaymentmode())){
            validateResult = Utils.isPolicyPaymentCycleValid(fvalue);
            if(validateResult.errCode == Utils.DATA_ERROR_NONE){
                policy.policypaymentmode = validateResult.sResult;
                // An invalid payment mode leaves its flag unset, so the due dates are not derived,
                // and its error reaches the final return.
                dateSetStatus.paymentMode = validateResult.sResult;
                dateSetStatus.ispaymentModeSet = true;
            }
        } else if (field.equalsIgnoreCase(PolicyDbProvider.getPolicysuminsured())){
            validateResult = Utils.isPolicySumInsuredValid(fvalue);
            // DATA_ERROR_EMPTY means an empty or default case, and the sum insured becomes "0".
            if(validateResult.errCode == Utils.DATA_ERROR_EMPTY){
                validateResult.errCode = Utils.DATA_ERROR_NONE;
                validateResult.sResult = UtilityExcel.DEFAULT_SUM_VALUE;
            }else if (validateResult.errCode != Utils.DATA_ERROR_NONE){
                return validateResult;
            }
            policy.policysuminsured = validateResult.sResult;
            return validateResult;
        } else if (field.equalsIgnoreCase(PolicyDbProvider.getPolicytermduration())){
            validateResult = Utils.isPolicyTermDurationValid(fvalue);
            // DATA_ERROR_EMPTY gives a default term of 25.
            if(validateResult.errCode == Utils.DATA_ERROR_EMPTY){
                validateResult.errCode = Utils.DATA_ERROR_NONE;
                validateResult.sResult = UtilityExcel.DEFAULT_TERM_VALUE;
            }else if (validateResult.errCode != Utils.DATA_ERROR_NONE) {
                return validateResult;
            }
            policy.policytermduration = validateResult.sResult;
            dateSetStatus.termDuration = validateResult.sResult;
            dateSetStatus.isTermDurationSet = true;
        } else if (field.equalsIgnoreCase(PolicyDbProvider.getPolicypremium())){
            validateResult = Utils.isPolicyPremiumValid(fvalue);
            if (validateResult.errCode == Utils.DATA_ERROR_NONE){
                policy.policypremium = validateResult.sResult;
            }
            return validateResult;
        }

        // Once commencement date, payment mode and term are known, derive the due and maturity dates
        if(dateSetStatus.isCommenceDateSet && dateSetStatus.ispaymentModeSet && dateSetStatus.isTermDurationSet){
            Calendar mCalPdd1 = Calendar.getInstance();
            Calendar mCalPdd2 = Calendar.getInstance();
            Calendar mCalPdd3 = Calendar.getInstance();
            Calendar mCalPdd4 = Calendar.getInstance();
            Calendar mCalPm = Calendar.getInstance();
            try {
                // Utils fills the four due dates and the maturity date from the status object into
                // these calendars.
                Utils.getPreparedDueDates(context, dateSetStatus, mCalPdd1, mCalPdd2, mCalPdd3, mCalPdd4, mCalPm);
            } catch (Exception e) {
                Trace.error("", e.toString());
                // A failure here is reported against whichever of the three date-related columns
                // was read last.
                validateResult.errCode = Utils.DATA_ERROR_EXCEPTION;
                validateResult.errMsg = e.toString();
                return validateResult;
            }
            policy.policypaymentduedate1 = Utils.prepareFormatDate(mCalPdd1, context);
            policy.policypaymentduedate2 = Utils.prepareFormatDate(mCalPdd2, context);
            policy.policypaymentduedate3 = Utils.prepareFormatDate(mCalPdd3, context);
            policy.policypaymentduedate4 = Utils.prepareFormatDate(mCalPdd4, context);
            policy.policymaturitydate = Utils.prepareFormatDate(mCalPm, context);
        }

        return (validateResult);
    }
    /**
     * Fills the holder record from one matched column and returns DATA_ERROR_NONE for columns it
     * does not handle; only the name, birth date and phone checks can fail the row.
     */
    static private Utils.ValidationResult prepare_holder_content (Context context, Holder holder, String field, String fvalue, Cell cell){
        Utils.ValidationResult validateResult = new Utils.ValidationResult();
        validateResult.errCode = Utils.DATA_ERROR_NONE;
        if (field.equalsIgnoreCase(HolderDbProvider.getUniqueId())){
            validateResult = Utils.isHolderNameValid(fvalue);
            if(validateResult.errCode == Utils.DATA_ERROR_NONE){
                holder.policyholdername = validateResult.sResult;
            }
        } else if (field.equalsIgnoreCase(HolderDbProvider.getHolderdob())){
            try {
                // Same date handling as the commencement date, except that DATA_ERROR_EMPTY from
                // the text fallback is accepted and the birth date is left unset.
                if (DateUtil.isCellDateFormatted(cell) == true) {
                    DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                    Date date = cell.getDateCellValue();
                    String st = df.format(date);
                    validateResult = Utils.isPolicyDateValid(context, st);
                    if(validateResult.errCode != Utils.DATA_ERROR_NONE)
                        return validateResult;
                    holder.holderdob = st;
                }
            } catch (Exception e) {
                Trace.debug("", "Row:" + e.toString());
                validateResult = Utils.isPolicyDateValid(context, fvalue);
                if(validateResult.errCode == Utils.DATA_ERROR_EMPTY){
                    validateResult.errCode = Utils.DATA_ERROR_NONE;
                }else if (validateResult.errCode != Utils.DATA_ERROR_NONE){
                    validateResult.errCode = Utils.DATA_ERROR_DATE_FORMAT;
                    validateResult.errMsg = Utils.S_DATA_ERROR_DATE_FORMAT;
                    return validateResult;
                } else
                    holder.holderdob = fvalue;
            }
        } else if (field.equalsIgnoreCase(HolderDbProvider.getHolderphoneno())) {
            // An invalid phone number fails the row; a valid one is stored in the validator's
            // returned form.
            validateResult = Utils.isStringValidPhoneNumber(fvalue);
            if (validateResult.errCode == Utils.DATA_ERROR_NONE) {
                holder.holderphoneno = validateResult.sResult;
            }
        }
        else if (field.equalsIgnoreCase(HolderDbProvider.getHolderemailid())) {
            // The e-mail is stored as the formatted cell text.
            holder.holderemailid = fvalue;
        }
        return (validateResult);
    }
    /**
     * Sets the company name when the company column is matched; every other column passes through
     * with DATA_ERROR_NONE.
     */
    static private Utils.ValidationResult prepare_company_content (Company company, String field, String fvalue){
        Utils.ValidationResult validateResult = new Utils.ValidationResult();
        validateResult.errCode = Utils.DATA_ERROR_NONE;
        if(field.equalsIgnoreCase(PolicyDbProvider.getPolicycompany())) {
            validateResult = Utils.isCompanyNameValid(fvalue);
            if(validateResult.errCode == Utils.DATA_ERROR_NONE){
                company.companyname = validateResult.sResult;
            }
        }
        return (validateResult);
    }

    /**
     * Runs on the background thread: it checks permission, opens the workbook, imports every
     * sheet, then sends a finish message once the workbook step and, if the file opened, the sheet
     * import are done.
     */
    private void importDataFromExcel() {
        UtilityExcel.ECode ecode = null;
        // Without storage permission the import stops: the progress dialog closes and the
        // permission explanation opens on the main thread over this activity.
        if(Utils.isStoragePermissionGranted(mContext) == false){
            UtilityExcelImport.this.runOnUiThread(() -> {
                UtilityExcelImport.this.mProgressDialog.dismiss();
                Utils.showExtStoragePermissionRationale(UtilityExcelImport.this);
            });
            return;
        }
        ecode = initializeWorkbook();
        // obj is null when the file could not be opened, and ecode then carries the file error
        // sent below.
        Workbook wb = (Workbook) ecode.obj;
        if (wb != null) {
            ecode = importDatabase(wb);
            // A fully successful import sends the completion message, then resets reminder alarms
            // for the new data.
            if(ecode.code == UtilityExcel.EXCEL_RESULT_SUCCESS) {
                // The finish message is queued before the alarm reset, so the result dialog can
                // appear while alarms are still being reset.
                UtilityExcelImport.this.sendMessage(UtilityExcel.I_PROGRESS_IMPORT_FINISH, ecode);
                ReminderStart reminderStart = new ReminderStart(mContext);
                reminderStart.reminder_reset_alarm();
                return;
            }
        }
        // Sends a failure code from either the workbook step or the sheet import;
        // finishProgressActivity turns it into the matching dialog.
        UtilityExcelImport.this.sendMessage(UtilityExcel.I_PROGRESS_IMPORT_FINISH, ecode);
    }

    /* Show Result Dialog Boxes*/
    private void showImportResultDialog(String title, String msg) {
        // Built on the activity rather than the application context, since an alert dialog needs
        // an activity window.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UtilityExcelImport.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton("Ok", (dialog, id) -> {
            // The broadcast goes out before the activity finishes, so listeners learn the import
            // ended whatever its result.
            UtilityExcelImport.this.sendTaskCompleteBroadcast("import_data_complete");
            dialog.dismiss();
            UtilityExcelImport.this.mProgressDialog.dismiss();
            UtilityExcelImport.this.finish();
        });
        // Back closes it the same way as Ok.
        alertDialogBuilder.setOnCancelListener(dialogInterface -> {
            UtilityExcelImport.this.sendTaskCompleteBroadcast("import_data_complete");
            dialogInterface.dismiss();
            UtilityExcelImport.this.mProgressDialog.dismiss();
            UtilityExcelImport.this.finish();
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // The button exists only after show, which is why the colour is set here and not on the
        // builder.
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setTextColor(UtilityExcelImport.this.getApplicationContext().getResources().getColor(R.color.alert_dialog_button_text_color));
    }
    /* Handling results depending upon the error code */
    private void finishProgressActivity(int what, UtilityExcel.ECode ecode) {

        if (what == UtilityExcel.I_PROGRESS_IMPORT_FINISH) {
            // A cell validation or save failure shows the row, column, header and message; any
            // other error code shows errMsg1 as a file error.
            switch (ecode.code) {
                case UtilityExcel.EXCEL_RESULT_SUCCESS:
                    showImportResultDialog("", "Data imported from excel successfully");
                    break;
                case UtilityExcel.EXCEL_ERROR_DATA_INVALID:
                    // Worked case: for row 5, column C and header Premium, the text is a line
                    // break, then Row: 5 , Column: C  (Premium), then a blank line and errMsg2.
                    String errCell = "\nRow: " + ecode.row + " , Column: " + ecode.col + " ";
                    String errMsg1 = " (" + ecode.errMsg1 + ") ";
                    String errMsg2 = "\n\n" + ecode.errMsg2 + " ";
                    showImportResultDialog("Invalid data", errCell + errMsg1 + errMsg2);
                    break;
                default:
                    // Covers the file errors from initializeWorkbook, the empty-file code and the
                    // exception code.
                    showImportResultDialog("File Error", ecode.errMsg1);
                    break;
            }
        }
        try {
            // Pauses the calling thread, which here is the main thread, for 100 ms after the
            // dialog is shown.
            Thread.sleep(100);
        } catch (Exception e) {
        }
    }

    /**
     * Wraps what and ecode in a Message for the handler. This is callable from the background
     * thread, since Handler.sendMessage queues the message for the handler's own thread.
     */
    private void sendMessage(int what, UtilityExcel.ECode ecode) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = ecode;
        mHandlerThread.sendMessage(msg);
    }

    /**
     * Sets the progress text, then sleeps the calling thread for the given milliseconds. Every
     * call in this class comes from the handler, so the pause runs on the main thread.
     */
    private void progressSetMessage(String message, int sleepTiming) {
        UtilityExcelImport.this.mProgressDialog.setMessage(message);
        try {
            Thread.sleep(sleepTiming);
        } catch (Exception e) {
        }
    }

    /**
     * Sends a local broadcast with action ACTIVITY_TASK and the task name under
     * activity_task_complete; only receivers in this app process registered for that action get
     * it.
     */
    private void sendTaskCompleteBroadcast(String task) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("ACTIVITY_TASK");
        intent.putExtra("activity_task_complete", task);
        broadcaster.sendBroadcast(intent);
    }
}
