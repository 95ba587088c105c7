/*
 * Shows one company's details in one of three modes chosen from the launching intent: new record,
 * view, or edit. The record_key value set in onCreate decides whether the name is editable,
 * whether fields are read-only, which menu is inflated and what its items do. New records are
 * validated and inserted through CompanyDbProvider, and edits update the row matched by the
 * original name. Deletes go through Database only after checking that the name is not used by any
 * policy. View mode launches this activity again in edit mode and closes itself once that edit
 * reports success.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.galtatro.backup.Company;

public class CompanyRecord extends Activity {

    /**
     * Request code for the edit-mode child started from view mode.
     */
    private final int GET_COMPANY_UPDATE_RESULT = 0;
    /**
     * The company name passed in view and edit modes; it is the key for loading, updating and
     * deleting the row.
     */
    private String _companynameclicked = null;
    private EditText et_companyname = null;
    private EditText et_companypaymentlink = null;
    private EditText et_companyothers = null;

    private String _sCompanyname = null;
    private String _sCompanyPaymentLink = null;
    private String _sCompanyOthers = null;

    //record mode: Constants.RECORD_NEW, RECORD_EDIT or RECORD_VIEW
    private int record_key = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_record);

        et_companyname = (EditText) findViewById(R.id.et_companyname);
        et_companypaymentlink = (EditText) findViewById(R.id.et_companypaymentlink);
        et_companyothers = (EditText) findViewById(R.id.et_companyothers);

        final Bundle extras = getIntent().getExtras();
        // Without extras record_key stays 0, so the form takes the non-new path with a null name
        // and onCreateOptionsMenu inflates no menu.
        if(extras != null) {

            //mode requested by the caller
            String key = extras.getString("record_key");
            // The mode string is matched ignoring case, so "newrecord" also selects new-record
            // mode.
            if(key != null && key.equalsIgnoreCase("NewRecord")) {
                record_key = Constants.RECORD_NEW;
            }
            else if(key != null  && key.equalsIgnoreCase("ViewRecord")){
                record_key = Constants.RECORD_VIEW;
                //load the record .
                _companynameclicked = extras.getString("key_companyname");
            }
            else{
            //edit an existing company
            record_key = Constants.RECORD_EDIT;
            // Any other or missing record_key string selects edit mode, as with the intent from
            // onClickEdit, which sets none.
            _companynameclicked = extras.getString("key_companyname");
            }
        }

        //let's change the drawables now
        Drawable img = getResources().getDrawable(R.drawable.ic_action_about);
        int h = img.getIntrinsicHeight();
        int w = img.getIntrinsicWidth();

        img.setBounds( new Rect(0, 0, h, w) );

        // The name is the key for update and delete, so it is locked in edit and view modes and
        // focus moves to the payment link.
        if(record_key != Constants.RECORD_NEW) {
            //the Company name can't be changed
            et_companyname.setFocusable(false);
            et_companyname.setFocusableInTouchMode(false);

            et_companypaymentlink.requestFocus();

            // Fields are filled from the database before view mode turns them read-only.
            update_edit_form_view();

            if (record_key == Constants.RECORD_VIEW) {
                ConfigUI.setEditTextAsTextView(et_companyname);
                ConfigUI.setEditTextAsTextView(et_companypaymentlink);
                ConfigUI.setEditTextAsTextView(et_companyothers);
            }
        }else{
            //focus on the Company name
            et_companyname.setFocusable(true);
            et_companyname.setFocusableInTouchMode(true);
        }

        // The AdView is part of the layout in every build; paid builds only hide it.
        if (!BuildConfig.isPaid) {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.loadAd(adRequest);
        }else {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }
    }

    //menubottombar
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        // Each mode gets its own menu; mode 0 inflates none.
        if(record_key == Constants.RECORD_EDIT){
            menuInflater.inflate(R.menu.menu_modify_view, menu);
        }
        else if(record_key == Constants.RECORD_NEW){
            menuInflater.inflate(R.menu.menu_save_view, menu);
        }
        else if(record_key == Constants.RECORD_VIEW) {
            menuInflater.inflate(R.menu.menu_detail_view, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each mode handles only its own menu ids; anything else falls through to the superclass.
        if(Constants.RECORD_EDIT == record_key) {
            switch (item.getItemId()) {
                case R.id.menu_cancel_top:
                    onClickCancel();
                    return true;
                case R.id.menu_save_top:
                    onClickUpdate();
                    return true;
                default:
                    break;
            }
        }
        else if(record_key == Constants.RECORD_NEW){
            switch (item.getItemId()) {
                case R.id.menu_save_top:
                    onClickSave();
                    return true;
                default:
                    break;
            }
        }
        else if(record_key == Constants.RECORD_VIEW) {
            switch (item.getItemId()) {
                case R.id.menu_modify_top:
                    onClickEdit();
                    return true;
                case R.id.menu_delete_top:
                    onClickDelete();
                    return true;
                default:
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void onClickCancel() {
        finish();
    }

    private void onClickSave() {
        _sCompanyname = et_companyname.getText().toString();
        _sCompanyPaymentLink = et_companypaymentlink.getText().toString();
        _sCompanyOthers = et_companyothers.getText().toString();

        //lets have only one space in between the company name
        _sCompanyname = _sCompanyname.replaceAll("\\s+", " ").trim();

        // Validation sees the name after whitespace collapsing, e.g. "  Acme   Life " becomes
        // "Acme Life", so the duplicate check uses the same form that will be stored.
        if (validate_form_data() == 1) {
            ContentValues values = new ContentValues();
            values.put(CompanyDbProvider.COMPANYNAME, _sCompanyname);
            values.put(CompanyDbProvider.COMPANYPAYMENTLINK, _sCompanyPaymentLink);
            values.put(CompanyDbProvider.COMPANYOTHERDETAILS, _sCompanyOthers);
            // The provider throws SQLException if the row is not written, so the toast and the
            // result below are reached only after a successful insert.
            getContentResolver().insert(CompanyDbProvider.getCompanyContentUri(), values);
            Toast.makeText(getBaseContext(), "Company Saved Successfully", Toast.LENGTH_SHORT).show();

            Intent resultIntent = new Intent();
            // CompanyListView reads this key to find and scroll to the new row.
            resultIntent.putExtra("GET_ADD_COMPANY_RESULT", _sCompanyname);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    private void onClickUpdate() {
        ContentValues values = new ContentValues();
        _sCompanyPaymentLink = et_companypaymentlink.getText().toString();
        _sCompanyOthers = et_companyothers.getText().toString();

        values.put(CompanyDbProvider.COMPANYPAYMENTLINK, _sCompanyPaymentLink);
        values.put(CompanyDbProvider.COMPANYOTHERDETAILS, _sCompanyOthers);

        // Rows are matched by the original name; the name is not in values, so it stays unchanged
        // and only the link and details are overwritten.
        String where = CompanyDbProvider.COMPANYNAME + " = ? ";
        String whereArgs[] = {_companynameclicked};
        getContentResolver().update(CompanyDbProvider.getCompanyContentUri(), values, where , whereArgs);

        Intent resultIntent = new Intent();
        // RESULT_OK tells the view-mode parent to close as well, so the user goes back past the
        // stale view.
        resultIntent.putExtra("COMPANY_UPDATE_RESULT", true);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void update_edit_form_view() {
        //let's fill in the layout from DB
        Company company = Database.get_company_detail(getApplicationContext(), _companynameclicked);
        // If no company has this name, the fields stay empty and only a toast reports it.
        if(company == null){
            Toast.makeText(CompanyRecord.this, "company name is not present! Error !!", Toast.LENGTH_SHORT).show();
        }
        else{
            //Company Name, Payment Link, Others
            String companypaymentlink = company.companypaymentlink;
            String companyotherdetails = company.companyotherdetails;

            et_companyname.setText(_companynameclicked);
            et_companypaymentlink.setText(companypaymentlink);
            et_companyothers.setText(companyotherdetails);
        }
    }

    /**
     * Returns 1 when the name may be saved and 0 after putting an error on the name field; it
     * rejects an empty name, the literal text "null" in any case, and a name for which Database
     * already returns a company.
     */
    private int validate_form_data() {
        //Validate Fields
        if (_sCompanyname.equalsIgnoreCase("null") || _sCompanyname.length() == 0) {
            et_companyname.setError("Company name cannot be empty");
            et_companyname.requestFocus();
            return 0;
        } else {
            Company company = Database.get_company_detail(getApplicationContext(), _sCompanyname);
            if(company != null){
                //company name is already present. So don't store.
                et_companyname.requestFocus();
                et_companyname.setError("'" + _sCompanyname+ "'" + " already exists");
                return 0;
            }
        }
        return 1;
    }

    private void onClickDelete() {
        //Before deleting find out if in policy list it is available !!
        if(Database.is_companyname_used_in_policy_data(getApplicationContext(),_companynameclicked) == true){
            Toast.makeText(getApplicationContext(), "Can't delete. " + "' " + _companynameclicked + " '" + "is being used in policy record.", Toast.LENGTH_LONG).show();
        }else{
            final AlertDialog.Builder alert = new AlertDialog.Builder(this, ConfigUI.AlertDialogTheme);

            alert.setTitle("Confirm");
            alert.setMessage("Do you really want to Delete?");
            alert.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // lets delete the company_name from company DB.
                    Database.delete_company(getApplicationContext(), _companynameclicked);
                    finish();
                }
            });

            alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            final AlertDialog dialog = alert.create();
            dialog.show();

            // getButton returns the buttons only once the dialog is shown, so their colours are
            // set after show().
            Button no = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button yes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            yes.setTextColor(getResources().getColor(R.color.alert_dialog_button_text_color));
            no.setTextColor(getResources().getColor(R.color.alert_dialog_button_text_color));
        }
    }

    private void onClickEdit() {
        // No record_key extra is added, so the new instance falls into edit mode with this name.
        Intent recordIntent = new Intent(getApplicationContext(), CompanyRecord.class);
        recordIntent.putExtra("key_companyname", _companynameclicked);
        startActivityForResult(recordIntent, GET_COMPANY_UPDATE_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GET_COMPANY_UPDATE_RESULT:
                if (resultCode == RESULT_OK) {
                    // The edit was saved, so this view also closes and returns to whatever opened
                    // it.
                    finish();
                }
                break;
        }
    }
}
