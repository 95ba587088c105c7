/*
 * Builds and connects a Google API client for Drive and Plus, with file and app-folder scopes, for
 * the backup email saved in the master settings. Connection starts in the constructor. Connection
 * callbacks are forwarded to at most one ConnectionListener. setConnectionListener replays
 * onConnected with the cached bundle when the client is already connected, so a listener attached
 * after connecting still gets the event. A suspended connection is reconnected before the listener
 * is told.
 */
package com.galtatro.googleDrive;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.plus.Plus;
import com.galtatro.Database;
import com.galtatro.Trace;
import com.galtatro.backup.Master;

class ServiceGoogleApiHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Callbacks mirrored from GoogleApiClient and forwarded by this helper to whichever listener
     * is set.
     */
    interface ConnectionListener {
        void onConnected(Bundle connectionBundle);
        void onConnectionSuspended(int cause);
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    private static final String TAG = "ServiceGoogleApiHelper";
    private final Context context;

    private GoogleApiClient mGoogleApiClient;
    private ConnectionListener connectionListener;
    /**
     * Cached from the most recent onConnected so a listener set later can receive the same bundle.
     */
    private Bundle connectionBundle;

    ServiceGoogleApiHelper(Context context) {
        Trace.debug(TAG, "ServiceGoogleApiHelper");
        this.context = context;
        // The client must exist before connect(), whose null check would otherwise skip the
        // connection.
        buildGoogleApiClient();
        connect();
    }

    GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        Trace.debug(TAG, "setConnectionListener");
        this.connectionListener = connectionListener;
        // A null listener just clears forwarding. Setting a listener while already connected fires
        // onConnected immediately with the cached bundle.
        if (connectionListener!= null && isConnected()) {
            connectionListener.onConnected(connectionBundle);
        }
    }

    private void connect() {
        Trace.debug(TAG, "connect");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    private boolean isConnected() {
        Trace.debug(TAG, "isConnected");
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            return true;
        }
        return false;
    }

    private void buildGoogleApiClient() {
        Trace.debug(TAG, "buildGoogleApiClient");

        Master db_Master = Database.get_master_settings(context);
        // The master settings record is dereferenced directly, so it must exist. Its email selects
        // the account the client signs in with.
        String account = db_Master.masterbackupemailid;

        Trace.debug(TAG, "buildGoogleApiClient:" + account);

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Drive.API)
                .addApi(Plus.API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Drive.SCOPE_APPFOLDER)
                .setAccountName(account)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onConnected(Bundle connectionBundle) {
        this.connectionBundle = connectionBundle;
        Trace.debug(TAG, "onConnected");
        if (connectionListener != null) {
            connectionListener.onConnected(connectionBundle);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Trace.debug(TAG, "onConnectionSuspended: googleApiClient.connect()");
        // Reconnection is requested before the listener is notified, so listeners only observe the
        // suspension.
        mGoogleApiClient.connect();
        if (connectionListener != null) {
            connectionListener.onConnectionSuspended(cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Trace.debug(TAG, "onConnectionFailed: connectionResult = " + result);
        // Failures are only logged and forwarded; no retry is made here.
        if (connectionListener != null) {
            connectionListener.onConnectionFailed(result);
        }

    }

}
