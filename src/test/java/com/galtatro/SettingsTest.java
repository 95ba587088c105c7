/*
 * Robolectric tests that drive the app's screens from the main screen's drawer and check where
 * each tap leads: which activity opens, which intent is sent, or which alert dialog appears.
 * Shared helpers tap preference rows by key, read the latest alert dialog and press its buttons,
 * seed one yearly policy whose premium falls due a set number of days ahead, and restart the app
 * with the device's screen lock set. Several tests depend on call order: a setting is changed on
 * one screen, then the main screen is paused and resumed, or the app restarted, before the change
 * is checked. The rate tests rewrite the rate prompt's stored launch time to move its once-a-day
 * schedule.
 */
package com.galtatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.MailTo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galtatro.backup.Policy;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, help, about, upgrade, rate and exit, and sign out, each from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Title of the rate prompt, compared with the latest dialog's title in the two tests that
     * reach that prompt on back.
     */
    private static final String RATE = "Like us?  Give us 5 stars on Google Play Store.";
    /**
     * Store page the upgrade screen opens in both of its branches; its package id has a pro
     * suffix, unlike the rate tests' store links, which name the plain package.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.galtatro.pro";

    /** Taps the row of the preference with this key on a preference screen. */
    private static void tap(Activity screen, String key) {
        // Preference screens here are expected to host their fragment in android.R.id.content; a
        // screen built another way makes this cast or lookup fail.
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        Preference preference = fragment.findPreference(key);
        // A preference fragment shows its rows in the ListView with id android.R.id.list, so the
        // click goes through the list row, as a user's touch would, rather than to the preference
        // object.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity with the preference object, so a key that
            // findPreference does not know, or a preference with no visible row, falls through to
            // the AssertionError.
            if (list.getItemAtPosition(i) == preference) {
                // performItemClick needs a row view, so one is built from the adapter at this
                // position; the position is also passed as the row id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                App.idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /**
     * Class name of the component the next started intent names; an implicit intent has no
     * component, so this throws a NullPointerException for one.
     */
    private static String opened(Activity from) {
        return App.nextIntent(from).getComponent().getClassName();
    }

    /**
     * Robolectric keeps only the most recently shown alert dialog, so each call reads whichever
     * dialog came last, not one fixed dialog.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * getButton gives null for a button the dialog does not have, so pressing a missing button
     * fails with a NullPointerException here.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        App.idle();
    }

    @Test
    public void settingsHubOpensEachScreen() throws Exception {
        // Each tap is followed by App.next on the same settings activity, so each check reads the
        // screen started by the tap just before it.
        Activity settings = App.drawer(App.mainScreen(), R.id.settings);
        tap(settings, "btn_settingsnotification");
        assertEquals(SettingsNotification.class, App.next(settings).getClass());
        tap(settings, "btn_settingsgeneral");
        assertEquals(SettingsGeneral.class, App.next(settings).getClass());
        tap(settings, "btn_settingsbackup");
        assertEquals(com.galtatro.googleDrive.GoogleDriveSettingView.class, App.next(settings).getClass());
    }

    @Test
    public void excelImportAndExportOpenUpgradeInFreeBuild() throws Exception {
        Activity settings = App.drawer(App.mainScreen(), R.id.settings);
        // In this build the import row starts the upgrade screen directly; the null check confirms
        // no alert dialog was shown on the way.
        tap(settings, "btn_settingsimport");
        assertEquals(UpgradeNow.class.getName(), opened(settings));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(settings, "btn_settingsexport");
        assertEquals(UpgradeNow.class.getName(), opened(settings));
    }

    /** A yearly policy whose premium falls due in the given number of days. */
    private static void policyDueIn(int days) {
        // The commencement date is today plus the given days, so with 45 the first yearly premium
        // falls 45 days out; the maturity date then adds the 20-year term.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, days);
        // Locale.ENGLISH keeps month abbreviations such as Mar whatever the device's default
        // locale, in the dd-MMM-yyyy form the stored dates use.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Policy policy = new Policy();
        policy.policynumber = "P-100";
        policy.policyholdername = "Ravi Kumar";
        policy.policyplan = "Endowment";
        policy.policycompany = "Life Insurance Company";
        policy.policycommencementdate = format.format(due.getTime());
        policy.policysuminsured = "100000";
        policy.policytermduration = "20";
        policy.policypaymentmode = "Yearly";
        policy.policypremium = "1500";
        due.add(Calendar.YEAR, 20);
        policy.policymaturitydate = format.format(due.getTime());
        policy.policynotes = "";
        // The four extra due dates are set empty rather than left null.
        policy.policypaymentduedate1 = policy.policypaymentduedate2 = "";
        policy.policypaymentduedate3 = policy.policypaymentduedate4 = "";
        Database.save_policy_record(RuntimeEnvironment.getApplication(), policy);
        // The reminder preference row is keyed by the same policy number as the record saved
        // above.
        Database.add_default_reminder_preference_to_db(RuntimeEnvironment.getApplication(), "P-100");
    }

    /** Opens the general settings from the main screen's drawer. */
    private static Activity general(ListTabActivity main) {
        Activity settings = App.drawer(main, R.id.settings);
        tap(settings, "btn_settingsgeneral");
        return App.next(settings);
    }

    /** Picks the unpaid tab's window at this row of its list. */
    private static void unpaidWindow(Activity general, int row) {
        tap(general, "pref_unpaidtabdays");
        // The window preference opens a list dialog and clickOnItem picks the entry at this
        // position; the tests rely on 0 being this month and 4 the next 60 days.
        shadowOf(dialog()).clickOnItem(row);
        App.idle();
    }

    /** Starts the app again, as a new process, with the device's screen lock set. */
    private static SplashScreen restartLocked() throws Exception {
        App.newProcess();
        // The keyguard is marked secure before SplashScreen is built, so with the app lock on, its
        // first started intent is the credential confirmation the tests expect.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        App.idle();
        return splash;
    }

    /**
     * Selects tab index 1, the unpaid tab; the texts returned still include the first tab's rows,
     * which is why one test finds the same premium twice.
     */
    private static List<String> unpaidTab(ListTabActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        App.idle();
        return App.texts(main);
    }

    @Test
    public void generalSettingsDriveMainScreen() throws Exception {
        // With the premium 45 days out, the window in force at start shows nothing due, while the
        // 60-day window picked below covers it.
        policyDueIn(45);
        ListTabActivity main = App.mainScreen();
        assertTrue(unpaidTab(main).contains("No premium is due in the coming days."));
        Activity general = general(main);
        unpaidWindow(general, 4);
        tap(general, "pref_countrycurrency");
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("EUR");
        press(DialogInterface.BUTTON_POSITIVE);
        // Tapping the lock row switches the app lock on, which is what makes the restart below ask
        // for the device credential.
        tap(general, "pref_applock");
        assertTrue(App.texts(general).containsAll(Arrays.asList("In Next 60 Days", "EUR")));
        // Pausing and resuming the main screen makes it show the new currency before the amount,
        // giving EUR 1500 for the 1500 premium.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        App.idle();
        assertTrue(App.texts(main).contains("EUR 1500"));

        SplashScreen splash = restartLocked();
        Intent lock = App.nextIntent(splash);
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, lock.getAction());
        // Accepting the credential lets the splash go on, and App.next then reads the main screen
        // it started.
        shadowOf(splash).receiveResult(lock, Activity.RESULT_OK, null);
        List<String> texts = unpaidTab((ListTabActivity) App.next(splash));
        assertTrue(texts.contains("UNPAID  (Next 60 Days)"));
        // the premium in the All tab and in the Unpaid tab
        assertEquals(2, Collections.frequency(texts, "EUR 1500"));
    }

    /** The window 0 is the current month; a refused lock leaves the app on the splash. */
    @Test
    public void monthWindowAndRefusedLock() throws Exception {
        policyDueIn(45);
        ListTabActivity main = App.mainScreen();
        Activity general = general(main);
        unpaidWindow(general, 0);
        // The expected label is built from the month name the app itself computes, so the check
        // holds in any month.
        String month = Utils.getCurrentMonthName(main);
        assertTrue(App.texts(general).contains("This Month (" + month + ")"));
        tap(general, "pref_applock");

        SplashScreen splash = restartLocked();
        // A cancelled credential leaves the splash running and shows the failure toast; no next
        // screen is reached.
        shadowOf(splash).receiveResult(App.nextIntent(splash), Activity.RESULT_CANCELED, null);
        assertFalse(splash.isFinishing());
        assertEquals("Screen Authentication Failed.", ShadowToast.getTextOfLatestToast());

        // A second restart shows the credential is asked for again on each launch.
        splash = restartLocked();
        shadowOf(splash).receiveResult(App.nextIntent(splash), Activity.RESULT_OK, null);
        List<String> texts = unpaidTab((ListTabActivity) App.next(splash));
        assertTrue(texts.contains("THIS MONTH  (" + month + ")"));
        // A premium 45 days out always lies past the end of the current month, since a month has
        // at most 31 days, so the unpaid tab shows the empty message.
        assertTrue(texts.contains("No premium is due in the chosen period."));
    }

    @Test
    public void helpOpensFaqMailAndPages() throws Exception {
        Activity help = App.drawer(App.mainScreen(), R.id.helpsupport);
        assertEquals(SettingsHelp.class, help.getClass());
        tap(help, "btn_faq");
        Activity faqs = App.next(help);
        assertTrue(App.texts(faqs).get(0).startsWith("Q: How do I add a policy?"));
        // Selecting the done menu item finishes the FAQ screen.
        faqs.onOptionsItemSelected(new RoboMenuItem(R.id.btn_settingsfaqdone));
        assertTrue(faqs.isFinishing());

        tap(help, "btn_contactemail");
        Intent mail = App.nextIntent(help);
        assertEquals("mailto", mail.getData().getScheme());
        // MailTo splits the mailto data into recipient, subject and body, so each part is checked
        // on its own; the body must carry the device model.
        MailTo mailTo = MailTo.parse(mail.getDataString());
        assertEquals("policyreminder.support@example.com", mailTo.getTo());
        assertEquals("Policy Reminder Feedback", mailTo.getSubject());
        assertTrue(mailTo.getBody().contains("[model: " + Build.MODEL + "]"));
        tap(help, "btn_twitter");
        // The social links are view intents checked by host only, so their paths can change
        // without breaking these checks.
        Intent page = App.nextIntent(help);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("twitter.com", page.getData().getHost());
        tap(help, "btn_facebook");
        assertEquals("www.facebook.com", App.nextIntent(help).getData().getHost());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        Activity about = App.drawer(App.mainScreen(), R.id.aboutApp);
        assertTrue(App.texts(about).contains("Policy Reminder v60.0.0"));
    }

    /**
     * Back while the list is still loading: the app's background worker is busy, so the list has
     * not preloaded the exit ad when the user leaves.
     */
    @Test
    public void backOnMainScreenRatesThenExits() throws Exception {
        // One task blocks on this latch and holds AsyncTask's shared serial executor, so
        // background work the main screen queues behind it cannot run while the test presses back.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the worker still stops if it is interrupted
                // while waiting.
                Thread.currentThread().interrupt();
            }
        });
        try {
            ListTabActivity main = App.mainScreen();
            main.onBackPressed();
            assertEquals(RATE, shadowOf(dialog()).getTitle());
            // The neutral button on the rate prompt leaves it and moves on to the exit question.
            press(DialogInterface.BUTTON_NEUTRAL);
            assertEquals("Do you want to exit app?", shadowOf(dialog()).getTitle());
            // Yes on the exit question finishes the main screen.
            press(DialogInterface.BUTTON_POSITIVE);
            assertTrue(main.isFinishing());
        } finally {
            // countDown sits in finally so the blocked worker is freed even when an assertion
            // fails, and later work on the executor is not held up.
            busy.countDown();
        }
    }

    /** Rate Now opens the store; the prompt comes once a day until I've Finished; No stays. */
    @Test
    public void ratePromptOnceADayUntilFinished() throws Exception {
        ListTabActivity main = App.mainScreen();
        // The rate prompt keeps its state in this preferences file: the last launch time and the
        // dontshowagain flag, both used below to steer the prompt.
        SharedPreferences rate = main.getSharedPreferences("rate_app_galtatro", 0);
        main.onBackPressed();
        // The negative button here is Rate Now, which opens the store app's market link for the
        // plain package.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.galtatro", App.nextIntent(main).getDataString());

        // A second back on the same day skips the rate prompt and goes straight to the exit
        // question; No there keeps the app open.
        main.onBackPressed();
        assertEquals("Do you want to exit app?", shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        // Moving the last launch back by 86400000 ms, one day, makes the prompt due again on the
        // next back.
        rate.edit().putLong("date_lastLaunch", System.currentTimeMillis() - 86400000L).commit();
        main.onBackPressed();
        assertEquals(RATE, shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(rate.getBoolean("dontshowagain", false));
        assertEquals("Do you want to exit app?", shadowOf(dialog()).getTitle());
        dialog().cancel();
        App.idle();

        // Even with the last launch at time 1, far more than a day ago, the prompt stays off once
        // dontshowagain is set.
        rate.edit().putLong("date_lastLaunch", 1L).commit();
        main.onBackPressed();
        assertEquals("Do you want to exit app?", shadowOf(dialog()).getTitle());
        assertFalse(main.isFinishing());
    }

    /** Rate Now on a device with a browser but no store app opens the store page in the browser. */
    @Test
    public void rateNowWithoutStoreAppOpensTheStorePage() throws Exception {
        ListTabActivity main = App.mainScreen();
        // With checkActivities on, starting an intent no activity handles throws, as on a device,
        // so the market link fails; the browser registered below handles only the https page,
        // which is what the test then finds.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        main.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.galtatro", App.nextIntent(main).getDataString());
    }

    @Test
    public void upgradeOffersBackupOrStorePage() throws Exception {
        Activity general = general(App.mainScreen());
        // The remove-ads row opens the upgrade screen that lists what the upgrade offers.
        tap(general, "pref_removeads");
        Activity upgrade = App.next(general);
        assertTrue(App.texts(upgrade).contains("No Ads: use the app without advertisements."));
        upgrade.findViewById(R.id.btn_install_pro).performClick();
        // Install pro first asks about a backup; its negative button goes straight to the store
        // page.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(STORE, App.nextIntent(upgrade).getDataString());

        upgrade.findViewById(R.id.btn_install_pro).performClick();
        // The positive button starts the Drive backup screen for a result, marked by the request
        // key checked below.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent backup = App.nextIntent(upgrade);
        assertEquals("REQUEST_DRIVE_BACKUP", backup.getStringExtra("REQUEST_DRIVE_KEY"));
        // Answering with RESULT_FIRST_USER plus a file size and modified time is what leads the
        // upgrade screen on to the store page.
        shadowOf(upgrade).receiveResult(backup, Activity.RESULT_FIRST_USER, new Intent()
                .putExtra("REQUEST_DRIVE_FILESIZE", "2").putExtra("REQUEST_DRIVE_FILE_MODIFIEDTIME", "today"));
        assertEquals(STORE, App.nextIntent(upgrade).getDataString());
    }

    @Test
    public void signOutReturnsToLogin() throws Exception {
        ListTabActivity main = App.mainScreen();
        // The drawer's sign-out item lands on the login screen, and no account is left signed in
        // afterwards.
        assertEquals(GoogleLoginScreen.class, App.drawer(main, R.id.signout).getClass());
        assertNull(GoogleSignIn.getLastSignedInAccount(main));
    }
}
