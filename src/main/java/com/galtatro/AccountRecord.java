/*
 * One form screen that creates, shows, edits or deletes a single account record. The mode is
 * chosen once in onCreate from the record_key extra and kept in the record_key field. New mode
 * starts empty and saves through the provider's insert. View mode loads the record read-only,
 * hides the confirm field, and offers edit, delete and a reveal-password button. Edit mode loads
 * the record with its password decrypted and saves through update. Both save paths validate the
 * form, encrypt the password with CipherUtil and write all four columns. Edit mode is opened from
 * view mode for a result, and a successful update closes both screens.
 */
package com.galtatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.galtatro.backup.Account;

public class AccountRecord extends Activity
{
    /**
     * Request code used by onClickEdit, and checked in onActivityResult to recognise the edit
     * screen's result.
     */
    private final int GET_UPDATE_RESULT = 0;

    /**
     * Kept as the string taken from the extras; it stays null in new mode.
     */
    private String _accountidclicked = null;

    private EditText et_accounttitle = null;
    private EditText et_accountusername = null;
    private EditText et_accountpassword = null;
    private EditText et_accountconfirmpassword = null;
    private EditText et_accountnotes = null;

    /**
     * These five values are read from the fields at save time and checked by validate_form_data
     * before anything is written.
     */
    private String _sAccountTitle = null;
    private String _sAccountUserName = null;
    private String _sAccountPassword = null;
    private String _sAccountConfirmPassword = null;
    private String _sAccountNotes = null;

    /**
     * Stays at its initial 0 when the intent carries no extras.
     */
    private int record_key = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_record);

        et_accounttitle = (EditText) findViewById(R.id.et_accounttitle);
        et_accountusername = (EditText) findViewById(R.id.et_accountusername);
        et_accountpassword = (EditText) findViewById(R.id.et_accountpassword);
        et_accountconfirmpassword = (EditText) findViewById(R.id.et_accountconfirmpassword);
        et_accountnotes = (EditText) findViewById(R.id.et_accountnotes);

        ImageButton btn_showdecryptpassword = (ImageButton) findViewById(R.id.btn_showdecryptpassword);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String key = extras.getString("record_key");
            if (key != null && key.equalsIgnoreCase("NewRecord"))
            {
                record_key = Constants.RECORD_NEW;
            }
            else
            {
                if (key != null && key.equalsIgnoreCase("ViewRecord"))
                {
                    record_key = Constants.RECORD_VIEW;
                    _accountidclicked = extras.getString("key_accountid");
                    btn_showdecryptpassword.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Any key other than NewRecord or ViewRecord, including a missing key, selects
                    // edit mode; onClickEdit relies on this by sending only key_accountid.
                    record_key = Constants.RECORD_EDIT; //"ModifyRecord"
                    _accountidclicked = extras.getString("key_accountid");
                }
            }
        }

        if(record_key == Constants.RECORD_NEW)
        {
            et_accounttitle.requestFocus();
        }
        else
        {
            // Both view and edit mode load the stored record here, before view mode turns the
            // fields read-only.
            update_edit_form_view();

            if(record_key == Constants.RECORD_VIEW)
            {
                ConfigUI.setEditTextAsTextView(et_accounttitle);
                ConfigUI.setEditTextAsTextView(et_accountusername);
                ConfigUI.setEditTextAsTextView(et_accountpassword);
                // View mode never saves, so the confirm field is hidden.
                et_accountconfirmpassword.setVisibility(View.GONE);
                ConfigUI.setEditTextAsTextView(et_accountnotes);
            }
        }

        Drawable settingsIcon = getResources().getDrawable(R.drawable.ic_action_about);
        int h = settingsIcon.getIntrinsicHeight();
        int w = settingsIcon.getIntrinsicWidth();
        settingsIcon.setBounds( new Rect(0, 0, h, w) );

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Same rule as the list screen: paid builds hide the ad, and other builds request one with
        // the test device id.
        if(BuildConfig.isPaid)
        {
            mAdView.setVisibility(View.GONE);
        }
        else
        {
            String deviceId = BuildConfig.testdeviceid;
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
            mAdView.loadAd(adRequest);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();

        // The menu is inflated after onCreate has set record_key, so exactly one of these three
        // menus is used.
        if(record_key == Constants.RECORD_EDIT)
        {
            inflater.inflate(R.menu.menu_modify_view, menu);
        }
        if(record_key == Constants.RECORD_NEW)
        {
            inflater.inflate(R.menu.menu_save_view, menu);
        }
        if(record_key == Constants.RECORD_VIEW)
        {
            inflater.inflate(R.menu.menu_detail_view, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The same item id means different things per mode: menu_save_top updates in edit mode and
        // inserts in new mode.
        if(record_key == Constants.RECORD_EDIT)
        {
            switch (item.getItemId())
            {
                case R.id.menu_save_top:
                    onClickUpdate();
                    return true;
                case R.id.menu_cancel_top:
                    onClickCancel();
                    return true;
            }

        }
        else if(record_key == Constants.RECORD_NEW)
        {
            switch (item.getItemId())
            {
                case R.id.menu_save_top:
                    onClickSave();
                    return true;

            }
        }
        else if(record_key == Constants.RECORD_VIEW)
        {
            switch (item.getItemId())
            {
                case R.id.menu_modify_top:
                    onClickEdit();
                    return true;
                case R.id.menu_delete_top:
                    onClickDelete();
                    return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void onClickDelete()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle("Confirm");
        alertDialogBuilder.setMessage("Do you really want to Delete?");
        // Only the positive button deletes; the negative button just dismisses the dialog.
        alertDialogBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                delete_account();
            }
        });

        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // AlertDialog.getButton returns the buttons only once the dialog has been created, so
        // recolouring has to come after show().
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        nbutton.setTextColor(getResources().getColor(R.color.alert_dialog_button_text_color));
        pbutton.setTextColor(getResources().getColor(R.color.alert_dialog_button_text_color));
    }

    private void delete_account()
    {
        // Deletes by primary key, binding the id as an argument instead of placing it in the SQL
        // text.
        int countAffected = this.getContentResolver().delete(AccountDbProvider.getAccountContentUri(),
                AccountDbProvider.getAccountId() + " = ? ", new String[]{String.valueOf(_accountidclicked)});
        // Because _id is the primary key, a successful delete affects exactly one row; 0 means no
        // record had that id.
        if(countAffected == 1)
        {
            // The toast uses the application context, so it still appears after this activity has
            // finished.
            finish();
            Toast.makeText(getApplicationContext(), "Account deleted successfuly", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Sorry, Account delete Failed !", Toast.LENGTH_SHORT).show();
        }
    }

    private void onClickEdit()
    {
        // No record_key extra is sent, which makes the new instance take the edit branch in
        // onCreate. It is started for a result so that a saved update also closes this view
        // screen.
        Intent intent = new Intent(getApplicationContext(), AccountRecord.class);
        intent.putExtra("key_accountid", _accountidclicked);
        startActivityForResult(intent, GET_UPDATE_RESULT);
    }

    private void onClickCancel() {
        finish();
    }

    private void onClickSave()
    {
        _sAccountTitle = et_accounttitle.getText().toString();
        _sAccountUserName = et_accountusername.getText().toString();
        _sAccountPassword = et_accountpassword.getText().toString();
        _sAccountConfirmPassword = et_accountconfirmpassword.getText().toString();
        _sAccountNotes = et_accountnotes.getText().toString();

        // When validation fails, the form stays open with an error shown on the offending field.
        if(validate_form_data() == 0)
        {
            return;
        }

        // ENCRYPT THE PASSWORD
        try
        {
            // If encryption throws, the stack trace is printed and _sAccountPassword keeps the
            // typed text, which is then stored as it is.
            _sAccountPassword = CipherUtil.encrypt(_sAccountPassword);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        ContentValues cv = new ContentValues();
        cv.put(AccountDbProvider.ACCOUNTTITLE, _sAccountTitle);
        cv.put(AccountDbProvider.ACCOUNTUSERNAME, _sAccountUserName);
        cv.put(AccountDbProvider.ACCOUNTPWD, _sAccountPassword);
        cv.put(AccountDbProvider.ACCOUNTNOTES, _sAccountNotes);

        // Uses the provider's base URI, the only URI its insert returns a row URI for.
        getContentResolver().insert(AccountDbProvider.getAccountContentUri(), cv);

        Toast.makeText(getBaseContext(), "Account details added successfully.", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void onClickUpdate()
    {
        _sAccountTitle = et_accounttitle.getText().toString();
        _sAccountUserName = et_accountusername.getText().toString();
        _sAccountPassword = et_accountpassword.getText().toString();
        _sAccountConfirmPassword = et_accountconfirmpassword.getText().toString();
        _sAccountNotes = et_accountnotes.getText().toString();

        // Same validation as onClickSave; the confirm field is visible in edit mode, so both
        // passwords must match.
        if(validate_form_data() == 0)
        {
            return;
        }

        // ENCRYPT THE PASSWORD
        try
        {
            _sAccountPassword = CipherUtil.encrypt(_sAccountPassword);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        ContentValues cv = new ContentValues();
        cv.put(AccountDbProvider.ACCOUNTTITLE, _sAccountTitle);
        cv.put(AccountDbProvider.ACCOUNTUSERNAME, _sAccountUserName);
        cv.put(AccountDbProvider.ACCOUNTPWD, _sAccountPassword);
        cv.put(AccountDbProvider.ACCOUNTNOTES, _sAccountNotes);

        // Limits the update to the one row whose _id equals the id this screen was opened with.
        String WhereDueId =  AccountDbProvider.getAccountId()+" = ? ";
        String txt_edit_dueid_Array[] = {_accountidclicked};
        getContentResolver().update(AccountDbProvider.getAccountContentUri(), cv, WhereDueId, txt_edit_dueid_Array);

        Toast.makeText(getBaseContext(), "Account details Updated", Toast.LENGTH_SHORT).show();

        // onActivityResult in the view screen checks only the result code and request code, so
        // RESULT_OK alone makes it close.
        Intent intent = new Intent();
        intent.putExtra("UPDATE_RESULT", true);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    private int validate_form_data()
    {
        // A title is rejected when it is empty or is the word null in any letter case; for
        // example, "NULL" fails.
        if(_sAccountTitle.equalsIgnoreCase("null") || _sAccountTitle.length()==0)
        {
            et_accounttitle.setError("Title cannot be empty");
            et_accounttitle.requestFocus();
            return 0;
        }
        else
        {
            // The comparison is exact and case-sensitive; for example, "abc" against "abC" sets
            // the mismatch error.
            if(!_sAccountPassword.equals(_sAccountConfirmPassword))
            {
                et_accountpassword.setError("Password do not match");
                et_accountpassword.requestFocus();
                return 0;
            }
        }

        // Clears any mismatch error left from an earlier attempt once the passwords agree.
        et_accountpassword.setError(null);

        return 1;
    }

    private void update_edit_form_view()
    {
        // Looks the record up by id; when nothing is found, a toast is shown and the fields stay
        // empty.
        Account account = Database.get_account_detail(getApplicationContext(), _accountidclicked);
        if (account == null)
        {
            Toast.makeText(this, "Account is not availble !", Toast.LENGTH_SHORT).show();
        }
        else
        {
            et_accounttitle.setText(account.accounttitle);
            et_accountusername.setText(account.accountusername);

            // View mode keeps the stored Base64 ciphertext in this field until the reveal button
            // replaces it.
            et_accountpassword.setText(account.accountpassword);
            if (record_key == Constants.RECORD_EDIT)
            {
                // The modify form shows the plain password in both fields, since saving encrypts
                // what they hold.
                try
                {
                    et_accountpassword.setText(CipherUtil.decrypt(account.accountpassword));
                    // Copying the decrypted password into the confirm field lets an unchanged
                    // password pass validation.
                    et_accountconfirmpassword.setText(et_accountpassword.getText());
                }
                catch (Exception e)
                {
                    // If decryption fails, the password field keeps the ciphertext and the confirm
                    // field stays empty, so a later save fails validation until both fields are
                    // retyped.
                    Trace.error("", e.toString());
                }
            }
            et_accountnotes.setText(account.accountnotes);
        }

    }

    /**
     * Re-reads the record from the database instead of using the form's text. If decryption fails,
     * the field is set to an empty string, and the input type switches to visible password text so
     * the characters are shown.
     */
    public void onClickShowDecryptPassword(View view)
    {
        String decryptpassword = "";

        Account account = Database.get_account_detail(getApplicationContext(), _accountidclicked);
        if (account != null)
        {
            try
            {
                decryptpassword = CipherUtil.decrypt(account.accountpassword);
            }
            catch (Exception e)
            {
                Trace.error("", e.toString());
            }

            et_accountpassword.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            et_accountpassword.setText(decryptpassword);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the edit screen closes this one; onClickCancel finishes without
        // setting a result, which leaves the view screen open.
        if (requestCode == GET_UPDATE_RESULT && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

}
