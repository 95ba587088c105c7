/*
 * Settings screen for Google Drive backup, reading and writing the master settings record. It
 * shows the signed-in account and the last backup time, falling back to placeholder text when
 * either is missing. The auto-backup switch adds or deletes the backup alarm. The backup button
 * asks for confirmation, then starts the Drive backup activity for a result. onActivityResult
 * handles four request codes. An account pick leads to a connect activity, and its result saves
 * the email. An edit-file result may record the time and show a success dialog. A backup result
 * records time and size, and may show an interstitial ad in free builds.
 */
package com.galtatro.googleDrive;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galtatro.BuildConfig;
import com.galtatro.Constants;
import com.galtatro.Database;
import com.galtatro.R;
import com.galtatro.ReminderStart;
import com.galtatro.Trace;
import com.galtatro.Utils;
import com.galtatro.backup.Master;

import java.text.DateFormat;
import java.util.Date;

public class GoogleDriveSettingView extends Activity {

    /**
     * Shows the saved backup account email, or the login prompt text when none is saved.
     */
    private TextView tv_googledrivesettings = null;
    private String google_account_login=null;
    private TextView tv_lastbackupinfo =null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.googledrive_backup);

        TextView link = (TextView) findViewById(R.id.tv_privacypolicylink);
        tv_googledrivesettings = (TextView) findViewById(R.id.tv_googledrivesettings);

        Button bt_backupnow = (Button)findViewById(R.id.bt_backupnow);

        // Read once here so show_user_google_account can fall back to it without reloading
        // resources.
        google_account_login=getResources().getString(R.string.google_account_login);


        Master db_settings = Database.get_master_settings(getApplicationContext());

        // "Not Available" stays when no master settings exist or the stored time is null or empty.
        String db_backuptime="Not Available";
        if(db_settings!=null) {
            String masterbackuptime = db_settings.masterbackuptime;
            if (masterbackuptime != null && masterbackuptime.length() != 0) {
                db_backuptime=masterbackuptime;
            }
        }

        // The stored time may already carry a size line from the backup branch. For example,
        // "T\nSize: 12 Kb" yields "Time: T", then "Size: 12 Kb", a blank line and the backup
        // message.
        String strLastBackupInfo="Time: " + db_backuptime +"\n\n";
        String str_lastbackupmsg2=getResources().getString(R.string.googledrive_backup_msg) + "\n";

        strLastBackupInfo=strLastBackupInfo.concat(str_lastbackupmsg2);

        tv_lastbackupinfo = (TextView)findViewById(R.id.tv_lastbackupinfo);
        tv_lastbackupinfo.setText(strLastBackupInfo);

        show_user_google_account();


        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://insurance-notes.example/privacy-policy"));
                startActivity(intent);
            }
        });

         // A stored alarm value other than 0 means auto-backup is on.
         boolean isAlarmPresent = Database.get_autobackup_alarm_from_database(getApplicationContext(), ReminderStart.AUTOBACKUPALARM_NAME)!=0;

        Switch sw_autobackup = (Switch) findViewById(R.id.sw_autobackup);
        // The checked state is set before the listener is attached, so the initial state does not
        // add or delete an alarm.
        sw_autobackup.setChecked(isAlarmPresent);

        sw_autobackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                     @Override
                     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                         ReminderStart reminderstart = new ReminderStart(getApplicationContext());

                         // Each toggle writes through ReminderStart immediately; there is no
                         // confirmation step.
                         if (isChecked) {
                             reminderstart.addAutoBackupAlarm();
                             Toast.makeText(getApplicationContext(), "switched on", Toast.LENGTH_SHORT).show();
                         } else {
                             reminderstart.deleteAutoBackupAlarm();
                             Toast.makeText(getApplicationContext(), "switched off", Toast.LENGTH_SHORT).show();
                         }
                     }
                 }
        );

        bt_backupnow.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Backup runs only after the overwrite warning is confirmed.
                showBackupConfirmDialog();
            }
        });

    }

    /**
     * The request code ties the result of this backup to the matching branch in onActivityResult.
     */
    private void onClickBackup() {
        Toast.makeText(this, "Backup is in progress ...", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getApplicationContext(), DriveServiceActivity.class);
        intent.putExtra(Constants.REQUEST_DRIVE_KEY,Constants.REQUEST_DRIVE_BACKUP);
        startActivityForResult(intent, Constants.REQUEST_CODE_DRIVE_BACKUP);
    }

    private void show_user_google_account(){

        // Re-read on every call, so a newly saved email appears when the screen resumes.
        Master db_settings = Database.get_master_settings(getApplicationContext());

        String account=null;
        if(db_settings!=null) {
            account = db_settings.masterbackupemailid;
        }

        // Both null and empty count as no account, and the login prompt is shown instead.
        if(account==null || account.length()==0){
            account=google_account_login;
        }
        tv_googledrivesettings.setText(account);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes account and backup info after returning from the backup or login activities,
        // whose results have just been saved to the database.
        show_user_google_account();

        Master db_settings = Database.get_master_settings(getApplicationContext());

        String db_backuptime="Not Available";
        if(db_settings!=null) {
            String masterbackuptime = db_settings.masterbackuptime;
            if (masterbackuptime != null && masterbackuptime.length() != 0) {
                db_backuptime=masterbackuptime;
            }
        }

        String strLastBackupInfo="Time: " + db_backuptime + "\n\n";
        String str_lastbackupmsg2=getResources().getString(R.string.googledrive_backup_msg)+ "\n";

        strLastBackupInfo=strLastBackupInfo.concat(str_lastbackupmsg2);

        tv_lastbackupinfo = (TextView)findViewById(R.id.tv_lastbackupinfo);
        tv_lastbackupinfo.setText(strLastBackupInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked every time the screen becomes visible, so the rationale can reappear until the
        // permission is granted.
        if (!Utils.isAccountPermissionGranted(this)) {
            Utils.showAccountsPermissionRationale(this);
        }
    }

    private void showBackupConfirmDialog() {

        String title = "Warning ! ";
        String message = "Backup operation will overwrite the previous backed up data. " +
                "Are you sure you wish to overwrite it?";

        AlertDialog.Builder builder = new AlertDialog.Builder(GoogleDriveSettingView.this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);


        builder.setTitle(title)
                .setMessage(message)

                .setPositiveButton("Yes, Backup", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // Starts the backup before dismissing. onClickBackup only launches an
                        // activity and does not wait for it.
                        onClickBackup();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        // getButton is read after show() because AlertDialog creates its buttons only once the
        // dialog is shown; before that it returns null.
        Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        btnNegative.setTextColor(getApplicationContext().getResources().getColor(R.color.alert_dialog_button_text_color));
        btnPositive.setTextColor(getApplicationContext().getResources().getColor(R.color.alert_dialog_button_text_color));

    }

    private void showBackupSuccessDialog() {

        String title = "Backup up Successful";

        AlertDialog.Builder builder = new AlertDialog.Builder(GoogleDriveSettingView.this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setTitle(title)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        // Same styling as the confirmation dialog, again applied after show().
        btnPositive.setTextColor(getApplicationContext().getResources().getColor(R.color.alert_dialog_button_text_color));

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent result) {

        Trace.debug("GoogleDriveSettingView","onActivityResult: requestCode= " +  requestCode + ",resultCode= " + resultCode);

        // The chosen account name from the account pick is passed on to the connect activity, and
        // its result comes back under ACCOUNT_CONNECT_REQUEST_CODE.
        if (requestCode == GoogleAccountRequestCode.ACCOUNT_PICK_REQUEST_CODE && resultCode == RESULT_OK) {
            // The chosen account name comes from the picker result under
            // AccountManager.KEY_ACCOUNT_NAME.
            String emailAddress = result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            Intent intent = new Intent(getApplicationContext(), GoogleAccountConnectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_accountid", emailAddress);
            intent.putExtras(bundle);
            // Bundle key "key_accountid" carries the email to the connect activity.
            startActivityForResult(intent, GoogleAccountRequestCode.ACCOUNT_CONNECT_REQUEST_CODE);
        }

        // For the connect request a null account name in the result counts as a failed login;
        // resultCode is not checked.
        if (requestCode == GoogleAccountRequestCode.ACCOUNT_CONNECT_REQUEST_CODE && result != null) {
            String accName = result.getStringExtra("key_accountid_login_result");

            if (accName != null) {
                Trace.debug("GoogleDriveSettingView","onActivityResult: login successful: " + accName);
                Toast.makeText(this, accName + " login successful", Toast.LENGTH_SHORT).show();
                // Only a non-null login result replaces the stored backup email.
                Database.save_masterbackupemailid(accName,getApplicationContext());
            } else {
                Trace.debug("GoogleDriveSettingView","onActivityResult: login failed");
                Toast.makeText(this, " login failed", Toast.LENGTH_SHORT).show();
            }
        }

        // The branches are separate if statements, not else-if, so each request code is tested on
        // its own.
        if (requestCode == GoogleAccountRequestCode.ACCOUNT_EDIT_FILE_REQUEST_CODE && result != null) {
            // A missing count extra defaults to 0, which skips the timestamp and the success
            // dialog.
            int file_count = result.getIntExtra("key_accountid_read_file_count_result", 0);
            String accName = result.getStringExtra("key_accountid_login_result");
            Trace.debug("GoogleDriveSettingView","onActivityResult: edit file request status, accName= " + accName);

            // The literal "error" is treated as no account and is never saved as the email.
            if (accName != null && accName.compareTo("error")!=0) {
                Database.save_masterbackupemailid(accName,getApplicationContext());
            }

            Trace.debug("GoogleDriveSettingView","onActivityResult: edit file request status, file_count= " + file_count);
            if (file_count>0) {
                Date dt = new Date();
                // The backup time is recorded as the current device time, using the default
                // locale's date-time format.
                Database.save_masterbackuptime(DateFormat.getDateTimeInstance().format(dt), getApplicationContext());

                showBackupSuccessDialog();
            }
        }

        // The backup activity reports success with the project's RESULT_SUCCESS, not RESULT_OK.
        if (requestCode == Constants.REQUEST_CODE_DRIVE_BACKUP && resultCode == Constants.RESULT_SUCCESS) {


            String s_backuptime = "";
            String s_filesize = "";



            if (result!=null) {
                // Time and size come from the backup activity's result extras. They are stored as
                // one string, which the info label later shows under "Time: ".
                s_filesize = result.getStringExtra(Constants.REQUEST_DRIVE_FILESIZE);
                s_backuptime = result.getStringExtra(Constants.REQUEST_DRIVE_FILE_MODIFIEDTIME);
                Database.save_masterbackuptime(s_backuptime + "\nSize: " + s_filesize + " Kb", getApplicationContext());


                // Ads are requested only after a successful backup that returned a result intent.
                show_ads();

            }
            Trace.debug("GoogleDriveSettingView","resultCode: RESULT_SUCCESS: ModifiedTime:" + s_backuptime + ", Size:" + s_filesize);

        }

    }

    private void show_ads() {
        // Free builds only; other builds show no ad.
        if(BuildConfig.isFree) {
            // Declared final so the listener can show this same instance once loading finishes.
            final InterstitialAd mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getApplicationContext().getResources().getString(R.string.OnBackUpComplete_publisher_id));
            AdRequest adRequestInterstitial = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequestInterstitial);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown only once it has loaded; if loading fails, nothing is shown.
                    mInterstitialAd.show();
                }
            });
        }
    }



}
