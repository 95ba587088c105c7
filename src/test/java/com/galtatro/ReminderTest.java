/*
 * Robolectric tests that drive the app's screens as a user would, then check four things: the
 * reminder rows stored per policy, the alarms scheduled in the shadow AlarmManager, the
 * notifications those alarms post, and where tapping a notification leads. Helpers find the dialog
 * a click just opened through ShadowDialog.getLatestDialog, so a helper such as pick or time must
 * run right after the click that shows its dialog. Most steps end with App.idle so pending
 * main-thread work has run before anything is read. addPolicy leaves the test on the reminder
 * screen, and the tests check stored rows and alarms only after leave closes that screen. The
 * default reminder time is 10:00 and the default advance is 7 days.
 */
package com.galtatro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatro.backup.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders: per-policy settings, alarms, notifications, acting on them, defaults and boot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    static Context ctx() {
        // The one application context used for every system service, database and content-resolver
        // call in these tests.
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAlarmManager alarms() {
        // Reading scheduled alarms through this shadow shows exactly what the app armed, with no
        // real clock involved.
        return shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE));
    }

    static void pick(String item) {
        // Every row of the latest dialog's list whose item equals the text is clicked; if none
        // matches, nothing is clicked and later steps see no choice made.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        App.idle();
    }

    static void click(Activity a, int id) {
        // Draining the looper after the click lets dialogs, started activities and database writes
        // caused by it take effect before the next step.
        a.findViewById(id).performClick();
        App.idle();
    }

    static void button(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        App.idle();
    }

    /** Clicks the preference with this key in a preference list, as a tap on its row. */
    static void clickPref(ListView list, String key) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each list item is cast to Preference, so this only suits lists built from
            // preferences.
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) list.performItemClick(null, i, i);
        }
        App.idle();
    }

    static Calendar daysAhead(int days) {
        // The offset is taken from the current clock, so the dates shift with the day the tests
        // run.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    static String date(Calendar c) {
        // Locale.US keeps the English month abbreviation whatever the default locale is, e.g.
        // 15-Jan-2010, matching the text the app shows and sends.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(c.getTime());
    }

    static ActivityController<? extends Activity> open(Intent intent) {
        // The intent goes to the built activity, so its extras reach it; setup runs the activity
        // through create, start and resume.
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                (Class<? extends Activity>) classOf(intent), intent).setup();
        App.idle();
        return c;
    }

    static Class<?> classOf(Intent intent) {
        try {
            // The intent must name an explicit component; a missing class becomes an unchecked
            // exception so callers need not declare it.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user leaves a screen with back. */
    static void leave(ActivityController<? extends Activity> c) {
        // Back runs first so the screen's own back handling (saving and arming the reminder)
        // happens before the lifecycle is torn down.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        App.idle();
    }

    /** Picks a time in the time picker that is showing. */
    static void time(int hour, int minute) {
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picked time reaches the app only through the positive button's listener; time(7, 5)
        // shows as 07:05.
        d.updateTime(hour, minute);
        button(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Adds a holder and a policy through the fab and PolicyRecord; returns the reminder screen it opens. */
    static ActivityController<? extends Activity> addPolicy(ListTabActivity main, String number, String holder,
                                                            String phone, String mode, Calendar start, String term) {
        // The fab opens the policy form, which App.next returns as the started activity.
        click(main, R.id.fab);
        Activity policy = App.next(main);
        click(policy, R.id.et_policyholdername);
        Dialog d = ShadowDialog.getLatestDialog();
        // With no holder list in the dialog its negative button is used, otherwise the list's
        // add-new button; either way the policy form then starts the holder screen for a result.
        if (d.findViewById(R.id.listView1) == null) button(d, DialogInterface.BUTTON_NEGATIVE);
        else d.findViewById(R.id.btn_addNewRecord).performClick();
        Intent request = App.nextIntent(policy);
        Activity holderScreen = App.start(request);
        App.type(holderScreen, R.id.et_holdername, holder);
        App.type(holderScreen, R.id.et_holderphonenumber, phone);
        holderScreen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_top));
        App.idle();
        // The holder screen's result is handed back by hand so the policy form sees the new holder
        // in its picker.
        shadowOf(policy).receiveResult(request, shadowOf(holderScreen).getResultCode(), shadowOf(holderScreen).getResultIntent());
        click(policy, R.id.et_policyholdername);
        pick(holder);
        App.type(policy, R.id.et_policynumber, number);
        App.type(policy, R.id.et_policyplan, "Plan " + number);
        click(policy, R.id.et_companyname);
        pick("Life Insurance Company");
        App.type(policy, R.id.et_suminsured, "100000");
        click(policy, R.id.et_commencementdate);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based like the DatePicker month, so the values pass through
        // unchanged.
        dp.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        button(dp, DialogInterface.BUTTON_POSITIVE);
        App.type(policy, R.id.et_termduration, term);
        click(policy, R.id.et_paymentmode);
        pick(mode);
        App.type(policy, R.id.et_premium, "5000");
        click(policy, R.id.et_policyinsurancetype);
        pick("Life");
        policy.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_top));
        App.idle();
        // Saving the policy starts the reminder screen; building it from that intent gives the
        // screen the policy's extras.
        return open(App.nextIntent(policy));
    }

    /** The alarm armed for the policy, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarmOf(String number) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // Alarms are matched by the policy number carried in the saved intent of their
            // PendingIntent; the first match is returned.
            if (number.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("key_policyNumber"))) return a;
        }
        return null;
    }

    /** When the policy's alarm goes off, to the minute. */
    static String alarmTime(String number) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(number);
        // triggerAtTime is epoch millis, shown in the default time zone in the same form expected
        // builds.
        return alarm == null ? null : new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US).format(alarm.triggerAtTime);
    }

    /** The reminder time on a due date less the advance days, to the minute. */
    static String expected(Calendar due, int advance, String hhmm) {
        // Cloning keeps shared dates such as start1 unchanged; with due on 10-Mar and advance 7
        // the result is 03-Mar of that year with the given time.
        Calendar c = (Calendar) due.clone();
        c.add(Calendar.DATE, -advance);
        return date(c) + " " + hhmm;
    }

    static Reminder row(String number) {
        // The stored fields are strings, so flags read as "true" or "false".
        return Database.get_reminder_preference(ctx(), number);
    }

    /** Opens the policy from the main list, in view mode. */
    static Activity view(ListTabActivity main, String number) {
        // The number's text view sits inside a list row, so the walk climbs to the nearest
        // ancestor with a click listener and clicks that.
        View row = find(main.getWindow().getDecorView(), number);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        return App.next(main);
    }

    static View find(View view, String text) {
        // Depth-first, returning the first TextView whose whole text equals the string;
        // contentEquals compares characters only, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for work the app hands to a thread of its own. */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls every 100 ms for up to about ten seconds, then asserts once more, so a timeout
        // fails as an assertion rather than passing silently.
        for (int i = 0; i < 100 && !done.call(); i++) Thread.sleep(100);
        assertTrue(done.call());
    }

    /**
     * Fixed once per class load: 60 and 45 days ahead, so the two policies' alarms fall on
     * different days.
     */
    static Calendar start1 = daysAhead(60), start2 = daysAhead(45);

    /** Two policies, P1 yearly and P2 quarterly, each with its own reminder time. */
    static ListTabActivity twoPolicies(ListTabActivity main) {
        // A new policy's reminder screen starts at the default 10:00; P1 keeps its maturity box as
        // shown and gets 07:05.
        ActivityController<? extends Activity> pref = addPolicy(main, "P1", "Ravi Kumar", "+919812345678", "Yearly", start1, "20");
        assertEquals("10:00", ((TextView) pref.get().findViewById(R.id.btn_notificationtime)).getText().toString());
        click(pref.get(), R.id.btn_notificationtime);
        time(7, 5);
        leave(pref);
        pref = addPolicy(main, "P2", "Meena Shah", "+919876500001", "Quaterly", start2, "10");
        ((CheckBox) pref.get().findViewById(R.id.cb_maturitydue)).performClick();
        click(pref.get(), R.id.btn_notificationtime);
        time(18, 30);
        leave(pref);
        return main;
    }

    @Test
    public void setPolicyReminder() throws Exception {
        ListTabActivity main = twoPolicies(App.mainScreen());
        assertEquals("07:05", row("P1").policyremindertime);
        // P1's untouched maturity box was stored as ticked, the default.
        assertEquals("true", row("P1").policyismaturityset);
        // The commencement date serves as the first due date, and the alarm is set 7 days earlier
        // at the chosen time.
        assertEquals(expected(start1, 7, "07:05"), alarmTime("P1"));
        assertEquals("18:30", row("P2").policyremindertime);
        assertEquals("false", row("P2").policyismaturityset);
        assertEquals(expected(start2, 7, "18:30"), alarmTime("P2"));

        // from the policy's view: untick payment due and leave, and the alarm is gone
        Activity p1 = view(main, "P1");
        // The reminder menu item starts the reminder screen for the viewed policy.
        p1.onOptionsItemSelected(new RoboMenuItem(R.id.btn_reminder));
        ActivityController<? extends Activity> pref = open(App.nextIntent(p1));
        ((CheckBox) pref.get().findViewById(R.id.cb_paymentdue)).performClick();
        leave(pref);
        assertEquals("false", row("P1").policyispaymentset);
        // With payment unticked no alarm remains for P1, even though its maturity flag is still
        // set.
        assertNull(alarmOf("P1"));

        // after editing P2 the reminder screen opens on its stored time and re-arms it
        Activity p2 = view(main, "P2");
        p2.onOptionsItemSelected(new RoboMenuItem(R.id.menu_policy_modify_top));
        Activity edit = App.next(p2);
        App.type(edit, R.id.et_premium, "6000");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_top));
        App.idle();
        // Saving the edit drops P2's alarm; it comes back only when the reminder screen opened
        // afterwards is left.
        assertNull(alarmOf("P2"));
        pref = open(App.nextIntent(edit));
        assertEquals("18:30", ((TextView) pref.get().findViewById(R.id.btn_notificationtime)).getText().toString());
        leave(pref);
        assertEquals(expected(start2, 7, "18:30"), alarmTime("P2"));

        // with P2's holder removed, its saved reminder still opens from the policy's view
        ctx().getContentResolver().delete(HolderDbProvider.getPolicyholderContentUri(), HolderDbProvider.getUniqueId() + "=?", new String[]{"Meena Shah"});
        // These are the extras the policy view sends, so the screen opens as it would from there.
        pref = open(new Intent(ctx(), ReminderPreference.class).putExtra("key_pholdername", "Meena Shah")
                .putExtra("key_pname", "Plan P2").putExtra("key_pnumber", "P2").putExtra("key_senderclassname", "PolicyDetailView"));
        assertTrue(((TextView) pref.get().findViewById(R.id.tv_showmobiledetails)).getText().toString().contains("Not Available"));
    }

    @Test
    public void newPolicyReminderKeepsItsSettingsOnRotation() throws Exception {
        ActivityController<? extends Activity> pref = addPolicy(App.mainScreen(), "P1", "Ravi Kumar", "+919812345678", "Yearly", start1, "20");
        click(pref.get(), R.id.btn_notificationtime);
        time(7, 5);
        // recreate destroys and rebuilds the screen, so the picked time must come back from saved
        // state rather than from the database.
        pref.recreate();
        App.idle();
        assertEquals("07:05", ((TextView) pref.get().findViewById(R.id.btn_notificationtime)).getText().toString());
        leave(pref);
        assertEquals("07:05", row("P1").policyremindertime);
        // Leaving after a rotation must not leave a second alarm behind.
        assertEquals("one alarm, re-armed under the same id", 1, alarms().getScheduledAlarms().size());
        assertEquals(expected(start1, 7, "07:05"), alarmTime("P1"));
    }

    /** The notification the alarm of this policy posted when it went off. */
    static Notification fire(String number) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(number);
        // Firing sends the alarm's PendingIntent; idling lets the receiver post its notification.
        alarms().fireAlarm(alarm);
        App.idle();
        // The notification is looked up under the id the alarm intent carries, so a missing extra
        // finds no notification.
        int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("key_policyAlarmId", -1);
        return shadowOf((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so the
        // assertion shows what was absent.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /**
     * Commencement long past; with a term of 10 the app reports maturity on 15-Jan-2010.
     */
    static final Calendar MATURED = new Calendar.Builder().setDate(2000, Calendar.JANUARY, 15).build();

    @Test
    public void alarmFiresNotification() throws Exception {
        ListTabActivity main = twoPolicies(App.mainScreen());
        Notification n = fire("P2");
        // Notifications go to a channel the app creates, checked by id here and by name below.
        assertEquals("policy_reminder", n.getChannelId());
        assertEquals("Policy Reminders", shadowOf((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannels().get(0).getName());
        assertEquals("Meena Shah, Policy -P2", text(n, Notification.EXTRA_TITLE));
        // The 5000 is the premium addPolicy types, and the due date is P2's commencement date.
        assertEquals("Premium of Rs. 5000 due on " + date(start2), text(n, Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notif_status, n.getSmallIcon().getResId());

        // A matured policy's alarm posts a maturity message instead of a premium one.
        leave(addPolicy(main, "P3", "Gopal Das", "+919800000003", "Yearly", MATURED, "10"));
        n = fire("P3");
        assertEquals("Gopal Das, Policy -P3", text(n, Notification.EXTRA_TITLE));
        assertEquals("Policy has matured on 15-Jan-2010", text(n, Notification.EXTRA_TEXT));
    }

    /** Drops the intents the app started so far, and counts those that start this activity. */
    static int starts(Activity a, Class<?> type) {
        // Drains the whole queue of started activities; passing null as the type only empties it,
        // since classOf never returns null.
        int count = 0;
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            // Implicit intents, such as SMS or web links, have no component and are skipped.
            if (i.intent.getComponent() != null && classOf(i.intent) == type) count++;
        }
        return count;
    }

    /** The user taps the notification: it starts SplashScreen, which starts the next screen once. */
    static Activity tap(Activity from, Notification n) throws Exception {
        // Clearing earlier starts makes the next intent read here the one the notification caused.
        starts(from, null);
        n.contentIntent.send();
        App.idle();
        Intent intent = App.nextIntent(from);
        assertEquals(SplashScreen.class, classOf(intent));
        assertEquals("notification", intent.getStringExtra("key_launchtype"));
        Activity splash = App.start(intent);
        Intent next = App.nextIntent(splash);
        // Anything still queued after the next screen's intent is counted, so a second start of
        // the same screen fails the check.
        assertEquals("started once", 0, starts(splash, classOf(next)));
        return App.start(next);
    }

    @Test
    public void actOnNotification() throws Exception {
        ListTabActivity main = twoPolicies(App.mainScreen());
        Notification n = fire("P1");
        Activity landed = tap(main, n);
        assertEquals(ListTabActivity.class, landed.getClass());

        // Landing from a notification shows a dialog built from the policy's reminder.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("Policy Number: P1") && message.contains("Payment due on: " + date(start1)));
        // The positive button starts an SMS to the holder's stored number with the due date in the
        // body.
        button(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent sms = App.nextIntent(landed);
        assertEquals("smsto:+919812345678", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Premium payment due on policy."));
        // The neutral button opens a WhatsApp link to the same number, addressed to the holder by
        // name.
        button(dialog, DialogInterface.BUTTON_NEUTRAL);
        Intent wa = App.nextIntent(landed);
        assertTrue(wa.getDataString(), wa.getDataString().startsWith("https://wa.me/+919812345678?text=Dear Ravi Kumar"));

        // P2's reminder opening meanwhile leaves the open P1 dialog's due date as it was
        tap(landed, fire("P2"));
        button(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(App.nextIntent(landed).getStringExtra("sms_body").contains("Payment due on: " + date(start1)));

        // nothing of P1's is sent for a policy that is gone, or for one without a reminder row or holder
        starts(landed, null);
        // No policy P9 exists, so no message screen may start.
        ReminderNotify.prepare_notification_message(landed, "P9", 1, date(start1), 0);
        assertNull(shadowOf(landed).getNextStartedActivityForResult());
        // With P2's reminder row and holder both gone, no message may be started for it either.
        ctx().getContentResolver().delete(ReminderDbProvider.getGaltatroTableUri(), "_id=?", new String[]{"P2"});
        ctx().getContentResolver().delete(HolderDbProvider.getPolicyholderContentUri(), HolderDbProvider.getUniqueId() + "=?", new String[]{"Meena Shah"});
        ReminderNotify.prepare_notification_message(landed, "P2", 1, date(start2), 0);
        assertNull(shadowOf(landed).getNextStartedActivityForResult());
    }

    @Test
    public void defaultReminderSettings() throws Exception {
        ListTabActivity main = App.mainScreen();
        leave(addPolicy(main, "P1", "Ravi Kumar", "+919812345678", "Yearly", start1, "20"));
        // A policy added before any settings change gets the default time and 7 days.
        assertEquals(expected(start1, 7, "10:00"), alarmTime("P1"));

        ((NavigationView) main.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.settings, 0);
        Activity settings = App.next(main);
        // The settings screen hosts a preference fragment in the content view; tapping this row
        // opens the notification settings.
        clickPref(((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).getListView(),
                "btn_settingsnotification");
        PreferenceActivity notif = (PreferenceActivity) App.next(settings);
        // Toggles the default maturity reminder, which P2 below shows as unticked.
        clickPref(notif.getListView(), "pref_defaultmaturityreminder");
        clickPref(notif.getListView(), "pref_defaultremindertime");
        time(9, 5);
        clickPref(notif.getListView(), "pref_numadvancedays");
        // Only the summary text is checked, so the list index matters just as the row that reads 3
        // days.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        App.idle();
        assertEquals("3 Days in advance", notif.findPreference("pref_numadvancedays").getSummary().toString());

        // Changing the advance re-arms existing alarms off the main thread, keeping P1's own 10:00
        // but moving it to 3 days before.
        await(() -> expected(start1, 3, "10:00").equals(alarmTime("P1")));
        // The re-armed alarm replaces the old one instead of adding a second.
        assertEquals("the old alarm is cancelled", 1, alarms().getScheduledAlarms().size());

        ActivityController<? extends Activity> pref = addPolicy(main, "P2", "Meena Shah", "+919876500001", "Half Yearly", start2, "10");
        // A new policy's screen now starts on the default time chosen above.
        assertEquals("09:05", ((TextView) pref.get().findViewById(R.id.btn_notificationtime)).getText().toString());
        assertTrue(((CheckBox) pref.get().findViewById(R.id.cb_paymentdue)).isChecked());
        assertFalse(((CheckBox) pref.get().findViewById(R.id.cb_maturitydue)).isChecked());
        assertEquals("Send reminder message to +919876500001", ((TextView) pref.get().findViewById(R.id.tv_showmobiledetails)).getText().toString());
        leave(pref);
        assertEquals("09:05", row("P2").policyremindertime);
        assertEquals(expected(start2, 3, "09:05"), alarmTime("P2"));
    }

    /** Signs in through the login screen, which on a first run also writes the master record. */
    static Activity signIn(Activity login) throws Exception {
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent request = App.nextIntent(login);
        // A canned successful sign-in result is delivered, as the sign-in flow would return it.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, App.signInResult(ctx(), "Asha Rao", "asha@example.com"));
        Intent next = App.nextIntent(login);
        // The screen after sign-in must be started once only.
        assertEquals("started once", 0, starts(login, classOf(next)));
        return App.start(next);
    }

    @Test
    public void bootRearmsAlarms() throws Exception {
        // Going through the splash and login screens makes sign-in write the master record that
        // the checks below read.
        ListTabActivity main = twoPolicies((ListTabActivity) signIn(App.next(App.splash())));
        // All alarms are cancelled so that only the boot broadcast can bring them back.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            ((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        }
        ctx().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        App.idle();
        // The boot receiver re-arms each policy from its stored row, with its own time and the
        // 7-day advance.
        await(() -> expected(start1, 7, "07:05").equals(alarmTime("P1")) && expected(start2, 7, "18:30").equals(alarmTime("P2")));

        // the clock gap kept at sign-in is signed, the receiver's is not: TIME_SET replaces it
        long gap = Long.parseLong(Database.get_master_settings(ctx()).masterelapsedtimediff);
        ctx().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        App.idle();
        assertEquals(Math.abs(gap), Long.parseLong(Database.get_master_settings(ctx()).masterelapsedtimediff));

        // The default time zone is JVM-wide, so it is restored in finally to keep other tests
        // unaffected.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        try {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
            ctx().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            App.idle();
            // The time-zone receiver stores the new zone's id in the master record.
            assertEquals("Asia/Kolkata", Database.get_master_settings(ctx()).mastertimezoneid);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void versionOneReminderDatabaseIsUpgraded() throws Exception {
        // The version-1 database is created before the app first opens it, so the app finds an old
        // file to upgrade.
        java.io.File file = ctx().getDatabasePath(ReminderDbProvider.getDatabaseName());
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL(ReminderDbProvider.CREATE_POLICY_REMINDER_DB_TABLE);
        old.execSQL("INSERT INTO " + ReminderDbProvider.getTableName() + " (_id, policyispaymentset, policyremindertime,"
                + " policyissendsms, policyissendemail) VALUES ('P1', 'true', '07:05', '', 'false')");
        // Version 1 makes the app's open helper run its upgrade path on first open.
        old.setVersion(1);
        old.close();
        App.mainScreen();
        // The old row survives the upgrade, and the column added by it reads as null.
        assertEquals("07:05", row("P1").policyremindertime);
        assertNull(row("P1").policymarkpremiumaspaid);
    }

    @Test
    public void maturityNotificationWhileSignedOut() throws Exception {
        ListTabActivity main = (ListTabActivity) signIn(App.next(App.splash()));
        leave(addPolicy(main, "P3", "Gopal Das", "+919800000003", "Yearly", MATURED, "10"));
        Notification n = fire("P3");
        // Both the stored Google account and the app's own sign-in record are cleared, so the tap
        // has to go through login.
        com.google.android.gms.auth.api.signin.internal.Storage.getInstance(ctx()).clear();
        App.forgetSignIn();

        // Tapping while signed out lands on the login screen instead of the policy list.
        Activity login = tap(main, n);
        assertEquals(GoogleLoginScreen.class, login.getClass());
        Activity landed = signIn(login);
        assertEquals(ListTabActivity.class, landed.getClass());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After signing in, the maturity reminder still appears with its date.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Maturity due on: 15-Jan-2010"));
        // Maturity reminders offer SMS only; the WhatsApp button is hidden.
        assertFalse("no WhatsApp for a maturity", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        button(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent sms = App.nextIntent(landed);
        assertEquals("smsto:+919800000003", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Maturity due on: 15-Jan-2010"));
    }

    @Test
    public void oneTimePolicyHasNoPremiumReminder() throws Exception {
        ListTabActivity main = App.mainScreen();
        ActivityController<? extends Activity> pref = addPolicy(main, "P4", "Ravi Kumar", "+919812345678", "One Time", start1, "5");
        CheckBox payment = pref.get().findViewById(R.id.cb_paymentdue);
        // One Time mode disables the payment reminder and leaves it unticked.
        assertFalse(payment.isEnabled() || payment.isChecked());
        assertTrue(((CheckBox) pref.get().findViewById(R.id.cb_maturitydue)).isChecked());
        leave(pref);
        assertEquals("false", row("P4").policyispaymentset);
        // With payment off, no alarm is armed for P4 even though maturity is ticked.
        assertNull(alarmOf("P4"));
    }
}
