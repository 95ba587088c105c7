/*
 * The about screen that the drawer item aboutApp opens: the app's name and version.
 */
package com.galtatro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SettingsAboutApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setText(getString(R.string.app_name) + "\n" + BuildConfig.VERSION_NAME);
        setContentView(about);
    }
}
