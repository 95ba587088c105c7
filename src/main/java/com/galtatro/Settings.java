/*
 * Builds the top-level settings screen as a preference fragment inside a PreferenceActivity and
 * sends each preference click to another screen: notification settings, general settings, Excel
 * import and export, and backup. Import and export check BuildConfig.isFree, and free builds get
 * the pro info screen instead. Import first shows an instructions dialog whose buttons start
 * either the import activity or the export activity in sample mode. The other fragment methods
 * build a feedback email dialog with device details, show an export-success dialog, sign out of
 * Google, and read the last backup time from the master record.
 */
package com.galtatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galtatro.backup.Master;
import com.galtatro.googleDrive.GoogleDriveSettingView;

public class Settings extends PreferenceActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content makes the fragment the whole content of the activity, so
        // the activity has no layout of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
    }

    /**
     * The preference keys used below must match the ones declared in R.layout.settings, because
     * findPreference returns null for an unknown key and the listener setup that follows would
     * then throw.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.layout.settings);
            // The host activity is captured here so the click listeners can read string resources
            // later.
            final Context gContext = this.getActivity();
            getPreferenceScreen();

            Preference pref_settingsnotification = findPreference("btn_settingsnotification");
            pref_settingsnotification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), SettingsNotification.class);
                    startActivity(intent);
                    return true;
                }
            });
            Preference pref_settingsgeneral = findPreference("btn_settingsgeneral");
            pref_settingsgeneral.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), SettingsGeneral.class);
                    startActivity(intent);
                    return true;
                }
            });
            Preference pref_settingsimport = findPreference("btn_settingsimport");
            getPreferenceScreen();


            pref_settingsimport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Free builds never reach the import dialog: the click only opens the pro info
                    // screen, and the two strings fetched here are not passed on.
                    if (BuildConfig.isFree) {
                        String toastmessage = gContext.getResources().getString(R.string.import_via_excel);
                        String messagetoshow = gContext.getResources().getString(R.string.show_pro_info_message);
                        Utils.launchProInfoActivity(getActivity());
                    } else {
                        // Paid builds see the instructions dialog first, and the import activity
                        // starts only from that dialog's Ok button.
                        onClickImport();
                    }
                    return true;
                }
            });

            Preference pref_settingsexport = findPreference("btn_settingsexport");
            pref_settingsexport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (BuildConfig.isFree) {
                        Utils.launchProInfoActivity(getActivity());
                    } else {
                        Intent intent = new Intent(getActivity(), UtilityExcelExport.class);
                        // UtilityExcelExport reads the mode from the "excel_work_type" extra, and
                        // this button passes EXCEL_WORK_EXPORT. The Sample button in onClickImport
                        // passes EXCEL_WORK_SAMPLE through the same extra.
                        intent.putExtra("excel_work_type", UtilityExcel.EXCEL_WORK_EXPORT);
                        startActivity(intent);
                    }
                    return true;
                }
            });
            // Backup & Restore
            Preference pref_settingsbackup = findPreference("btn_settingsbackup");
            pref_settingsbackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), GoogleDriveSettingView.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        /**
         * Returns false instead of throwing when no installed activity can handle the intent, so a
         * caller can offer another route.
         */
        private boolean MyStartActivity(Intent aIntent) {
            try {
                startActivity(aIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        private void onClickShare() {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Policy Reminder");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareViaContent));
            Intent intent = Intent.createChooser(sendIntent, "Share Via");
            // FLAG_ACTIVITY_NEW_TASK runs the chooser in its own task rather than on top of this
            // fragment's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }

        /**
         * The dialog text and its details are built before the dialog is shown. Only the Send
         * Email button passes the details to Utils.send_email, and Dismiss just closes the dialog.
         */
        private void onClickFeedback(View view){

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),   AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertDialogBuilder.setTitle("Send Us Email");
            alertDialogBuilder.setMessage(getString(R.string.feedbackDialogContent));
            int sdkVersion = Build.VERSION.SDK_INT;
            String osVersion = Build.VERSION.RELEASE;
            String deviceManufacturer = Build.MANUFACTURER;
            String product = Build.PRODUCT;
            String model = Build.MODEL;
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = displaymetrics.widthPixels;
            int screenHeight = displaymetrics.heightPixels;
            String appVersion = "";
            String sAppDeviceInfo = "";

            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                appVersion = pInfo.versionName;
                int versionCode = pInfo.versionCode;
                // application version
                sAppDeviceInfo = "\n\n\n\n\n\n\n\nDevice/App Details:\n[" + appVersion + ", Code: " + versionCode + "]\n";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package info lookup fails, the version line is replaced by this notice,
                // and the device lines below are still appended to it.
                sAppDeviceInfo = "Cannot load Version!";
            }
            sAppDeviceInfo += "[deviceVersion: " + sdkVersion + ", Release: " + osVersion +  "]\n" +
            "[manufacturer: " + deviceManufacturer + "]\n" +  "[product: " + product + "]\n" +
            "[model: " + model + "\n[resolution: " + screenWidth + "X" + screenHeight + "]\n" +
            getString(R.string.feedbackDialogEmailBody);
            // The text is copied into a final local so the anonymous Send Email listener can
            // capture it.
            final String appDeviceInfo = sAppDeviceInfo;

            alertDialogBuilder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialogBuilder.setNegativeButton("Send Email", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The details are HTML-escaped before they go to Utils.send_email, so
                    // characters such as < and & in build strings reach the mail body as entities.
                    String encodedInfo = TextUtils.htmlEncode(appDeviceInfo);
                    Utils.send_email(getActivity(), getString(R.string.galtaTroEmailId), getString(R.string.feedback), encodedInfo);
                }
            });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            // The buttons are recolored only after show(), because AlertDialog creates its button
            // views when it is first shown and getButton returns null before that.
            alertDialog.show();
            Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            nbutton.setTextColor(getActivity().getResources().getColor(R.color.alert_dialog_button_text_color));
            pbutton.setTextColor(getActivity().getResources().getColor(R.color.alert_dialog_button_text_color));
        }

        /**
         * The message lists the manual steps the import depends on: the file must be named
         * GaltaTro, keep its format and sit in the Download folder before Ok is pressed.
         */
        private void onClickImport(){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertDialogBuilder.setTitle("Steps to import from Excel");
            String messageToShow = "1. Generate sample excel sheet.\n\n" +
                    "2. Fill data in sample excel sheet.\n\n" +
                    "3. Rename file to GaltaTro.\n(Don't change file format)\n\n" +
                    "4. Copy excel file to Download folder.\n\n" +
                    "5. Click OK to begin import.\n\n";
            alertDialogBuilder.setMessage(messageToShow);
            alertDialogBuilder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), UtilityExcelImport.class);
                    startActivity(intent);
                    dialog.dismiss();
                }});
            // The Sample button starts the export activity with EXCEL_WORK_SAMPLE so the user has a
            // sheet to fill in, which is step 1 of the message.
            alertDialogBuilder.setNeutralButton("Sample", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), UtilityExcelExport.class);
                    intent.putExtra("excel_work_type", UtilityExcel.EXCEL_WORK_SAMPLE);
                    startActivity(intent);
                    dialog.dismiss();
                }});

            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button neutralbutton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            nbutton.setTextColor(getActivity().getResources().getColor(R.color.alert_dialog_button_text_color));
            pbutton.setTextColor(getActivity().getResources().getColor(R.color.alert_dialog_button_text_color));
            neutralbutton.setTextColor(getActivity().getResources().getColor(R.color.alert_dialog_button_text_color));
        }

        private void showDialogOnExportSuccess(int exportWorkType){
            // Only the part after the last '/' is shown. For example "dir/sub/GaltaTro.xls"
            // gives "GaltaTro.xls". If there is no '/', lastIndexOf returns -1 and
            // substring(0) keeps the whole name.
            String fileName = UtilityExcel.getFilename(exportWorkType);
            int ind = fileName.lastIndexOf("/");
            fileName = fileName.substring(ind+1);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertDialogBuilder.setTitle("Excel export successful");
            String messageToShow = fileName + " saved in Download(s) Folder.";
            alertDialogBuilder.setMessage(messageToShow);

            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK opens the system downloads view, where the saved file can be found.
                    Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    MyPreferenceFragment.this.startActivity(intent );
                    dialog.dismiss();
                }
            });

            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setTextColor(getActivity().getResources().getColor(R.color.alert_dialog_button_text_color));
        }

        /**
         * The context must be an Activity, because it is cast for addOnCompleteListener, which
         * ties the callback to that activity's lifecycle. Any other context throws
         * ClassCastException.
         */
        private static void signOut(final Context context) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Toast.makeText(context, "sign out complete", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, GoogleLoginScreen.class);
                            // NEW_TASK together with CLEAR_TASK removes the current task's
                            // activities, so the login screen becomes the only screen and Back
                            // cannot return to the settings.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    });
        }

        /**
         * Gives one of three strings: a notice when the master record is missing (a toast is shown
         * too), another notice when its backup time is null or empty, or the stored backup time
         * unchanged.
         */
        String get_last_autoBackup_time() {
            Context context = getActivity().getApplicationContext();
            String result = null;
            Master master = Database.get_master_settings(context);
            if (master == null) {
                Toast.makeText(context, "Error !!!!!!! Master Record not found !",
                        Toast.LENGTH_SHORT).show();
                result = "Back up not done";
            } else {
                String masterbackuptime = master.masterbackuptime;
                if (masterbackuptime == null || masterbackuptime.length() == 0) {
                    result = "Back up not done yet";
                } else {
                    result = masterbackuptime;
                }
            }
            return result;
        }
    }
}
