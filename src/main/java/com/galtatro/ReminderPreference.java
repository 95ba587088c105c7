/*
 * Shows and edits the reminder preferences of one policy and keeps them in the reminder table. It
 * also offers static helpers that read and rewrite that table's premium-paid column. onCreate
 * reads the policy number, holder, plan and sending screen from the intent extras. The sending
 * screen decides whether a row is inserted and filled with defaults by payment mode, or loaded
 * from the database. Each checkbox toggle, time pick or day-count choice writes the editable
 * columns back at once and records whether the value differs from the one last loaded; onStop
 * turns that state and those flags into alarm enable or disable calls. The static helpers parse
 * the stored premium-paid text either as a string of per-index flag characters or as a JSON
 * transaction map.
 */
package com.galtatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galtatro.backup.Holder;
import com.galtatro.backup.Policy;
import com.galtatro.backup.Reminder;

import java.util.Calendar;

import org.json.JSONException;

/**
 * State lives in three groups of fields below: the current values, the values last loaded or
 * defaulted, and flags marking a user change against them. The alarm logic in onStop depends on
 * all three groups.
 */
public class ReminderPreference extends Activity {

    private static final String debugTag = "ReminderPreference";
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog; the time dialog opens
     * from the notification time button.
     */
    private final int DIALOG_ID_TIME = 3;
    private final int DIALOG_ID_DAYS  = 4;
    static final String PREMIUM_PAID_DEFAULT_STATUS = "X000000000000";
    private String _sPolicyNumber = null;
    private String _sPolicyHolderName = null;
    private String _sPolicyPaymentMode = null;
    /**
     * These starting values are what add_reminder_preference_to_db inserts for a new policy,
     * because it runs before the payment-mode defaults are applied; show_default_preference then
     * overwrites them in the row.
     */
    private boolean _isPaymentdueChecked = true;
    private boolean _isMaturitydueChecked = true;
    private String _reminderTime = null;
    private Integer _advanceDays = 0;
    private boolean _isSendEmailChecked = false;
    private String _phoneNumber = null;
    private final String _emailAddress = "";

    /**
     * Baseline as loaded or defaulted, compared with user edits to set the change flags below.
     */
    private boolean _paymentdueLastSavedValue = false;
    private String _reminderTimeLastSavedValue = null;
    private Integer _advanceDaysLastSavedValues = 0;

    /**
     * Set by the listeners and dialogs and read only in onStop, where they decide for the
     * detail-view path whether alarms are disabled, enabled or set again.
     */
    private boolean _isPaymentdueCheckedChanged = false;
    private boolean _isReminderTimeChanged = false;
    private boolean _isAdvanceDaysChanged = false;

    /**
     * At most one of these is set from key_senderclassname; if the name matches none, all stay
     * false, the initial load in onCreate is skipped and onStop changes no alarm.
     */
    private boolean _isSenderAddNewPolicy = false;
    private boolean _isSenderPolicyDetailView = false;
    private boolean _isSenderPolicyEdit = false;

    private CheckBox  chbx_paymentdue = null;
    private CheckBox  chbx_maturitydue = null;
    private TextView  tv_showmobiledetails = null;
    private Button    btn_notificationtime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reminder_preference_dialog);

        TextView tv_policyholdername = (TextView)findViewById(R.id.tv_policyHolderNamepref);
        TextView tv_policyplan = (TextView)findViewById(R.id.tv_policyPlanpref);
        TextView tv_policynumber = (TextView)findViewById(R.id.tv_policyNumberpref);

        chbx_paymentdue = (CheckBox)findViewById(R.id.cb_paymentdue);
        chbx_maturitydue = (CheckBox)findViewById(R.id.cb_maturitydue);
        tv_showmobiledetails = (TextView)findViewById(R.id.tv_showmobiledetails);
        btn_notificationtime = (Button)findViewById(R.id.btn_notificationtime);
        btn_notificationtime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(DIALOG_ID_TIME);
            }
        });

        // initialize policy detail strings
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            _sPolicyHolderName = bundle.getString("key_pholdername");
            String strPlanName = bundle.getString("key_pname");
            _sPolicyNumber = bundle.getString("key_pnumber");
            String strSenderClass = bundle.getString("key_senderclassname");

            // compareToIgnoreCase returning 0 is a case-insensitive equality test on the sending
            // screen's name; each branch clears the other two flags so only one sender mode is
            // active.
            if(strSenderClass.compareToIgnoreCase("PolicyAddNewPolicy") == 0) {
                _isSenderAddNewPolicy = true;
                _isSenderPolicyDetailView = false ;
                _isSenderPolicyEdit = false;
            } else if(strSenderClass.compareToIgnoreCase("PolicyDetailView") == 0) {
                _isSenderPolicyDetailView = true ;
                _isSenderAddNewPolicy = false;
                _isSenderPolicyEdit = false;
            } else if(strSenderClass.compareToIgnoreCase("PolicyRecord") == 0) {
                _isSenderPolicyEdit = true ;
                _isSenderPolicyDetailView = false;
                _isSenderAddNewPolicy = false;
            }

            // The payment mode is what show_default_preference uses to pick a defaults routine; it
            // stays null when no policy row is found.
            Policy policy = Database.get_policy_details(getApplicationContext(), _sPolicyNumber);
            if(policy != null) {
                _sPolicyPaymentMode = policy.policypaymentmode;
            }

            tv_policyholdername.setText(_sPolicyHolderName);
            tv_policyplan.setText(strPlanName);
            tv_policynumber.setText(_sPolicyNumber);

        }

        // show prference details
        if (_isSenderAddNewPolicy && savedInstanceState == null) {
            // The row is inserted before the defaults are applied because show_default_preference
            // ends with an update, which can only change an existing row. Skipping the insert when
            // savedInstanceState is present avoids the duplicate check in
            // add_reminder_preference_to_db and its error toast.
            add_reminder_preference_to_db(_sPolicyNumber);
            show_default_preference();
        } else if (_isSenderPolicyDetailView || _isSenderAddNewPolicy) {
            // A new policy's screen made again (after a rotation) shows the row it already saved.
            show_db_preference(_sPolicyNumber);
        } else if (_isSenderPolicyEdit) {
            show_db_preference(_sPolicyNumber);
            // For an edit, the loaded values are written straight back, so the editable columns
            // keep their stored content; alarm-id and premium-paid columns are not part of that
            // update.
            update_reminder_preference_to_db(_sPolicyNumber);
        }

        // payment due checkbox toggled by user
        chbx_paymentdue.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
            {
                // The listeners are registered only after the setChecked calls made while loading
                // or defaulting, so those calls neither write the row nor set a flag. The flag
                // compares against the loaded value, so toggling twice (true, false, true) leaves
                // it false and onStop does nothing for it.
                _isPaymentdueChecked = chbx_paymentdue.isChecked();
                _isPaymentdueCheckedChanged = !(_paymentdueLastSavedValue == _isPaymentdueChecked);
                update_reminder_preference_to_db(_sPolicyNumber);
            }
        });

        // maturity due checkbox toggled by user
        chbx_maturitydue.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
            {
                _isMaturitydueChecked = chbx_maturitydue.isChecked();
                // Maturity changes are saved but set no change flag; onStop looks only at payment
                // due, reminder time and advance days.
                update_reminder_preference_to_db(_sPolicyNumber);
            }
        });
    }

    /**
     * Returns the dialog for an id given to showDialog, or null for an unknown id. The time picker
     * starts at the saved reminder time when that text is exactly five characters long, and at the
     * current time otherwise.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case DIALOG_ID_TIME:
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);

                if(_reminderTime != null) {
                    if(_reminderTime.length() == 5) {
                        // Reads the HH:MM form made by makeFormattedTime: characters 0 and 1 hold
                        // the hour and 3 and 4 the minutes, so "07:45" gives hour 7 and minute 45.
                        String hour_str = "" + _reminderTime.charAt(0) + _reminderTime.charAt(1);
                        String min_str = "" + _reminderTime.charAt(3) + _reminderTime.charAt(4);
                        hour = Integer.valueOf(hour_str);
                        minute = Integer.valueOf(min_str);
                    }
                }

                // open time picker dialog
                dialog = new TimePickerDialog(this, TimePickerDialog.THEME_TRADITIONAL,
                        pTimeSetListener, hour, minute, true);
                break;
            case DIALOG_ID_DAYS:
                dialog = onCreateGetNumberDialog();
                break;
        }

        return dialog;
    }

    /**
     * Builds the advance-days picker, limited to 0 through 10 and starting at the current
     * _advanceDays. Done stores the picked count, flags it when it differs from the loaded count
     * and writes the row; Cancel leaves both state and database untouched.
     */
    private Dialog onCreateGetNumberDialog() {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(ReminderPreference.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.reminder_dialog_numberpicker, null);
        final NumberPicker np_prefNumDays = (NumberPicker)addView.findViewById(R.id.np_prefNumDays);
        np_prefNumDays.setMaxValue(10);
        np_prefNumDays.setMinValue(0);

        np_prefNumDays.setValue(_advanceDays);

        builder.setView(addView)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        _advanceDays = np_prefNumDays.getValue();
                        // equals compares the boxed Integers by value, whereas == would compare
                        // object identity.
                        _isAdvanceDaysChanged = !_advanceDaysLastSavedValues.equals(_advanceDays);
                        update_reminder_preference_to_db(_sPolicyNumber);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing
                    }
                });

        builder.setTitle(R.string.numberofDays);

        // create dialog and return it
        return builder.create();
    }

    // time picker dialog interface
    private final TimePickerDialog.OnTimeSetListener pTimeSetListener = new TimePickerDialog.OnTimeSetListener()
    {
        // Runs when the user confirms a time: the HH:MM text becomes the current time and the
        // button label, the flag compares it case-insensitively with the loaded time, and the row
        // is written.
        @Override
        public void onTimeSet(TimePicker view,int hourOfDay,int minutesOfHour) {
            _reminderTime = makeFormattedTime(hourOfDay, minutesOfHour);
            btn_notificationtime.setGravity(Gravity.CENTER);
            btn_notificationtime.setText(_reminderTime);

            Trace.debug(debugTag, "_reminderTimeLastSavedValue" + _reminderTimeLastSavedValue + ", _reminderTime" + _reminderTime);
            _isReminderTimeChanged = !(_reminderTimeLastSavedValue.equalsIgnoreCase(_reminderTime));
            update_reminder_preference_to_db(_sPolicyNumber);
        }
    };

    /**
     * Zero-pads each part to two digits in 24-hour form, the five-character layout onCreateDialog
     * parses: (9, 5) gives "09:05" and (14, 30) gives "14:30".
     */
    private String makeFormattedTime(int hour, int minute) {

        String hr = "";
        String min = "";

        if(minute < 10) {
            min = "0";
        }

        if(hour < 10) {
            hr = "0";
        }

        hr  += hour;
        min += minute;

        return (hr+":"+min);
    }

    /**
     * Applies alarm changes each time the screen leaves view, using a fresh policy read; if no
     * policy is found, a toast is shown and no alarm is touched. New and edited policies only
     * enable the alarm, and only while payment due is on. The detail view acts on the flags:
     * toggled off disables, toggled on enables, and a changed time or day count disables and then
     * enables.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Trace.debug(debugTag, "onStop called");
        ReminderStart rs = new ReminderStart(getApplicationContext());
        Policy policy = Database.get_policy_details(getApplicationContext(), _sPolicyNumber);
        if(policy == null)
        {
            Toast.makeText(getApplicationContext(), "Some unknown error occured", Toast.LENGTH_SHORT).show();
            return;
        }

        if(_isSenderAddNewPolicy) {
            if (true == _isPaymentdueChecked) {
                rs.enable_alarm(policy);
            }
        } else if (_isSenderPolicyEdit) {
            if (true == _isPaymentdueChecked) {
                rs.enable_alarm(policy);
            }
        } else if (_isSenderPolicyDetailView) {
            if (_isPaymentdueCheckedChanged && (_isPaymentdueChecked == false)) {
                rs.disable_alarm(policy);
            }

            if (_isPaymentdueCheckedChanged && (true == _isPaymentdueChecked)) {
                rs.enable_alarm(policy);
            }

            if (_isReminderTimeChanged) {
                rs.disable_alarm(policy);
                rs.enable_alarm(policy);
            }

            if (_isAdvanceDaysChanged) {
                rs.disable_alarm(policy);
                rs.enable_alarm(policy);
            }
        }
    }

    /**
     * Inserts a full row for a policy that has none: the current field values, the current time as
     * reminder time, "0" in the alarm-id and option columns and an empty premium-paid column. If a
     * row already exists for the number, nothing is inserted and an error toast is shown, so a
     * duplicate is refused rather than overwritten.
     */
    private void add_reminder_preference_to_db(String sPolicyNumber) {
        ContentValues conValues = new ContentValues();
        Trace.debug(debugTag, "------------add_reminder_preference_to_db----------");

        Calendar cal = Calendar.getInstance();
        _reminderTime = makeFormattedTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        conValues.put(ReminderDbProvider.getGaltatroID(), sPolicyNumber);
        conValues.put(ReminderDbProvider.getPolicyIspaymentset(), String.valueOf(_isPaymentdueChecked));
        conValues.put(ReminderDbProvider.getPolicyIsmaturityset(), String.valueOf(_isMaturitydueChecked));
        conValues.put(ReminderDbProvider.getPolicyRemindertime(), _reminderTime);
        conValues.put(ReminderDbProvider.getPolicyAdvancedays(), _advanceDays);
        conValues.put(ReminderDbProvider.getPolicyIssendsms(), "");
        conValues.put(ReminderDbProvider.getPolicyIssendemail(), String.valueOf(_isSendEmailChecked));
        conValues.put(ReminderDbProvider.getPolicyEmailid(), "");
        conValues.put(ReminderDbProvider.getPolicySalarmid(), "0");
        conValues.put(ReminderDbProvider.getPolicyMalarmid(), "0");
        conValues.put(ReminderDbProvider.getPolicyAlarmid1(), "0");
        conValues.put(ReminderDbProvider.getPolicyAlarmid2(), "0");
        conValues.put(ReminderDbProvider.getPolicyAlarmid3(), "0");
        conValues.put(ReminderDbProvider.getPolicyAlarmid4(), "0");
        conValues.put(ReminderDbProvider.getPolicySoption(), "0");
        conValues.put(ReminderDbProvider.getPolicySpaymenttype(), 0);
        conValues.put(ReminderDbProvider.getAutoBackupAlarmId(), "0");
        conValues.put(ReminderDbProvider.getPolicyMarkPremiumAsPaid(), "");

        if(Database.get_reminder_preference(getApplicationContext(), sPolicyNumber) != null) {
            Trace.error(debugTag, "add_reminder_preference_to_db: already exist !!! fail !!!");
            Toast.makeText(getBaseContext(), "Error!!! Reminder preference already exist", Toast.LENGTH_SHORT).show();
        } else {
            Database.add_reminder_preference_to_database(conValues, getApplicationContext());
            Trace.debug(debugTag, "policyNumber=" + sPolicyNumber + ", _isPaymentdueChecked=" + _isPaymentdueChecked + ", "
                    + "_isMaturitydueChecked=" + _isMaturitydueChecked + ", _isSendEmailChecked=" + _isSendEmailChecked + ", "
                            + "add_reminder_preference_to_db: success");
        }
    }

    /**
     * Writes only the user-editable columns for the policy; alarm ids, options and the
     * premium-paid column keep their stored values, so this can run on every toggle without
     * touching payment records.
     */
    private void update_reminder_preference_to_db(String sPolicyNumber) {
        ContentValues conValues = new ContentValues();
        conValues.put(ReminderDbProvider.getPolicyIspaymentset(),String.valueOf(_isPaymentdueChecked));
        conValues.put(ReminderDbProvider.getPolicyIsmaturityset(),String.valueOf(_isMaturitydueChecked));
        conValues.put(ReminderDbProvider.getPolicyRemindertime(), _reminderTime);
        conValues.put(ReminderDbProvider.getPolicyAdvancedays(), _advanceDays);
        conValues.put(ReminderDbProvider.getPolicyIssendsms(),"");
        conValues.put(ReminderDbProvider.getPolicyIssendemail(), String.valueOf(_isSendEmailChecked));
        conValues.put(ReminderDbProvider.getPolicyEmailid(), "");

        Database.update_reminder_preference_to_database(sPolicyNumber, conValues, getApplicationContext());

        Trace.debug(debugTag, "----------- update_reminder_preference_to_db -----------");
        Trace.debug(debugTag, "isPaymentdueChecked=" + _isPaymentdueChecked + ", _isMaturitydueChecked="
                 + _isMaturitydueChecked + ", _reminderTime=" + _reminderTime + ", _advanceDays="
                 + _advanceDays + ", _phoneNumber=" + _phoneNumber);
    }

    /**
     * For one-time payment mode the payment reminder is set off and its checkbox disabled, so the
     * user cannot toggle it. Maturity and time come from the notification settings, advance days
     * reset to 0, and a missing holder leaves an empty number after the message.
     */
    private void set_default_preference_for_onetime() {
        Context appContext = getApplicationContext();
        _isPaymentdueChecked = false;
        _isMaturitydueChecked = SettingsNotification.get_defaultmaturityreminder(appContext);
        _isSendEmailChecked = false;
        chbx_paymentdue.setEnabled(false);
        chbx_maturitydue.setChecked(_isMaturitydueChecked);
        _reminderTime = SettingsNotification.get_defaultremindertime(appContext);
        btn_notificationtime.setText(_reminderTime);
        _advanceDays = 0;
        Holder holder = Database.get_holder_detail_by_name(getApplicationContext(),_sPolicyHolderName);
        _phoneNumber = (holder == null) ? "" : holder.holderphoneno;
        String sendremindermsg = getResources().getString(R.string.sendremindermsgto);
        tv_showmobiledetails.setText(sendremindermsg + _phoneNumber);
    }

    /**
     * Yearly defaults: both reminders and the time come from the notification settings, advance
     * days reset to 0, and the holder's phone is appended to the send-to message, empty when the
     * holder is not found.
     */
    private void set_default_preference_for_yearly() {
        Context appContext = getApplicationContext();
        _isPaymentdueChecked = SettingsNotification.get_defaultpayemntreminder(appContext);
        _isMaturitydueChecked = SettingsNotification.get_defaultmaturityreminder(appContext);
        _isSendEmailChecked = false;
        chbx_paymentdue.setChecked(_isPaymentdueChecked);
        chbx_maturitydue.setChecked(_isMaturitydueChecked);
        _reminderTime = SettingsNotification.get_defaultremindertime(appContext);
        btn_notificationtime.setText(_reminderTime);
        _advanceDays = 0;
        Holder holder = Database.get_holder_detail_by_name(getApplicationContext(),_sPolicyHolderName);
        _phoneNumber = (holder == null) ? "" : holder.holderphoneno;
        String sendremindermsg = getResources().getString(R.string.sendremindermsgto);
        tv_showmobiledetails.setText(sendremindermsg + _phoneNumber);
    }

    /**
     * Same defaults as the yearly routine, except that the send-to message is set only when the
     * holder and its phone are both known; otherwise the label keeps its layout text and the
     * number is stored as empty.
     */
    private void set_default_preference_for_hyearly() {
        Context appContext = getApplicationContext();
        _isPaymentdueChecked = SettingsNotification.get_defaultpayemntreminder(appContext);
        _isMaturitydueChecked = SettingsNotification.get_defaultmaturityreminder(appContext);
        _isSendEmailChecked = false;
        chbx_paymentdue.setChecked(_isPaymentdueChecked);
        chbx_maturitydue.setChecked(_isMaturitydueChecked);
        _reminderTime = SettingsNotification.get_defaultremindertime(appContext);
        btn_notificationtime.setText(_reminderTime);
        _advanceDays = 0;

        Holder holder = Database.get_holder_detail_by_name(getApplicationContext(),_sPolicyHolderName);
        if(holder != null && holder.holderphoneno != null) {
           _phoneNumber = holder.holderphoneno;
            String sendremindermsg = getResources().getString(R.string.sendremindermsgto);
            tv_showmobiledetails.setText(sendremindermsg + _phoneNumber);
        } else {
            _phoneNumber = "";
        }
    }

    /**
     * Same steps as the half-yearly routine; only the quarterly mode selects it.
     */
    private void set_default_preference_for_quaterly() {
        Context appContext = getApplicationContext();
        _isPaymentdueChecked = SettingsNotification.get_defaultpayemntreminder(appContext);
        _isMaturitydueChecked = SettingsNotification.get_defaultmaturityreminder(appContext);
        _isSendEmailChecked = false;
        chbx_paymentdue.setChecked(_isPaymentdueChecked);
        chbx_maturitydue.setChecked(_isMaturitydueChecked);
        _reminderTime = SettingsNotification.get_defaultremindertime(appContext);
        btn_notificationtime.setText(_reminderTime);
        _advanceDays = 0;

        Holder holder = Database.get_holder_detail_by_name(getApplicationContext(),_sPolicyHolderName);
        if(holder != null && holder.holderphoneno != null) {
            _phoneNumber = holder.holderphoneno;
            String sendremindermsg = getResources().getString(R.string.sendremindermsgto);
            tv_showmobiledetails.setText(sendremindermsg + _phoneNumber);
        } else {
            _phoneNumber = "";
        }
    }

    /**
     * Same steps as the yearly routine, including the possibly empty phone in the message.
     */
    private void set_default_preference_for_monthly() {
        Context appContext = getApplicationContext();
        _isPaymentdueChecked = SettingsNotification.get_defaultpayemntreminder(appContext);
        _isMaturitydueChecked = SettingsNotification.get_defaultmaturityreminder(appContext);
        _isSendEmailChecked = false;
        chbx_paymentdue.setChecked(_isPaymentdueChecked);
        chbx_maturitydue.setChecked(_isMaturitydueChecked);
        _reminderTime = SettingsNotification.get_defaultremindertime(appContext);
        btn_notificationtime.setText(_reminderTime);
        _advanceDays = 0;
        Holder holder = Database.get_holder_detail_by_name(getApplicationContext(),_sPolicyHolderName);
        _phoneNumber = (holder == null) ? "" : holder.holderphoneno;
        String sendremindermsg = getResources().getString(R.string.sendremindermsgto);
        tv_showmobiledetails.setText(sendremindermsg + _phoneNumber);
    }

    /**
     * Loads the stored row into fields and widgets and records the loaded payment, time and day
     * values as the baseline for change detection. Boolean columns are stored as text and read as
     * true only for "true" in any case, and advance days are parsed as a decimal integer. If no
     * row exists, nothing changes and the fields keep their starting values.
     */
    private void show_db_preference(String sPolicyNumber) {
        Reminder reminderTable = Database.get_reminder_preference(getApplicationContext(), sPolicyNumber);
        if(reminderTable != null) {
            _isPaymentdueChecked = reminderTable.policyispaymentset.compareToIgnoreCase("true") == 0;
            _isMaturitydueChecked = reminderTable.policyismaturityset.compareToIgnoreCase("true") == 0;
            _reminderTime = reminderTable.policyremindertime;
            btn_notificationtime.setText(_reminderTime);
            _reminderTimeLastSavedValue = _reminderTime;
            _advanceDays = Integer.parseInt(reminderTable.policyadvancedays);
            _advanceDaysLastSavedValues = _advanceDays;
            Holder holder = Database.get_holder_detail_by_name(getApplicationContext(),_sPolicyHolderName);
            // Unlike the default routines, a missing holder leaves the phone null; the check below
            // treats null, empty text and the literal text "null" alike as no number.
            _phoneNumber = (holder == null) ? null : holder.holderphoneno;
            _isSendEmailChecked = reminderTable.policyissendemail.compareToIgnoreCase("true") == 0;


            /* save last value to detect later changes */
            _paymentdueLastSavedValue = _isPaymentdueChecked;

            chbx_paymentdue.setChecked(_isPaymentdueChecked);
            chbx_maturitydue.setChecked(_isMaturitydueChecked);
            if(_phoneNumber != null && _phoneNumber.compareToIgnoreCase("null") != 0 && _phoneNumber.length() != 0) {
                String sendremindermsg = getResources().getString(R.string.sendremindermsgto);
                tv_showmobiledetails.setText(sendremindermsg  + _phoneNumber);
            } else {
                String sendremindermsg = getResources().getString(R.string.sendremindermsgto);
                tv_showmobiledetails.setText(sendremindermsg  + "Not Available" + " \n\n " + "Note:" + " "
                        + "Set mobile number in holder record" );
            }

            Trace.debug(debugTag,"_phoneNumber: "+_phoneNumber
                    +", _isPaymentdueChecked: "+_isPaymentdueChecked
                    +", _isMaturitydueChecked: "+_isMaturitydueChecked
                    +", _reminderTime: "+_reminderTime
                    +", _advanceDays: "+_advanceDays);
        }
    }

    /**
     * Picks the defaults routine whose localized mode string matches the policy's payment mode,
     * ignoring case; with no match, the fields keep the values set by
     * add_reminder_preference_to_db. The defaults exist only in memory until the update at the end
     * writes them to the row.
     */
    private void show_default_preference() {

        if(_sPolicyPaymentMode.compareToIgnoreCase(this.getString(R.string.onetime)) == 0)
        {
            set_default_preference_for_onetime();
        } else if(_sPolicyPaymentMode.compareToIgnoreCase(this.getString(R.string.yearly)) == 0)
        {
            set_default_preference_for_yearly();
        } else if(_sPolicyPaymentMode.compareToIgnoreCase(this.getString(R.string.halfyearly)) == 0)
        {
            set_default_preference_for_hyearly();
        } else if(_sPolicyPaymentMode.compareToIgnoreCase(this.getString(R.string.quaterly)) == 0)
        {
            set_default_preference_for_quaterly();
        } else if(_sPolicyPaymentMode.compareToIgnoreCase(this.getString(R.string.monthly)) == 0)
        {
            set_default_preference_for_monthly();
        }

        /* save last values to detect later changes */
        _paymentdueLastSavedValue = _isPaymentdueChecked;

        // An empty default reminder time from the settings is replaced by the current time, so the
        // row and the button always get an HH:MM value.
        if (_reminderTime.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            _reminderTime = makeFormattedTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            btn_notificationtime.setText(_reminderTime);
        }
        // Recording the baseline after the defaults means a later pick counts as a change against
        // these defaults, not against the values first inserted.
        _reminderTimeLastSavedValue = _reminderTime;
        _advanceDaysLastSavedValues = _advanceDays;

        update_reminder_preference_to_db(_sPolicyNumber);
    }

    /**
     * Older premium-paid format: the column is read as a string of flag characters, where position
     * monthIndex holds that month's flag. '1' means paid and any other character means not paid.
     * Returns false when the policy has no reminder row.
     */
    static boolean isPremiumPaidForMonth_v1 (int monthIndex, String policy_number, Context context) {

        boolean status = false;
        Reminder reminderTable = Database.get_reminder_preference(context, policy_number);
        if(reminderTable == null) {
            return status;
        }

        /* check if premium is paid for month by provide index. */
        String premiumPaid = reminderTable.policymarkpremiumaspaid;
        char status_c = premiumPaid.charAt(monthIndex);

        if(status_c == '1') {
            status = true;
        } else {
            status = false;
        }

        Trace.debug(debugTag, "Status:" + status + " Month:" + monthIndex + "(" + Utils.get_month_name(monthIndex, context) + ")  :"
                        + premiumPaid);
        return status;
    }

    /**
     * Older format, by year: yearIndex 3 reads character 1 and yearIndex 4 reads character 2, and
     * '1' there means paid. Returns false, boxed, when no row exists.
     */
    static Boolean isPremiumPaidForYear_v1(int yearIndex, String policy_number, Context context) {

        boolean status = false;
        Reminder reminderTable = Database.get_reminder_preference(context, policy_number);
        if(reminderTable == null) {
            return status;
        }

        /* check if premium is paid for year by provide index. */
        /* odd year index maps to position 1, even year index to position 2 */

        String premiumPaid = reminderTable.policymarkpremiumaspaid;
        StringBuilder status_builder = new StringBuilder(premiumPaid);
        int index = ((yearIndex % 2) == 0) ? 2 : (yearIndex%2);
        char status_c = status_builder.charAt(index);

        if(status_c == '1') {
            status = true;
        }else {
            status = false;
        }

        Trace.debug(debugTag, "Status:"+status+" Year:"+yearIndex+ ", : "+ premiumPaid);
        return status;
    }

    /**
     * Newer format: the premium-paid column is parsed as JSON into TransactionMap for the policy,
     * and the month counts as paid when a record exists for payID and month. A JSON error is
     * printed and not rethrown, and the lookup still runs. Returns false when no reminder row
     * exists.
     */
    static boolean isPremiumPaidForMonth(String policy_number, String payID, String month, Context context) {
        boolean status = false;
        Reminder reminderTable = Database.get_reminder_preference(context, policy_number);
        if(reminderTable == null) {
            return status;
        }

        try {
            TransactionMap.loadTransactionMapTable(policy_number, reminderTable.policymarkpremiumaspaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TransactionRecord tRecord;
        tRecord = TransactionMap.getElement(policy_number, payID, month);
        if (tRecord != null) {
            status = true;
        }
        return status;
    }

    /**
     * Adds the record to, or removes it from, the policy's transaction map under the due date's
     * year and month, then stores the serialized map in the premium-paid column. Unlike
     * updateTransaction it changes no alarm. Does nothing when no reminder row exists.
     */
    static void migrateToTransaction(String policy_number, TransactionRecord record, Boolean status, Context context) {

        Reminder reminderTable = Database.get_reminder_preference(context, policy_number);
        if(reminderTable == null) {
            return;
        }

        /* Load mapping table of transaction */
        try {
            TransactionMap.loadTransactionMapTable(policy_number, reminderTable.policymarkpremiumaspaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /* Extract year and month from due date of transaction record */
        StringBuilder year_sbuilder = new StringBuilder();
        // The year comes from Utils.get_yyyy; the month key is characters 3 to 5 of the due-date
        // text, so that text must be at least six characters long or substring throws.
        Utils.get_yyyy(record.getDueonDate(), year_sbuilder);
        String year = year_sbuilder.toString();
        String month =  record.getDueonDate().substring(3, 6);

        if(status) {
            // add trasaction to mappng table
            TransactionMap.addElement(policy_number, year, month, record);
        }else {
            // remove trasaction from mappng table
            TransactionMap.removeElement(policy_number, year, month, record);
        }

        // convert mapping table to string
        String mappingTableAsString = TransactionMap.getTransactionMapTable();

        // update mapping table to DB
        ContentValues conValues = new ContentValues();
        // Only the premium-paid column is written, so the reminder settings in the same row are
        // kept.
        conValues.put(ReminderDbProvider.getPolicyMarkPremiumAsPaid(), mappingTableAsString);

        Database.update_reminder_preference_to_database(policy_number, conValues, context);
    }

    /**
     * Performs the same map update and write as migrateToTransaction, then refreshes the policy's
     * alarm.
     */
    static void updateTransaction(String policy_number, TransactionRecord record, Boolean status, Context context) {

        Reminder reminderTable = Database.get_reminder_preference(context, policy_number);
        if(reminderTable == null) {
            return;
        }

        /* Load mapping table of transaction */
        try {
            TransactionMap.loadTransactionMapTable(policy_number, reminderTable.policymarkpremiumaspaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /* Extract year and month from due date of transaction record */
        StringBuilder year_sbuilder = new StringBuilder();
        Utils.get_yyyy(record.getDueonDate(), year_sbuilder);
        String year = year_sbuilder.toString();
        String month =  record.getDueonDate().substring(3, 6);

        if(status) {
            // add trasaction to mappng table
            TransactionMap.addElement(policy_number, year, month, record);
        }else {
            // remove trasaction from mappng table
            TransactionMap.removeElement(policy_number, year, month, record);
        }

        // convert mapping table to string
        String mappingTableAsString = TransactionMap.getTransactionMapTable();

        // update mapping table to DB
        ContentValues conValues = new ContentValues();
        conValues.put(ReminderDbProvider.getPolicyMarkPremiumAsPaid(), mappingTableAsString);

        Database.update_reminder_preference_to_database(policy_number, conValues, context);

       ReminderStart rs = new ReminderStart(context);
        Policy policy = Database.get_policy_details(context, policy_number);

        // Marking a premium paid cancels and then re-enables the alarm; marking it unpaid only
        // enables it.
        if(status) {
            // cancel alarm id
            rs.disable_alarm(policy);

            // enable alarm id
            rs.enable_alarm(policy);
        }else {
            // enable alarm id
            rs.enable_alarm(policy);
        }
    }

    /**
     * Returns the next premium due date when it falls inside the unpaid-days range from the
     * general settings, else null. Integer.valueOf parses the setting text and throws
     * NumberFormatException on non-numeric text.
     */
    public static CalendarDate is_policy_due_in_next_x_days(Policy policy, Context context) {

        Integer unpaidDays = 0;
        CalendarDate upcomingDueDate;

        SettingsGeneral generalSettings = new SettingsGeneral();
        unpaidDays = Integer.valueOf(generalSettings.get_unpaidtabdays(context));

        upcomingDueDate = Utils.get_next_premium_due_date(policy, context, unpaidDays);

        // A nonzero range returns the lookup as it is, which may be null.
        if (unpaidDays != 0) {
            return upcomingDueDate;
        }

        // With no day range set, consider a due date in the remaining days of current month.
        upcomingDueDate = Utils.get_next_premium_due_date(policy, context, 31);

        // Only a payment due qualifies for the current-month fallback.
        if (upcomingDueDate != null && upcomingDueDate.due_type == Constants.DUE_TYPE_PAYMENT) {
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so 1 is added before the comparison with imm. For
            // example, on 10 March a payment due found on 20 March is returned, but one found on 5
            // April gives null.
            int currentMonth = cal.get(Calendar.MONTH) + 1;

            if (upcomingDueDate.imm == currentMonth) {
                return upcomingDueDate;
            }
        }
        return null;
    }
}
