/*
 * Connects a GoogleApiClient for Drive and Plus while the activity is in the foreground and
 * reports the connected account to the caller. onResume builds the client once, using the account
 * name from the launching intent, and connects it. onPause disconnects it, so each return to the
 * foreground reconnects. Success puts the account name into the activity result; failure either
 * shows an error dialog or launches the resolution flow. Subclasses override onConnected and
 * onConnectionFailed, call super, and make their Drive calls through getGoogleApiClient.
 */
package com.galtatro.googleDrive;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.plus.Plus;
import com.galtatro.Trace;

public abstract class GoogleAccountBaseActivity extends Activity implements
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GoogleAccountBaseActivity";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Read from the launching intent on every resume, but used only when the client is first
     * built.
     */
    private String account_name;

    @Override
    protected void onResume() {

        super.onResume();

        Bundle bundle = getIntent().getExtras() ;
        if(bundle != null)
        {
            account_name = bundle.getString("key_accountid");
            // The request code is only logged.
            int request_code = bundle.getInt("key_request_code");

            Trace.debug(TAG,"onResume: " + account_name +",  mRequestCode: "+request_code);
        }
        // A client that is still connected is dropped first, so connect() below never runs on an
        // already connected client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Trace.debug(TAG, "onResume: disconnect start");
            mGoogleApiClient.disconnect();
            Trace.debug(TAG, "onResume: disconnect end");
        }

        if (mGoogleApiClient == null) {
            Trace.debug(TAG, "onResume: GoogleApiClient Builder start");
            //Create the API client and bind it to an instance variable.
            //We use this instance as the callback for connection and connection failures.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addApi(Plus.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .setAccountName(account_name)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        //Connect the client.
        Trace.debug(TAG, "onResume:connect start");
        // Runs on every resume, including the one after the user returns from a resolution
        // activity started in onConnectionFailed, which is how a resolved failure gets retried.
        mGoogleApiClient.connect();
        Trace.debug(TAG, "onResume:connect finish");
    }

    @Override
    protected void onPause() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Trace.debug(TAG, "onConnected");
        String accname = Plus.AccountApi.getAccountName(getGoogleApiClient());

        Intent intent = new Intent();
        intent.putExtra( "key_accountid_login_result", accname);
        // The constant is used as the result code, not a request code. The caller reads the
        // account name under key_accountid_login_result, and the activity is not finished here.
        setResult(GoogleAccountRequestCode.ACCOUNT_CONNECT_REQUEST_CODE,intent);
        Trace.debug(TAG, "onConnected: key_accountid_login_result: "+accname);

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Trace.debug(TAG, "connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Trace.debug(TAG, "connection failed: " + result.toString());
        // Without a resolution, a Play services error dialog is shown and no retry is attempted.
        if (!result.hasResolution()) {
            // show the localized error dialog.
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            return;
        }
        try {
            Trace.debug(TAG, "connection failed: startResolutionForResult");
            // The resolution activity covers this one, so onPause disconnects and returning
            // triggers onResume and a fresh connect.
            result.startResolutionForResult(this, GoogleAccountRequestCode.REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Trace.debug(TAG, "Exception while starting resolution activity"+ e.toString());
        }
    }

    void showMessage(String message) {
        if (message.length() != 0) {// if the input message is not empty
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }
}
