/*
 * Decides how the app starts. If a Google account is already signed in, it goes straight to the
 * main list screen. Otherwise it shows a sign-in button and a guest option, plus banner and
 * interstitial ads in builds that are not paid. A successful sign-in and a guest skip both end in
 * onClickLoginDone, which on a fresh install writes the first master record and switches the
 * launch type to restore before calling launch_app. launch_app passes the account's name, email
 * and photo URL, plus the launch type taken from the starting intent, on to ListTabActivity and
 * then finishes this activity.
 */
package com.galtatro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.galtatro.googleDrive.GoogleAccountDetails;

import java.util.TimeZone;

public class  GoogleLoginScreen extends Activity {
    private final String debugTag = "GoogleLoginScreen";
    /**
     * Launch type read from the starting intent; launch_app compares it against "notification",
     * "normal" and "restore" and resets it to "" after a match.
     */
    private String _launchtype = "";
    /**
     * Kept whole so a notification launch can forward every original extra to the main activity,
     * not just the launch type.
     */
    private Bundle extra = null;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Stays null for a guest; onClickLoginDone and launch_app use null to tell a guest from a
     * signed-in user.
     */
    private GoogleAccountDetails googleAccountData = null;
    private ProgressDialog mProgressDialog;
    /**
     * Both interstitials are created and loaded only in onStart's not-signed-in branch of a
     * non-paid build; the first is shown on back press, the second after sign-in on a run that is
     * not a new install.
     */
    private InterstitialAd mInterstitialAd = null;
    private InterstitialAd mInterstitialAd2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle callback is timed from here, and the elapsed time is logged through
        // Trace.kpi at its end.
        Trace.TimeWatch timeWatch = Trace.TimeWatch.start();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_login_screen);

        ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
        if(BuildConfig.isFree){
            iv_logo.setImageResource(R.drawable.ic_launcher);
        }else{
            iv_logo.setImageResource(R.mipmap.ic_launcher_pro);
        }
        // Created once and reused by every sign-in attempt; handleSignInResult dismisses it only
        // on failure, and on success it goes away with the finished activity.
        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

        extra = getIntent().getExtras();
        if (extra != null) {
            // Stays "" when the activity is started without extras or without the key; a non-null
            // value is needed later because launch_app calls compareTo on it.
            _launchtype = extra.getString("key_launchtype", "");
        }
        Trace.debug(debugTag, "_launchtype:"+_launchtype);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        Trace.kpi("", "TimeWatch:" + timeWatch.time());
    }

    @Override
    protected void onStart() {
        Trace.TimeWatch timeWatch = Trace.TimeWatch.start();

        super.onStart();
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // A remembered account skips the whole sign-in UI: no buttons are wired, no ads are
        // loaded, and launch_app finishes the activity at once. onClickLoginDone is not called on
        // this path, so no master record is written and no backup email is saved here.
        if (account != null) {
            String gphotourl = "";
            // The photo URL may be absent, so an empty string is stored instead and the extras
            // never carry null.
            if (account.getPhotoUrl() != null)
                gphotourl = account.getPhotoUrl().toString();

            googleAccountData = new GoogleAccountDetails(
                    account.getDisplayName(),
                    account.getEmail(),
                    gphotourl);
            launch_app();
        } else {
            // Set the dimensions for the sign-in button.
            SignInButton signInButton = (SignInButton) findViewById(R.id.sign_in_button);
            TextView skipSignInButton = (TextView) findViewById(R.id.skip_sign_in_button);
            signInButton.setSize(SignInButton.SIZE_WIDE);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn();
                }
            });
            skipSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guest path: googleAccountData stays null, so onClickLoginDone skips
                    // first-run setup and the email save and launch_app shows "Login Skipped".
                    Toast.makeText(getApplicationContext(),"Backup & Restore features will not work with Guest Login",Toast.LENGTH_LONG).show();
                    onClickLoginDone();
                }
            });

            AdView adView = (AdView) findViewById(R.id.adView);
            // Paid builds only hide the banner; no interstitials are created, which is why the
            // later show calls check isFree first.
            if (BuildConfig.isPaid) {
                adView.setVisibility(View.GONE);
            }else {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                // Both interstitials are loaded now so they can be shown later without a wait,
                // each with its own ad unit ID from string resources.
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.Exit_app_googlescreen_publisher_id));
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                mInterstitialAd2 = new InterstitialAd(this);
                mInterstitialAd2.setAdUnitId(getResources().getString(R.string.OnLoginComplete_publisher_id));
                mInterstitialAd2.loadAd(new AdRequest.Builder().build());
            }
        }

        Trace.kpi("", "TimeWatch:" + timeWatch.time());
    }


    @Override
    public void onResume() {
        Trace.TimeWatch timeWatch = Trace.TimeWatch.start();
        super.onResume();

        Trace.kpi("", "TimeWatch:" + timeWatch.time());
    }

    private void displayProgressDialog() {
        mProgressDialog.setMessage("Logging In.. Please wait...");
        mProgressDialog.setIndeterminate(false);
        // Cancelable, so the user can close the dialog with back while the account picker is still
        // open or has failed.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Request code 1 is the value onActivityResult checks; the progress dialog is shown right
        // after the picker is started.
        startActivityForResult(signInIntent, 1);
        displayProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from mGoogleSignInClient.getSignInIntent()
        Trace.error("", "Sign in: resultCode= " + resultCode);
        // Only request code 1 from signIn is handled; getSignedInAccountFromIntent turns the
        // returned data into a Task whose result or ApiException tells whether sign-in worked,
        // cancellations included.
        if (requestCode == 1) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException for a failed or cancelled sign-in, so the lines after
            // it run only with a real account.
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            String gphotourl = "";
            if (acct.getPhotoUrl() != null)
                gphotourl = acct.getPhotoUrl().toString();

            googleAccountData = new GoogleAccountDetails(
                    acct.getDisplayName(),
                    acct.getEmail(),
                    gphotourl);
            onClickLoginDone();
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Trace.error("GoogleLoginScreen", "signInResult:failed code=" + e.getStatusCode()+", msg: "+ GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));

            // The failure is shown to the user as the status code's text, and the activity stays
            // open so they can retry or skip.
            Toast.makeText(getApplicationContext(), GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()), Toast.LENGTH_LONG).show();

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // show the Google screen exit ads, if free version
        if (BuildConfig.isFree) {
            mInterstitialAd.show();
        }

    }

    private void onClickLoginDone() {
        if (googleAccountData != null) {
            // On a new install the launch type is set to "restore" whatever the starting intent
            // asked; otherwise a free build shows the second interstitial instead.
            if (Utils.checkAppInstallRun(getApplicationContext()) == Constants.APP_RUN_INSTALL_NEW) {
                // First run of the app, so create the master record
                save_master_password();
                // set _launchtype to restore google-drive backup file when run first time
                _launchtype = "restore";
            } else {
                // show the login done page Ads, if free version
                if (BuildConfig.isFree) {
                    mInterstitialAd2.show();
                }
            }

            // Saved on every signed-in pass through here, first run or not.
            Database.save_masterbackupemailid(googleAccountData.get_email(),getApplicationContext());
        }
        // Runs for guests too; launch_app then adds no account extras.
        launch_app();
    }

    private void save_master_password() {
        String tzid = TimeZone.getDefault().getID();
        // diff is elapsedRealtime minus wall-clock time, both in milliseconds; for example, 5,000
        // ms since boot at a wall time of 1,000,000 ms gives -995,000. It is stored with the time
        // zone ID next to an empty password and an empty recovery number.
        long diff = SystemClock.elapsedRealtime() - System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MasterDbProvider.MASTERPASSWORD, "");
        values.put(MasterDbProvider.MASTERPWDRECOVERYNO, "");
        values.put(MasterDbProvider.MASTERELAPSEDTIMEDIFF, diff);
        values.put(MasterDbProvider.MASTERTIMEZONEID, tzid);
        // The master row is inserted through the content provider before the auto-backup alarm is
        // added.
        getContentResolver().insert(MasterDbProvider.MASTER_CONTENT_URI, values);
        // set the alarm to auto backup the database
        Database.add_autobackup_alarm_to_database(getApplicationContext());
    }

    private void launch_app() {
        // launch the main activity as this is the first activity; need to launch another activity.
        Intent i = new Intent(GoogleLoginScreen.this, ListTabActivity.class);

        String imageURI = "";
        String name = "";
        String email = "";
        // Account extras are added only when an account exists; a guest launch carries none of the
        // three keys, and the empty defaults are never sent.
        if (googleAccountData != null) {
            imageURI = googleAccountData.get_photourl();
            name = googleAccountData.get_name();
            email = googleAccountData.get_email();
            i.putExtra("googleImageUri", imageURI);
            i.putExtra("googleName", name);
            i.putExtra("googleEmail", email);
            Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "Login Skipped", Toast.LENGTH_LONG).show();
        }

        Trace.debug(debugTag, "launch_app: _launchtype:"+_launchtype);
        // For a notification launch, the original extras are forwarded and the task is cleared.
        if (_launchtype.compareTo("notification") == 0) {
            _launchtype = "";
            //  pass the notification bundle on to the main activity
            i.putExtras(extra);
            // NEW_TASK together with CLEAR_TASK clears every activity in the current task before
            // the main activity starts.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (_launchtype.compareTo("normal") == 0) {
            i.putExtra("key_launchtype", "normal");
            _launchtype = "";
        } else if (_launchtype.compareTo("restore") == 0) {
            i.putExtra("key_launchtype", "restore");
            _launchtype = "";
        } else {
            // Any other value, including "", is passed on as an empty launch type and left as it
            // is.
            i.putExtra("key_launchtype", "");
        }
        startActivity(i);
        // Finishing removes this screen, so pressing back in the main activity does not return to
        // sign-in.
        finish();
    }

}
