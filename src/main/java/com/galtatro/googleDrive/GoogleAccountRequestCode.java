/*
 * Holds the integers used as activity request and result codes, plus the percentages shown by the
 * backup progress bar. Steps on alternative paths share values, such as 70 for opening an existing
 * file or creating new contents, and 100 for the final steps.
 */
package com.galtatro.googleDrive;

public class GoogleAccountRequestCode {

    static final int REQUEST_CODE_RESOLUTION = 1;
    static final int ACCOUNT_PICK_REQUEST_CODE = 2;
    public static final int ACCOUNT_CONNECT_REQUEST_CODE = 3;
    static final int ACCOUNT_EDIT_FILE_REQUEST_CODE = 6;

    static final int ACCOUNT_PROGRESS_START = 0;
    static final int ACCOUNT_PROGRESS_CONNECTRESOLUTION = 30;
    static final int ACCOUNT_PROGRESS_ONCONNECTED = 50;
    static final int ACCOUNT_PROGRESS_SYNCFILE = 55;
    static final int ACCOUNT_PROGRESS_QUERYFILE = 60;
    static final int ACCOUNT_PROGRESS_OPENEXISTINGFILE = 70;
    static final int ACCOUNT_PROGRESS_NEWDRIVE = 70;
    static final int ACCOUNT_PROGRESS_CONVERTTOJSON = 80;
    static final int ACCOUNT_PROGRESS_SAVE = 100;
    static final int ACCOUNT_PROGRESS_COMMIT = 100;
    static final int ACCOUNT_PROGRESS_RESTOREFINISH = 100;
}
