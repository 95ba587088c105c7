/*
 * Static helpers for the reminder app: parsing of 11-character 'DD-MMM-YYYY' date strings and the
 * premium due-date search, runtime permission checks and requests made by reflection, intents that
 * open SMS, messaging, mail, store and upgrade screens, validation of imported field values,
 * shared-preference access, and migrations of stored phone numbers and paid status. Date strings
 * are cut up by get_dd_mm and get_yyyy, and getMonthInNumberFormat turns the month token into a
 * number. get_next_premium_due_date, the day-difference helpers and
 * migrate_paid_status_to_new_method all build on those pieces. The validators share
 * isScientificNotation, convertStringToLong and the character-class checks, and report through
 * ValidationResult with the DATA_ERROR codes and messages. The only state shared across calls is
 * the SharedPreferences file from getSharedPref, which holds the sort type and the app version
 * that checkAppInstallRun compares and then overwrites.
 */
package com.galtatro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.Toast;

import com.galtatro.backup.Holder;
import com.galtatro.backup.Policy;
import com.galtatro.backup.Reminder;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers reach the helpers through the class name and no instance
 * state exists.
 */
public class Utils {
    
    /**
     * Request codes handed to requestPermissions so the activity's result callback can tell
     * requests apart; the combined request uses 1 and the storage-only request uses 2, while the
     * account-only request passes the literal 1.
     */
    private static final int RESULT_SMS_PERMISSION = 1;
    private static final int RESULT_STORAGE_PERMISSION = 2;

    /**
     * Tag passed to Trace by the permission helpers and validators so their log lines can be
     * grouped.
     */
    private static final String debugtag = "Utils";

    // This function returns Date Time Stamp 
    public static String getDateTimeStamp() {
        // Gives 8 date digits, a dot and 6 time digits in local time, 15 characters that sort as
        // text in time order; a formatter is built per call because SimpleDateFormat instances are
        // not thread-safe.
        SimpleDateFormat dfmt = new SimpleDateFormat("yyyyMMdd.HHmmss");
        return dfmt.format(new Date());
    }

    /**
     * Returns the last path segment for file URIs, the provider's display name for content URIs,
     * and "" for a null URI, a URI without a scheme or any other scheme.
     */
    static String getFilenameFromUri(Context context, Uri uri) {

        String result = "";

        // The do/while(false) lets each case break to the single return, so result keeps "" unless
        // a branch sets it.
        do {
            
            if (uri == null) {
                break;
            }

            String scheme = uri.getScheme();
            if (scheme == null) {
                break;
            }

            // For file URIs the last path segment is the file name, so no resolver query is
            // needed.
            if (scheme.equals("file")) {
                result = uri.getLastPathSegment();
                break;
            }

            if (scheme.equals("content")) {
                
                // Asks the content provider for all columns and reads only the display-name column
                // from the returned row.
                Cursor cursor = (context.getContentResolver()).query(uri, null, null, null, null);
                
                int nameIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
                
                // A fresh cursor sits before its first row, so it must be moved before getString
                // can read a value.
                cursor.moveToFirst();
                
                String fname = cursor.getString(nameIndex);
                
                cursor.close();
                
                result = fname;
                
                break;
            }
        } while (false);

        return result;
    }


    // Returns Storage Path/URI to save an exported Excel file
    public static String getStorageAppDocPath(String folder) {
        
        // Exported documents go under this subfolder of the public Downloads directory, with an
        // optional extra folder level below it.
        String appSpecificSubDir = "/GaltaTro/Docs";

        // Get location of public download folder
        String storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + appSpecificSubDir;

        // A null folder leaves the path at the Docs directory itself; otherwise one more level is
        // appended, e.g. folder "x" gives ".../GaltaTro/Docs/x".
        if (folder != null) {
            storagePath = storagePath + "/" + folder ;
        }

        File rootDirectory = new File(storagePath);

        // mkdirs creates any missing parents as well; its result is only logged, so the path is
        // returned even when creation failed.
        if (!rootDirectory.exists()) {

            boolean result = rootDirectory.mkdirs();
            
            Trace.debug("", "Directory creation result: " + result);

        }

        return storagePath;
    }

    // This function returns storage path for DownLoad folder
    public static String getStorageDownloadFolderPath() {

        /** Get location of public download folder */
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

    }

     // This function prepares To DownLoad files
    private static File preparePathInDownloadFolder() {

        /** Get location of public download folder **/
        String path = getStorageDownloadFolderPath();

        // Makes sure the public Downloads directory exists and hands it back as a File for the
        // caller.
        File pathObj = new File(path);

        if (!pathObj.exists()) {

            boolean result = pathObj.mkdirs(); /** returns TRUE if successfully created */

            if (!result) {
                Trace.error("", "storagePath not created");
            } else {
                Trace.verbose("", pathObj.toString() + "storagePath created");
            }

        } else {
            Trace.verbose("", pathObj.toString() + ": storagePath already exists");
        }

    	// The File is returned whether or not mkdirs succeeded, so callers must not take a
    	// non-null result as proof that the directory exists.
    	return  pathObj;
        
    }

    /** This function verify if file exists in download folder */
    public static File prepareFileInDownLoadFolder(String fileName) {

    	
    	// Looks up a file by name directly under Downloads and returns it only if it already
    	// exists; nothing is created here, and a missing file gives null.
    	File fileObj = null;
       
        File pathObj = preparePathInDownloadFolder();
        
        
        if (pathObj == null) {
            return null;
        }
        
        // The path is rebuilt from getStorageDownloadFolderPath rather than from pathObj; both
        // come from the same Downloads location.
        String filePathName = getStorageDownloadFolderPath() + "/" + fileName;
    	
    	
        fileObj = new File(filePathName);

        // Only an existing file is handed back, so callers can open it for reading without a
        // further existence check.
        if (fileObj.exists()) {

            Trace.verbose("", fileObj.toString() + ": fileNameWithFullPath exists");

            return fileObj;

        } else {

            Trace.error("", fileObj.toString() + ": fileNameWithFullPath doesn't exists");

        }

        return null;
    }


    
     /**
      * Accepts names of 1 to 50 ASCII letters, digits or spaces and nothing else, e.g. "Ann 2"
      * passes while "Ann-2" and an empty string fail.
      */
     public static boolean UsernameValidator(String username) {
        
        boolean result = false;
        
        // matches() tests the whole string against the pattern, so the {1,50} bound caps the total
        // length rather than a substring.
        String regx = "[a-zA-Z0-9 ]{1,50}";

        Pattern p = Pattern.compile(regx);

        Matcher m = p.matcher(username);

        result = m.matches();

        return result;
    }


    /**
     * Indexes the month-name resource directly, so mm must use the same 1-based numbering that
     * getMonthInNumberFormat produces; an index beyond the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String get_month_name(int mm, Context context) {
        String monthArray[] = context.getResources().getStringArray(R.array.monthname);
        return monthArray[mm];
    }


    /**
     * Returns the 1-based position of month in the month-name resource, or -1 when no entry
     * matches; callers subtract 1 to get Calendar's 0-based month, so an unknown name becomes -2.
     */
    static int getMonthInNumberFormat(String month, Context context) { // 1 2 3 4 ... 12

        String monthArray[] = context.getResources().getStringArray(R.array.monthname);

        int retmm = -1;

        int i = 1;

        String monthName = "";

        // Entries 1 to 12 are compared case-insensitively and index 0 is skipped, so the resource
        // array needs at least 13 entries.
        while (i <= 12) {
            monthName = monthArray[i];

            if (month.compareToIgnoreCase(monthName) == 0) {
                retmm = i;
                break;
            } else {
                i++;
            }
        }

        // The first matching index wins; if month matches entry 3, 3 is returned and callers use 2
        // for Calendar.MONTH.
        return retmm;

    }

    // Used for run time permission

    static void CheckForPermissions(Context ctx) {

        // Runtime permission checks exist only from API 23, and both checkSelfPermission and
        // requestPermissions are looked up on Activity by reflection; ctx must therefore be an
        // Activity, or invoke throws and the catch only logs it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            final String smsObj = Manifest.permission.SEND_SMS;

            final String phoneObj = Manifest.permission.READ_PHONE_STATE;

            final String googleAcctsPermObj = Manifest.permission.GET_ACCOUNTS;

            final String daraAccessObj = Manifest.permission.WRITE_EXTERNAL_STORAGE;

            final String contactsObj = Manifest.permission.READ_CONTACTS;

            // Both flags start true, so if the reflective check throws before they are assigned,
            // the method returns below without asking for anything.
            boolean isSmsAllowed = true;

            // Holds the status of the last permission that could be checked
            boolean isLastCheckedAllowed = true;

            try {

                // getMethod finds the public checkSelfPermission that Activity inherits, and the
                // boxed int it returns is compared through its text form with PERMISSION_GRANTED.
                Method methodRef = Activity.class.getMethod("checkSelfPermission", String.class);

                Object ref = ctx;

                // 1. Check the status of SMS permission
                isSmsAllowed = Integer.parseInt(methodRef.invoke(ref, smsObj).toString())
                        == PackageManager.PERMISSION_GRANTED;

                // 2. Phone, Google Account, Contacts and finally storage permission;
                // only the outcome of the last check is kept
                isLastCheckedAllowed = Integer.parseInt(methodRef.invoke(ref, phoneObj).toString())
                        == PackageManager.PERMISSION_GRANTED;

                isLastCheckedAllowed = Integer.parseInt(methodRef.invoke(ref, googleAcctsPermObj).toString())
                        == PackageManager.PERMISSION_GRANTED;

                isLastCheckedAllowed = Integer.parseInt(methodRef.invoke(ref, contactsObj).toString())
                        == PackageManager.PERMISSION_GRANTED;

                isLastCheckedAllowed = Integer.parseInt(methodRef.invoke(ref, daraAccessObj).toString())
                        == PackageManager.PERMISSION_GRANTED;

            } catch (Exception ex) {

                Trace.debug(debugtag, ex.getMessage());
            }

            // The request is skipped only when the SMS check and the final storage check both
            // passed; the results for phone, accounts and contacts are overwritten and play no
            // part in this decision.
            if (isSmsAllowed && isLastCheckedAllowed) {
                return;
            }

            try {

                Method methodRef = Activity.class.getMethod("requestPermissions", String[].class,
                        int.class);

                String[] permslist = { smsObj, phoneObj, contactsObj, googleAcctsPermObj, daraAccessObj };

                // Ask for all the permissions at once instead of one at a time
                methodRef.invoke(ctx, permslist, RESULT_SMS_PERMISSION);

            } catch (Exception ex) {

                Trace.debug(debugtag, ex.getMessage());
            }

        }// end if

    }

    //Permission for MUST FOR Google sync
    public static boolean isAccountPermissionGranted(Context ctx) {

        // Starts as granted and is cleared when the check reports a denial or the reflective call
        // throws; below API 23 the else branch returns false.
        boolean at_least_one_ACCOUNT_GET_TOKENS_PERMS_granted = true;

        Trace.debug(debugtag, "" + Build.VERSION.SDK_INT);

        //Note: Build.VERSION_CODES.M is for API 23 i.e. Marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {

                Method methodRef = null;

                Object ref = null;

                final String acct_permObj = Manifest.permission.GET_ACCOUNTS;

                methodRef = Activity.class.getMethod("checkSelfPermission", String.class);

                ref = ctx;

                Object retObj = methodRef.invoke(ref, acct_permObj);

                boolean isPermitted = false;

                // invoke returns the int result boxed as an Integer, so its text is parsed back
                // before comparing with PERMISSION_GRANTED.
                if (Integer.parseInt(retObj.toString()) == PackageManager.PERMISSION_GRANTED) {
                    isPermitted = true;
                }

                if (isPermitted == false) {
                    Trace.debug(debugtag, "GET_ACCOUNTS permission not granted");
                    at_least_one_ACCOUNT_GET_TOKENS_PERMS_granted = false;
                } else {
                    Trace.debug(debugtag, "GET_ACCOUNTS permission granted");
                }


            } catch (Exception ex) {
                Trace.debug(debugtag, ex.getMessage());
                // Any reflection failure, such as ctx not being an Activity, is treated as not
                // granted.
                at_least_one_ACCOUNT_GET_TOKENS_PERMS_granted = false;
            }

        } else {
            //This will happen for lower API version (i.e. <23) installed versions
            at_least_one_ACCOUNT_GET_TOKENS_PERMS_granted = false;

        }

        return at_least_one_ACCOUNT_GET_TOKENS_PERMS_granted;

    } // checkAccountPermissions

    // this function is required by the function showAccountsPermissionRationale
    private static void request_account_permission(Context ctx) {

        // Asks for GET_ACCOUNTS only when isAccountPermissionGranted reports it missing; the
        // user's answer arrives later through the activity's permission-result callback, not as a
        // return value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean isPermitted = isAccountPermissionGranted(ctx);

            if (isPermitted == false) {

                Trace.debug(debugtag, "Request GET_ACCOUNTS permission");

                try {

                    Method methodRef = null;

                    Object ref = null;

                    final String getAcctsPermObj = Manifest.permission.GET_ACCOUNTS;

                    methodRef = Activity.class.getMethod("requestPermissions", String[].class, int.class);

                    ref = ctx;

                    String[] permslist = {getAcctsPermObj};

                    // The literal request code 1 is the same value as RESULT_SMS_PERMISSION.
                    methodRef.invoke(ref, permslist, 1);

                } catch (Exception ex) {

                    Trace.debug(debugtag, ex.getMessage());

                }

            }// end if

        }// end if check current os is M or >

    }

    //Checks Permission for Storage Access
    public static boolean isStoragePermissionGranted(Context ctx) {

        // Unlike the account check, the result stays true below API 23 and when the permission is
        // granted; it turns false only on a denial or a reflection failure.
        boolean Storage_PERM_granted = true;

        Trace.debug(debugtag, "" + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {

                Method methodRef = null;

                Object ref = null;

                final String storage_permObj = Manifest.permission.WRITE_EXTERNAL_STORAGE;

                methodRef = Activity.class.getMethod("checkSelfPermission", String.class);

                ref = ctx;

                Object retObj = methodRef.invoke(ref, storage_permObj);

                boolean isPermitted = false;

                if (Integer.parseInt(retObj.toString()) == PackageManager.PERMISSION_GRANTED) {
                    isPermitted = true;
                }

                if (isPermitted == false) {
                    Trace.debug(debugtag, "WRITE_EXTERNAL_STORAGE permission not granted");
                    Storage_PERM_granted = false;
                } else {
                    Trace.debug(debugtag, "WRITE_EXTERNAL_STORAGE permission granted");
                }


            } catch (Exception ex) {
                Trace.debug(debugtag, ex.getMessage());
                Storage_PERM_granted = false;
            }

        }
        return Storage_PERM_granted;
    } // checkStoragePermissions

    private static void request_storage_permission(Context ctx) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Requests WRITE_EXTERNAL_STORAGE only if the check says it is missing, so repeated
            // calls after a grant do nothing.
            boolean isPermitted = isStoragePermissionGranted(ctx);

            if (isPermitted == false) {

                Trace.debug(debugtag, "Request WRITE_EXTERNAL_STORAGE permission");

                try {

                    Method methodRef = null;

                    Object ref = null;

                    final String storagePermObj = Manifest.permission.WRITE_EXTERNAL_STORAGE;

                    methodRef = Activity.class.getMethod("requestPermissions", String[].class, int.class);

                    ref = ctx;

                    String[] permslist = {storagePermObj};

                    // Uses RESULT_STORAGE_PERMISSION so the result callback can pick out this
                    // storage-only request.
                    methodRef.invoke(ref, permslist, RESULT_STORAGE_PERMISSION);

                } catch (Exception ex) {

                    Trace.debug(debugtag, ex.getMessage());

                }

            }// end if

        }// end if check current os is M or >

    }

    /*
    * Shows the storage permission rationale dialog; on agreement it calls request_storage_permission.
    */
    
    public static void showExtStoragePermissionRationale(final Context ctx) {

        // Shows an explanation first and starts the storage request only from the positive button;
        // Cancel just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("Need Storage Access").setMessage(
                        "Permission is needed to access Storage to read from or write to Excel file on device")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).setPositiveButton("Ok, Agree", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The request is started before dismiss while ctx is still the Activity
                        // that hosts the dialog.
                        request_storage_permission(ctx);

                        dialog.dismiss();
                    }
                }).create();

        // AlertDialog creates its button views when the dialog is shown, so getButton and the
        // colouring below must come after show().
        dialog.show();

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        negativeButton.setTextColor(ctx.getResources().getColor(R.color.alert_dialog_button_text_color));

        positiveButton.setTextColor(ctx.getResources().getColor(R.color.alert_dialog_button_text_color));

    }

    /**
     * ACTION_SENDTO with an smsto URI opens a messaging app with the number and the body from the
     * "sms_body" extra filled in; nothing is sent until the user confirms.
     */
    public static void send_sms_intent(Context ctx, String phoneno, String smsBody) {

        Uri smsUri;

        smsUri = Uri.parse("smsto:" + phoneno);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context such as a service or
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sms_body", smsBody);
        ctx.startActivity(intent);

    }


    /**
     * Opens a chat link for phoneNo with msg placed in the text query through any app that handles
     * the URL; a failed start is reported in a short Toast.
     */
    public static void send_whatsapp_intent(Context ctx, String msg, String phoneNo) {

        // Numbers of 4 characters or fewer, and null, are rejected with a long Toast before any
        // intent is built.
        if (phoneNo != null && phoneNo.length() > 4) {

            try {

                Uri uri = Uri.parse("https://wa.me/" + phoneNo + "?text=" + msg);
                Intent waIntent = new Intent(Intent.ACTION_VIEW, uri);
                waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(waIntent);

            } catch (Exception e) {

                // Covers a failed start, such as no app able to handle the URL, by showing the
                // exception text instead of crashing.
                Toast.makeText(ctx, "Error/n" + e.toString(), Toast.LENGTH_SHORT).show();

            }


        } else {

            Toast.makeText(ctx, "Phone number \"" + phoneNo + "\" has incorrect format.", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Builds a mailto URI with the encoded address and an optional subject and body, then opens a
     * mail app through ACTION_SENDTO so that only mail handlers are offered.
     */
    public static void send_email (Context context, String emailTo, String subject, String body) {

        StringBuilder uri_emailIntent = new StringBuilder
                ("mailto:" + Uri.encode(emailTo));

        if (subject != null) {
            uri_emailIntent.append("?subject=");
            uri_emailIntent.append(Uri.encode(subject));

            // The body is added only inside the subject branch, because "&body=" relies on the "?"
            // that the subject part opens.
            if (body != null) {
                uri_emailIntent.append("&body=");
                uri_emailIntent.append(Uri.encode(body));
            }
        }

        Uri uri = Uri.parse(uri_emailIntent.toString());

        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

    }

    //Note: Shows the account permission rationale dialog; on agreement it calls request_account_permission

    public static void showAccountsPermissionRationale(final Context ctx) {

        // Same pattern as the storage rationale: an explanation, then the account permission
        // request only from the positive button.
        AlertDialog dialog = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("Need Permission").setMessage(
                        "Permission is needed to access Google Account for backup on Drive")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).setPositiveButton("Ok, Agree", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Starts the GET_ACCOUNTS request and then closes the dialog.
                        request_account_permission(ctx);

                        dialog.dismiss();
                    }
                }).create();

        dialog.show();

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        negativeButton.setTextColor(ctx.getResources().getColor(R.color.alert_dialog_button_text_color));

        positiveButton.setTextColor(ctx.getResources().getColor(R.color.alert_dialog_button_text_color));


    }

    /**
     * Cuts an 11-character 'DD-MMM-YYYY' string by position: characters 0-1 become the day and 3-5
     * the month token, written into the caller's builders; no separators are checked, and a
     * shorter string throws StringIndexOutOfBoundsException.
     */
    public static void get_dd_mm(String string_date, StringBuilder dd, StringBuilder mmm) {

        // Clearing first lets the same builders be reused across calls, as
        // get_next_premium_due_date does when it switches to the maturity date.
        dd.delete(0, dd.length()); // clear
        mmm.delete(0, mmm.length()); // clear

        String xdd = "";
        xdd = "" + string_date.charAt(0) + string_date.charAt(1);

        String xmmm = "";
        xmmm = "" + string_date.charAt(3) + string_date.charAt(4) + string_date.charAt(5);

        dd.append(xdd);
        mmm.append(xmmm);

    }

    /**
     * Takes characters 7-10, the four-digit year of the 'DD-MMM-YYYY' layout, into the caller's
     * cleared builder.
     */
    public static void get_yyyy(String string_date, StringBuilder yyyy) {

        yyyy.delete(0, yyyy.length()); // clear

        String yearstr = "" + string_date.charAt(7) + string_date.charAt(8) + string_date.charAt(9) + string_date.charAt(10);

        yyyy.append(yearstr);

    }

     /**
      * Parses an 'DD-MMM-YYYY' string by fixed positions into a CalendarDate; non-digit day or
      * year characters make Integer.valueOf throw out of this method.
      */
     public static CalendarDate parse_dd_mm_yyy(String string_date, Context context) {


        String dd = "";
        dd = "" + string_date.charAt(0) + string_date.charAt(1);

        String mmm = "";
        mmm = "" + string_date.charAt(3) + string_date.charAt(4) + string_date.charAt(5);

        String yyyy = "";
        yyyy = "" + string_date.charAt(7) + string_date.charAt(8) + string_date.charAt(9) + string_date.charAt(10);


        int idd = 0;
        int imm = 0;
        int iyyyy = 0;

        idd = Integer.valueOf(dd);
        // imm becomes 0-based like Calendar.MONTH, or -2 when the month token is unknown;
        // isStringHasInvalidDate relies on this negative value.
        imm = getMonthInNumberFormat(mmm, context) - 1;
        iyyyy = Integer.valueOf(yyyy);

        CalendarDate dateObj = new CalendarDate();

        dateObj.idd = idd;
        dateObj.imm = imm;
        dateObj.iyyyy = iyyyy;

        return dateObj;

    }


    /**
     * Walks candidate due dates from the commencement day and month, stepping by the payment-mode
     * interval, and returns the first unpaid one, the maturity date once the maturity year is
     * reached, or null when the next unpaid candidate lies more than days days ahead.
     */
    public static CalendarDate get_next_premium_due_date(Policy policy, Context context, int days) {
        StringBuilder dd = new StringBuilder();
        StringBuilder mm = new StringBuilder();
        StringBuilder yyyy = new StringBuilder();
        StringBuilder yyyyend = new StringBuilder();

        Trace.debug(debugtag, "policynumber:" + policy.policynumber + ", commencementdate:" + policy.policycommencementdate
                + ", maturitydate:" + policy.policymaturitydate);

        // due_type values placed on the result: 1 for a regular unpaid instalment and 2 when the
        // maturity date is returned instead.
        int DUE_TYPE_MONTH_BASED = 1;
        int DUE_TYPE_MATURITY = 2;

        get_dd_mm(policy.policycommencementdate, dd, mm);
        get_yyyy(policy.policycommencementdate, yyyy);
        int idd = Integer.valueOf(dd.toString());
        int imm = getMonthInNumberFormat(mm.toString(), context) - 1;
        int iyyyy = Integer.valueOf(yyyy.toString());

        // currentDate starts as now, with the commencement day and 0-based month written over the
        // current ones; the time of day is kept.
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(Calendar.DAY_OF_MONTH, idd);
        currentDate.set(Calendar.MONTH, imm);

        // Only the maturity year is read up front; it bounds the loop, and the full maturity date
        // is parsed only when that year is reached.
        get_yyyy(policy.policymaturitydate, yyyyend);
        int iyyyyend = Integer.valueOf(yyyyend.toString());

        // Start from last year, or from the commencement year if that is later
        int lastYearDate = currentDate.get(Calendar.YEAR) - 1;
        // Starting no later than one year back lets an unpaid instalment from the past year still
        // be found, since past dates count as inside the window.
        if (iyyyy > lastYearDate) {
            currentDate.set(Calendar.YEAR, iyyyy);
        } else {
            currentDate.set(Calendar.YEAR, lastYearDate);
        }

        // Each pass tests one candidate date: maturity first, then the day window, then the paid
        // flag, and only then steps to the next date.
        do {

            // The fields are read back after each add() because Calendar normalizes overflow, e.g.
            // month index 10 plus 3 months becomes index 1 of the next year.
            idd = currentDate.get(Calendar.DAY_OF_MONTH);
            imm = currentDate.get(Calendar.MONTH) + 1;
            iyyyy = currentDate.get(Calendar.YEAR);

            // The day text and month name built here serve both the paid-status lookup and the
            // returned display string; imm is 1-based at this point.
            String iddString = getFormattedDay(idd, context);
            String immString = get_month_name(imm, context);
            String iyyyyString = String.valueOf(iyyyy);


            // If maturity year is reached, the maturity date is the next due date
            if (iyyyy >= iyyyyend) {

                // get_dd_mm and get_yyyy clear the builders, so reusing them for the maturity date
                // overwrites the commencement values.
                get_dd_mm(policy.policymaturitydate, dd, mm);
                get_yyyy(policy.policymaturitydate, yyyy);
                String due_date = dd.toString() + "-" + mm.toString() + "-" + yyyy.toString();
                Trace.verbose("", "DUE_TYPE_MATURITY:" + due_date);

                CalendarDate dateObj = new CalendarDate();
                dateObj.idd = Integer.valueOf(dd.toString());
                dateObj.imm = getMonthInNumberFormat(mm.toString(), context) - 1;
                dateObj.iyyyy = Integer.valueOf(yyyy.toString());
                dateObj.due_date = due_date;
                dateObj.due_type = DUE_TYPE_MATURITY;

                return dateObj;
            }

            // The window check converts imm back to Calendar's 0-based month itself.
            boolean ruleSatisfied = is_duedate_under_next_xDays
                    (policy.policynumber /*for debug */, days, idd, imm, iyyyy);


            // null tells the caller nothing falls due within the window; later candidates would
            // lie even further ahead, so the walk stops here.
            if (!ruleSatisfied) {
                return null;
            }

            //check the status for this currentDate - if unpaid return this

            boolean isPaid = ReminderPreference.isPremiumPaidForMonth(policy.policynumber, iyyyyString, immString, context);

            // The paid lookup is keyed by policy number, year text and month name, so only the
            // first unpaid candidate is returned with due_type 1.
            if (!isPaid) {

                String dueDateString = iddString + "-" + immString + "-" + iyyyyString;

                CalendarDate dateObj = new CalendarDate();

                dateObj.idd = idd;
                dateObj.imm = imm;
                dateObj.iyyyy = iyyyy;
                dateObj.due_date = dueDateString;
                // For this branch idd, imm and iyyyy are the candidate's day, 1-based month and
                // year.
                dateObj.due_type = DUE_TYPE_MONTH_BASED;

                return dateObj;

            }

            Trace.debug("", policy.policynumber + ": policy found is already paid !! payment mode is:"
                    + policy.policypaymentmode);

            // Payment modes are compared case-insensitively with the localized string resources,
            // so stored values must use those same spellings.
            String paymentMode_str = policy.policypaymentmode;

            /*
                Due dates step from the commencement day and month by the payment mode interval,
                e.g. for a half-yearly policy commencing 1st Jan 2017:
                              1st Jan 2017
                              1st July 2017
                              1st Jan 2018
                              1st July 2018

           Note : The due dates are not dependent on the current date.

           */

            if (paymentMode_str.compareToIgnoreCase(context.getString(R.string.yearly)) == 0) {
                //if payment mode is yearly then loop will have to take jump of 1 year
                currentDate.add(Calendar.MONTH, 12);

            } else if (paymentMode_str.compareToIgnoreCase(context.getString(R.string.halfyearly)) == 0) {
                //if payment mode is half yearly then loop will have to take jump of 6 months
                currentDate.add(Calendar.MONTH, 6);

            } else if (paymentMode_str.compareToIgnoreCase(context.getString(R.string.quaterly)) == 0) {
                //if payment mode is quarterly then loop will have to take jump of 3 months
                currentDate.add(Calendar.MONTH, 3);

            } else if (paymentMode_str.compareToIgnoreCase(context.getString(R.string.monthly)) == 0) {
                //if payment mode is monthly then loop will have to take jump of 1 month
                currentDate.add(Calendar.MONTH, 1);

            } else if (paymentMode_str.compareToIgnoreCase(context.getString(R.string.onetime)) == 0) {

                //As one time is only once from start date, just set the yearend year
                currentDate.set(Calendar.YEAR, iyyyyend);
            }

            // The year after stepping feeds the loop test; a step that lands on the maturity year
            // is caught by the maturity branch on the next pass.
            iyyyy = currentDate.get(Calendar.YEAR);


        } while (iyyyy <= iyyyyend);

        // With the shown intervals, and with one-time set straight to the maturity year, a
        // candidate reaches the maturity year before it can pass it, so this line is logged as
        // unexpected.
        Trace.error("", "################### SHOULD NEVER REACH HERE #################");

        return null;

    }


    /**
     * Returns the signed number of whole days from now to the parsed 'DD-MMM-YYYY' date, taken at
     * the current time of day.
     */
    static int get_date_difference_in_days(String string_date, Context context) {
        StringBuilder dd = new StringBuilder();
        StringBuilder mm = new StringBuilder();
        StringBuilder yyyy = new StringBuilder();

        get_dd_mm(string_date, dd, mm);
        get_yyyy(string_date, yyyy);
        int idd = Integer.valueOf(dd.toString());
        int imm = getMonthInNumberFormat(mm.toString(), context) - 1;
        int iyyyy = Integer.valueOf(yyyy.toString());

        // Both Calendars start from now, so the target keeps the current time of day and only the
        // date differs.
        Calendar today = Calendar.getInstance();

        Calendar future = Calendar.getInstance();
        future.set(Calendar.DAY_OF_MONTH, idd);
        future.set(Calendar.MONTH, imm);
        future.set(Calendar.YEAR, iyyyy);

        long lToday = today.getTimeInMillis();
        long lFutureOrPast = future.getTimeInMillis();

        // The +1 ms and Java's truncating division mean any gap of less than one full day in
        // either direction gives 0, e.g. a date 3 days ahead gives 3 and one 2.5 days back gives
        // -2.
        long diffInMilli = (lFutureOrPast - lToday + 1);

        int xDaysInMilli = 24 * 60 * 60 * 1000;

        // 24 * 60 * 60 * 1000 is 86,400,000, which fits in an int.
        int days = (int) (diffInMilli / xDaysInMilli);

        return days;

    }

    /**
     * Counts whole days from now to the stored day and month in the current year, or the next year
     * when that month has already passed; the year in string_date is ignored.
     */
    static int get_birthday_days( String string_date, Context context) {
        StringBuilder dd = new StringBuilder();
        StringBuilder mm = new StringBuilder();
        StringBuilder yyyy = new StringBuilder();
        get_dd_mm(string_date, dd, mm);
        get_yyyy(string_date, yyyy);

        Calendar today = Calendar.getInstance();

        // The target is set one day before the stored day; with the truncating division, a stored
        // day two days ahead gives 1, and both tomorrow and today give 0.
        int idd = Integer.valueOf(dd.toString()) - 1;
        int imm = getMonthInNumberFormat(mm.toString(), context) - 1;

        int iyyyyTodayYear = today.get(Calendar.YEAR);

        int iTodayRealMonthNumber = today.get(Calendar.MONTH);


        Calendar lFutureOrPast = Calendar.getInstance();
        // Calendar is lenient, so a stored day of 1 becomes day 0 and rolls back to the last day
        // of the previous month.
        lFutureOrPast.set(Calendar.DAY_OF_MONTH, idd);
        lFutureOrPast.set(Calendar.MONTH, imm);
        lFutureOrPast.set(Calendar.YEAR, iyyyyTodayYear);

        // Only months are compared, so within the current month the year is kept, and a day
        // already past gives zero or a negative count.
        if (imm < (iTodayRealMonthNumber)) {
            //this is to restrict birthday of previous month to come today
            lFutureOrPast.add(Calendar.YEAR, 1);
        }

        long lToday = today.getTimeInMillis();


        long diffInMilli = (lFutureOrPast.getTimeInMillis() - lToday + 1);

        int xDaysInMilli = 24 * 60 * 60 * 1000;

        int days = (int) (diffInMilli / xDaysInMilli);

        return days;
    }

    /**
     * True unless the date lies more than days days ahead; dates already past always count as
     * inside. imm is 1-based here, e.g. with days 30 a date 45 days ahead gives false and one 10
     * days back (-10) gives true.
     */
    private static boolean is_duedate_under_next_xDays(String policynumber, int days, int idd, int imm, int iyyyy) {

        Calendar today = Calendar.getInstance();

        Calendar future = Calendar.getInstance();
        future.set(Calendar.DAY_OF_MONTH, idd);
        // The caller passes a 1-based month, so 1 is subtracted for Calendar.MONTH.
        future.set(Calendar.MONTH, imm - 1);
        future.set(Calendar.YEAR, iyyyy);

        long lToday = today.getTimeInMillis();
        long lFutureOrPast = future.getTimeInMillis();

        long diffInMilli = (lFutureOrPast - lToday + 1);

        int xDaysInMilli = 24 * 60 * 60 * 1000;

        int diffInDays = (int) (diffInMilli / xDaysInMilli);

        // Dates already passed also count as in range
        boolean result = true;

        // The diffInDays > 0 test is implied by diffInDays > days whenever days is not negative;
        // either way, only dates beyond the window are rejected.
        if ((diffInDays > 0) && (diffInDays > days)) {
            result = false;
        }

        Trace.debug(debugtag, "policynumber:" + policynumber + ", dateIn" + days + "DaysRange:" + result + " dueInNumDays: " + diffInDays +
                ", date: " + idd + "-" + imm + "-" + iyyyy);

        return result;

    }

    /**
     * Same lookup as get_month_name: a direct, unchecked index into the month-name resource with
     * 1-based month numbers.
     */
    public static String getMonth(int month, Context context) {
        String monthArray[] = context.getResources().getStringArray(R.array.monthname);
        return monthArray[month];
    }


    /**
     * Days 1 to 9 are taken from the formattedDay resource at the index equal to the day; every
     * other value, including 0 and negatives, is printed as a plain number.
     */
    public static String getFormattedDay(int day, Context context) {

        String dayStr;

        // The resource array must have at least 10 entries, since index 9 is read.
        if (day < 1 || day > 9) {

            dayStr = Integer.toString(day);

        } else {

            String formatted_day_array[] = context.getResources().getStringArray(R.array.formattedDay);

            dayStr = formatted_day_array[day];
        }

        return dayStr;
    }

    /**
     * Treats a connecting network as available too; with no active network, getActiveNetworkInfo
     * returns null and the result is false.
     */
    public static boolean isNetworkAvailable(Context ctx) {

        ConnectivityManager connectivityManager;

        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {

            return true;

        } else {

            return false;

        }

    }


    
    /**
     * Formats the instant as 'yyyy-MM-dd HH:mm:ss' in the device's default time zone; any
     * formatting exception is logged and "" is returned.
     */
    public static String convertDateTimetoString(Date date) {

        String dateString = "";

        try {
            //"YYYY-MM-DD HH:MM:SS" - capital letters result in wrong behavior
            // So do not use it here

            SimpleDateFormat dtFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            TimeZone tz = TimeZone.getDefault();
            dtFormatter.setTimeZone(tz);


            // format() on a null date throws, which the catch turns into an empty result.
            dateString = dtFormatter.format(date);

        } catch (Exception e) {
            Trace.debug(debugtag, e.toString());
        }

        return dateString;
    }


    /**
     * Shows a single-button dialog titled with the installed versionName and the release notes
     * resource; pressing Dismiss records through SettingsGeneral that the notes were shown.
     */
    public static void showLatestUpdatesDialog(final Context context) {


        String versionStr;
        try {
            // versionName comes from the package manager for this package; the fallback text
            // stands in only if the package lookup fails.
            versionStr = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionStr = "Cannot load Version!";
            e.printStackTrace();

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("What's New in " + versionStr + "?");

        builder.setMessage(R.string.whatsNewDialogContent);

        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The flag is saved only from this button; closing the dialog any other way, such
                // as with back, leaves it unset.
                new SettingsGeneral().set_dataShownOnceAfterUpdate(context);
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        negativeButton.setTextColor(context.getResources().getColor(R.color.alert_dialog_button_text_color));

        positiveButton.setTextColor(context.getResources().getColor(R.color.alert_dialog_button_text_color));

    }


    /**
     * Picks the currency prefix from the default time zone's name: "Rs. " when the name contains
     * any of the three listed country words, otherwise "$ ".
     */
    static String getCountryDefaultCurrency() {

        TimeZone timezone = TimeZone.getDefault();
        // getDisplayName() gives the long name in the default locale, so the match depends on the
        // device language as well as the zone.
        String timezoneName = (timezone.getDisplayName()).toUpperCase();

        String listTimezone[] = {"INDIA", "NEPAL", "PAKISTAN"};

        if (timezoneName.contains(listTimezone[0])) {
            return "Rs. ";
        } else if (timezoneName.contains(listTimezone[1])) {
            return "Rs. ";
        } else if (timezoneName.contains(listTimezone[2])) {
            return "Rs. ";
        } else
            return "$ ";

    }

    /**
     * Formats a Calendar as day text, month name and year joined by '-', using the same day and
     * month helpers as the due-date code.
     */
    static String prepareFormatDate(Calendar cal, Context context) {

        int dd = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar months are 0-based while the month-name resource is read with 1-based numbers,
        // hence the +1.
        int monthNumber = cal.get(Calendar.MONTH) + 1;
        int yyyy = cal.get(Calendar.YEAR);

        String month = getMonth(monthNumber, context);

        String new_formated_month_string = "";

        String dateWith_dd = "";
        String formatted_date_str = "";

        //2. Format date with day without 0
        dateWith_dd = getFormattedDay(dd, context);

        //3. Format month in 3 character
        new_formated_month_string = month;

        //4. Format date in "DD-MMM-YYYY" format
        formatted_date_str = dateWith_dd + "-" + new_formated_month_string + "-" + yyyy;


        return formatted_date_str;

    }


    /**
     * For each policy, copies the reminder's phone number of 10 or more characters into the holder
     * record when the holder's stored number is shorter than 10 characters.
     */
    static void update_move_mobilenumbers_to_holderRecord(Context context) {
        List<Policy> pList = Database.get_all_policy(context);

        if (pList != null) {
            for (int i = 0; i < pList.size(); i++) {

                Policy policy = pList.get(i);

                Reminder reminder = Database.get_reminder_preference(context, policy.policynumber);

                if (reminder != null) {

                    // A reminder number shorter than 10 characters, or null, is never copied.
                    if (reminder.policyphonenumber != null && reminder.policyphonenumber.length() >= 10) {

                        // Holders are found and updated by name, so policies that share a holder
                        // name all refer to the same holder row.
                        Holder holder = Database.get_holder_detail_by_name(context, policy.policyholdername);

                        if (holder != null && holder.holderphoneno != null) {

                            // A holder whose number is null is skipped by the check above; only a
                            // short non-null number is replaced.
                            if (holder.holderphoneno.length() < 10) {
                                //found a place to update

                                Trace.debug("", "verify: policynumber:" + policy.policynumber + ", policyholdername:" + policy.policyholdername
                                        + ", policyphonenumber:" + reminder.policyphonenumber + ", holderphoneno:" + holder.holderphoneno);


                                ContentValues holderRecord = new ContentValues();


                                holderRecord.put(HolderDbProvider.HOLDERPHONENO, reminder.policyphonenumber);

                                Database.update_holder_record_by_name(holderRecord, policy.policyholdername, context);


                            }


                        }

                    }


                }

            }
        }

    }

    /**
     * Converts each policy's legacy paid status into transaction records: it finds a base due
     * date, resets empty or true/false status text on older database versions, and for
     * 13-character 'X' status writes one record per paid month, or for the paid year, or a single
     * not-paid record when none is found.
     */
    public static void migrate_paid_status_to_new_method(Context context) {
        List<Policy> pList = Database.get_all_policy(context);


        if (pList != null) {
            for (int i = 0; i < pList.size(); i++) {

                Policy policy = pList.get(i);

                String policynumber = policy.policynumber;

                Trace.debug("", "\n\n-----------------------------------------------------\n");
                Trace.debug("", ", policynumber:" + policynumber);


                String commencementdate = null;


                int policytermduration;

                // Integer.valueOf throws on a term that is not a plain integer, which ends the
                // whole migration loop.
                policytermduration = Integer.valueOf(policy.policytermduration);

                // 13 * 31 = 403 days per year of term, more than any year's length, so a 20-year
                // term gives a window of 8060 days.
                int rangeInDaysToCheck = (13 * policytermduration * 31) ;

                // The due date found here, not the stored commencement date, becomes the base
                // whose day, month and year shape the migrated records.
                CalendarDate dateObj = get_next_premium_due_date(policy, context, rangeInDaysToCheck);

                if (dateObj != null) {
                    Trace.debug("", "policynumber:" + policy.policynumber + ", due_type:" + dateObj.due_type + ", due_date:" + dateObj.due_date);
                    commencementdate = dateObj.due_date;
                }

                if (commencementdate != null) {

                    Reminder reminder = Database.get_reminder_preference(context, policynumber);

                    if (reminder != null) {

                        //If "mark policy as paid or paid info" does not contain the format as assumed then reset the record to its default value
                        String premiumPaidStatus = reminder.policymarkpremiumaspaid;
                        // premiumPaidStatus keeps the value read before any reset, so the
                        // 13-character check further down tests the old text and a freshly reset
                        // row is not migrated in this pass.
                        if (premiumPaidStatus == null
                                || premiumPaidStatus.length() == 0
                                || premiumPaidStatus.equalsIgnoreCase("true")
                                || premiumPaidStatus.equalsIgnoreCase("false")) {

                            // The legacy text is replaced with the 13-character 'X' form only
                            // while the reported database version is 3 or lower.
                            if (ReminderDbProvider.getDatabaseVersion() > ReminderDbProvider.DATABASE_VERSION_V3) {

                                //don't reset. This is just a normal run
                            } else {
                                // only reset for a normal run
                                ContentValues reminderRecord = new ContentValues();
                                reminderRecord.put(ReminderDbProvider.getPolicyMarkPremiumAsPaid(), ReminderPreference.PREMIUM_PAID_DEFAULT_STATUS);//0 FOR JANUARY,Feb,...DEC

                                Database.update_reminder_preference_to_database(policynumber, reminderRecord, context);
                                Trace.debug("", "premiumPaidStatus:" + premiumPaidStatus);
                            }


                        }

                        // Only status text of exactly 13 characters starting with 'X' is migrated;
                        // any other value is left alone.
                        if ((premiumPaidStatus != null && premiumPaidStatus.length() == 13 && premiumPaidStatus.charAt(0)=='X')
                        ) {

                            Trace.debug("", "migrate to new v2: premiumPaidStatus:" + premiumPaidStatus);

                                    /*
                    1. Check if on/before start date had any record of paid, if any add record to DB table with "Not Paid"
                    2. Loop around all paidOrNot status and add records transactiondetail table
                     */

                            //1. get the list of paid months (or the paid year)
                            ArrayList<Integer> monthlist = new ArrayList<Integer>();

                            // Every mode other than yearly is checked month by month through the
                            // v1 per-month reader; yearly is checked once, for the base year.
                            if (!policy.policypaymentmode.equalsIgnoreCase
                                    (context.getString(R.string.yearly))) {

                                int month = 0;
                                while (month < 12) {
                                    // Incrementing before the check makes the loop test months 1
                                    // to 12.
                                    month = month + 1;

                                    boolean ret = ReminderPreference.isPremiumPaidForMonth_v1(month, policynumber, context);

                                    if (ret == true) {

                                        Trace.debug("", "migrate to new v2: found paid m:" + month);

                                        monthlist.add(month);

                                    }

                                }
                            } else {

                                // For yearly policies, monthlist holds the paid year itself rather
                                // than a month number.
                                StringBuilder yyyy = new StringBuilder();
                                get_yyyy(commencementdate, yyyy);

                                int x = Integer.valueOf(yyyy.toString());
                                boolean ret = ReminderPreference.isPremiumPaidForYear_v1(x, policynumber, context);

                                if (ret == true) {

                                    Trace.debug("", "migrate to new v2: found paid year:" + x);

                                    monthlist.add(x);

                                }


                            }

                            int entries = monthlist.size();

                            //List is empty, so add only one entry for startdate
                            if (entries == 0) {

                                //add a new entry for the start date with not paid
                                StringBuilder yyyy = new StringBuilder();
                                get_yyyy(commencementdate, yyyy);

                                // With nothing found paid, a single record dated the first of
                                // January of the base year is written with empty paid date and
                                // amount.
                                String duedate = "01-JAN-" + yyyy.toString();

                                String paidDate = "";

                                String paidAmount = "";
                                String description = "";

                                TransactionRecord transRec = new TransactionRecord(duedate, paidDate, policy.policypremium, paidAmount, description);


                                //sorted : true => so that if already exists just overwrite
                                Trace.debug("", "migrate to new v2: marking as not-paid:, duedate=" + duedate);
                                // Written twice, first with sorted true and then with sorted
                                // false, following the two calling modes of migrateToTransaction.
                                ReminderPreference.migrateToTransaction(policynumber, transRec, true, context);
                                //sorted : false => so that same order is not disturbed
                                ReminderPreference.migrateToTransaction(policynumber, transRec, false, context);

                            } else {

                                // entries are available; so insert one by one each entry

                                for (int k = 0; k < entries; k++) {

                                    // Holds a 1-based month for non-yearly policies or a
                                    // four-digit year for yearly ones, as collected above.
                                    int paid_month_or_year = monthlist.get(k);

                                    StringBuilder dd = new StringBuilder();
                                    StringBuilder mm = new StringBuilder();
                                    StringBuilder yyyy = new StringBuilder();
                                    get_dd_mm(commencementdate, dd, mm);
                                    get_yyyy(commencementdate, yyyy);

                                    String duedate = "";

                                    // Non-yearly: the base day and year with the paid month's
                                    // name; yearly: the base day and month with the paid year.
                                    if (!policy.policypaymentmode.equalsIgnoreCase
                                            (context.getString(R.string.yearly))) {
                                        String paidMonthStr = get_month_name(paid_month_or_year, context);
                                        duedate = dd.toString() + "-" + paidMonthStr + "-" + yyyy.toString();
                                    } else {
                                        String paiYearStr = String.valueOf(paid_month_or_year);
                                        duedate = dd.toString() + "-" + mm.toString() + "-" + paiYearStr;
                                    }

                                    String paidDate = "";

                                    String paidAmount = "";
                                    String description = "";


                                    TransactionRecord transRec = new TransactionRecord(duedate, paidDate, policy.policypremium, paidAmount, description);


                                    //Note: For showing paid status
                                    //sorted : true => so that if already exists just overwrite
                                    Trace.debug("", "migrate to new v2: marking as paid paid_month_or_year:" + paid_month_or_year +", duedate=" + duedate);
                                    // updateTransaction with sorted true is the same mode the
                                    // not-paid path uses to replace a record with an equal due
                                    // date.
                                    ReminderPreference.updateTransaction(policynumber, transRec, true, context);

                                }


                            }//entries

                        }//len


                    }//reminder

                }// commencementdate != null


            }//looop

        } else {
            Trace.error("", "pList is null");
        }

    }


    /**
     * Parses a decimal integer and falls back to 1 on any failure: "12" gives 12, while "abc", "
     * 12" (valueOf does not trim) and null give 1.
     */
    static Integer convertstringtoint(String str) {
        Integer x = 1;//default value
        try {
            x = Integer.valueOf(str);
        } catch (Exception e) {

        } finally {
            // The return inside finally also discards any throwable raised in the try, so the
            // method never throws.
            return x;
        }
    }


    /**
     * Value written to the "app_version" preference on every check; a stored value below it marks
     * an upgrade.
     */
    private final static int APP_VERSION_MAX = 60;

    // Returns the Constants.APP_RUN_INSTALL_* code: new install, normal run or upgrade
    public static int checkAppInstallRun (Context context) {

        // Worked cases: stored 0 gives NEW, stored 59 gives UPDATE, stored 60 gives NORMAL, and a stored
        // value above 60 also gives NORMAL.
        int app_install_or_upgrade_or_normal = Constants.APP_RUN_INSTALL_NEW;

        int pref_app_version = Utils.getPref_app_version(context, 0);

        // Equality is tested first and 0 second, so a fresh install cannot be mistaken for a
        // normal run.
        if (APP_VERSION_MAX == pref_app_version) {

            Trace.info("", "This is just a normal run");

            app_install_or_upgrade_or_normal = Constants.APP_RUN_INSTALL_NORMAL;

        } else if (pref_app_version == 0) {
            Trace.info("", "This is a new install (or the user cleared the shared preferences)");

            app_install_or_upgrade_or_normal = Constants.APP_RUN_INSTALL_NEW;

        } else if (APP_VERSION_MAX > pref_app_version) {

            Trace.info("", "This is an upgrade");

            app_install_or_upgrade_or_normal = Constants.APP_RUN_INSTALL_UPDATE;

        } else {

            // A stored version above the constant is treated as a normal run.
            app_install_or_upgrade_or_normal = Constants.APP_RUN_INSTALL_NORMAL;

        }

        // Update the shared preferences with the current app version

        Utils.setPref_app_version(context, APP_VERSION_MAX);

        // The constant is written before returning, so only the first call after an install or
        // upgrade sees NEW or UPDATE and later calls see NORMAL.
        return app_install_or_upgrade_or_normal;
    }


    /**
     * Returns the policy numbers that occur more than once in the list, e.g. A, B, A, A gives {A};
     * the scan runs only when Trace logging is enabled, otherwise the set is empty.
     */
    public static Set<String> findDuplicates(List<ListRowItem> listContainingDuplicates) {
        final Set<String> setToReturn = new HashSet<String>();

        if (true == Trace.isLogEnabled()) {

            final Set<String> set1 = new HashSet<String>();

            for (ListRowItem s : listContainingDuplicates) {
                // Set.add returns false for a value already present, which marks the second and
                // later occurrences.
                if (!set1.add(s.getPolicyNumber())) {
                    setToReturn.add(s.getPolicyNumber());
                }
            }
        }
        return setToReturn;
    }

    /**
     * Collects what the user has entered so far for the commencement date, payment mode and term,
     * with a flag for each; getPreparedDueDates uses the values only when all three flags are
     * true.
     */
    public static class policyDateSetStatus{
        boolean isCommenceDateSet;
        boolean ispaymentModeSet;
        boolean isTermDurationSet;
        String paymentMode;
        String termDuration;
        Calendar commencementDate;

        policyDateSetStatus(){
            isCommenceDateSet = false;
            ispaymentModeSet = false;
            isTermDurationSet = false;
            paymentMode = "";
            termDuration = "";
            commencementDate = null;
        }

    }

    /**
     * Fills the caller's five Calendars in place: date1-date4 hold this year's instalment dates
     * from the commencement day and month, and date5 the commencement date moved forward by the
     * term in years.
     */
    public static void getPreparedDueDates(Context ctx, policyDateSetStatus policyDate,Calendar date1,Calendar date2,Calendar date3 , Calendar date4 , Calendar date5){

        // When any flag is false the Calendars are left untouched; once the flags are set,
        // commencementDate and paymentMode must be non-null.
        if(policyDate.isCommenceDateSet && policyDate.ispaymentModeSet && policyDate.isTermDurationSet) {

            int dd = policyDate.commencementDate.get(Calendar.DAY_OF_MONTH);

            int monthNumber = policyDate.commencementDate.get(Calendar.MONTH) ;

            int commencementstartyear = policyDate.commencementDate.get(Calendar.YEAR);

            int currentyear = Calendar.getInstance().get(Calendar.YEAR);

            // All four instalment slots start at the commencement day and month in the current
            // year; modes other than half-yearly and quarterly leave them all equal.
            date1.set(Calendar.YEAR,currentyear);
            date1.set(Calendar.MONTH, monthNumber);
            date1.set(Calendar.DAY_OF_MONTH, dd);

            date2.set(Calendar.YEAR, currentyear);
            date2.set(Calendar.MONTH, monthNumber);
            date2.set(Calendar.DAY_OF_MONTH, dd);

            date3.set(Calendar.YEAR, currentyear);
            date3.set(Calendar.MONTH, monthNumber);
            date3.set(Calendar.DAY_OF_MONTH, dd);

            date4.set(Calendar.YEAR, currentyear);
            date4.set(Calendar.MONTH, monthNumber);
            date4.set(Calendar.DAY_OF_MONTH, dd);

            // date5 starts in the commencement year, not the current year, so adding the term
            // below yields the end-of-term date.
            date5.set(Calendar.YEAR, commencementstartyear);
            date5.set(Calendar.MONTH, monthNumber);
            date5.set(Calendar.DAY_OF_MONTH, dd);

            // Calendar.add rolls into the next year as needed, e.g. quarterly with month index 10
            // gives index 1, 4 and 7 of the following year for date2, date3 and date4.
            if(policyDate.paymentMode.equalsIgnoreCase(ctx.getString(R.string.halfyearly))) {
                date2.add(Calendar.MONTH, 6);

            } else if(policyDate.paymentMode.equalsIgnoreCase(ctx.getString(R.string.quaterly))) {
                date2.add(Calendar.MONTH, 3);
                date3.add(Calendar.MONTH, 6);
                date4.add(Calendar.MONTH, 9);
            }
            // An empty term leaves date5 at the commencement date.
            if(!policyDate.termDuration.equals("")) {
                try {
                    // convertStringToLong returns null for text it cannot read, and longValue()
                    // then throws; the catch logs this and date5 stays unchanged.
                    int durationoftermyear = (int) convertStringToLong(policyDate.termDuration).longValue();
                    date5.add(Calendar.YEAR, durationoftermyear);
                }
                catch(Exception e){
                    Trace.error("","Failed to parse:"+policyDate.termDuration +" , " + e.toString());
                }
            }
        }

    }

    /**
     * Blank means null, empty or only space characters; tabs and other whitespace do not count, so
     * "\t" is not blank.
     */
    public static Boolean is_empty_string (String inputStr) {

        // The later inputStr != null tests repeat what the first test already guarantees;
        // evaluation stops at the first true term.
        return ((inputStr == null)
                || (inputStr != null && inputStr.length() == 0)
                || (inputStr != null && inputStr.matches("[ ]+"))
        );

    }

    /**
     * errCode values placed in ValidationResult; only NONE, EMPTY, EXCEPTION and DATE_FORMAT are
     * visible outside this class.
     */
    static final int DATA_ERROR_NONE            = 0; //no error
    static final int DATA_ERROR_EMPTY           = 1;
    private static final int DATA_ERROR_UNKNOWN         = 2;

    static final int DATA_ERROR_EXCEPTION       = 3;

    static final int DATA_ERROR_DATE_FORMAT     = 4;

    private static final int DATA_ERROR_HAS_SPL_CHARS       = 5;
    private static final int DATA_ERROR_NO_NUMERIC          = 6;
    private static final int DATA_ERROR_HAS_ONLY_DIGITS     = 7;
    private static final int DATA_ERROR_PHONENUMBER_FORMAT  = 8;
    private static final int DATA_ERROR_DATA_RANGE          = 9;
    private static final int DATA_ERROR_PAYCYCLE_RANGE          = 10;

    /**
     * Message texts paired with the codes above; the date and pay-cycle messages list the accepted
     * input forms for the user.
     */
    private static final String S_DATA_ERROR_EMPTY            = "Should not be empty";
    private static final String S_DATA_ERROR_UNKNOWN          = "Invalid data";
    static final String S_DATA_ERROR_DATE_FORMAT = "has wrong format or out of range.\n\n"
            + "Valid date Formats:\n\n"
            + " DD/MM/YYYY \n or \n DD/MM/YY \n or \n DD-MMM-YYYY";
    private static final String S_DATA_ERROR_HAS_SPL_CHARS    = "Special characters not allowed";
    private static final String S_DATA_ERROR_NO_NUMERIC       = "Only digits allowed";
    private static final String S_DATA_ERROR_HAS_ONLY_DIGITS  = "Digits not allowed";
    private static final String S_DATA_ERROR_DATA_RANGE       = "Out of the range";
    private static final String S_DATA_ERROR_PAYCYCLE_RANGE   = "Invalid value.\n\n"
            + "Valid values: 0 , 1 , 3 , 6 , 12 "
            + "\n\n or \n\n"
            + "ONE TIME\n" + "MONTHLY\n" + "QUATERLY\n" + "HALF YEARLY\n"
            + "YEARLY\n";

    private static final String S_DATA_ERROR_PHONENUMBER_FORMAT  = "Phone number is not valid";

    /**
     * Outcome of a field validator: errCode, errMsg set on failure, and sResult holding the
     * normalized value on success; on DATA_ERROR_EXCEPTION, sResult carries the exception text.
     */
    public static class ValidationResult {
        int     errCode;
        String  errMsg; //errMessage
        String  sResult; //stringResult
    }

    // Returns only digits, or digits with spaces
    private static Boolean isStringOnlyDigitsWithSpaces (String inputStr) {

        // Despite the name, this is also true for anything Double.parseDouble accepts, such as
        // "12.5" or "-3", and for scientific notation.
        boolean result = false;


        // Scientific notation is tested first because "1E3" contains a letter and would fail the
        // digit pattern.
        if (isScientificNotation(inputStr)) // put condition as inputStr.matches("[0-9 ]+") will not return TRUE for sci notation
        {

            result = true;

        } else {

            do {
                if (!inputStr.equals("") && inputStr != null) {

                    if (inputStr.matches("[0-9 ]+")) {
                        result = true;
                        break;
                    }
                }

                // Only reached when the digit pattern failed; parseDouble trims surrounding
                // whitespace and accepts signs and decimals.
                try{
                    Double.parseDouble(inputStr);
                    result = true;
                }catch(NumberFormatException | NullPointerException nfe){
                    result = false;
                }

            } while (false);
        }


        return result;

    }// isStringOnlyDigitsWithSpaces

    // Returns only digits (without space)
    private static Boolean isStringOnlyNumeric (String inputStr) {

        // Like isStringOnlyDigitsWithSpaces, but the pattern allows no spaces; parseDouble still
        // accepts " 12" after trimming, while "1 2" fails.
        boolean result = false;

        if (isScientificNotation(inputStr)) // put condition as inputStr.matches("[0-9]+") was not returing TRUE for sci notation
        {

            result = true;

        } else {
            do {
                if (!inputStr.equals("") && inputStr != null) {
                    if (inputStr.matches("[0-9]+")) {
                        result = true;
                        break;
                    }
                }

                // Reached only when the plain-digit pattern failed, so decimals such as "1500.75"
                // count as numeric here.
                try{
                    Double.parseDouble(inputStr);
                    result = true;
                }catch(NumberFormatException | NullPointerException nfe){
                    result = false;
                }

            } while (false);

        }


        return result;
    }// isStringOnlyNumeric


    /**
     * True only for a non-empty string made up entirely of ASCII letters and spaces, e.g. "HALF
     * YEARLY"; any digit or punctuation gives false.
     */
    private static boolean isStringOnlyAlphabetWithSpaces (String inputStr) {
        boolean result = false;

        if (!inputStr.equals("") && inputStr != null) {
            if (inputStr.matches ("^[ A-Za-z]+$")) {
                result = true;
            }
        }

        return result;
    }// isStringOnlyAlphabetWithSpaces


    /**
     * True when a non-empty string contains anything other than ASCII letters, digits or spaces,
     * e.g. "A.B"; an empty string gives false.
     */
    private static boolean isStringHasSpecialCharacters (String inputStr) {
        boolean result = false;
        if (!inputStr.equals("") && inputStr != null) {
            if (inputStr.matches ("[0-9A-Za-z ]+")) {
                result = false;
            } else {
                result = true;
            }
        }


        return result;
    }// isStringHasSpecialCharacters


    /**
     * Turns scientific-notation numbers into plain digits, e.g. "9.87654321E9" becomes
     * "9876543210"; other input must contain only digits, '+' and spaces, and an empty string is
     * accepted unchanged.
     */
    public static ValidationResult isStringValidPhoneNumber(String sResult) {

        //NOTE: This purpose of this function to remove decimals & check for other charatcers

        ValidationResult validationResult = new ValidationResult();

        validationResult.errCode = DATA_ERROR_NONE; //Assuming only correct inputs will come here

        // Both tests are needed because isStringOnlyDigitsWithSpaces is also true for plain
        // decimals, which must not be expanded here.
        if (isStringOnlyDigitsWithSpaces(sResult) && isScientificNotation(sResult)) {

            String str = convertScientificNotationToNormal(sResult);

            validationResult.sResult = str;

            return validationResult;

        } else {

            //note: phone may have + symbol, digits and spaces

            if (!sResult.equals("") && sResult != null && (!sResult.matches("[0-9+ ]+"))) {
                Trace.error("", "columnNameDb:" + "String has invalid phone number:" + sResult);

                // Characters outside digits, '+' and space give the phone-format error, and
                // sResult stays null.
                validationResult.errCode = DATA_ERROR_PHONENUMBER_FORMAT;

                validationResult.errMsg = S_DATA_ERROR_PHONENUMBER_FORMAT;


            } else {
                validationResult.sResult = sResult;

            }

            return validationResult;
        }
    }


    /**
     * Only lowercase ASCII letters count, so "abc1" gives true while "ABC" gives false.
     */
    public static boolean isStringHasAtleastOneAlphabet(String inputStr) {

        boolean result = false;

        if (!inputStr.equals("") && inputStr != null) {
            if (inputStr.matches (".*[a-z].*")) {
                result = true;
            }
        }

        return result;

    } // isStringHasAtleastOneAlphabet()


    /**
     * True only if BigDecimal can parse the text and it contains 'e' or 'E': "1E3" and "1.5e2"
     * give true, "1000" and "abc" give false.
     */
    private static boolean isScientificNotation (String sNum) {
        boolean result = true;

        try {
            new BigDecimal(sNum);
        } catch (NumberFormatException e) {
            // An exception is not necessary an error in this case
            result = false;
        }
        // The letter test is case-insensitive because the text is uppercased before searching.
        if (result == true && sNum.toUpperCase().contains("E")) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }


    /**
     * Expands a number in exponent form to plain digits and returns "" if parsing fails; the
     * result comes from BigDecimal.toPlainString.
     */
    private static String convertScientificNotationToNormal (String sNum) {

        String result = "";

        try {
            BigDecimal x = new BigDecimal(sNum);
            // toPlainString keeps any fraction, e.g. "1.5E3" gives "1500" and "1.5E-1" gives
            // "0.15".
            result = x.toPlainString();

            Trace.error("", "convertScientificNotationToNormal: input:" + sNum + ", output:" + result);

        } catch (Exception e) {
            Trace.error("", e.toString());
        }

        return result;
    }


    /**
     * Returns true when str is not a usable 'DD-MMM-YYYY' date: wrong length or separators, a day
     * outside 1 to 31, or an unknown month token; null counts as not invalid.
     */
    public static boolean isStringHasInvalidDate(Context ctx, String str) {
        boolean result = false;


        do {
            //Note: This check is required to permit only 11 character Dates
            if (str == null) {
                result = false;
                break;
            }

            // Requires exactly 11 characters with '-' at positions 2 and 6 before anything is
            // parsed, so a string like "1-MMM-2030" is rejected here.
            if ((str != null) &&
                    !(!str.equals("")
                            && str.length() == 11
                            && str.charAt(2) == '-'
                            && str.charAt(6) == '-')) {

                result = true;
                break;

            }

            // Confirmed that 11 character date string is there, check date values are out of range or not. If out of range then it is invalid date.
            CalendarDate calenderDateObj = Utils.parse_dd_mm_yyy(str, ctx);

            // The day is checked only against 1 to 31, not against the month's length.
            if (str != null
                    && calenderDateObj != null
                    && (calenderDateObj.idd < 1 || calenderDateObj.idd > 31)) {

                result = true;
                break;

            }

            // parse_dd_mm_yyy stores an unknown month token as -2, which this test catches.
            if (str != null
                    && calenderDateObj != null
                    && calenderDateObj.imm < 0) {

                result = true;
                break;

            }

        } while (!true);

        return result;

    }//isStringHasInvalidDate

    /**
     * Converts text to a Long by trying scientific notation, then the decimal pattern, then the
     * integer pattern, and returns null when none fits, e.g. for "12 5" or "abc". Surrounding
     * spaces are ignored, as the numeric checks ignore them.
     */
    private static Long convertStringToLong (String str) {

        Long result = null;
        str = str.trim();

        do {

            try {

                // Long.valueOf throws when the expanded value has a fraction, such as "1.5E-1";
                // the catch lets the decimal path below try instead.
                if (isScientificNotation(str)) {

                    String valStr = convertScientificNotationToNormal(str);

                    result = Long.valueOf(valStr);

                    break;

                }

            } catch (Exception e) {
                Trace.error("", e.toString());
                //Do Not PUT continue; Do not put break; as we need to check for long value
            }

            // Plain integers such as "42" also match this pattern, so they are read through
            // Double.parseDouble; any fraction is cut off, e.g. "12.9" gives 12.
            if (isStringFloatNumber(str) == true)
            {

                try {

                    double floatVal = Double.parseDouble(str);
                    result = (long) floatVal;
                    break;

                } catch (Exception e) {
                    Trace.error("", "input float str: " + str + " ," + e.toString());
                    result = null;
                }

            } else if (isStringIntNumber(str) == true ) {
                try {
                    // parseLong accepts a leading '+' or '-'.
                    result = Long.parseLong(str);
                    break;
                } catch (Exception e) {
                    Trace.error("", "input int str: " + str + ", " + e.toString());
                    result = null;
                }
            }

        } while (false);

        // A match that then fails to parse leaves result null, the same as no match at all.
        return result;

    }//convertStringToLong

    /**
     * Whole-string test for an optional sign, digits, an optional fraction and an optional
     * exponent: "5", "5.", ".5", "-2.50" and "1e3" pass, while " 5" fails.
     */
    private static boolean isStringFloatNumber(String str) {

        //Note: This is the method to detect float -  matches whole string (won't allow whitespaces)
        Pattern pattern = Pattern.compile("[+-]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([Ee][+-]?[0-9]+)?");


        Matcher matcher = pattern.matcher(str);


        boolean result = false;

        // find() plus the check that the group equals the input makes a partial match inside a
        // longer string count as false.
        if (matcher.find() && (matcher.group().equals(str))) {
            result = true;
        }


        return result;
    }


    /**
     * Whole-string test for an optional sign followed by one or more digits.
     */
    private static boolean isStringIntNumber (String str) {
        /*Example case: positive and negative integer
        Note: this returns TRUE for values with a leading + sign */

        Pattern pattern = Pattern.compile("[+-]?[0-9][0-9]*");
        Matcher matcher = pattern.matcher(str);


        boolean result = false;

        // As in isStringFloatNumber, the matched group must cover the entire input.
        if (matcher.find() && (matcher.group().equals(str))) {

            result = true;

        }


        return result;
    }


    /**
     * A policy number only has to be non-blank; exponent-form input is expanded to plain digits,
     * and anything else is returned unchanged.
     */
    public static ValidationResult isPolicyNumberValid(String str) {

        ValidationResult validationResult = new ValidationResult();

        validationResult.errCode = DATA_ERROR_NONE; //Assuming only correct inputs will come here

        if (is_empty_string(str)) {
            validationResult.errCode    = DATA_ERROR_EMPTY;
            validationResult.errMsg     = S_DATA_ERROR_EMPTY;

        } else {

            // Numeric identifiers that arrive in exponent form are restored to digits, e.g.
            // "1.2E5" becomes "120000".
            if (isScientificNotation(str)) {
                String val = convertScientificNotationToNormal(str);
                validationResult.sResult = val;
            } else {
                validationResult.sResult = str;
            }

        }

        return validationResult;

    }//isPolicyNumberValid

    /**
     * Order matters: a name that parses as a number is rejected as digits before the
     * special-character test, so "12.5" reports digits while "A.B" reports special characters;
     * "Ann 2" passes.
     */
    public static ValidationResult isHolderNameValid(String str) {


        ValidationResult validationResult = new ValidationResult();

        validationResult.errCode = DATA_ERROR_NONE; //Assuming only corrct inputs will come here

        if (is_empty_string(str)) {
            validationResult.errCode    = DATA_ERROR_EMPTY;
            validationResult.errMsg     = S_DATA_ERROR_EMPTY;

        } else if (isStringOnlyDigitsWithSpaces(str)) {
            validationResult.errCode    = DATA_ERROR_HAS_ONLY_DIGITS;
            validationResult.errMsg     = S_DATA_ERROR_HAS_ONLY_DIGITS;

        } else if (isStringHasSpecialCharacters(str)) {
            validationResult.errCode    = DATA_ERROR_HAS_SPL_CHARS;
            validationResult.errMsg     = S_DATA_ERROR_HAS_SPL_CHARS;

        } else {
            validationResult.sResult = str;
        }

        return validationResult;

    }

    /**
     * Uses the same rules as the holder name: non-blank, not purely numeric, and only ASCII
     * letters, digits and spaces.
     */
    public static ValidationResult isCompanyNameValid(String str) {


        ValidationResult validationResult = new ValidationResult();

        validationResult.errCode = DATA_ERROR_NONE; //Assuming only corrct inputs will come here

        if (is_empty_string(str)) {
            validationResult.errCode    = DATA_ERROR_EMPTY;
            validationResult.errMsg     = S_DATA_ERROR_EMPTY;

        } else if (isStringOnlyDigitsWithSpaces(str)) {
            validationResult.errCode    = DATA_ERROR_HAS_ONLY_DIGITS;
            validationResult.errMsg     = S_DATA_ERROR_HAS_ONLY_DIGITS;

        } else if (isStringHasSpecialCharacters(str)) {
            validationResult.errCode    = DATA_ERROR_HAS_SPL_CHARS;
            validationResult.errMsg     = S_DATA_ERROR_HAS_SPL_CHARS;

        } else {
            validationResult.sResult = str;
        }

        return validationResult;

    }//isCompanyNameValid

    /**
     * Only blank input is rejected; any other text is passed through as it is.
     */
    public static ValidationResult isPolicyPlanValid(String str) {

        ValidationResult validationResult = new ValidationResult();

        validationResult.errCode = DATA_ERROR_NONE; //Assuming only corrct inputs will come here

        if (is_empty_string(str)) {
            validationResult.errCode    = DATA_ERROR_EMPTY;
            validationResult.errMsg     = S_DATA_ERROR_EMPTY;
        } else {
            validationResult.sResult = str;
        }

        return validationResult;

    }

    /**
     * Same rule as the plan: non-blank text is accepted unchanged.
     */
    public static ValidationResult isPolicyInsuranceTypeValid (String str) {

        ValidationResult validationResult = new ValidationResult();

        validationResult.errCode = DATA_ERROR_NONE; //Assuming only corrct inputs will come here

        if (is_empty_string(str)) {
            validationResult.errCode    = DATA_ERROR_EMPTY;
            validationResult.errMsg     = S_DATA_ERROR_EMPTY;
        } else {
            validationResult.sResult = str;
        }

        return validationResult;

    }

    /**
     * Blank input gives the empty error and a malformed or out-of-range date the format error; a
     * valid date is returned unchanged.
     */
    public static ValidationResult isPolicyDateValid (Context ctx, String str) {

        ValidationResult validationResult = new ValidationResult();

        validationResult.errCode = DATA_ERROR_NONE; //Assuming only corrct inputs will come here

        if (is_empty_string(str)) {
            validationResult.errCode    = DATA_ERROR_EMPTY;
            validationResult.errMsg     = S_DATA_ERROR_EMPTY;
        } else if (Utils.isStringHasInvalidDate (ctx, str) == true) {

            validationResult.errCode    = DATA_ERROR_DATE_FORMAT;
            validationResult.errMsg     = S_DATA_ERROR_DATE_FORMAT;



        } else {
            validationResult.sResult = str;
        }

        return validationResult;

    }



    /**
     * Maps text or numeric input to the canonical payment-cycle string from Constants; input that
     * is neither alphabetic nor numeric keeps the initial unknown error.
     */
    public static ValidationResult isPolicyPaymentCycleValid (String str) {

        ValidationResult validationResult = new ValidationResult();

        // The default error is overwritten only when a branch below finds a match or reports a
        // range error.
        validationResult.errCode = DATA_ERROR_UNKNOWN;

        validationResult.errMsg     = S_DATA_ERROR_UNKNOWN;

        if (is_empty_string(str)) {
            validationResult.errCode    = DATA_ERROR_EMPTY;
            validationResult.errMsg     = S_DATA_ERROR_EMPTY;
        }
        else {

            // Alphabetic input must equal a table entry ignoring case; "monthly " with a trailing
            // space passes this test but matches no entry and gets the pay-cycle range error.
            if (isStringOnlyAlphabetWithSpaces(str)) {

                for (int i = 0; i < Constants.paymentCycleString.length; i++) {
                    if (Constants.paymentCycleString[i].equalsIgnoreCase(str)) {

                        validationResult.errCode = DATA_ERROR_NONE;
                        // sResult takes the table's own spelling, so stored values do not depend
                        // on the case the user typed.
                        validationResult.sResult = Constants.paymentCycleString[i];

                        return validationResult;
                    }
                }

                validationResult.errCode = DATA_ERROR_PAYCYCLE_RANGE;
                validationResult.errMsg = S_DATA_ERROR_PAYCYCLE_RANGE;

            }

            // Numeric input such as "1.0" passes this test and is truncated to 1 before the
            // lookup.
            if (isStringOnlyDigitsWithSpaces(str)) {

                // Digits split by a space, such as "1 2", read as no number and get the range error.
                Long num = Utils.convertStringToLong(str);

                for (int i = 0; num != null && i < Constants.paymentCycleInt.length; i++) {

                    // Each row of Constants.paymentCycleInt is searched for the number as text,
                    // and the row's second element becomes the result.
                    if (Arrays.asList(Constants.paymentCycleInt[i]).contains(String.valueOf(num.intValue()))){

                        validationResult.errCode = DATA_ERROR_NONE;
                        validationResult.sResult = Constants.paymentCycleInt[i][1];

                        return validationResult;
                    }

                }

                validationResult.errCode = DATA_ERROR_PAYCYCLE_RANGE;
                validationResult.errMsg = S_DATA_ERROR_PAYCYCLE_RANGE;

            }
        }

        return validationResult;

    }


    /**
     * Accepts non-blank numeric text: exponent form is expanded to plain digits (keeping any
     * fraction), and other numbers are truncated to a whole value, e.g. "1500.75" gives "1500".
     */
    public static ValidationResult isPolicySumInsuredValid (String str) {

        ValidationResult validationResult = new ValidationResult();

        validationResult.errCode = DATA_ERROR_NONE; //Assuming only corrct inputs will come here

        if (is_empty_string(str)) {
            validationResult.errCode    = DATA_ERROR_EMPTY;
            validationResult.errMsg     = S_DATA_ERROR_EMPTY;
        } else if (isStringOnlyNumeric(str) == false) {

            validationResult.errCode    = DATA_ERROR_NO_NUMERIC;
            validationResult.errMsg     = S_DATA_ERROR_NO_NUMERIC;

        } else {

            try {

                // Exponent-form input is returned expanded and skips the truncation below.
                boolean is_scientific_notation = isScientificNotation(str);

                if (is_scientific_notation == true) {

                    validationResult.errCode    = DATA_ERROR_NONE;
                    validationResult.sResult    = convertScientificNotationToNormal(str);

                    return validationResult;

                }
            } catch (Exception e) {

                Trace.error("", e.toString());

                validationResult.errCode = DATA_ERROR_EXCEPTION;
                validationResult.sResult = e.toString();

                return validationResult;

            }

            long  num = Utils.convertStringToLong(str);

            validationResult.errCode = DATA_ERROR_NONE;
            validationResult.sResult = String.valueOf(num);
        }

        return validationResult;

    }

    /**
     * Accepts a numeric term no greater than 100 and returns it truncated to a whole number:
     * "25.9" gives "25" and "101" gives the range error.
     */
    public static ValidationResult isPolicyTermDurationValid (String str) {

        ValidationResult validationResult = new ValidationResult();

        validationResult.errCode = DATA_ERROR_NONE; //Assuming only corrct inputs will come here

        if (is_empty_string(str)) {
            validationResult.errCode    = DATA_ERROR_EMPTY;
            validationResult.errMsg     = S_DATA_ERROR_EMPTY;
        } else if (isStringOnlyNumeric(str) == false) {

            validationResult.errCode    = DATA_ERROR_NO_NUMERIC;
            validationResult.errMsg     = S_DATA_ERROR_NO_NUMERIC;

        } else {

            int num = (int) Utils.convertStringToLong(str).longValue();

            // Only the upper bound is compared here.
            if (num > Constants.POLICY_TERM_DURATION_MAX) {
                validationResult.errCode    = DATA_ERROR_DATA_RANGE;
                validationResult.errMsg     = S_DATA_ERROR_DATA_RANGE+"(1-100)";
            } else {
                validationResult.errCode = DATA_ERROR_NONE;
                validationResult.sResult = String.valueOf(num);
            }
        }

        return validationResult;

    }


    /**
     * Same rules as the sum insured: blank and non-numeric input are rejected, exponent form is
     * expanded, and other numbers are truncated to a whole value.
     */
    public static ValidationResult isPolicyPremiumValid (String str) {

        ValidationResult validationResult = new ValidationResult();


        validationResult.errCode = DATA_ERROR_NONE; //Assuming only corrct inputs will come here

        if (is_empty_string(str)) {
            validationResult.errCode    = DATA_ERROR_EMPTY;
            validationResult.errMsg     = S_DATA_ERROR_EMPTY;
        } else if (isStringOnlyNumeric(str) == false) {

            validationResult.errCode    = DATA_ERROR_NO_NUMERIC;
            validationResult.errMsg     = S_DATA_ERROR_NO_NUMERIC;

        } else {

            try {

                boolean is_scientific_notation = isScientificNotation(str);

                if (is_scientific_notation == true) {

                    validationResult.errCode    = DATA_ERROR_NONE;


                    validationResult.sResult    = convertScientificNotationToNormal(str);


                    return validationResult;


                }

            } catch (Exception e) {


                Trace.error("", e.toString());

                validationResult.errCode = DATA_ERROR_EXCEPTION;
                validationResult.sResult = e.toString();

                return validationResult;

            }

            // The value is truncated toward zero, e.g. "999.99" becomes "999".
            long num = Utils.convertStringToLong(str);

            validationResult.errCode = DATA_ERROR_NONE;

            validationResult.sResult = String.valueOf(num);

        }

        return validationResult;

    }

    /**
     * Opens the UpgradeNow screen; FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start it.
     */
    public static void launchProInfoActivity(Context context) {

        Intent proIntent = new Intent(context, UpgradeNow.class);

        proIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(proIntent);

    }

    /**
     * Hands url to whatever app handles ACTION_VIEW for it; with no handler, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    public static void launch_app_store(Context context, String url) {

        Intent launch_details_page_for_app_store = new Intent(Intent.ACTION_VIEW);

        Uri urlString = Uri.parse(url);

        launch_details_page_for_app_store.setData(urlString);

        launch_details_page_for_app_store.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(launch_details_page_for_app_store);

    }


    /**
     * Free and paid builds use separate preference files, so sort type and stored app version are
     * never shared between the two editions.
     */
    public static SharedPreferences getSharedPref(Context ctx) {


        SharedPreferences outbreathSharedPref;

        String prefName;

        // The file name is chosen from BuildConfig.isFree alone; any build with that flag false
        // uses the second name.
        if (BuildConfig.isFree == true) {
            prefName = Constants.sharedprefname_free;

        } else {
            prefName = Constants.sharedprefname_pro;
        }

        outbreathSharedPref = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        return outbreathSharedPref;
    }

    /**
     * Reads the saved list sort type, or defVal when none has been saved yet.
     */
    public static int getPref_sort_type(Context context, int defVal) {

        SharedPreferences preference = getSharedPref(context);

        int retInt = preference.getInt("sort_type", defVal);

        Trace.debug("", "pref sort_by:" + retInt);

        return retInt;

    }

    public static void setPref_sort_type(Context context, int sortBY) {
        Trace.debug("", "pref sort_by:" + sortBY);

        SharedPreferences preference = Utils.getSharedPref(context);

        SharedPreferences.Editor prefEditor = preference.edit();

        prefEditor.putInt("sort_type", sortBY);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new value.
        prefEditor.apply();
    }

    /**
     * Reads the app version saved by checkAppInstallRun; 0 passed as defVal is what marks a new
     * install there.
     */
    private static int getPref_app_version(Context context, int defVal) {

        SharedPreferences preference = getSharedPref(context);

        int retInt = preference.getInt("app_version", defVal);

        Trace.debug("", "pref app_version:" + retInt);

        return retInt;

    }
    /**
     * Written only by checkAppInstallRun after it has compared the old value.
     */
    private static void setPref_app_version(Context context, int appVersion) {
        Trace.debug("", "pref app_version:" + appVersion);

        SharedPreferences preference = Utils.getSharedPref(context);

        SharedPreferences.Editor prefEditor = preference.edit();

        prefEditor.putInt("app_version", appVersion);

        prefEditor.apply();

    }

    /*
        It will return Selected Excel/Xls File Absoulte Path
     */

    public static String getFilePath(Context context, Uri uri){
        // Document URIs exist from API 19, so the document-provider mapping below is tried only on
        // those releases.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        // Uri is different in versions after KITKAT (Android 4.4), we need to deal with different Uris.
        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // The document id has the form "volume:relative/path"; the part after ':' is appended
            // to the primary external storage directory, e.g. "primary:Docs/a.xls" gives
            // ".../Docs/a.xls".
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");

                return Environment.getExternalStorageDirectory() + "/" + split[1];

            } else if (isDownloadsDocument(uri)) {
                // The downloads document id is expected to be numeric; otherwise Long.valueOf
                // throws, the error is logged and the original URI goes on to the query below.
                try {

                        String id = DocumentsContract.getDocumentId(uri);
                        // Rewrites the URI to the public downloads collection with the id
                        // appended, so the query below can read its data column.
                        uri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));


                }
                catch (Exception e) {

                    Trace.error("", e.toString());

                }

            } else if (isMediaDocument(uri)) {
                // Media ids have the form "type:id"; the type selects the image, video or audio
                // collection, and the id becomes the "_id=?" argument of the query.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        // Content URIs are resolved by reading the data column of the first matching row; any
        // failure is logged and null is returned.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // URIs from the photos provider's content authority carry their path in the last
            // segment, so no query is made.
            if (isGooglePhotosUri(uri)) {
                return uri.getLastPathSegment();
            }
            final String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                // getColumnIndexOrThrow throws when the provider has no data column, which the
                // catch below turns into a null result.
                final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
                cursor.close();
            }

            catch (Exception e) {

                Trace.error("", e.toString());

            }

        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {

            // file URIs already carry the filesystem path.
            return uri.getPath();

        }
        // Reached for other schemes, an empty query result or a failed query.
        return null;
    }

    /**
     * The authority check decides how getFilePath reads the document id.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Matched against a fixed authority string; only getFilePath calls it.
     */
    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Returns the store download link for the free or paid build
     */
    public static String getplaystoredownloadlink(){

        // The free flag is tested first, so a build with both flags set gets the free link; with
        // neither set the result is "".
        if (BuildConfig.isFree == true) {

            return "https://store.example/app-lite";

        } else if (BuildConfig.isPaid == true) {

            return "https://store.example/app-pro";

        }

        return "";

    }
    /**
     * Returns the current month name in capital letters
     */
    public static String getCurrentMonthName(Context ctx) {

        String monthWithcaps ;

        Calendar cal = Calendar.getInstance();

        // Calendar months are 0-based, and the +1 matches the 1-based index used for the monthlist
        // resource.
        int currentmonthnumber = cal.get(Calendar.MONTH) + 1;

        String monthArray[] = ctx.getResources().getStringArray(R.array.monthlist);

        monthWithcaps = monthArray[currentmonthnumber];

        if (monthWithcaps != null) {
            // toUpperCase uses the default locale, so letter mapping follows the device language.
            monthWithcaps = monthWithcaps.toUpperCase();
        } else {
            monthWithcaps = "";
        }


        return monthWithcaps;

    }

}
