/*
 * Runs one screen that adds, edits or shows a single insurance policy, choosing the mode from the
 * launching intent's extras and keeping it in record_key. Form text is
 * copied into the _s strings, checked by validate_form_data and written through the
 * PolicyDbProvider content URI; updates and deletes first turn off the stored policy's alarms
 * through ReminderStart. Due dates and the maturity date are computed rather than typed: picking a
 * commencement date or a payment mode, or changing the term, raises a flag, and updateDueDatesView
 * then has getPreparedDueDates rebuild all five dates from _cCommencementDate. Holder, company,
 * payment mode and insurance type are picked from list dialogs, and new holders and companies are
 * added through HolderRecord and CompanyRecord, whose results return through onActivityResult. In
 * view mode the menu leads to editing (a second instance of this activity), deleting, sharing, the
 * transaction list and the reminder screen.
 */
package com.galtatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.galtatro.backup.Company;
import com.galtatro.backup.Holder;
import com.galtatro.backup.Policy;
import com.galtatro.backup.Reminder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps all form state in fields so that the dialog callbacks, the date listener and
 * onActivityResult can read and change it between user actions.
 */
public class PolicyRecord extends Activity
{

    /**
     * Tag passed to Trace for every log line written by this screen.
     */
    private final String debugTag = "PolicyRecord";
    private EditText et_policyholdername = null;
    private EditText et_policynumber = null;
    private EditText et_policyplan = null;
    private EditText et_companyname = null;
    private EditText et_suminsured = null;
    private EditText et_commencementdate = null;
    private EditText et_maturitydate = null;
    private EditText et_termduration = null;
    private EditText et_paymentmode = null;
    private EditText et_premium = null;
    private EditText et_paymentduedate1 = null;
    private EditText et_paymentduedate2 = null;
    private EditText et_paymentduedate3 = null;
    private EditText et_paymentduedate4 = null;
    private EditText et_policyinsurancetype = null;
    private EditText et_notes = null;
    /**
     * Remembers which date field opened the picker; pDateSetListener updates the form only when
     * this is the commencement date field.
     */
    private EditText et_date_clicked = null;
    /**
     * Policy number of the stored record in edit and view modes; it is the key for every Database
     * lookup, update and delete here, and onActivityResult may replace it when the transaction
     * screen returns.
     */
    private String _policynumberclicked = null;
    /**
     * Interstitial ad shown after a successful save or update in the free build; it stays null in
     * the paid build, which is why each show() call checks it first.
     */
    private InterstitialAd mInterstitialAd = null;
    /**
     * Set only by the ad listener once loading finishes, so show() is reached only for an ad that
     * has loaded.
     */
    private boolean mAdLoaded = false;
    /**
     * Kept as fields so onActivityResult can refill the open picker after a new company or holder
     * has been added.
     */
    private ListView m_spinner_lv_company = null;
    private ListView m_spinner_lv_holder = null;
    /**
     * Wrappers of the four due-date fields; update_payment_due_date_default_view shows one, two or
     * four of them depending on the payment mode.
     */
    private TextInputLayout til_paymentduedate1 = null;
    private TextInputLayout til_paymentduedate2 = null;
    private TextInputLayout til_paymentduedate3 = null;
    private TextInputLayout til_paymentduedate4 = null;
    /**
     * Year read when the screen is created; getPreparedDueDates puts every due date in this year,
     * not in the commencement year.
     */
    private int currYear = 0;

    /**
     * Snapshots of the form text, filled just before validate_form_data runs; the checks and the
     * database writes read these strings, not the views.
     */
    private String _spolicyholdername = null;
    private String _spolicynumber = null;
    private String _spolicyplan = null;
    private String _spolicycompany = null;
    private String _spolicycommencementdate = null;
    private String _spolicysuminsured = null;
    private String _spolicytermduration = null;
    private String _spolicypaymentmode = null;
    private String _spolicypremium = null;
    private String _spolicypaymentduedate1 = null;
    private String _spolicypaymentduedate2 = null;
    private String _spolicypaymentduedate3 = null;
    private String _spolicypaymentduedate4 = null;
    private String _spolicymaturitydate = null;
    private String _spolicyinsurancetype = null;
    private String _spolicynotes = null;
    /**
     * Commencement date as a calendar, set by the date picker or parsed from the stored text in
     * update_edit_form_view; every computed due and maturity date starts from it.
     */
    private final Calendar _cCommencementDate = Calendar.getInstance();
    /**
     * Latest computed or stored maturity date, read by the maturity-before-commencement check in
     * validate_form_data.
     */
    private final Calendar _cMaturityDate = Calendar.getInstance();
    /**
     * Change flags read by getPreparedDueDates: any one being true makes it recompute, and it
     * clears all three when it does.
     */
    private boolean _isCommencementDateSet = false;
    private boolean _isPaymentModeSet = false;
    private boolean _isTermDurationChanged = false;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * by these distinct values.
     */
    private final int GET_REMINDER_SET_RESULT = 1;
    private final int GET_ADD_COMPANY_RESULT = 2;
    private final int GET_UPDATE_RESULT = 3;
    private final int GET_TRANSACTION_RESULT = 4;
    private final int GET_ADD_POLICY_HOLDER_RESULT = 5;
    /**
     * Screen mode: RECORD_NEW adds a new policy, RECORD_EDIT edits a stored one, RECORD_VIEW shows
     * one read-only; it stays 0 only when the intent carries no extras.
     */
    private int record_key = 0;
    /**
     * Application context used when formatting dates for display.
     */
    private Context gContext = null;

    /**
     * Binds the form views, derives the mode from the intent, wires each field to its picker or
     * watcher, loads the stored policy in edit and view modes, and sets up the ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_record);
        gContext = getApplicationContext();
        et_policyholdername = (EditText) findViewById(R.id.et_policyholdername);
        et_policynumber = (EditText) findViewById(R.id.et_policynumber);
        et_policyplan = (EditText) findViewById(R.id.et_policyplan);
        et_companyname = (EditText) findViewById(R.id.et_companyname);
        et_suminsured = (EditText) findViewById(R.id.et_suminsured);
        et_commencementdate = (EditText) findViewById(R.id.et_commencementdate);
        et_maturitydate = (EditText) findViewById(R.id.et_maturitydate);
        et_termduration = (EditText) findViewById(R.id.et_termduration);
        et_paymentmode = (EditText) findViewById(R.id.et_paymentmode);
        et_premium = (EditText) findViewById(R.id.et_premium);
        et_paymentduedate1 = (EditText) findViewById(R.id.et_paymentduedate1);
        et_paymentduedate2 = (EditText) findViewById(R.id.et_paymentduedate2);
        et_paymentduedate3 = (EditText) findViewById(R.id.et_paymentduedate3);
        et_paymentduedate4 = (EditText) findViewById(R.id.et_paymentduedate4);
        et_policyinsurancetype = (EditText) findViewById(R.id.et_policyinsurancetype);
        et_notes = (EditText) findViewById(R.id.et_notes);
        til_paymentduedate1 = (TextInputLayout) findViewById(R.id.til_paymentduedate1);
        til_paymentduedate2 = (TextInputLayout) findViewById(R.id.til_paymentduedate2);
        til_paymentduedate3 = (TextInputLayout) findViewById(R.id.til_paymentduedate3);
        til_paymentduedate4 = (TextInputLayout) findViewById(R.id.til_paymentduedate4);
        // Due-date rows start hidden and appear only once a payment mode is known, through
        // update_payment_due_date_default_view.
        til_paymentduedate1.setVisibility(View.GONE);
        til_paymentduedate2.setVisibility(View.GONE);
        til_paymentduedate3.setVisibility(View.GONE);
        til_paymentduedate4.setVisibility(View.GONE);
        // Created once here, so the commencement date picker always opens at the date this screen
        // was created, not at a date already picked.
        final Calendar myCalendar = Calendar.getInstance();
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // NewRecord and ViewRecord match without regard to case; any other value, or no
            // record_key at all as sent by onClickEdit, selects edit mode and reads the number
            // from PolicyEditData.
            String strArg = extras.getString("record_key");
            if (strArg != null && strArg.equalsIgnoreCase("NewRecord"))
            {
                record_key = Constants.RECORD_NEW;
            } else if (strArg != null && strArg.equalsIgnoreCase("ViewRecord"))
            {
                record_key = Constants.RECORD_VIEW;
                // View mode receives the policy number under key_policynumber, unlike edit mode.
                _policynumberclicked = extras.getString("key_policynumber");
            } else
            {
                record_key = Constants.RECORD_EDIT;
                _policynumberclicked = extras.getString("PolicyEditData");
            }
        }
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_about);
        int h = drawable.getIntrinsicHeight();
        int w = drawable.getIntrinsicWidth();
        drawable.setBounds(new Rect(0, 0, h, w));
        // The holder name is picked, not typed: an unfocusable field passes the tap straight to
        // the click listener, which either asks for a first holder or opens the holder list.
        et_policyholdername.setFocusable(false);
        et_policyholdername.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean is_empty = Database.is_policyholder_list_empty(getApplicationContext());
                if (true == is_empty)
                {
                    show_dialog_holder();
                } else
                {
                    onSelectPolicyHolderList();
                }
            }
        }
        );
        et_companyname.setFocusable(false);
        et_companyname.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // check for company records
                List<Company> company_list = Database
                        .get_all_company(getApplicationContext());
                // A null list and an empty list both mean no company is stored, so the user is
                // sent to add one instead of seeing an empty picker.
                if (company_list == null || company_list.size() == 0)
                {
                    show_dialog_company();
                } else
                {
                    // show the company name list
                    onSelectCompanyList();
                }
            }
        }
        );
        // Every change to the term, including setText from update_edit_form_view, marks the term
        // as changed and recomputes the maturity and due dates at once.
        et_termduration.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                _isTermDurationChanged = true;
                updateDueDatesView();
            }
        }
        );

        // Payment mode is picked from a fixed list, so the field is made unfocusable and a tap
        // opens the list dialog.
        et_paymentmode.setFocusable(false);
        et_paymentmode.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onSelectPaymentModeList();
                    }
                }
        );
        // Insurance type is also picked from a list, which includes types already used by stored
        // policies.
        et_policyinsurancetype.setFocusable(false);
        et_policyinsurancetype.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onSelectInsuranceType();
                    }
                }
        );

        // A plan may not begin with a space: if the new text does, the whole field is cleared;
        // setText re-enters this watcher with empty text, which passes the check, so it does not
        // loop.
        et_policyplan.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String dataEntered = s.toString();
                if (dataEntered.length() > 0 && dataEntered.startsWith(" "))
                {
                    Trace.debug(debugTag, "Cannot begin with space");
                    et_policyplan.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        et_maturitydate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        }
        );

        // Records this field as the one clicked before opening the picker, so pDateSetListener
        // knows to update the commencement date.
        et_commencementdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                et_date_clicked = et_commencementdate;
                new DatePickerDialog(PolicyRecord.this, pDateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)
                ).show();
            }
        }
        );

        et_paymentduedate1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        }
        );

        et_paymentduedate2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        }
        );

        et_paymentduedate3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        }
        );

        et_paymentduedate4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        }
        );
        // The current year is fixed for the life of the screen and used as the year of every
        // computed due date.
        Calendar currCal = Calendar.getInstance();
        currYear = currCal.get(Calendar.YEAR);
        // The maturity and due-date fields are filled only by code, so in every mode they are
        // passed to ConfigUI.setEditTextAsTextView.
        ConfigUI.setEditTextAsTextView(et_maturitydate);
        ConfigUI.setEditTextAsTextView(et_paymentduedate1);
        ConfigUI.setEditTextAsTextView(et_paymentduedate2);
        ConfigUI.setEditTextAsTextView(et_paymentduedate3);
        ConfigUI.setEditTextAsTextView(et_paymentduedate4);
        // In edit and view modes the holder and number identify the stored row, so their key
        // listeners are removed before the stored values are loaded.
        if (record_key != Constants.RECORD_NEW)
        { // new record no
            // need for
            // configure
            et_policyholdername.setKeyListener(null);
            et_policynumber.setKeyListener(null);
            et_policyplan.requestFocus();
            // Runs after the listeners above are attached, so its setText on the term field fires
            // the term watcher.
            update_edit_form_view();
            // View mode also passes every remaining field to ConfigUI.setEditTextAsTextView, after
            // the stored values are in place.
            if (record_key == Constants.RECORD_VIEW)
            {
                ConfigUI.setEditTextAsTextView(et_policyholdername);
                ConfigUI.setEditTextAsTextView(et_policynumber);
                ConfigUI.setEditTextAsTextView(et_policyplan);
                ConfigUI.setEditTextAsTextView(et_companyname);
                ConfigUI.setEditTextAsTextView(et_suminsured);
                ConfigUI.setEditTextAsTextView(et_commencementdate);
                ConfigUI.setEditTextAsTextView(et_termduration);
                ConfigUI.setEditTextAsTextView(et_paymentmode);
                ConfigUI.setEditTextAsTextView(et_premium);
                ConfigUI.setEditTextAsTextView(et_policyinsurancetype);
                ConfigUI.setEditTextAsTextView(et_notes);
            }
        }

        AdView adView = (AdView) findViewById(R.id.adView);
        // The paid build hides the banner and never creates the interstitial, leaving
        // mInterstitialAd null.
        if (BuildConfig.isPaid)
        {
            adView.setVisibility(View.GONE);
        } else
        {
            // The banner is requested right away; the interstitial is created with its unit id
            // from resources and requested separately.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Prepare the Interstitial Ad
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            // Initialize Ad with unit ID
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.OnSaveupdaterecord_publisher_id));
            // Request Ad
            AdRequest adRequest1 = new AdRequest.Builder().build();
            // Loading is asynchronous; until onAdLoaded sets mAdLoaded, the save, update and
            // result paths skip showing the ad.
            mInterstitialAd.loadAd(adRequest1);
            mInterstitialAd.setAdListener(new AdListener()
            {

                @Override
                public void onAdLoaded()
                {
                    mAdLoaded = true;
                }
            });
        }
    }

    //// date picker
    private final DatePickerDialog.OnDateSetListener pDateSetListener
            = new DatePickerDialog.OnDateSetListener()
    {

        // Copies the picked day, month and year into _cCommencementDate, shows it formatted and
        // recomputes the due and maturity dates; the month arrives zero-based, as Calendar uses
        // it, so it is stored unchanged.
        @Override
        public void onDateSet(DatePicker v, int year, int monthOfYear, int dayOfMonth)
        {
            if (et_date_clicked == et_commencementdate)
            {
                _cCommencementDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                _cCommencementDate.set(Calendar.MONTH, monthOfYear);
                _cCommencementDate.set(Calendar.YEAR, year);
                _isCommencementDateSet = true;
                et_commencementdate.setText(Utils.prepareFormatDate(_cCommencementDate,
                        gContext));
                updateDueDatesView();
            }
            // The payment mode text is re-read after every pick, whichever field opened the
            // picker.
            _spolicypaymentmode = et_paymentmode.getText().toString();
        }
    };

    /**
     * Builds five fresh calendars, lets getPreparedDueDates fill them, writes the four due dates
     * and the maturity date into their fields, and copies the maturity day, month and year into
     * _cMaturityDate for validation. Every caller raises one of the change flags first, so the
     * recompute runs each time.
     */
    private void updateDueDatesView()
    {
        final Calendar maturityDate = Calendar.getInstance();
        final Calendar duedate1 = Calendar.getInstance();
        final Calendar duedate2 = Calendar.getInstance();
        final Calendar duedate3 = Calendar.getInstance();
        final Calendar duedate4 = Calendar.getInstance();
        getPreparedDueDates(duedate1, duedate2, duedate3, duedate4, maturityDate);
        et_paymentduedate1.setText(Utils.prepareFormatDate(duedate1, gContext));
        et_paymentduedate2.setText(Utils.prepareFormatDate(duedate2, gContext));
        et_paymentduedate3.setText(Utils.prepareFormatDate(duedate3, gContext));
        et_paymentduedate4.setText(Utils.prepareFormatDate(duedate4, gContext));
        et_maturitydate.setText(Utils.prepareFormatDate(maturityDate, gContext));
        // Only the date parts are copied, so validation sees the maturity date the user is shown;
        // for a 15 Mar 2010 start and a 20-year term this holds 15 Mar 2030.
        _cMaturityDate.set(Calendar.YEAR, maturityDate.get(Calendar.YEAR));
        _cMaturityDate.set(Calendar.MONTH, maturityDate.get(Calendar.MONTH));
        _cMaturityDate.set(Calendar.DAY_OF_MONTH, maturityDate.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Opens CompanyRecord to add a company; a RESULT_OK return refreshes the company picker in
     * onActivityResult.
     */
    private void onClickAddCompany()
    {
        Intent intent = new Intent(getApplicationContext(), CompanyRecord.class);
        intent.putExtra("record_key", "NewRecord");
        startActivityForResult(intent, GET_ADD_COMPANY_RESULT);
    }

    /**
     * Opens HolderRecord to add a holder; a RESULT_OK return refreshes the holder picker in
     * onActivityResult.
     */
    private void onClickAddPolicyHolder()
    {
        Intent intent = new Intent(getApplicationContext(), HolderRecord.class);
        intent.putExtra("record_key", "NewRecord");
        startActivityForResult(intent, GET_ADD_POLICY_HOLDER_RESULT);
    }


    ///// option menu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar
        // if it is present.
        MenuInflater inflater = getMenuInflater();
        // The menu depends on the mode: edit gets cancel and save, add gets save, and view gets
        // the policy actions plus a reminder icon chosen from the stored reminder preference; mode
        // 0 gets no items.
        if (record_key == Constants.RECORD_EDIT)
        {
            inflater.inflate(R.menu.menu_modify_view, menu);
        } else if (record_key == Constants.RECORD_NEW)
        {
            inflater.inflate(R.menu.menu_save_view, menu);
        } else if (record_key == Constants.RECORD_VIEW)
        {
            // set menu for record detail view mode
            inflater.inflate(R.menu.menu_detail_view_policy, menu);
            get_reminder_icon_view(_policynumberclicked, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Routes items by mode; an id outside the current mode's menu falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (record_key == Constants.RECORD_EDIT)
        {
            // edit mode menu
            int itemid = item.getItemId();

            if (itemid == R.id.menu_cancel_top)
            {
                onClickCancel();
                return true;
            } else if (itemid == R.id.menu_save_top)
            {
                onClickUpdate();
                return true;
            }
        } else if (record_key == Constants.RECORD_NEW)
        {
            int itemid = item.getItemId();
            if (itemid == R.id.menu_save_top)
            {
                onClickSave();
                return true;
            }
        } else if (record_key == Constants.RECORD_VIEW)
        {
            int itemid = item.getItemId();
            if (itemid == R.id.btn_reminder)
            {
                 {
                    onClickSetReminder();
                    // Rebuilding the menu makes onCreateOptionsMenu read the reminder preference
                    // again and choose the set or unset alarm icon.
                    invalidateOptionsMenu(); // recall oncreatoptionsmenu
                    return true;
                }
            } else
            {
                switch (itemid)
                {
                    case R.id.menu_policy_delete_top:
                        onClickDelete();
                        return true;

                    case R.id.menu_policy_modify_top:
                        onClickEdit();
                        return true;
                    case R.id.menu_policy_transaction_top:
                        onClickShowTransaction();
                        return true;

                    case R.id.menu_policy_share:
                        onClickShare();
                        return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves edit mode without writing; no result is set, so the view screen that opened this one
     * stays open.
     */
    private void onClickCancel()
    {
        finish();
    }

    // check the complete data before saving the new record
    private void onClickSave()
    {
        // prepare policy detail data
        ContentValues values = new ContentValues();
        // All sixteen fields are copied into the _s strings first, because validate_form_data
        // checks those strings, not the views.
        _spolicynumber = et_policynumber.getText().toString();
        _spolicyholdername = et_policyholdername.getText().toString();
        _spolicyplan = et_policyplan.getText().toString();
        _spolicycompany = et_companyname.getText().toString();
        _spolicysuminsured = et_suminsured.getText().toString();
        _spolicycommencementdate = et_commencementdate.getText().toString();
        _spolicytermduration = et_termduration.getText().toString();
        _spolicypaymentmode = et_paymentmode.getText().toString();
        _spolicypremium = et_premium.getText().toString();
        _spolicypaymentduedate1 = et_paymentduedate1.getText().toString();
        _spolicypaymentduedate2 = et_paymentduedate2.getText().toString();
        _spolicypaymentduedate3 = et_paymentduedate3.getText().toString();
        _spolicypaymentduedate4 = et_paymentduedate4.getText().toString();
        _spolicymaturitydate = et_maturitydate.getText().toString();
        _spolicyinsurancetype = et_policyinsurancetype.getText().toString();
        _spolicynotes = et_notes.getText().toString();
        // A failed check has already shown its message and moved focus to the field, so nothing is
        // written.
        if (validate_form_data() == 0)
        {
            Trace.error(debugTag, "validate_form_data: failed \n");
            return;
        }
        // The interstitial appears over this screen while the insert below still runs; in the paid
        // build mInterstitialAd is null and this is skipped.
        if (BuildConfig.isFree && mInterstitialAd != null & mAdLoaded)
        {
            mInterstitialAd.show();
        }
        // Column names come from PolicyDbProvider getters; each value is the raw field text, dates
        // included, in the format the form shows.
        values.put(PolicyDbProvider.getPolicynumber(), _spolicynumber);
        values.put(PolicyDbProvider.getPolicyholdername(), _spolicyholdername);
        values.put(PolicyDbProvider.getPolicyplan(), _spolicyplan);
        values.put(PolicyDbProvider.getPolicycompany(), _spolicycompany);
        values.put(PolicyDbProvider.getPolicydateofcommencement(),
                _spolicycommencementdate);
        values.put(PolicyDbProvider.getPolicysuminsured(), _spolicysuminsured);
        values.put(PolicyDbProvider.getPolicytermduration(), _spolicytermduration);
        values.put(PolicyDbProvider.getPolicypaymentmode(), _spolicypaymentmode);
        values.put(PolicyDbProvider.getPolicypremium(), _spolicypremium);
        values.put(PolicyDbProvider.getPolicypaymentduedate1(), _spolicypaymentduedate1);
        values.put(PolicyDbProvider.getPolicypaymentduedate2(), _spolicypaymentduedate2);
        values.put(PolicyDbProvider.getPolicypaymentduedate3(), _spolicypaymentduedate3);
        values.put(PolicyDbProvider.getPolicypaymentduedate4(), _spolicypaymentduedate4);
        values.put(PolicyDbProvider.getPolicymaturatydate(), _spolicymaturitydate);
        values.put(PolicyDbProvider.getPolicyinsurancetype(), _spolicyinsurancetype);
        values.put(PolicyDbProvider.getPolicynotes(), _spolicynotes);
        // The new row is written through the content resolver, so the provider behind
        // POLICYDETAILS_CONTENT_URI does the insert.
        getContentResolver().insert(
                PolicyDbProvider.POLICYDETAILS_CONTENT_URI, values);
        Toast.makeText(getBaseContext(), "Policy saved successfully",
                Toast.LENGTH_SHORT).show();
        // Tells any local receiver of ACTIVITY_TASK that a policy was added.
        sendTaskCompleteBroadcast("task_add_policy");
        // prepare for set reminder
        PolicySetReminderPreference();
    }

    /**
     * Saves edits to the stored policy. Holder name and number are not re-read, because they
     * cannot change in edit mode and _spolicyholdername was already set by update_edit_form_view.
     */
    private void onClickUpdate()
    {
        ContentValues values = new ContentValues();
        _spolicyplan = et_policyplan.getText().toString();
        _spolicycompany = et_companyname.getText().toString();
        _spolicysuminsured = et_suminsured.getText().toString();
        _spolicycommencementdate = et_commencementdate.getText().toString();
        _spolicytermduration = et_termduration.getText().toString();
        _spolicypaymentmode = et_paymentmode.getText().toString();
        _spolicypremium = et_premium.getText().toString();
        _spolicypaymentduedate1 = et_paymentduedate1.getText().toString();
        _spolicypaymentduedate2 = et_paymentduedate2.getText().toString();
        _spolicypaymentduedate3 = et_paymentduedate3.getText().toString();
        _spolicypaymentduedate4 = et_paymentduedate4.getText().toString();
        _spolicymaturitydate = et_maturitydate.getText().toString();
        _spolicyinsurancetype = et_policyinsurancetype.getText().toString();
        _spolicynotes = et_notes.getText().toString();
        // Edit mode passes only the shared checks, since the number already exists and would fail
        // the duplicate check.
        if (validate_form_data() == 0)
        {
            Trace.error(debugTag, "validate_form_data: failed \n");
            return;
        }
        if (BuildConfig.isFree && mInterstitialAd != null & mAdLoaded)
        {
            mInterstitialAd.show();
        }
        ReminderStart reminderStart = new ReminderStart(
                getApplicationContext());
        // The stored row is read before the update so its old alarms can be turned off; if the row
        // no longer exists nothing is written and the screen stays open.
        Policy databasePolicy = Database.get_policy_details(
                getApplicationContext(), _policynumberclicked);
        if (databasePolicy != null)
        {
            reminderStart.disable_alarm(databasePolicy);
            values.put(PolicyDbProvider.getPolicyplan(), _spolicyplan);
            values.put(PolicyDbProvider.getPolicycompany(), _spolicycompany);
            values.put(PolicyDbProvider.getPolicydateofcommencement(),
                    _spolicycommencementdate);
            values.put(PolicyDbProvider.getPolicysuminsured(), _spolicysuminsured);
            values.put(PolicyDbProvider.getPolicytermduration(), _spolicytermduration);
            values.put(PolicyDbProvider.getPolicypaymentmode(), _spolicypaymentmode);
            values.put(PolicyDbProvider.getPolicypremium(), _spolicypremium);
            values.put(PolicyDbProvider.getPolicypaymentduedate1(), _spolicypaymentduedate1);
            values.put(PolicyDbProvider.getPolicypaymentduedate2(), _spolicypaymentduedate2);
            values.put(PolicyDbProvider.getPolicypaymentduedate3(), _spolicypaymentduedate3);
            values.put(PolicyDbProvider.getPolicypaymentduedate4(), _spolicypaymentduedate4);
            values.put(PolicyDbProvider.getPolicymaturatydate(), _spolicymaturitydate);
            values.put(PolicyDbProvider.getPolicyinsurancetype(), _spolicyinsurancetype);
            values.put(PolicyDbProvider.getPolicynotes(), _spolicynotes);

            // The row is matched by the number this screen was opened with; the number column is
            // not among the values, so it never changes here.
            String selection = PolicyDbProvider.getPolicynumber() + " = ? ";
            String[] selectionArgs = {_policynumberclicked};

            getContentResolver().update(
                    PolicyDbProvider.POLICYDETAILS_CONTENT_URI, values, selection,
                    selectionArgs);
            sendTaskCompleteBroadcast("task_update_policy");
            // RESULT_OK with UPDATE_RESULT lets the view screen that launched this one show the ad
            // and close itself in onActivityResult.
            Intent result = new Intent();
            result.putExtra("UPDATE_RESULT", true);
            setResult(Activity.RESULT_OK, result);
            finish();
            // Started after finish(); in edit mode it is a plain startActivity, so no result
            // returns to this closing screen.
            PolicySetReminderPreference();
        }
    }

    /**
     * Opens ReminderPreference for the policy just written. After an add, the typed number is sent
     * and a result is awaited, so cancelling the reminder screen closes this one; after an edit,
     * the stored number is sent and no result is awaited.
     */
    private void PolicySetReminderPreference()
    {
        Intent i = new Intent(this, ReminderPreference.class);
        i.putExtra("key_pholdername", _spolicyholdername);
        i.putExtra("key_pname", _spolicyplan);
        if (record_key == Constants.RECORD_EDIT)
        {
            i.putExtra("key_pnumber", _policynumberclicked);
            i.putExtra("key_senderclassname", "PolicyRecord");
            startActivity(i);
        } else if (record_key == Constants.RECORD_NEW)
        {
            i.putExtra("key_pnumber", _spolicynumber);
            i.putExtra("key_senderclassname", "PolicyAddNewPolicy");
            startActivityForResult(i, GET_REMINDER_SET_RESULT);
        }
    }

    /**
     * Shows a one-button alert with the given message; the button colour is set after show(),
     * because getButton returns the buttons of a dialog that has been shown.
     */
    private void ShowDialogBox(String errorMessage)
    {
        AlertDialog.Builder dialogBox = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialogBox.setMessage(errorMessage);
        dialogBox.setTitle("! Check");
        dialogBox.setPositiveButton("OK", null);
        dialogBox.setCancelable(true);
        AlertDialog d = dialogBox.create();
        d.show();
        int color = getResources().getColor(R.color.alert_dialog_button_text_color);
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
    }

    // 0 for fail and 1 for successfull
    private int validate_form_data()
    {
        // Only add mode checks the insurance type, holder and number, including the duplicate
        // check; the other modes start at the plan check, because holder and number are fixed
        // there and the number already exists.
        if (record_key == Constants.RECORD_NEW)
        {
            // A text equal to the word null, in any case, counts as empty, just like a zero-length
            // text.
            if (_spolicyinsurancetype.equalsIgnoreCase("null")
                    || _spolicyinsurancetype.length() == 0)
            {
                et_policyinsurancetype.requestFocus();
                et_policyinsurancetype.setError("Insurance type cannot be empty");
                return 0;
            }
            // The holder name is filled from a dialog, so the keyboard is hidden and the cursor
            // turned off before the error is shown on the field.
            if (_spolicyholdername.equalsIgnoreCase("null")
                    || _spolicyholdername.length() == 0)
            {
                // hide soft key board and put cursor at end
                InputMethodManager inputMethodManager = (InputMethodManager) this
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        et_policyholdername.getWindowToken(), 0);
                et_policyholdername.setCursorVisible(false);
                et_policyholdername.requestFocus();
                et_policyholdername.setError("Policy holder name cannot be empty");
                return 0;
            }
            // policy number
            if (_spolicynumber.equalsIgnoreCase("null") || _spolicynumber.length() == 0)
            {
                et_policynumber.requestFocus();
                et_policynumber.setError("Policy number cannot be empty");
                return 0;
            }
            // Leading zeros are removed one at a time until another character appears; the loop
            // runs at most as many times as the text is long, so it stops once the copy is empty.
            // For 0012 the copy becomes 12 and passes; for 000 it becomes empty and the number is
            // refused as zero.
            String stripleadingzeros_policyNumber = _spolicynumber;
            // strip leading zeros
            for (int i = 0; i < _spolicynumber.length(); i++)
            {
                if (stripleadingzeros_policyNumber.charAt(0) == '0')
                {
                    stripleadingzeros_policyNumber = stripleadingzeros_policyNumber
                            .substring(1);
                } else
                {
                    break;
                }
            }
            if (stripleadingzeros_policyNumber.equals("")
                    || stripleadingzeros_policyNumber.compareToIgnoreCase("") == 0)
            {
                et_policynumber.requestFocus();
                et_policynumber.setError("Policy number cannot be zero");
                return 0;
            }
            // check for duplicate entry
            Policy databasePolicyDetails = Database.get_policy_details(
                    getApplicationContext(), _spolicynumber);
            if (databasePolicyDetails != null)
            {
                et_policynumber.requestFocus();
                et_policynumber.setError("'" + _spolicynumber
                        + "' already exists");
                return 0;
            }
        }

        // The checks from here on run in every mode, in field order, and stop at the first
        // failure, so only one error shows at a time.
        if (_spolicyplan.equalsIgnoreCase("null") || _spolicyplan.length() == 0)
        {
            et_policyplan.requestFocus();
            et_policyplan.setError("Policy plan cannot be empty");
            return 0;
        }
        if (_spolicycompany.equalsIgnoreCase("null")
                || _spolicycompany.length() == 0)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    et_companyname.getWindowToken(), 0);
            et_companyname.setCursorVisible(false);
            et_companyname.requestFocus();
            et_companyname.setError("Company name cannot be empty");
            return 0;
        }
        if (_spolicypremium.equalsIgnoreCase("null")
                || _spolicypremium.length() == 0)
        {
            et_premium.requestFocus();
            et_premium.setError("Premium cannot be empty");
            return 0;
        }
        // A payment mode or insurance type equal to the R.string.select text is refused; the field
        // becomes focusable only here so focus can move to it.
        if (_spolicypaymentmode.equalsIgnoreCase(getString(R.string.select)))
        {
            ShowDialogBox("Select Payment Mode");
            et_paymentmode.setFocusable(true);
            et_paymentmode.setFocusableInTouchMode(true);
            et_paymentmode.requestFocus();
            return 0;
        }

        if (_spolicyinsurancetype.equalsIgnoreCase(getString(R.string.select)))
        {
            ShowDialogBox("Select Insurance type");
            et_policyinsurancetype.setFocusable(true);
            et_policyinsurancetype.setFocusableInTouchMode(true);
            et_policyinsurancetype.requestFocus();
            return 0;
        }
        if (_spolicytermduration.equalsIgnoreCase("null")
                || _spolicytermduration.length() == 0)
        {
            et_termduration.requestFocus();
            et_termduration.setError("Term duration cannot be empty");
            return 0;
        }
        // The commencement date can only come from the picker, so an empty field means the picker
        // was never used; the error goes on the field and a toast asks for a date.
        if (_spolicycommencementdate.equalsIgnoreCase("null")
                || _spolicycommencementdate.length() == 0)
        {
            et_commencementdate.setError("Commencement date is not set");
            Toast.makeText(this, "Select Commencement date",
                    Toast.LENGTH_LONG).show();
            return 0;
        }
        // Compares the calendars, not the text: _cMaturityDate was set by updateDueDatesView or
        // parsed from the stored record, and equal dates pass.
        if (_cMaturityDate.before(_cCommencementDate))
        {
            ShowDialogBox("Maturity Date should be later date than commencement date");
            return 0;
        }
        return 1;
    }

    /**
     * Loads the stored policy for _policynumberclicked into the form and rebuilds both calendars
     * from its date text; if no row is found the form stays empty.
     */
    private void update_edit_form_view()
    {
        // Fetch database Data
        Policy databasePolicyDetails = Database.get_policy_details(
                getApplicationContext(), _policynumberclicked);
        if (databasePolicyDetails != null)
        {
            String policyholdername_db = databasePolicyDetails.policyholdername;
            String policyplan_db = databasePolicyDetails.policyplan;
            String policycompany_db = databasePolicyDetails.policycompany;
            String policydateofcommencement_db = databasePolicyDetails.policycommencementdate;
            String policysuminsured_db = databasePolicyDetails.policysuminsured;
            String policytermduration_db = databasePolicyDetails.policytermduration;
            String policypaymentmode_db = databasePolicyDetails.policypaymentmode;
            String policypremium_db = databasePolicyDetails.policypremium;
            String policypaymentduedate1_db = databasePolicyDetails.policypaymentduedate1;
            String policypaymentduedate2_db = databasePolicyDetails.policypaymentduedate2;
            String policypaymentduedate3_db = databasePolicyDetails.policypaymentduedate3;
            String policypaymentduedate4_db = databasePolicyDetails.policypaymentduedate4;
            String policymaturatydate_db = databasePolicyDetails.policymaturitydate;
            String policyinsurancetype_db = databasePolicyDetails.policyinsurancetype;
            String policynotes_db = databasePolicyDetails.policynotes;
            Trace.debug(
                    debugTag,
                    "policypaymentduedate1_db="
                            + policypaymentduedate1_db
                            + ", policypaymentduedate2_db="
                            + policypaymentduedate2_db
                            + ", policypaymentduedate3_db="
                            + policypaymentduedate3_db
                            + ", policypaymentduedate4_db="
                            + policypaymentduedate4_db);
            // view UI
            et_policyholdername.setText(policyholdername_db);
            // The number field shows the key this screen was opened with rather than a stored
            // column.
            et_policynumber.setText(_policynumberclicked);
            et_policyplan.setText(policyplan_db);
            et_suminsured.setText(policysuminsured_db);
            et_premium.setText(policypremium_db);
            et_commencementdate.setText(policydateofcommencement_db);
            // Setting the term fires its watcher, which recomputes the due and maturity dates
            // before the commencement calendar is parsed below; the stored dates set a few lines
            // later overwrite those results.
            et_termduration.setText(policytermduration_db);
            et_companyname.setText(policycompany_db);
            et_paymentmode.setText(policypaymentmode_db);
            _isPaymentModeSet = true;
            // The hint pass clears the due-date texts and shows the rows the stored mode needs;
            // the stored due dates written next fill them again.
            update_payment_due_date_default_view(true);
            et_paymentduedate1.setText(policypaymentduedate1_db);
            et_paymentduedate2.setText(policypaymentduedate2_db);
            et_paymentduedate3.setText(policypaymentduedate3_db);
            et_paymentduedate4.setText(policypaymentduedate4_db);
            et_maturitydate.setText(policymaturatydate_db);
            et_policyinsurancetype.setText(policyinsurancetype_db);
            et_notes.setText(policynotes_db);
            // commencement date
            _spolicyholdername = policyholdername_db;
            _spolicycompany = policycompany_db;
            // Dates are parsed by position, so the stored text must hold a two-digit day at 0-1,
            // three characters for the month at 3-5 and a four-digit year at 7-10; the month text
            // is turned by Utils.getMonthInNumberFormat into a 1-based number, one above
            // Calendar.MONTH.
            String commencementdate_day = ""
                    + policydateofcommencement_db.charAt(0)
                    + policydateofcommencement_db.charAt(1);
            String commencementdate_month = ""
                    + policydateofcommencement_db.charAt(3)
                    + policydateofcommencement_db.charAt(4)
                    + policydateofcommencement_db.charAt(5);
            String commencementdate_year = ""
                    + policydateofcommencement_db.charAt(7)
                    + policydateofcommencement_db.charAt(8)
                    + policydateofcommencement_db.charAt(9)
                    + policydateofcommencement_db.charAt(10);
            int _dayOfCommencementDate = Integer
                    .valueOf(commencementdate_day);
            int _monthOfCommencementDate = Utils.getMonthInNumberFormat(
                    commencementdate_month, getApplicationContext()) - 1;
            int _yearOfCommencementDate = Integer
                    .valueOf(commencementdate_year);
            _cCommencementDate.set(Calendar.DAY_OF_MONTH,
                    _dayOfCommencementDate);
            _cCommencementDate.set(Calendar.MONTH, _monthOfCommencementDate);
            _cCommencementDate.set(Calendar.YEAR, _yearOfCommencementDate);
            // Raising this flag makes the next recompute, after a term or mode change, start from
            // the parsed commencement date.
            _isCommencementDateSet = true;
            // maturity date
            String maturitydate_day = ""
                    + policymaturatydate_db.charAt(0)
                    + policymaturatydate_db.charAt(1);
            String maturitydate_month = ""
                    + policymaturatydate_db.charAt(3)
                    + policymaturatydate_db.charAt(4)
                    + policymaturatydate_db.charAt(5);
            String maturitydate_year = ""
                    + policymaturatydate_db.charAt(7)
                    + policymaturatydate_db.charAt(8)
                    + policymaturatydate_db.charAt(9)
                    + policymaturatydate_db.charAt(10);
            int _dayOfMaturityDate = Integer.valueOf(maturitydate_day);
            int _monthOfMaturityDate = Utils.getMonthInNumberFormat(
                    maturitydate_month, getApplicationContext()) - 1;
            int _yearOfMaturity = Integer.valueOf(maturitydate_year);
            // The stored maturity date is kept so validate_form_data can compare dates even when
            // the user changes none of them.
            _cMaturityDate.set(Calendar.DAY_OF_MONTH, _dayOfMaturityDate);
            _cMaturityDate.set(Calendar.MONTH, _monthOfMaturityDate);
            _cMaturityDate.set(Calendar.YEAR, _yearOfMaturity);
        }
    }

    /**
     * Shows as many due-date rows as the payment mode has dates here: one for yearly and monthly,
     * two for half-yearly, four for quarterly, none for anything else. All hints are cleared
     * first; with hint true, the rows shown are also emptied and given hints for that mode.
     */
    private void update_payment_due_date_default_view(boolean hint)
    {
        String paymentmode_current = et_paymentmode.getText().toString();
        // Reset and set the hint
        et_paymentduedate1.setHint("");
        et_paymentduedate2.setHint("");
        et_paymentduedate3.setHint("");
        et_paymentduedate4.setHint("");
        til_paymentduedate1.setVisibility(View.GONE);
        til_paymentduedate2.setVisibility(View.GONE);
        til_paymentduedate3.setVisibility(View.GONE);
        til_paymentduedate4.setVisibility(View.GONE);
        // Modes are matched against string resources without regard to case, so the stored text
        // must equal one of those resources.
        if (paymentmode_current.compareToIgnoreCase(getString(R.string.yearly)) == 0)
        {
            //// payment mode is yearly

            til_paymentduedate1.setVisibility(View.VISIBLE);
            if (true == hint)
            {
                et_paymentduedate1.setText("");
                et_paymentduedate1.setHint(R.string.paymentduedateyearly);
            }
        } else if (paymentmode_current
                .compareToIgnoreCase(getString(R.string.halfyearly)) == 0)
        {
            til_paymentduedate1.setVisibility(View.VISIBLE);
            til_paymentduedate2.setVisibility(View.VISIBLE);
            if (true == hint)
            {
                et_paymentduedate1.setText("");
                et_paymentduedate2.setText("");
                et_paymentduedate1
                        .setHint(R.string.paymentduedatehalfyearly1);
                et_paymentduedate2
                        .setHint(R.string.paymentduedatehalfyearly2);
            }
        } else if (paymentmode_current.compareToIgnoreCase(getString(R.string.quaterly)) == 0)
        {
            til_paymentduedate1.setVisibility(View.VISIBLE);
            til_paymentduedate2.setVisibility(View.VISIBLE);
            til_paymentduedate3.setVisibility(View.VISIBLE);
            til_paymentduedate4.setVisibility(View.VISIBLE);
            if (true == hint)
            {
                et_paymentduedate1.setText("");
                et_paymentduedate2.setText("");
                et_paymentduedate3.setText("");
                et_paymentduedate4.setText("");
                et_paymentduedate1.setHint(R.string.paymentduedateq1);
                et_paymentduedate2.setHint(R.string.paymentduedateq2);
                et_paymentduedate3.setHint(R.string.paymentduedateq3);
                et_paymentduedate4.setHint(R.string.paymentduedateq4);
            }
        } else if (paymentmode_current
                .compareToIgnoreCase(getString(R.string.monthly)) == 0)
        {
            til_paymentduedate1.setVisibility(View.VISIBLE);
            if (true == hint)
            {
                et_paymentduedate1.setText("");
                et_paymentduedate1.setHint(R.string.paymentduedatemonthly);
            }
        } else
        {
            // default
            til_paymentduedate1.setVisibility(View.GONE);
        }
    }

    /**
     * @function: onSelectPolicyHolderList
     */
    private void onSelectPolicyHolderList()
    {
        // Builds the holder picker from the shared list_view_dialog layout; its ListView is kept
        // in m_spinner_lv_holder so onActivityResult can refill it after a holder is added with
        // the dialog's add button.
        AlertDialog.Builder dialogBox = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.list_view_dialog, null);
        dialogBox.setView(dialoglayout);
        dialogBox.setTitle("Select Policy holder:");
        m_spinner_lv_holder = (ListView) dialoglayout
                .findViewById(R.id.listView1);
        final AlertDialog alert = dialogBox.create();
        // Names are read from the database each time the dialog opens.
        List<String> listItems = new ArrayList<String>();
        addPolicyHolderOnList(listItems);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, listItems);
        m_spinner_lv_holder.setAdapter(adapter);
        dialogBox.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        alert.show();
        ImageButton addPolicyHolderButton = (ImageButton) dialoglayout
                .findViewById(R.id.btn_addNewRecord);
        if (addPolicyHolderButton != null)
        {
            addPolicyHolderButton
                    .setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            onClickAddPolicyHolder();
                        }
                    }
                    );
        }
        // Picking a holder fills the field, clears any error validate_form_data left on it and
        // moves focus to the policy number.
        m_spinner_lv_holder.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id)
            {
                final String item = (String) m_spinner_lv_holder
                        .getItemAtPosition(position);
                et_policyholdername.setText(item);
                et_policyholdername.setError(null);
                et_policynumber.requestFocus();
                alert.dismiss();
            }
        }
        );
        // A long press offers to delete the holder; returning true stops the press from also
        // counting as a click.
        m_spinner_lv_holder.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3)
            {
                final String holdername = (String) m_spinner_lv_holder
                        .getItemAtPosition(position);
                AlertDialog.Builder adBuilder = new AlertDialog.Builder(PolicyRecord.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                adBuilder.setTitle("Do you want to delete '" + holdername + "' ?");
                adBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton)
                            {
                                dialog.dismiss();
                            }
                        }
                        );
                adBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // A holder named in any policy is kept and a toast explains why;
                                // otherwise it is deleted and the open list is rebuilt from the
                                // database.
                                boolean result = false;
                                result = Database
                                        .is_policyholdername_used_in_policy_data(
                                                getApplicationContext(),
                                                holdername);
                                if (result == false)
                                {

                                    delete_policy_holder(holdername);

                                    List<String> listItems = new ArrayList<String>();
                                    addPolicyHolderOnList(listItems);
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                            PolicyRecord.this,
                                            android.R.layout.simple_list_item_1,
                                            listItems);
                                    m_spinner_lv_holder.setAdapter(adapter);
                                } else
                                {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "'"
                                                    + holdername
                                                    + "' is being used in policy record",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                );
                AlertDialog d = adBuilder.create();
                d.show();
                int color = getResources().getColor(R.color.alert_dialog_button_text_color);
                Button negativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
                negativeButton.setTextColor(color);
                positiveButton.setTextColor(color);
                return true;
            }
        }
        );
    }

    /**
     * Same flow as the holder picker, for companies; a delete goes through Database.delete_company
     * and the company must not be used by any policy.
     */
    private void onSelectCompanyList()
    {
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.list_view_dialog, null);
        adBuilder.setView(dialoglayout);
        adBuilder.setTitle("Select Company:");
        m_spinner_lv_company = (ListView) dialoglayout
                .findViewById(R.id.listView1);
        final AlertDialog alert = adBuilder.create();
        List<String> listItems = new ArrayList<String>();
        addCompanyOnList(listItems);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, listItems);
        m_spinner_lv_company.setAdapter(adapter);
        adBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        alert.show();
        ImageButton addCompanyButton = (ImageButton) dialoglayout
                .findViewById(R.id.btn_addNewRecord);
        if (addCompanyButton != null)
        {
            addCompanyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onClickAddCompany();
                }
            }
            );
        }
        m_spinner_lv_company.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id)
            {
                final String item = (String) m_spinner_lv_company
                        .getItemAtPosition(position);
                // Picking a company fills the field and clears its error; focus stays on the
                // company field.
                et_companyname.setText(item);
                et_companyname.setError(null);
                et_companyname.requestFocus();
                alert.dismiss();
            }
        }
        );
        m_spinner_lv_company.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3)
            {
                final String companyname = (String) m_spinner_lv_company
                        .getItemAtPosition(position);
                AlertDialog.Builder adBuilder = new AlertDialog.Builder(PolicyRecord.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                adBuilder.setTitle("Do you want to delete '" + companyname + "' ?");
                adBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }
                );
                adBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The usage check runs only when OK is pressed, so the list
                                // reflects the database at that moment.
                                boolean result = false;
                                result = Database
                                        .is_companyname_used_in_policy_data(
                                                getApplicationContext(),
                                                companyname);
                                if (result == false)
                                {
                                    Database.delete_company(
                                            getApplicationContext(), companyname);
                                    List<String> listItems = new ArrayList<String>();
                                    addCompanyOnList(listItems);
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                            PolicyRecord.this,
                                            android.R.layout.simple_list_item_1,
                                            listItems);
                                    m_spinner_lv_company.setAdapter(adapter);
                                } else
                                {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "'"
                                                    + companyname
                                                    + "' is being used in policy record",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                );

                AlertDialog d = adBuilder.create();
                d.show();

                int color = getResources().getColor(R.color.alert_dialog_button_text_color);
                Button negativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
                negativeButton.setTextColor(color);
                positiveButton.setTextColor(color);
                return true;
            }
        }
        );
    }

    /**
     * Offers the fixed modes from R.array.str_paymentmode; the shared layout's add button is
     * hidden because no modes can be added.
     */
    private void onSelectPaymentModeList()
    {
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.list_view_dialog, null);
        ImageButton addCompanyButton = (ImageButton) dialoglayout
                .findViewById(R.id.btn_addNewRecord);
        if (addCompanyButton != null)
        {
            addCompanyButton.setVisibility(View.GONE);
        }
        adBuilder.setView(dialoglayout);
        adBuilder.setTitle("Select Payment mode");
        final ListView lv_paymentmode = (ListView) dialoglayout
                .findViewById(R.id.listView1);
        final AlertDialog alert = adBuilder.create();
        List<String> listItems = addPaymentModeOnList();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, listItems);
        lv_paymentmode.setAdapter(adapter);
        adBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        alert.show();
        lv_paymentmode.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id)
            {
                // Choosing a mode first resets the visible rows and hints, then raises the flag so
                // updateDueDatesView fills the rows for the new mode right away.
                final String item = (String) lv_paymentmode
                        .getItemAtPosition(position);
                et_paymentmode.setText(item);
                et_paymentmode.setError(null);
                et_paymentmode.requestFocus();
                // get the default scheduled date
                update_payment_due_date_default_view(true);
                _isPaymentModeSet = true;
                updateDueDatesView();

                alert.dismiss();
            }
        }
        );
    }

    /**
     * Lists the types from addInsuranceTypeOnList, which include types already used by stored
     * policies; the add button is hidden here as well.
     */
    private void onSelectInsuranceType()
    {
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.list_view_dialog, null);
        ImageButton addCompanyButton = (ImageButton) dialoglayout
                .findViewById(R.id.btn_addNewRecord);
        if (addCompanyButton != null)
        {
            addCompanyButton.setVisibility(View.GONE);
        }
        adBuilder.setView(dialoglayout);
        adBuilder.setTitle("Select Insurance type");
        final ListView lv_insurancetype = (ListView) dialoglayout
                .findViewById(R.id.listView1);
        final AlertDialog alert = adBuilder.create();
        List<String> listItems = addInsuranceTypeOnList();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, listItems);
        lv_insurancetype.setAdapter(adapter);
        adBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        alert.show();
        lv_insurancetype.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id)
            {
                final String item = (String) lv_insurancetype
                        .getItemAtPosition(position);
                et_policyinsurancetype.setText(item);
                et_policyinsurancetype.setError(null);
                et_policyinsurancetype.requestFocus();
                alert.dismiss();
            }
        }
        );
    }

    /**
     * @param listItems : append the policy holder list
     * @function: addPolicyHolderOnList
     */
    private void addPolicyHolderOnList(List<String> listItems)
    {
        // Appends names in the order the database returns them; a null result adds nothing and
        // leaves the list as it was.
        List<Holder> policy_holder_list = Database
                .get_all_policyholder(getApplicationContext());
        if (policy_holder_list != null)
        {
            for (int current_record = 0; current_record < policy_holder_list.size(); current_record++)
            {
                listItems.add(policy_holder_list.get(current_record).policyholdername);
            }
        }
    }

    /**
     * @param listItems : append the company name list
     * @function: addCompanyOnList
     */
    private void addCompanyOnList(List<String> listItems)
    {
        // Appends company names in database order; a null result adds nothing, so the picker may
        // open empty.
        List<Company> company_list = Database
                .get_all_company(getApplicationContext());
        if (company_list != null)
        {
            for (int current_record = 0; current_record < company_list.size(); current_record++)
            {
                listItems.add(company_list.get(current_record).companyname);
            }
        }
    }

    /**
     * Copied into an ArrayList so the result is a resizable list independent of the resource
     * array.
     */
    private List<String> addPaymentModeOnList()
    {
        String[] paymentModes = getResources().getStringArray(
                R.array.str_paymentmode);
        ArrayList<String> listItems = new ArrayList<String>(
                Arrays.asList(paymentModes));
        return listItems;
    }

    private List<String> addInsuranceTypeOnList()
    {

        List<String> listItems = new ArrayList<String>();
        // The full list holds the resource entries followed by any extra types found in stored
        // policies.
        List<String> insuranceTypeList = getInsuranceTypeList(getApplicationContext());
        // the first entry is skipped
        for (int i = 1; i < insuranceTypeList.size(); i++)
        {
            listItems.add(insuranceTypeList.get(i));
        }
        return listItems;
    }

    /**
     * Routes results by request code: after a new company or holder the matching picker is
     * refilled; a cancelled reminder screen for a new policy closes this screen; a successful edit
     * shows the ad in the free build and closes the view screen; the transaction list may change
     * the policy number.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == GET_ADD_COMPANY_RESULT)
        {
            // add new company
            if (resultCode == Activity.RESULT_OK)
            {
                intent.getStringExtra("GET_ADD_COMPANY_RESULT");
                // refresh the company list
                List<String> listItems = new ArrayList<String>();
                addCompanyOnList(listItems);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, listItems);
                // When no picker has been opened yet the field is null, so a ListView is inflated
                // from the dialog layout to give setAdapter a target; it is not attached to any
                // window.
                if (m_spinner_lv_company == null)
                {
                    LayoutInflater layoutInflator = getLayoutInflater();
                    View viewDialogLayout = layoutInflator.inflate(R.layout.list_view_dialog, null);
                    m_spinner_lv_company = (ListView) viewDialogLayout
                            .findViewById(R.id.listView1);
                }
                m_spinner_lv_company.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else
            {
                // add company record cancelled
            }
        } else if (requestCode == GET_REMINDER_SET_RESULT)
        {
            // reminder preference
            if (resultCode == Activity.RESULT_CANCELED)
            {
                // ReminderPreference cancelled
                finish();
            }
        } else if (requestCode == GET_UPDATE_RESULT)
        {
            // update policy data
            if (resultCode == Activity.RESULT_OK)
            {
                // Shows the ad only when it has been created and has loaded, then closes this view
                // screen so the edited record is not shown with old values.
                if (BuildConfig.isFree)
                {
                    boolean is_ad_loaded = true;
                    if (mInterstitialAd == null)
                    {
                        is_ad_loaded = false;
                    }
                    if (mAdLoaded & is_ad_loaded)
                    {
                        mInterstitialAd.show();
                    }
                }
                finish();
            }
        } else if (requestCode == GET_TRANSACTION_RESULT)
        {
            // A RESULT_OK from the transaction list carries the policy number under
            // key_policynumber, which replaces _policynumberclicked so later share, edit and
            // delete actions use it.
            if (resultCode == Activity.RESULT_OK)
            {
                // get the updated policy number
                _policynumberclicked = intent.getStringExtra("key_policynumber");
            } else
            {
                // update cancel
            }

        } else if (requestCode == GET_ADD_POLICY_HOLDER_RESULT)
        {
            if (resultCode == Activity.RESULT_OK)
            {

                List<String> listItems = new ArrayList<String>();
                addPolicyHolderOnList(listItems);
                ArrayAdapter<String> adapter;
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems);
                // Same fallback as for companies: a detached ListView is inflated when no holder
                // picker has been opened yet.
                if (m_spinner_lv_holder == null)
                {
                    LayoutInflater layoutInflator = getLayoutInflater();
                    View viewDialogLayout = layoutInflator.inflate(R.layout.list_view_dialog, null);
                    m_spinner_lv_holder = (ListView) viewDialogLayout.findViewById(R.id.listView1);
                }
                m_spinner_lv_holder.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // //////////////////////delete policy option/////////////

    private void delete_policy_holder(String holdername)
    {
        // Deletes by exact holder name; exactly one removed row counts as success, and both zero
        // and several rows report failure.
        int count = 0;
        count = getContentResolver()
                .delete(HolderDbProvider.getPolicyholderContentUri(),
                        "policyholdername=?", new String[]{holdername});
        if (count == 1)
        {
            // deleted
            Toast.makeText(getApplicationContext(),
                    "Policy holder deleted successfuly", Toast.LENGTH_SHORT)
                    .show();
        } else
        {
            Toast.makeText(getApplicationContext(), "Sorry, Delete Failed",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown when no holder is stored; its only button, placed in the negative slot and labelled
     * OK, opens HolderRecord so the first holder can be added.
     */
    private void show_dialog_holder()
    {
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        adBuilder.setTitle("Information !");
        adBuilder.setMessage("Add new policy holder");
        adBuilder.setNegativeButton("OK",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onClickAddPolicyHolder();
                        dialog.dismiss();
                    }
                });
        adBuilder.show();
    }

    /**
     * Shown when no company is stored; its only button opens CompanyRecord so the first company
     * can be added.
     */
    private void show_dialog_company()
    {
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        adBuilder.setTitle("Information !");
        adBuilder.setMessage("Add new company");
        adBuilder.setNegativeButton("OK",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onClickAddCompany();
                        dialog.dismiss();
                    }
                });
        adBuilder.show();
    }

    /**
     * Fills the caller's calendars from _cCommencementDate. Every due date takes the commencement
     * day and month in currYear; half-yearly moves the second date six months on, quarterly moves
     * the second, third and fourth by three, six and nine months. Maturity is the commencement
     * date plus the term in years. For 15 Mar 2010, quarterly, term 20 and currYear 2024 this
     * gives 15 Mar, 15 Jun, 15 Sep and 15 Dec 2024 and maturity 15 Mar 2030.
     */
    private void getPreparedDueDates(Calendar duedate1, Calendar duedate2,
                                     Calendar duedate3, Calendar duedate4, Calendar maturityDate)
    {
        if (_isCommencementDateSet == true || _isPaymentModeSet == true
                || _isTermDurationChanged == true)
        {
            // The flags are cleared before computing, so each change causes exactly one recompute.
            _isCommencementDateSet = false;
            _isPaymentModeSet = false;
            _isTermDurationChanged = false;
            int dayOfCommencementDate = _cCommencementDate.get(Calendar.DAY_OF_MONTH);
            int monthOfCommencementDate = _cCommencementDate.get(Calendar.MONTH);
            int yearOfCommencementDate = _cCommencementDate.get(Calendar.YEAR);
            // clone due date of commencement date
            duedate1.set(Calendar.YEAR, currYear);
            duedate1.set(Calendar.MONTH, monthOfCommencementDate);
            duedate1.set(Calendar.DAY_OF_MONTH, dayOfCommencementDate);
            // Dates two to four start equal to date one; in yearly and monthly modes they stay so,
            // but their rows are hidden.
            duedate2.set(Calendar.YEAR, currYear);
            duedate2.set(Calendar.MONTH, monthOfCommencementDate);
            duedate2.set(Calendar.DAY_OF_MONTH, dayOfCommencementDate);
            duedate3.set(Calendar.YEAR, currYear);
            duedate3.set(Calendar.MONTH, monthOfCommencementDate);
            duedate3.set(Calendar.DAY_OF_MONTH, dayOfCommencementDate);
            duedate4.set(Calendar.YEAR, currYear);
            duedate4.set(Calendar.MONTH, monthOfCommencementDate);
            duedate4.set(Calendar.DAY_OF_MONTH, dayOfCommencementDate);
            // clone maturity date of duration
            maturityDate.set(Calendar.YEAR, yearOfCommencementDate);
            maturityDate.set(Calendar.MONTH, monthOfCommencementDate);
            maturityDate.set(Calendar.DAY_OF_MONTH, dayOfCommencementDate);
            _spolicypaymentmode = et_paymentmode.getText().toString();
            if (_spolicypaymentmode.equalsIgnoreCase(getString(R.string.halfyearly)))
            {
                // Calendar.add carries into the next year and clamps the day: 15 Sep plus six
                // months gives 15 Mar of the following year, and 31 Aug plus six months gives the
                // last day of February.
                duedate2.add(Calendar.MONTH, 6);
            } else if (_spolicypaymentmode.equalsIgnoreCase(getString(R.string.quaterly)))
            {
                duedate2.add(Calendar.MONTH, 3);
                duedate3.add(Calendar.MONTH, 6);
                duedate4.add(Calendar.MONTH, 9);
            }
            String termduration = et_termduration.getText().toString();
            // An empty term leaves the maturity date equal to the commencement date; otherwise the
            // text must parse as a whole number of years.
            if (!termduration.equals(""))
            {
                maturityDate.add(Calendar.YEAR, Integer.valueOf(termduration));
            }
            // Each computed date is logged both as a calendar and in its display format.
            Trace.printCalendar(debugTag, "prepare date P1: ", duedate1);
            Trace.debug("", Utils.prepareFormatDate(duedate1, getApplicationContext()));
            Trace.printCalendar(debugTag, "prepare date P2: ", duedate2);
            Trace.debug("", Utils.prepareFormatDate(duedate2, getApplicationContext()));
            Trace.printCalendar(debugTag, "prepare date P3: ", duedate3);
            Trace.debug("", Utils.prepareFormatDate(duedate3, getApplicationContext()));
            Trace.printCalendar(debugTag, "prepare date P4: ", duedate4);
            Trace.debug("", Utils.prepareFormatDate(duedate4, getApplicationContext()));
            Trace.printCalendar(debugTag, "prepare date M: ", maturityDate);
            Trace.debug("", Utils.prepareFormatDate(maturityDate, getApplicationContext()));
        }
    }

    /**
     * Sends an in-process broadcast with action ACTIVITY_TASK and the task name under
     * activity_task_complete; this screen sends task_add_policy and task_delete_policy.
     */
    private void sendTaskCompleteBroadcast(String task)
    {
        LocalBroadcastManager bManager = LocalBroadcastManager
                .getInstance(getApplicationContext());
        Intent intent = new Intent("ACTIVITY_TASK");
        intent.putExtra("activity_task_complete", task);
        bManager.sendBroadcast(intent);
    }

    /**
     * Sets the reminder item's icon from the stored preference: the unset icon only when neither
     * the payment nor the maturity value reads true, ignoring case. With no stored preference the
     * method returns early and the icon inflated from the menu stays.
     */
    private void get_reminder_icon_view(String policyNumber, Menu menu)
    {
        String maturity_reminder = null;
        String payment_reminder = null;
        boolean policypaymentsset = false;
        boolean policymaturityset = false;

        // fetch the reminder preference set for the policy_record icon
        // identificaition
        // get saved parameters (Maturity and payment)
        Reminder reminder_db = Database.get_reminder_preference(
                getApplicationContext(), policyNumber);
        if (reminder_db == null)
        {
            Trace.error(debugTag, "get_reminder_preference_from_database: null");
            return;
        } else
        {
            payment_reminder = reminder_db.policyispaymentset;
            maturity_reminder = reminder_db.policyismaturityset;
            if (payment_reminder.compareToIgnoreCase("true") == 0)
            {
                policypaymentsset = true;
            } else
            {
                policypaymentsset = false;
            }
            if (maturity_reminder.compareToIgnoreCase("true") == 0)
            {
                policymaturityset = true;
            } else
            {
                policymaturityset = false;
            }
        }
        if (policypaymentsset == false && policymaturityset == false)
        {
            menu.findItem(R.id.btn_reminder).setIcon(R.drawable.ic_action_alarms_unset);
        } else
        {
            menu.findItem(R.id.btn_reminder).setIcon(R.drawable.ic_action_alarms);
        }
    }

    /**
     * Builds the plain text shared from view mode, one labelled line per field, with the currency
     * setting before the premium and sum insured. Returns an empty string when the policy is not
     * found.
     */
    private String prepare_policy_details_for_share()
    {
        String policy_details = "";
        Policy policy_db = Database.get_policy_details(
                getApplicationContext(), _policynumberclicked);
        if (policy_db != null)
        {
            SettingsGeneral settingsGeneral = new SettingsGeneral();
            String country_currency = settingsGeneral
                    .get_countrycurrency(getApplicationContext());
            policy_details = policy_details
                    .concat("Policy Holder: " + policy_db.policyholdername + "\n");
            policy_details = policy_details.concat("Policy Number: "
                    + _policynumberclicked + "\n");
            policy_details = policy_details.concat("Policy Premium: "
                    + country_currency + policy_db.policypremium + "\n");
            policy_details = policy_details.concat("Policy Plan: "
                    + policy_db.policyplan + "\n");
            policy_details = policy_details.concat("Company: "
                    + policy_db.policycompany + "\n");
            policy_details = policy_details.concat("Sum Insured: "
                    + country_currency + policy_db.policysuminsured + "\n");
            policy_details = policy_details
                    .concat("Commencement date: " + policy_db.policycommencementdate + "\n");
            policy_details = policy_details.concat("Term duration: "
                    + policy_db.policytermduration + "\n");
            policy_details = policy_details.concat("Payment mode: "
                    + policy_db.policypaymentmode + "\n");
            // Non-empty due dates are joined with a slash on one line, so a half-yearly policy
            // gives payment due date: date1/date2 and a yearly one just date1.
            if (policy_db.policypaymentduedate1 != null
                    && policy_db.policypaymentduedate1.length() != 0)
            {
                policy_details = policy_details.concat("payment due date: "
                        + policy_db.policypaymentduedate1);
            }
            if (policy_db.policypaymentduedate2 != null
                    && policy_db.policypaymentduedate2.length() != 0)
            {
                policy_details = policy_details.concat("/"
                        + policy_db.policypaymentduedate2);
            }
            if (policy_db.policypaymentduedate3 != null
                    && policy_db.policypaymentduedate3.length() != 0)
            {
                policy_details = policy_details.concat("/"
                        + policy_db.policypaymentduedate3);
            }
            if (policy_db.policypaymentduedate4 != null
                    && policy_db.policypaymentduedate4.length() != 0)
            {
                policy_details = policy_details.concat("/"
                        + policy_db.policypaymentduedate4);
            }
            policy_details = policy_details.concat("\nMaturity date: "
                    + policy_db.policymaturitydate);
            // The text ends with a blank line and a note naming the share source from
            // Utils.getplaystoredownloadlink.
            policy_details = policy_details.concat("\n\n-Shared via "
                    + Utils.getplaystoredownloadlink());
        }
        return policy_details;
    }

    /**
     * Hands the text to the system chooser as text/plain with a fixed subject;
     * FLAG_ACTIVITY_NEW_TASK is added to the chooser intent.
     */
    private void onClickShare()
    {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        String content = prepare_policy_details_for_share();
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "Policy Reminder");
        i.putExtra(Intent.EXTRA_TEXT, content);
        Intent shareIntent = Intent.createChooser(i, "Share Via");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    /**
     * Reads holder and plan from the stored row rather than the form and opens ReminderPreference
     * without awaiting a result; nothing opens if the row is missing.
     */
    private void onClickSetReminder()
    {
        Policy policy_db = Database.get_policy_details(getApplicationContext(), _policynumberclicked);
        if (policy_db != null)
        {
            Intent i = new Intent(this, ReminderPreference.class);
            Trace.debug(debugTag, "onClickSetReminder:key_pholdername" + policy_db.policyholdername);
            i.putExtra("key_pholdername", policy_db.policyholdername);
            i.putExtra("key_pnumber", _policynumberclicked);
            i.putExtra("key_pname", policy_db.policyplan);
            i.putExtra("key_senderclassname", "PolicyDetailView");
            startActivity(i);
        }

    }

    /**
     * Deletion always goes through a confirmation dialog first.
     */
    private void onClickDelete()
    {
        createConfirmDialog("Confirm", "Do you really want to Delete?");
    }

    // Confirm create dialog
    private void createConfirmDialog(String title, String message)
    {

        // On DELETE the stored row is read first, its alarms are turned off and its reminder
        // preference removed, and only then is the row deleted, because disable_alarm needs the
        // stored policy; if the row is already gone nothing happens.
        Button negativeButton, positiveButton;
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        adBuilder.setTitle(title);
        adBuilder.setMessage(message);
        adBuilder.setPositiveButton("DELETE",
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        ReminderStart reminderStart = new ReminderStart(getApplicationContext());
                        Policy db_policy = Database.get_policy_details(getApplicationContext(),
                                _policynumberclicked);
                        if (null != db_policy)
                        {
                            reminderStart.disable_alarm(db_policy);
                            Database.delete_reminder_preference(_policynumberclicked, getApplicationContext());
                            delete_policy();
                        }

                    }
                }
        );
        adBuilder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                }
        );
        // Button colours are set after show(), when getButton returns the dialog's buttons.
        AlertDialog d = adBuilder.create();
        d.show();
        int color = getResources().getColor(R.color.alert_dialog_button_text_color);
        negativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
        positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        negativeButton.setTextColor(color);
        positiveButton.setTextColor(color);
    }

    /**
     * Deletes the row matching _policynumberclicked; with exactly one deleted row it announces
     * task_delete_policy and closes the screen, otherwise it reports failure and stays open.
     */
    private void delete_policy()
    {
        int count = 0;
        count = getContentResolver().delete(
                PolicyDbProvider.POLICYDETAILS_CONTENT_URI,
                PolicyDbProvider.getPolicynumber() + "=?", new String[]{_policynumberclicked});
        if (count == 1)
        {
            sendTaskCompleteBroadcast("task_delete_policy");
            finish();
            Toast.makeText(getApplicationContext(), "Data deleted successfuly", Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(getApplicationContext(), "Sorry, Delete Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a second instance of this activity with only PolicyEditData, which onCreate reads as
     * edit mode; a RESULT_OK return closes this view screen in onActivityResult.
     */
    private void onClickEdit()
    {
        Intent policy = new Intent(getApplicationContext(), PolicyRecord.class);
        policy.putExtra("PolicyEditData", _policynumberclicked);
        startActivityForResult(policy, GET_UPDATE_RESULT);
    }

    private void onClickShowTransaction()
    {

        // The transaction list gets the current number and may return a new one, handled under
        // GET_TRANSACTION_RESULT.
        Intent intent = new Intent(getApplicationContext(), PolicyTransactionList.class);

        intent.putExtra("key_policynumber", _policynumberclicked);
        startActivityForResult(intent, GET_TRANSACTION_RESULT);
    }

    /**
     * Returns the insurance types from resources followed by each type found in stored policies
     * that is not already listed, compared without case. The list being searched grows as types
     * are added, so a type used by several policies appears once: defaults A and B plus policies
     * with C, c and B give A, B, C.
     */
    public static List<String> getInsuranceTypeList(Context context)
    {
        final String defaultinsuranceType[] = context.getResources()
                .getStringArray(R.array.insuranceType);
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list and the add
        // below would fail on it.
        List<String> insuranceTypeList = new ArrayList<String>(Arrays.asList(defaultinsuranceType));
        Trace.debug(
                "",
                "jordan:"
                        + insuranceTypeList.toString());
        // A null policy list leaves only the resource entries.
        List<Policy> policy_list = Database.get_all_policy(context);
        if (policy_list != null)
        {
            for (int i = 0; i < policy_list.size(); i++)
            {
                Policy dp = policy_list.get(i);
                boolean is_in_defaultlist = false;
                if (dp != null)
                {
                    for (String _insuranceType : insuranceTypeList)
                    {
                        if (_insuranceType.equalsIgnoreCase(dp.policyinsurancetype))
                        {
                            is_in_defaultlist = true;
                            break;
                        }
                    }
                    if (is_in_defaultlist == false)
                    {
                        insuranceTypeList.add(dp.policyinsurancetype);
                    }
                }
            }
        }
        return insuranceTypeList;
    }
}
