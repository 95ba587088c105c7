/*
 * Shows the upgrade screen: four feature lines with bold titles, a button that opens a download
 * guide dialog, and an interstitial ad that is requested on creation and shown when the user backs
 * out. The dialog offers either opening the pro app's store page directly or running a backup
 * through DriveServiceActivity first. The backup runs as a separate activity started for a result.
 * onActivityResult opens the store page only after that request reports success, and it saves the
 * backup time and size first.
 */
package com.galtatro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galtatro.googleDrive.DriveServiceActivity;

public class UpgradeNow extends AppCompatActivity{

    /**
     * Created in onCreate and shown in onBackPressed, so it is set for the whole time the screen
     * is visible.
     */
    private InterstitialAd mInterstitialAd = null;

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_to_pro);

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources, so it can change without code edits.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.OnUpgradenow_publisher_id));

        // Create ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts here and finishes in the background; the empty onAdLoaded callback below
        // does nothing when it completes.
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
        });

        TextView tv;
        String str;

        // Html.fromHtml renders the b tags as bold, so each line reads as a bold feature name
        // followed by its plain description; the same pattern repeats for each feature below.
        str = "<b>" + getApplicationContext().getResources().getString(R.string.feature_no_ads) + " </b>" + getApplicationContext().getResources().getString(R.string.feature_no_ads_info);
        tv = ((TextView)findViewById(R.id.tv_feature1));
        tv.setText(Html.fromHtml(str));

        str = "<b>" + getApplicationContext().getResources().getString(R.string.feature_unlimited_space) + " </b>" + getApplicationContext().getResources().getString(R.string.feature_unlimited_space_info);
        tv = ((TextView)findViewById(R.id.tv_feature2));
        tv.setText(Html.fromHtml(str));

        str = "<b>" + getApplicationContext().getResources().getString(R.string.feature_excel_import) + " </b>" + getApplicationContext().getResources().getString(R.string.feature_excel_import_info);
        tv = ((TextView)findViewById(R.id.tv_feature3));
        tv.setText(Html.fromHtml(str));

        str = "<b>" + getApplicationContext().getResources().getString(R.string.feature_birthday_list) + " </b>" + getApplicationContext().getResources().getString(R.string.feature_birthday_list_info);
        // The fourth feature goes into the view with id tv_feature6.
        tv = ((TextView)findViewById(R.id.tv_feature6));
        tv.setText(Html.fromHtml(str));

        // The button only opens the guide dialog; nothing is downloaded or backed up until the
        // user picks a dialog choice.
        final Button install = ((Button)findViewById(R.id.btn_install_pro));
        install.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                showProDownloadGuideDialog();
            }});
    }

    @Override
    public void onBackPressed() {

        // The ad is shown and the activity finished in the same call, so the user leaves this
        // screen behind the ad.
        mInterstitialAd.show();
        finish();
    }

    private void showProDownloadGuideDialog(){

        AlertDialog.Builder aB = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        aB.setTitle("Pro Download Guide ");
        String confmsg = "";
        confmsg = "1. First, take backup of your policy data.\n\n2. Next, click to download pro version.\n\n";
        confmsg += "If backup not taken now,  then data may not restore automatically on pro app launch. You need to take backup & then download pro app.\n\n";
        aB.setMessage(confmsg);

        // This choice does not open the store itself; that happens later in onActivityResult, once
        // the backup succeeds.
        aB.setPositiveButton("Yes, Backup first", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onClickBackup();
                dialog.dismiss();
            }});

        aB.setNegativeButton("DOWNLOAD PRO VERSION", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onClickShowProOnPlayStore();
                dialog.dismiss();
            }});

        // Cancelling only closes the dialog, with no backup and no store visit.
        aB.setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = aB.create();
        alert.show();

        // The buttons are looked up after show() because an AlertDialog creates its buttons when
        // shown, and getButton returns null before that.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);

        nbutton.setTextColor(getApplicationContext().getResources().getColor(R.color.alert_dialog_button_text_color));
        pbutton.setTextColor(getApplicationContext().getResources().getColor(R.color.alert_dialog_button_text_color));
    }
    private void onClickShowProOnPlayStore() {
        // Points at the pro package's store listing and leaves opening it to
        // Utils.launch_app_store.
        String url = "https://play.google.com/store/apps/details?id=com.galtatro.pro";
        Utils.launch_app_store(getApplicationContext(), url);
    }

    private void onClickBackup(){

        Toast.makeText(this, "Backup is in progress ...", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(getApplicationContext(), DriveServiceActivity.class);
        // The extra under Constants.REQUEST_DRIVE_KEY selects the backup operation in
        // DriveServiceActivity.
        intent.putExtra(Constants.REQUEST_DRIVE_KEY, Constants.REQUEST_DRIVE_BACKUP);

        // This request code is the one onActivityResult checks before treating the result as a
        // finished backup.
        startActivityForResult(intent, Constants.REQUEST_CODE_DRIVE_BACKUP);
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        Trace.debug("","onActivityResult: requestCode= "+requestCode + ",resultCode= "+resultCode);

        // Only RESULT_SUCCESS from the backup request counts as success; cancel or any other
        // result stays on this screen without opening the store.
        if (requestCode != Constants.REQUEST_CODE_DRIVE_BACKUP || resultCode != Constants.RESULT_SUCCESS) return;

        // Both stay empty when no result intent comes back, and the log line below still prints.
        String filesize="";
        String filetime="";

        if(data != null) {
            filesize = data.getStringExtra(Constants.REQUEST_DRIVE_FILESIZE);
            filetime = data.getStringExtra(Constants.REQUEST_DRIVE_FILE_MODIFIEDTIME);
            // Stores time and size as one text; for example, time T and size "120" give "T\nSize:
            // 120 Kb".
            Database.save_masterbackuptime(filetime + "\nSize: " + filesize + " Kb", getApplicationContext());
        }

        Trace.error("","backup:success:tm:"+filetime+",sz:"+filesize);
        // Opening the store is the last step of the backup-first path.
        onClickShowProOnPlayStore();
    }
}
