/*
 * Shows the splash image for the build flavour, waits 200 ms, then either asks for the device
 * credentials or moves on to the next screen. When app lock is on in settings and the device is
 * secured, the confirm-credential screen is started, and onActivityResult goes on only on
 * RESULT_OK; otherwise launch_next_activity runs at once. That step sends a signed-in Google
 * account to ListTabActivity with its name, email and photo URL, or else sends the user to
 * GoogleLoginScreen. Launches from a notification carry their extras forward and, in free builds,
 * load an interstitial ad that shows once it has loaded.
 */
package com.galtatro;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.galtatro.googleDrive.GoogleAccountDetails;

public class SplashScreen extends Activity {
    /**
     * Matches the credential result in onActivityResult to the request made in the delayed
     * runnable.
     */
    private static final int LOCK_REQUEST_CODE = 100;
    private Bundle extra=null;
    /**
     * Holds the key_launchtype extra; it is kept non-null so the compareTo calls in launch_app
     * cannot throw.
     */
    private String _launchtype="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Trace.TimeWatch Twl = Trace.TimeWatch.start();
        Trace.TimeWatchLaunch.launchStart();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        ImageView imageViewSplash = (ImageView) findViewById(R.id.iv_splash);
        if(BuildConfig.isFree) imageViewSplash.setImageResource(R.drawable.ic_splash_screen);
        else imageViewSplash.setImageResource(R.drawable.ic_splash_screen_pro);

        extra = getIntent().getExtras();
        if(extra != null) {
            _launchtype = extra.getString("key_launchtype");
            // compareTo returns 0 only for an exact match, so only the launch type "notification"
            // can trigger the ad.
            if ((_launchtype != null) && (_launchtype.compareTo("notification") == 0)) {
                if(BuildConfig.isFree) show_ads();
            }
            if(_launchtype == null) _launchtype = "";
        }
        // Posting with a 200 ms delay keeps the splash on screen at least that long before the
        // lock screen or the next activity.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {

                Trace.kpi("","launchtime: E");
                //Ask for the device credentials if app lock is enabled and the device is secured
               final KeyguardManager mKeyguardManager = (KeyguardManager)
                        getSystemService(Context.KEYGUARD_SERVICE);
                if (isDeviceSecure()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        // The second argument is the description shown under the title on the
                        // credential screen.
                        Intent authIntent = mKeyguardManager.createConfirmDeviceCredentialIntent("Authentication Required", "");
                        startActivityForResult(authIntent, LOCK_REQUEST_CODE);
                    }
                    else
                    {
                        // No credential screen before API 21, so the app goes on.
                        launch_next_activity();
                    }
                } else {
                    launch_next_activity();
                }
            }
        }, 200);


        Trace.kpi("","TimeWatch:" + Twl.time());
    }
    @Override
    public void onStart() {
        Trace.TimeWatch Twl = Trace.TimeWatch.start();
        super.onStart();
        Trace.kpi("","TimeWatch:" + Twl.time());
    }
    @Override
    public void onResume() {
        Trace.TimeWatch Twl = Trace.TimeWatch.start();
        super.onResume();
        Trace.kpi("","TimeWatch:" + Twl.time());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (LOCK_REQUEST_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                launch_next_activity();
            }
            else
            {
                // When the check fails or is cancelled, the splash stays open with a toast and no
                // next screen is started.
                Log.e("splash", "auth failed");
                Toast.makeText(SplashScreen.this,"Screen Authentication Failed.",Toast.LENGTH_SHORT).show();
            }
        }
    }
    private boolean isDeviceSecure() {
        //First check if the user has enabled it in settings
        boolean enablefromsett =  new SettingsGeneral().get_applock(getApplicationContext());
        if(enablefromsett == false) return false;

        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // isDeviceSecure needs API 23; API 16 to 22 use isKeyguardSecure, and anything older
        // treats the lock as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return  mKeyguardManager.isDeviceSecure();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return mKeyguardManager.isKeyguardSecure();
        } else {
            return false;
        }
    }
    private void launch_next_activity(){
        //Check if already sign in then direct to ListTabActivity else GoogleLoginScreen
        Trace.TimeWatch Twl = Trace.TimeWatch.start();
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
        if (acct != null) {
            launch_app(acct);
        }
        else
        {
            Intent intent = new Intent(SplashScreen.this, GoogleLoginScreen.class);
            // Notification extras go to the login screen as well, so they survive when sign-in has
            // to happen first.
            if ((_launchtype != null) && (_launchtype.compareTo("notification") == 0))  intent.putExtras(extra);
            startActivity(intent);
            finish();
        }
        Trace.kpi("","TimeWatch:" + Twl.time());
    }
    private void show_ads(){
        // The ad is built on the application context and shown only from onAdLoaded, so it appears
        // once loading has finished.
        final InterstitialAd mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getApplicationContext().getResources().getString(R.string.onNotification_publisher_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        });
    }
    private void launch_app(GoogleSignInAccount acct){
        /*Start the main screen*/
        Intent intent = new Intent(SplashScreen.this, ListTabActivity.class);
        // The account photo URL may be null, in which case an empty string is passed.
        String phimageurl = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : "";
        GoogleAccountDetails gad = new GoogleAccountDetails(acct.getDisplayName(), acct.getEmail(), phimageurl);
        intent.putExtra("googleImageUri", gad.get_photourl());
        intent.putExtra("googleName", gad.get_name());
        intent.putExtra("googleEmail", gad.get_email());
        Trace.debug("","launch_app: _launchtype:"+_launchtype);
        if (_launchtype.compareTo("notification") == 0){
            _launchtype = "";
            intent.putExtras(extra);
            //Start the activity as a new task, clearing the existing one
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }else if (_launchtype.compareTo("normal") == 0){
            intent.putExtra("key_launchtype","normal");
            _launchtype = "";
        }
        else
            intent.putExtra("key_launchtype","");
        startActivity(intent);
        finish();
    }
}
