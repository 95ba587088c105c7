/*
 * Gathers the constants and the one path helper shared by the spreadsheet import and export code:
 * default cell values, file name parts, work kinds, result codes, progress stages with their
 * messages, column titles and the export column table. exportColumnArray lists holder-table
 * columns first and then policy-table columns, each as a single triple. getFilename turns a work
 * kind into a full path in the download folder, and ECode carries the details of one error.
 */
package com.galtatro;

import java.io.File;

public class UtilityExcel {

    /**
     * Default text values for plan, sum insured and term duration; the sum and term defaults are
     * numeric text.
     */
    static final String DEFAULT_PLAN_VALUE = "";
    static final String DEFAULT_SUM_VALUE = "0";
    static final String DEFAULT_TERM_VALUE = "25";
    public static final String DEFAULT_INSURANCE_TYPE_VALUE = "Life Insurance";

    /**
     * Base name for every spreadsheet file named here; getFilename adds the extension and any
     * suffix.
     */
    public static final String ExcelFileName = "GaltaTro";
    public static final String ExcelFileExtnXlsx = ".xlsx";
    private static final String ExcelFileExtnXls = ".xls";

    /**
     * Work kinds passed to getFilename: export and sample each pick their own name, and any other
     * value, import included, takes the import branch.
     */
    public static final int EXCEL_WORK_IMPORT = 1;
    public static final int EXCEL_WORK_EXPORT = 2;
    public static final int EXCEL_WORK_SAMPLE = 3;

    /**
     * Result codes for a spreadsheet task; zero means success and each other value names one kind
     * of failure.
     */
    static final int EXCEL_RESULT_SUCCESS = 0;
    static final int EXCEL_ERROR_EXCEPTION = 1;
    static final int EXCEL_ERROR_FILE_EMPTY = 2;
    static final int EXCEL_ERROR_DATA_INVALID = 3;
    static final int EXCEL_ERROR_FILE_NOT_FOUND = 4;

    /**
     * Each stage index equals the position of its message in task_progress. For example,
     * task_progress[I_PROGRESS_EXPORT_FINISH] is task_progress[11], the export-finished text, so a
     * new stage needs its index and its message added at matching positions.
     */
    public final static int I_PROGRESS_IMPORT_START = 0;
    public final static int I_PROGRESS_IMPORT_READ = 1;
    public final static int I_PROGRESS_IMPORT_SIZE = 2;
    public final static int I_PROGRESS_IMPORT_IND = 3;
    public final static int I_PROGRESS_IMPORT_FINISH = 4;
    public final static int I_PROGRESS_EXPORT_START = 5;
    public final static int I_PROGRESS_EXPORT_POLICYDB_SIZE = 6;
    public final static int I_PROGRESS_EXPORT_HOLDERDB_SIZE = 7;
    public final static int I_PROGRESS_EXPORT_POLICY = 8;
    public final static int I_PROGRESS_EXPORT_HOLDER = 9;
    public final static int I_PROGRESS_EXPORT_IND = 10;
    public final static int I_PROGRESS_EXPORT_FINISH = 11;

    /**
     * Every message except the two finish messages begins with a newline, so messages can be
     * appended one after another to a growing progress text.
     */
    static final String S_PROGRESS_IMPORT_START = "\nPlease wait, loading excel file...";
    private static final String S_PROGRESS_IMPORT_READ = "\nReading excel file...";
    /**
     * Ends with a colon and a space, ready for a count to follow, such as "\nTotal policy found:
     * 12".
     */
    private static final String S_PROGRESS_IMPORT_SIZE = "\nTotal policy found: ";
    private static final String S_PROGRESS_IMPORT_IND = "\nImporting data ...";
    private static final String S_PROGRESS_IMPORT_FINISH = "Importing finished successfully...";

    static final String S_PROGRESS_EXPORT_START = "\nPlease wait, checking database...";
    private static final String S_PROGRESS_EXPORT_POLICYDB_SIZE = "\nExport policy count: ";
    private static final String S_PROGRESS_EXPORT_HOLDERDB_SIZE = "\nExport holder count: ";
    private static final String S_PROGRESS_EXPORT_POLICY = "\nExporting policy data";
    private static final String S_PROGRESS_EXPORT_HOLDER = "\nExporting holder data";
    private static final String S_PROGRESS_EXPORT_IND = "\nExporting xxx data";
    private static final String S_PROGRESS_EXPORT_FINISH = "Exporting finished successfully...";

    /**
     * The order must follow the I_PROGRESS_ values from 0 to 11 above; reordering either list
     * makes an index show the wrong text.
     */
    public final static String[] task_progress = {
            S_PROGRESS_IMPORT_START,
            S_PROGRESS_IMPORT_READ,
            S_PROGRESS_IMPORT_SIZE,
            S_PROGRESS_IMPORT_IND,
            S_PROGRESS_IMPORT_FINISH,
            S_PROGRESS_EXPORT_START,
            S_PROGRESS_EXPORT_POLICYDB_SIZE,
            S_PROGRESS_EXPORT_HOLDERDB_SIZE,
            S_PROGRESS_EXPORT_POLICY,
            S_PROGRESS_EXPORT_HOLDER,
            S_PROGRESS_EXPORT_IND,
            S_PROGRESS_EXPORT_FINISH
    };

    /**
     * Column titles as written in the sheet header; the export table below pairs each one with a
     * table and database column.
     */
    private static final String COLUMN_HOLDERNAME = "Holder Name";
    private static final String COLUMN_HOLDERPHONE = "Phone Number";
    private static final String COLUMN_HOLDERDOB = "Date Of Birth";
    private static final String COLUMN_HOLDEREMAIL = "Email";
    private static final String COLUMN_COMMENCEDATE = "Commencement Date";
    private static final String COLUMN_POLICYNUM = "Policy Number";
    private static final String COLUMN_COMPANY = "Company";
    private static final String COLUMN_INSURANCETYPE = "Insurance Type";
    private static final String COLUMN_PLAN = "Plan";
    private static final String COLUMN_PREMIUM = "Premium";
    private static final String COLUMN_TERMDURATION = "Term Duration";
    private static final String COLUMN_PAYMENTCYCLE = "Payment Cycle";
    private static final String COLUMN_SUMINSURED =  "Sum Insured";

    public static final int EXCEL_COL_WIDTH = 3500;

    /* Each entry: {table name, column name, excel column title} */
    final static String[][][] exportColumnArray =
    {

            {
                    {HolderDbProvider.POLICYHOLDER_TABLE_NAME, HolderDbProvider.POLICYHOLDERNAME, COLUMN_HOLDERNAME}
            },

            {
                    {HolderDbProvider.POLICYHOLDER_TABLE_NAME, HolderDbProvider.HOLDERPHONENO, COLUMN_HOLDERPHONE},
            },

            {
                    {HolderDbProvider.POLICYHOLDER_TABLE_NAME, HolderDbProvider.HOLDERDOB, COLUMN_HOLDERDOB},
            },

            {
                    {HolderDbProvider.POLICYHOLDER_TABLE_NAME, HolderDbProvider.HOLDEREMAILID, COLUMN_HOLDEREMAIL},
            },

            {
                    {PolicyDbProvider.getPolicyTableName(), PolicyDbProvider.getPolicyinsurancetype(), COLUMN_INSURANCETYPE},
            },

            {
                    {PolicyDbProvider.getPolicyTableName(), PolicyDbProvider.getPolicynumber(), COLUMN_POLICYNUM},
            },

            {
                    {PolicyDbProvider.getPolicyTableName(), PolicyDbProvider.getPolicycompany(), COLUMN_COMPANY},
            },

            {
                    {PolicyDbProvider.getPolicyTableName(), PolicyDbProvider.getPolicyplan(), COLUMN_PLAN},
            },

            {
                    {PolicyDbProvider.getPolicyTableName(), PolicyDbProvider.getPolicydateofcommencement(), COLUMN_COMMENCEDATE},
            },

            {
                    {PolicyDbProvider.getPolicyTableName(), PolicyDbProvider.getPolicypremium(), COLUMN_PREMIUM},
            },

            {
                    {PolicyDbProvider.getPolicyTableName(), PolicyDbProvider.getPolicytermduration(), COLUMN_TERMDURATION},
            },

            {
                    {PolicyDbProvider.getPolicyTableName(), PolicyDbProvider.getPolicypaymentmode(), COLUMN_PAYMENTCYCLE},
            },

            {
                    {PolicyDbProvider.getPolicyTableName(), PolicyDbProvider.getPolicysuminsured(), COLUMN_SUMINSURED},
            }
    };

    /**
     * Returns a full path under Utils.getStorageDownloadFolderPath for the given work kind; only
     * the import branch touches the file system.
     */
    public static String getFilename(int work) {

        String filename="";
        String extn = ExcelFileExtnXlsx;

        String dirpath = Utils.getStorageDownloadFolderPath();

        if(work == EXCEL_WORK_EXPORT){
            // Each export gets a new timestamped name, so earlier exports stay; for a folder P the
            // result is P/ plus the base name, an underscore, the stamp and .xlsx.
            filename = dirpath + "/"+ExcelFileName+"_"+Utils.getDateTimeStamp()+extn;
            Trace.debug("", "ExportFileName:" + filename);
        }
        else if(work == EXCEL_WORK_SAMPLE){
            // The sample always has the same name, so a new sample replaces the old file.
            filename = dirpath + "/" + ExcelFileName + "_sample" + extn;
            Trace.debug("", "ExportSampleFileName:" + filename);
        }
        else {
            // Import looks for GaltaTro.xlsx first and falls back to GaltaTro.xls.
            extn = ExcelFileExtnXlsx;
            filename = dirpath + "/" + ExcelFileName + extn;

            Trace.debug("", "ImportFileName:" + filename);
            File xlsfile = null;

            // The folder is created if absent, so the user has a place to put the import file; a
            // failed mkdirs is only logged and the lookup below goes on.
            File xlsdir = new File(dirpath);
            if (!xlsdir.exists()) {
                boolean status = xlsdir.mkdirs();
                if (!status) {
                    Trace.error("", "Directory creation failed:" + dirpath);
                } else {
                    Trace.info("", xlsdir.toString() + "Directory created");
                }
            } else {
                Trace.info("", xlsdir.toString() + ": exists");
            }

            xlsfile = new File(filename);
            // The .xlsx file wins when both forms exist.
            if (xlsfile.exists()) {

                Trace.info("", xlsfile.toString() + ": exists");
                return filename;
            } else {

                Trace.info("", xlsfile.toString() + ": doesn't exists");

                // Otherwise the .xls path is returned whether or not that file exists, so the
                // caller has to handle a missing file.
                extn = ExcelFileExtnXls;
                filename = dirpath + "/" + ExcelFileName + extn;

                File xlfile = new File(filename);

                if (xlfile.exists())
                    Trace.info("", xlfile.toString() + ": exists");
                else
                    Trace.error("", xlfile.toString() + ": doesn't exists");
            }
        }

        return filename;
    }

    /**
     * Plain holder for one error: an object, a row number, a column name, a code and two message
     * texts, all package-visible and set directly by callers.
     */
    public static class ECode {
        Object obj;
        int row;
        String col;
        int code;
        String errMsg1;
        String errMsg2;
    }
}
