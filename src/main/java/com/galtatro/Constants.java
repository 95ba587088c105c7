/*
 * Holds the app's shared numeric codes, labels and lookup tables as static final fields, so
 * callers compare against these names instead of raw numbers. Two kinds of table pair data by
 * position: paymentCycleInt and paymentCycleString list the same five payment cycles in the same
 * order, and s_progressDrive is laid out so that each I_PROGRESS code is the index of its message.
 * Adding or reordering an entry in one of these tables means updating the matching codes or the
 * parallel table too.
 */
package com.galtatro;

public class Constants {
    /**
     * Install states for a run; the three values are distinct, so one int can carry which case
     * applies.
     */
    public static final int APP_RUN_INSTALL_NEW         = 0;
    public static final int APP_RUN_INSTALL_NORMAL      = 1;
    public static final int APP_RUN_INSTALL_UPDATE      = 2;


    /**
     * Outcome codes: SUCCESS is 1 and FAILURE is 0, but TRY_AGAIN is negative and NONE_SKIP is 2,
     * so a result must be compared against these names rather than treated as a true/false flag or
     * ranked by value.
     */
    public static final int RESULT_SUCCESS              = 1;
    public static final int RESULT_FAILURE              = 0;
    public static final int RESULT_TRY_AGAIN            = -1;
    public static final int RESULT_NONE_SKIP            = 2;

    /**
     * Channel selectors for sending a message, numbered from 0 in the order SMS, email, WhatsApp.
     */
    public static final int MSG_SEND_VIA_SMS            = 0;
    public static final int MSG_SEND_VIA_EMAIL          = 1;
    public static final int MSG_SEND_VIA_WHATSAPP       = 2;

    /**
     * Signed day offsets: the advance bound is +30 and the past bound is -3, so taken together as
     * a range from -3 to +30 they span 34 whole days, counting today.
     */
    public static final int BIRTHDAY_30_DAYS_ADVANCE        = 30;
    public static final int BIRTHDAY_3_DAYS_PAST            = -3;

    /**
     * Caps: 5 items per list load, and 100 policies or 100 clients at the free feature level.
     */
    public static final int MAX_LOAD_ITEM_ON_LIST                   = 5;
    public static final int FEATURE_FREE_MAX_POLICY_ADD_COUNT       = 100;
    public static final int FEATURE_FREE_MAX_CLIENT_ADD_COUNT       = 100;

    /**
     * Year counts for date ranges, all stored as positive numbers; the direction (previous or
     * next) is carried only by the name.
     */
    public static final int CHECK_NEXT_PREMIUM_DUE_FROM_PREV_1_YEAR     = 1;
    public static final int TRANSACTION_RECORD_RANGE_NEXT_1_YEAR        = 1;
    public static final int TRANSACTION_RECORD_RANGE_PREV_3_YEAR        = 3;

    /**
     * Shared preference file names
     */
    public static final String sharedprefname_free = "pref.galtatro";
    /**
     * Pro preferences go to a file separate from sharedprefname_free, so values saved under one
     * name are not seen under the other.
     */
    public static final String sharedprefname_pro  = "pref.galtatro.pro";

    /**
     * Upper bound for the policy term duration
     */
    public static final int POLICY_TERM_DURATION_MAX        =       100;

    //-------------------------------------------------------------------------------------------- Record Traversal
    public static final int SEARCH_BY_NAME                  = 0;
    public static final int SEARCH_BY_NUMBER                = 1;

    /**
     * Record screen modes start at 1, so 0 is not a valid mode here, unlike DUE_TYPE_NONE below,
     * where 0 is a real value.
     */
    public static final int   RECORD_NEW                      = 1;
    public static final int   RECORD_EDIT                     = 2;
    public static final int   RECORD_VIEW                     = 3;

    /**
     * DUE_TYPE_NONE is 0, so an int field left at its Java default reads as no due.
     */
    public static final int     DUE_TYPE_NONE                 = 0;
    public static final int     DUE_TYPE_PAYMENT              = 1;
    public static final int     DUE_TYPE_MATURITY             = 2;


    /**
     * Display labels for payment cycles; QUATERLY is spelled this way in the stored text, so
     * string comparisons must use this constant rather than a retyped word.
     */
    public static final String S_PAYMENT_CYCLE_ONETIME        = "ONE TIME";
    public static final String S_PAYMENT_CYCLE_MONTHLY        = "MONTHLY";
    public static final String S_PAYMENT_CYCLE_QUATERLY       = "QUATERLY";
    public static final String S_PAYMENT_CYCLE_HALFYEARLY     = "HALF YEARLY";
    public static final String S_PAYMENT_CYCLE_YEARLY         = "YEARLY";

    /**
     * Numeric strings paired with each label in paymentCycleInt; being private, they are reached
     * from outside only through that table.
     */
    private static final String I_PAYMENT_CYCLE_ONETIME       = "0";
    private static final String I_PAYMENT_CYCLE_MONTHLY       = "1";
    private static final String I_PAYMENT_CYCLE_QUATERLY      = "3";
    private static final String I_PAYMENT_CYCLE_HALFYEARLY    = "6";
    private static final String I_PAYMENT_CYCLE_YEARLY        = "12";


    /**
     * Each row is {numeric string, label}; to find the number for a label, match element 1 of a
     * row, e.g. the row holding S_PAYMENT_CYCLE_HALFYEARLY yields "6". Row i here and element i of
     * paymentCycleString describe the same cycle.
     */
    public static final String [][] paymentCycleInt = {{I_PAYMENT_CYCLE_ONETIME, S_PAYMENT_CYCLE_ONETIME},
                                                        {I_PAYMENT_CYCLE_MONTHLY, S_PAYMENT_CYCLE_MONTHLY},
                                                        {I_PAYMENT_CYCLE_QUATERLY, S_PAYMENT_CYCLE_QUATERLY},
                                                        {I_PAYMENT_CYCLE_HALFYEARLY, S_PAYMENT_CYCLE_HALFYEARLY},
                                                        {I_PAYMENT_CYCLE_YEARLY, S_PAYMENT_CYCLE_YEARLY}
    };

    /**
     * Labels alone, in the same order as paymentCycleInt, e.g. index 3 is HALF YEARLY in both; the
     * two must stay in step if one index is used across both.
     */
    public static final String [] paymentCycleString = { S_PAYMENT_CYCLE_ONETIME, S_PAYMENT_CYCLE_MONTHLY,
                                                         S_PAYMENT_CYCLE_QUATERLY, S_PAYMENT_CYCLE_HALFYEARLY,
                                                         S_PAYMENT_CYCLE_YEARLY };

/************************************************************************************************************************/
    //
    /////// Constants for Google Drive [0 - 1000]
    //

    /** identifier used by send or fetch activity to tag the action **/
    public static final int REQUEST_CODE_SIGN_IN        =   100;       /** used for google sign in **/

    /**
     * Request codes for Google Drive operations
     ***************************************************************/
    public static final int REQUEST_CODE_DRIVE_QUERY    =   500;       /** used for query google drive for file/folder **/
    /**
     * The four upload codes 901 to 904 are distinct from each other and from the sign-in, query,
     * restore, backup and folder codes, so each pending request's result can be told apart; all
     * stay inside the 0-1000 band named in the section header.
     */
    public static final int REQUEST_CODE_DRIVE_UPLOAD1  =   901;       /** used for upload backup data to google drive **/
    public static final int REQUEST_CODE_DRIVE_UPLOAD2  =   902;       /** used for upload backup data to google drive **/
    public static final int REQUEST_CODE_DRIVE_UPLOAD3  =   903;       /** used for upload backup data to google drive **/
    public static final int REQUEST_CODE_DRIVE_UPLOAD4  =   904;       /** used for upload backup data to google drive **/

    public static final int REQUEST_CODE_DRIVE_RESTORE  =   600;       /** used for read file content from google drive **/
    public static final int REQUEST_CODE_DRIVE_BACKUP   =   700;       /** used for upload backup data to google drive **/
    public static final int REQUEST_CODE_DRIVE_QUERY_FOLDER = 800;

    /**
     * Keys for bundle
     ***************************************************************/
    public static final String REQUEST_DRIVE_QUERY      =   "REQUEST_DRIVE_QUERY";     /** used for query google drive for file/folder **/
    /**
     * Bundle keys whose string values equal their constant names, so a key seen in a log maps back
     * to its constant by name.
     */
    public static final String REQUEST_DRIVE_KEY        =   "REQUEST_DRIVE_KEY";

    public static final String REQUEST_DRIVE_FILEID     =   "REQUEST_DRIVE_FILEID";     /** used while querying for file **/
    public static final String REQUEST_DRIVE_FILENAME   =   "REQUEST_DRIVE_FILENAME";   /** used for while uploading new file **/
    public static final String REQUEST_DRIVE_FILEPATH   =   "REQUEST_DRIVE_FILEPATH";   /** used for while uploading new file **/
    public static final String REQUEST_DRIVE_FILESIZE   =   "REQUEST_DRIVE_FILESIZE";   /** used for while uploading/read file **/
    public static final String REQUEST_DRIVE_FILE_MODIFIEDTIME =   "REQUEST_DRIVE_FILE_MODIFIEDTIME";   /** used for while uploading/read file **/

    public static final String REQUEST_DRIVE_UPLOAD_FILE=   "REQUEST_DRIVE_UPLOAD_FILE";   /** used for uploading new file **/
    public static final String REQUEST_DRIVE_RESTORE    =   "REQUEST_DRIVE_RESTORE";    /** used for read file content from google drive **/
    public static final String REQUEST_DRIVE_BACKUP     =   "REQUEST_DRIVE_BACKUP";     /** used for upload backup data to google drive **/
    public static final String REQUEST_DRIVE_QUERY_FOLDER =   "REQUEST_DRIVE_QUERY_FOLDER";
    /**
     * Key for restoring from a source outside Google Drive; the EXT_SRC progress codes 15 to 17
     * below report the steps of that path, and their messages refer to the download folder.
     */
    public static final String REQUEST_DRIVE_RESTORE_EXT_SRC = "REQUEST_DRIVE_RESTORE_EXT_SRC";

    /**
     * Keys for monitoring background task [Google drive backup and restore]
     ***************************************************************/
    public static final int I_PROGRESS_DRIVE_VERIFY_LOGIN   =   1;
    /**
     * Progress codes run from 1 to 17 with no gaps and double as indexes into s_progressDrive;
     * none of these codes is 0, because index 0 there holds the general backup-in-progress
     * message.
     */
    public static final int I_PROGRESS_DRIVE_DONE_LOGIN     =   2;

    public static final int I_PROGRESS_DRIVE_CREATE_FILE    =   3;
    public static final int I_PROGRESS_DRIVE_QUERY_FILE     =   4;

    public static final int I_PROGRESS_DRIVE_PREPARE_BACKUP =   5;
    public static final int I_PROGRESS_DRIVE_SAVE_FILE      =   6;
    public static final int I_PROGRESS_DRIVE_BACKUP_SUCCESS =   7;
    public static final int I_PROGRESS_DRIVE_BACKUP_FAIL    =   8;

    /**
     * These four names carry a doubled R (PROGRRESS) and must be referenced with that spelling.
     */
    public static final int I_PROGRRESS_DRIVE_READ_FILE     =   9;
    public static final int I_PROGRRESS_DRIVE_PREPARE_RESTORE=  10;
    public static final int I_PROGRRESS_DRIVE_RESTORE_DATA  =   11;
    public static final int I_PROGRRESS_DRIVE_RESTORE_SUCCESS= 12;

    /**
     * Failure codes 13 and 14 follow the restore success code; 15 to 17 cover reading from the
     * download folder.
     */
    public static final int I_PROGRESS_DRIVE_READ_FAIL     = 13;
    public static final int I_PROGRESS_DRIVE_RESTORE_FAIL  = 14;
    public static final int I_PROGRESS_EXT_SRC_VERIFY_PATH = 15;
    public static final int I_PROGRESS_EXT_SRC_VERIFY_DONE = 16;
    public static final int I_PROGRESS_EXT_SRC_READ_FILE   = 17;

    /**
     * Private message texts, reached from outside only through s_progressDrive; several of them
     * also use the PROGRRESS spelling.
     */
    private static final String S_PROGRESS_DRIVE_VERIFY_LOGIN   =  "Verifying google login ...";
    private static final String S_PROGRRESS_DRIVE_DONE_LOGIN    =   "Google login successful ...";
    private static final String S_PROGRRESS_DRIVE_CREATE_FILE   =   "Creating new file in Google Drive ...";
    private static final String S_PROGRRESS_DRIVE_QUERY_FILE    =   "Querying file from Google Drive ...";
    private static final String S_PROGRRESS_DRIVE_SAVE_FILE     =  "Saving backup to Google Drive ... ";
    private static final String S_PROGRRESS_DRIVE_BACKUP_SUCCESS=   "Backup file upload successful ... ";
    private static final String S_PROGRRESS_DRIVE_BACKUP_FAIL   =   "Backup Failed, Please try backup again ... ";
    private static final String S_PROGRESS_EXT_SRC_VERIFY_PATH  = "Checking if file exist in download folder ..";
    private static final String S_PROGRRESS_EXT_SRC_VERIFY_DONE = "Backup file found in download folder ..";
    private static final String S_PROGRRESS_EXT_SRC_READ_FILE   = "Reading data from Download Folder ..";

    /**
     * These three are public and used directly; only S_PROGRESS_DRIVE_PROGRESS_BACKUP also sits in
     * s_progressDrive, at index 0.
     */
    public static final String S_PROGRESS_DRIVE_PROGRESS_BACKUP =   "Backup is in progress ...";
    public static final String S_PROGRESS_DRIVE_PROGRESS_QUERY  =   "Preparing restore ...";
    public static final String S_PROGRESS_DRIVE_PROGRESS_RESTORE=   "Restore is in progress ...";

    private static final String S_PROGRRESS_DRIVE_READ_FILE     =   "Reading data from Google Drive ...";
    private static final String S_PROGRRESS_DRIVE_RESTORE_DATA  =   "Restoring back data...";
    private static final String S_PROGRRESS_DRIVE_PREPARE_BACKUP=   "Preparing Backup data...";
    private static final String S_PROGRRESS_DRIVE_PREPARE_RESTORE = "Preparing Restore data...";
    private static final String S_PROGRRESS_DRIVE_RESTORE_SUCCESS="Restore Successful ... ";

    /**
     * Both failure texts advise reinstalling; they sit at indexes 13 and 14, matching the two
     * failure codes.
     */
    private static final String S_PROGRRESS_DRIVE_READ_FAIL     =   "Read backup Failed, Please re-install app & try again ...";
    private static final String S_PROGRRESS_DRIVE_RESTORE_FAIL  =   "Restore Failed, Please re-install app & try again ...";

    /**
     * Position i holds the message for progress code i, e.g.
     * s_progressDrive[I_PROGRESS_DRIVE_SAVE_FILE] is s_progressDrive[6], the saving-backup text,
     * and code 17 is the last index. A new code must be appended at the index equal to its value,
     * or every later lookup shifts.
     */
    public static final String [] s_progressDrive =   {     S_PROGRESS_DRIVE_PROGRESS_BACKUP,  //0
                                                            S_PROGRESS_DRIVE_VERIFY_LOGIN,
                                                            S_PROGRRESS_DRIVE_DONE_LOGIN,
                                                            S_PROGRRESS_DRIVE_CREATE_FILE,
                                                            S_PROGRRESS_DRIVE_QUERY_FILE,

                                                            S_PROGRRESS_DRIVE_PREPARE_BACKUP,
                                                            S_PROGRRESS_DRIVE_SAVE_FILE,
                                                            S_PROGRRESS_DRIVE_BACKUP_SUCCESS,
                                                            S_PROGRRESS_DRIVE_BACKUP_FAIL,
                                                            S_PROGRRESS_DRIVE_READ_FILE,     //9

                                                            S_PROGRRESS_DRIVE_PREPARE_RESTORE,
                                                            S_PROGRRESS_DRIVE_RESTORE_DATA,
                                                            S_PROGRRESS_DRIVE_RESTORE_SUCCESS,
                                                            S_PROGRRESS_DRIVE_READ_FAIL,
                                                            S_PROGRRESS_DRIVE_RESTORE_FAIL,  //14

                                                            S_PROGRESS_EXT_SRC_VERIFY_PATH,     //15
                                                            S_PROGRRESS_EXT_SRC_VERIFY_DONE,    //16
                                                            S_PROGRRESS_EXT_SRC_READ_FILE,      //17
                                        };
}
