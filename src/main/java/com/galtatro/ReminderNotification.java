/*
 * Shows the in-app alert for a policy whose reminder alarm has fired, using the policy number, due
 * type, due date, message and optional link given to the constructor. createNotificationDialog
 * shows the message and a non-empty link as tappable text. Its buttons pass the stored policy
 * details to ReminderNotify.prepare_notification_message, which sends them by SMS, or by WhatsApp
 * unless the due is a maturity. A separate snooze dialog records the chosen reminder option and
 * this alarm's due type through Database.update_reminder_preference_to_database.
 */
package com.galtatro;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the reminder alert dialog for an expired policy alarm
 */
public class ReminderNotification
{
    /**
     * Kept per instance, so a second ReminderNotification leaves what an earlier, still-open dialog
     * shows or sends as it was.
     */
    private final String _sNotificationMsg, _expiredDate;
    private final String _sPolicyNumber;
    private final Integer _alarmExpiredType;
    private final String _sCompanyLink;

    /**
     * Snooze option values start at 1, so subtracting 1 gives the index into
     * arr_remindersnoozeoption: ON_DUEDATE (1) reads item 0 and ONE_DAY_BEFORE (2) reads item 1.
     */
    final Integer SNOOZE_OPTION_INVALID = 0;
    private final Integer SNOOZE_OPTION_ON_DUEDATE = 1;
    private final Integer SNOOZE_OPTION_ONE_DAY_BEFORE = 2;

    /**
     * Starts as ON_DUEDATE, which matches the pre-checked item 0 of the snooze list, so pressing
     * Done without touching the list saves 1; the payment type stays -1 until Done sets it.
     */
    private Integer _snoozeOption = SNOOZE_OPTION_ON_DUEDATE;
    private Integer _snoozeSetForPaymentType = -1;

    /**
     * LinkifyText and the snooze dialog build their views from this context, while
     * createNotificationDialog uses the ctx passed to it.
     */
    private final Context _mContext;        //store object to the onClickListener

    @SuppressWarnings("unused")
    public ReminderNotification(Context pContext, String psPolicyNumber, String notificationMsg, int alarmExpiredType, Integer alarmExpiredId, String companyLink, String expiredDate)
    {
        _mContext            = pContext;
        _sPolicyNumber       = psPolicyNumber;
        _sNotificationMsg    = notificationMsg;
        _alarmExpiredType    = alarmExpiredType;
        String _sAlarmId     = alarmExpiredId.toString();
        _sCompanyLink        = companyLink;
        _expiredDate         = expiredDate;
        Trace.info("GaltaTroNotification", "ReminderNotification: _sPolicyNumber:" + _sPolicyNumber);
    }

    /**
     * Each click calls the database at that moment, so the message reflects the policy as stored
     * when the button is pressed, not when the dialog was built.
     */
    void createNotificationDialog(final Context ctx) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle("Policy Reminder Alert");
        alertDialogBuilder.setMessage(_sNotificationMsg);
        alertDialogBuilder.setIcon(R.drawable.ic_notif_status);

            // Null and the empty string both skip the link view, leaving only the message and
            // buttons.
            if((_sCompanyLink != null) && (!_sCompanyLink.equalsIgnoreCase(""))) {
                alertDialogBuilder.setView(LinkifyText(_sCompanyLink));
            }

            // The positive button always sends by SMS; nothing here offers email.
            alertDialogBuilder.setPositiveButton(ctx.getResources().getString(R.string.sendsms),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    ReminderNotify.prepare_notification_message(ctx, _sPolicyNumber, _alarmExpiredType, _expiredDate, Constants.MSG_SEND_VIA_SMS);
                }
            });

            // A maturity due gets no WhatsApp button, so BUTTON_NEUTRAL stays hidden for it.
            if(!_alarmExpiredType.equals(Constants.DUE_TYPE_MATURITY)) {
                alertDialogBuilder.setNeutralButton(ctx.getResources().getString(R.string.sendwhatsapp),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ReminderNotify.prepare_notification_message(ctx, _sPolicyNumber, _alarmExpiredType, _expiredDate, Constants.MSG_SEND_VIA_WHATSAPP);
                    }
                });
            }

            final AlertDialog alertDialog = alertDialogBuilder.create();
            // Buttons are only available after show(); getButton returns null before then. After
            // it, a button that was never set is there too, hidden.
            alertDialog.show();
            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

            // No negative button is ever set; getButton still returns the dialog's hidden one.
            negativeButton.setTextColor(ctx.getResources().getColor(R.color.alert_dialog_button_text_color));
            positiveButton.setTextColor(ctx.getResources().getColor(R.color.alert_dialog_button_text_color));
            neutralButton.setTextColor(ctx.getResources().getColor(R.color.alert_dialog_button_text_color));
    }

    /**
     * Linkify.ALL marks web addresses, email addresses, phone numbers and map addresses as link
     * spans, and LinkMovementMethod is what makes those spans respond to taps.
     */
    private ScrollView LinkifyText(String msg){

        ScrollView sv = new ScrollView(_mContext);
        TextView tv = new TextView(_mContext);

        final SpannableString s = new SpannableString(msg);
        Linkify.addLinks(s, Linkify.ALL);

        tv.setText(s);
        // Sized in dip, so it scales with screen density but not with the user's font-size
        // setting, as sp would.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // setPadding takes pixels: 50 on the left and 20 at the bottom, so the indent looks
        // narrower on denser screens.
        sv.setPadding(50, 0, 0, 20);
        sv.addView(tv);

        return sv;
    }

    /**
     * Shows the options list with item 0 checked and a Done button; the list listener only updates
     * _snoozeOption, and Done saves it for this policy.
     */
    private void createSnoozeDialog()
    {
        final AlertDialog.Builder alertDialogBuilderDialog = new AlertDialog.Builder(_mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilderDialog.setTitle("Remind me:");
        alertDialogBuilderDialog.setSingleChoiceItems(R.array.arr_remindersnoozeoption, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] itemIds = _mContext.getResources().getStringArray(R.array.arr_remindersnoozeoption);
                // Items are matched by their text, ignoring case, not by position; an item
                // matching neither string leaves _snoozeOption as it was.
                if (itemIds[which].compareToIgnoreCase(_mContext.getString(R.string.snooze_option_on_actual_due_date)) == 0)
                    _snoozeOption = SNOOZE_OPTION_ON_DUEDATE;
                else if (itemIds[which].compareToIgnoreCase(_mContext.getString(R.string.snooze_option_1_day_before)) == 0)
                    _snoozeOption = SNOOZE_OPTION_ONE_DAY_BEFORE;
            }
        }); // item selected listener
        // Set the action buttons
        alertDialogBuilderDialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String[] itemIds = _mContext.getResources().getStringArray(R.array.arr_remindersnoozeoption);
                String _snoozeOptionId = itemIds[_snoozeOption-1];
                _snoozeSetForPaymentType = _alarmExpiredType;

                ContentValues updatedValues = new ContentValues();
                // Both values are keyed by column names from ReminderDbProvider and passed with
                // _sPolicyNumber to the database update.
                updatedValues.put(ReminderDbProvider.getPolicySoption(), _snoozeOption);
                updatedValues.put(ReminderDbProvider.getPolicySpaymenttype(), _snoozeSetForPaymentType);
                Database.update_reminder_preference_to_database(_sPolicyNumber, updatedValues, _mContext);
                ReminderStart alReminderStart = new ReminderStart(_mContext);

                SNOOZE_OPTION_ONE_DAY_BEFORE.equals(_snoozeOption);
            }
        });

        alertDialogBuilderDialog.show();

    }

    //Builds the snooze preference values (not written to the database)
    private void update_reminder_preference_to_database(String psPolicyNumber) {
        ContentValues updatedValues = new ContentValues();
        updatedValues.put(ReminderDbProvider.getPolicySoption(), _snoozeOption);
        updatedValues.put(ReminderDbProvider.getPolicySpaymenttype(), _snoozeSetForPaymentType);
    }

}
