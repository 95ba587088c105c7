/*
 * Receives the alarm broadcast for a policy and turns it into a status-bar notification, or, for
 * the auto-backup alarm, saves the current time and sets that alarm again. onReceive reads the
 * policy number, alarm id, due date and due type from the intent extras.
 * prepare_notification_message then fills the title, short text and long body fields from the
 * database, and show_system_notification reads those fields to build the notification. The fields
 * carry data between these steps, so the message must be prepared before the notification is
 * shown. Tapping the notification opens SplashScreen with the policy details as extras.
 */
package com.galtatro;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.galtatro.backup.Holder;
import com.galtatro.backup.Policy;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReminderOnReceive extends BroadcastReceiver
{
    private final String debugTag = "ReminderOnReceive";
    /**
     * State for one broadcast: onReceive sets the context and channel strings,
     * prepare_notification_message sets the three texts, and show_system_notification reads them
     * all.
     */
    private Context mContext = null;
    private String notificationTitle = null, notificationMsg = null, _sNotificationBody = null;
    private String channel_id = null, channel_name = null;
    private NotificationManager mNotificationManager;

    /**
     * The public no-argument constructor lets the system create the receiver when a broadcast
     * arrives.
     */
    public ReminderOnReceive()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mContext = context;
        channel_id = mContext.getResources().getString(R.string.notification_channel_id);
        channel_name = mContext.getResources().getString(R.string.notification_channel_name);

        // Used when the intent has no extras: alarm id 0, due type 0 and an empty policy number,
        // which then goes down the policy path.
        int alarmId = 0, due_type = 0;
        String sPolicyNumber = "", due_date = "";

        // Extract data included in the Intent
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            sPolicyNumber = extras.getString("key_policyNumber");
            // Bundle.getInt returns 0 for a missing key, while getString returns null, so a
            // missing due type reads as 0.
            alarmId = extras.getInt("key_policyAlarmId");
            due_date = extras.getString("key_duedate");
            due_type = extras.getInt("key_duetype");
        }
        Trace.debug(debugTag, "sPolicyNumber:" + sPolicyNumber + " AlarmId:" + alarmId + ", due_type = " + due_type+ ", due_date = " + due_date);

        if (Trace.isLogEnabled()) {
            // Calendar.MONTH counts from 0, so an alarm in March logs month 2.
            Calendar c = Calendar.getInstance();
            String time = c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH) + "--" + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
            Trace.sDebugMsg += "Get time [" + alarmId + "]: " + time + "\n";
        }

        // The auto-backup alarm carries ReminderStart.AUTOBACKUPALARM_NAME in the policy number
        // extra, matched ignoring case; this path returns before any policy notification is built.
        if (sPolicyNumber.equalsIgnoreCase(ReminderStart.AUTOBACKUPALARM_NAME)) {
            Date currentTime = new Date();
            String autotime = Database.get_master_settings(mContext).masterbackuptime;
            if (autotime == null)
                autotime = "";

            String toastMsg = DateFormat.getDateTimeInstance().format(currentTime);
            toastMsg.concat("/").concat(autotime);
            Database.save_masterbackuptime(toastMsg, mContext);
            Toast.makeText(mContext, toastMsg, Toast.LENGTH_LONG).show();
            ReminderStart alReminderStart = new ReminderStart(mContext);
            alReminderStart.addAutoBackupAlarm();
            return;
        }

        //Get saved debug msg on alarm triggered
        if (Trace.isLogEnabled()) {
            // The debug text now comes from the intent's sDebugMsg extra and replaces what
            // Trace.sDebugMsg held; if that key is missing, the text becomes null. The email texts
            // built later append it.
            if (extras != null)
                Trace.sDebugMsg = extras.getString("sDebugMsg");
        }

        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Get details which are used to create the notification message
        prepare_notification_message(sPolicyNumber, alarmId, due_type, due_date);

        // Create the notification in status bar
        show_system_notification(mContext, sPolicyNumber, alarmId, due_type, due_date);
    }

    /**
     * Sets notificationTitle, notificationMsg and _sNotificationBody. If no policy is found, none
     * of them is set, so they keep earlier values, which are null on a new receiver object.
     */
    private void prepare_notification_message(String sPolicyNumber, int alarmId, int due_type, String due_date)
    {
        String holderName = "", policyName = "", companyName = "", policyAmount = "", phoneNumber = "", emailAddress = "";
        String emailSubject;
        String emailBody;
        String smsBody;

        String currency = (new SettingsGeneral().get_countrycurrency(mContext));

        // Find the policy using policy number and get policy details
        Policy policy = Database.get_policy_details(mContext, sPolicyNumber);
        if(policy != null)
        {
            holderName = policy.policyholdername;
            policyName = policy.policyplan;
            companyName = policy.policycompany;
            policyAmount = policy.policypremium;

            // Get holder details to send email & sms msg
            Holder holder = Database.get_holder_detail_by_name(mContext, policy.policyholdername);
            if (holder != null) {
                phoneNumber = holder.holderphoneno;
                emailAddress = holder.holderemailid;
            }

            // DUE_TYPE_MATURITY sets a message here, but because the next check is a separate if
            // rather than else-if, the else branch below then overwrites it.
            if (due_type == Constants.DUE_TYPE_MATURITY) {
                //Policy maturity due
                notificationMsg = "Reminder for policy maturity";
                emailSubject = "Reminder: " + "Maturity due, Policy No:" + sPolicyNumber;
            }
            // Only DUE_TYPE_PAYMENT takes the premium text; any other value, including 0 when extras
            // are missing, falls into the maturity text.
            if (due_type == Constants.DUE_TYPE_PAYMENT) {
                //Policy premium due
                notificationTitle = holderName +", Policy -"+sPolicyNumber;
                // With policyAmount 1500 and due date D this reads "Premium of Rs. 1500 due on D";
                // the Rs. prefix is fixed text here, while the email and SMS texts use the
                // currency setting.
                notificationMsg = "Premium of Rs. " + policyAmount + " due on " + due_date;
                emailSubject = "Reminder: " + "Premium due, Policy No:" + sPolicyNumber;

                emailBody =   "Dear " + holderName +",\n\nReminder for your preminum payment due for below policy.\n"
                            + "\nPolicy Number: " + sPolicyNumber
                            + "\nPolicy Plan: " + companyName + "/" + policyName
                            + "\nPayment due on: " + due_date
                            + "\nPremium amount: " + currency + policyAmount
                            + "\n\n" + Utils.getplaystoredownloadlink()
                            + "\n\n- Policy Reminder\n" + Trace.sDebugMsg;
                smsBody = "Dear " + holderName +",\n\nPremium payment due on policy.\n"
                        + "\nPolicy Number: " + sPolicyNumber
                        + "\nPayment due on: " + due_date
                        + "\nPremium amount: " + currency + policyAmount
                        + "\n\nSent via - "+Utils.getplaystoredownloadlink();

                // Of the texts built here, only _sNotificationBody is kept after the method
                // returns; show_system_notification passes it to SplashScreen as
                // key_notificationMsg.
                _sNotificationBody = "Dear " + holderName +",\n\nPremium payment due on policy.\n"
                        + "\nPolicy Number: " + sPolicyNumber
                        + "\nPayment due on: " + due_date
                        + "\nPremium amount: " + currency + policyAmount
                        + "\n\n- Policy Reminder";
            }
            else
            {
                //Maturity notification
                notificationTitle = holderName +", Policy -"+sPolicyNumber;
                notificationMsg = "Policy has matured on " + due_date;
                emailSubject = "Reminder: maturity due, Policy No:" + sPolicyNumber;
                emailBody = "Dear " + holderName +",\n\nReminder for your maturity due for below policy.\n"
                        + "\nPolicy Number: " + sPolicyNumber
                        + "\nPolicy Plan: " + companyName + "/" + policyName
                        + "\nMaturity due on: " + due_date
                        + "\n\n" + Utils.getplaystoredownloadlink()
                        + "\n\n- Policy Reminder\n" + Trace.sDebugMsg;

                smsBody = "Dear " + holderName +",\n\nReminder: maturity due on policy.\n"
                        + "\nPolicy Number: " + sPolicyNumber
                        + "\nMaturity due on: " + due_date
                        + "\n\n"+ Utils.getplaystoredownloadlink()
                        + "\n- Policy Reminder";

                _sNotificationBody = "Dear " + holderName +",\n\nMaturity due on policy.\n"
                        + "\nPolicy Number: " + sPolicyNumber
                        + "\nMaturity due on: " + due_date
                        + "\n\n- Policy Reminder";
            }
        }
    }

    /**
     * Channel groups exist only from Android O; this creates one group whose id and name are both
     * "default".
     */
    private void createNotificationGroups() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannelGroup> groups = new ArrayList<>();
            groups.add(new NotificationChannelGroup("default", "default"));
            mNotificationManager.createNotificationChannelGroups(groups);
        }
    }

    /**
     * Channels exist only from Android O. The pattern lists alternating off and on times in
     * milliseconds, starting with a 100 ms wait. Creating a channel whose id already exists does
     * not reapply lights or vibration, so changes here reach only a new channel id or a fresh
     * install.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_name, importance);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    // Status bar notification
    private void show_system_notification(Context ctx, String sPolicyNumber, int alarmId, int due_type, String due_date) {
        // For pending intent
        Intent intent = new Intent(ctx, SplashScreen.class);
        // The extras hold what is needed to rebuild the reminder after a tap; key_notificationMsg
        // carries the long body, not the short status-bar text, and the company link is always
        // empty.
        Bundle b = new Bundle();
        b.putString("key_policynumber", sPolicyNumber);
        b.putString("key_notificationMsg", _sNotificationBody);
        b.putString("key_companyLink", "");
        b.putInt("key_alarmExpiredType", due_type);
        b.putInt("key_expiredAlarmId", alarmId);
        b.putString("key_expiredDate", due_date);
        b.putString("key_launchtype", "notification");
        intent.putExtras(b);

        // Reuse an existing instance of the target activity if one is on top
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // alarmId is the request code, so each alarm id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id, and
        // FLAG_ONE_SHOT lets it be used once. For example, alarms 3 and 4 keep separate extras,
        // while a second broadcast for 3 overwrites the first one's.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, alarmId,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
            // Read back from the channel just created, so the id equals channel_id.
            String nchannel_id = mNotificationManager.getNotificationChannel(channel_id).getId();
            notificationBuilder = new NotificationCompat.Builder(ctx, nchannel_id)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationMsg)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_notif_status)
                    .setAutoCancel(true);

        }
        else
        {
            // Before Android O there are no channels, so the builder takes no channel id.
            notificationBuilder = new NotificationCompat.Builder(ctx)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationMsg)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notif_status);
        }
        // alarmId is also the notification id, so a later alarm with the same id replaces this
        // notification instead of adding another; setAutoCancel removes it once tapped.
        mNotificationManager.notify(alarmId, notificationBuilder.build());
    }
}
