package com.galtatro.googleDrive;

import android.os.Bundle;

import com.galtatro.Trace;

/**
 * Activity that connects the user's Google account and finishes once connected.
 */
public class GoogleAccountConnectActivity extends GoogleAccountBaseActivity {

    private static final String TAG = "GoogleAccountConnectActivity";

    public GoogleAccountConnectActivity() {

    }

    /**
     * Finishes right after the base class has set the account result, so the activity lasts only
     * until the first connection succeeds.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        Trace.debug(TAG, "onConnected");
        finish();
    }
}
