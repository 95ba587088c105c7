/*
 * Shows the FAQ text from a string resource in a TextView, and closes the screen when the done
 * item in the options menu is tapped.
 */
package com.galtatro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

public class SettingsFaqs extends Activity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_faqs);
        TextView faqscontent = (TextView)findViewById(R.id.tv_settingsfaqs);
        faqscontent.setText(R.string.faqscontent);
    }

    /**
     * Only finish() runs, so the FAQ screen closes and the previous activity comes back.
     */
    private void onClickShowSettingsFaqs(){
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_faq_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.btn_settingsfaqdone:
                onClickShowSettingsFaqs();
                return true;

            default:
                // Any other menu item goes to the default Activity handling.
                return super.onOptionsItemSelected(item);

        }
    }
}
