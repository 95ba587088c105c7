/*
 * Robolectric tests that follow the app from its splash screen through the login screen to the
 * main screen: signing in with a built account result, skipping as a guest, starting already
 * signed in, and passing the app lock. Two package-visible helpers support the checks: receivers
 * reads LocalBroadcastManager's private action map by reflection to count registered receivers,
 * and oldDatabase writes a database file with a chosen schema version so the app upgrades it when
 * the main screen first opens. Each test sets its state (preferences, keyguard, database files)
 * before starting the first activity, since the activities read it as they start.
 */
package com.galtatro;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: SplashScreen, the login screen, and the main screen after sign-in or skip. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signInLandsOnMainScreen() throws Exception {
        Activity splash = App.splash();
        Activity login = App.next(splash);
        App.print(login);
        assertEquals(GoogleLoginScreen.class, login.getClass());

        ((android.view.ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent request = App.nextIntent(login);
        // The sign-in request is answered as an account picker would, with RESULT_OK and an
        // account result carrying the name and email checked below.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK,
                App.signInResult(RuntimeEnvironment.getApplication(), "Asha Rao", "asha@example.com"));
        Activity main = App.next(login);
        App.print(main);
        ((DrawerLayout) main.findViewById(R.id.activity_main)).openDrawer(Gravity.START, false);
        App.print(main);
        assertEquals(ListTabActivity.class, main.getClass());
        assertTrue(App.texts(main).contains("Asha Rao"));
        assertTrue(App.texts(main).contains("asha@example.com"));
    }

    @Test
    public void signedInStartGoesStraightToMainScreen() throws Exception {
        ListTabActivity main = App.mainScreen();
        assertTrue(App.texts(main).contains("Sort"));
    }

    /** The receivers the app's local broadcasts hold for this action. */
    @SuppressWarnings("unchecked")
    static int receivers(String action) throws Exception {
        // mActions is private, so reflection reads the map from action to receiver records; an
        // action with no entry counts as 0.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> records = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action);
        return records == null ? 0 : records.size();
    }

    @Test
    public void mainScreenKeepsOneTaskReceiverUntilDestroyed() throws Exception {
        ListTabActivity main = App.mainScreen();
        // Three further resumes must still leave exactly one receiver, so registering is not
        // repeated on each resume.
        for (int i = 0; i < 3; i++) HolderCompanyAccountTest.resume(main);
        assertEquals(1, receivers("ACTIVITY_TASK"));
        // Destroying the main screen must unregister that receiver, leaving 0.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertEquals(0, receivers("ACTIVITY_TASK"));
    }

    /** Writes a database as an older version of the app left it. */
    static void oldDatabase(String name, int version, String... sql) {
        // getDatabasePath gives the file the app opens under this name, so the app finds this
        // database when it starts.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(name);
        // The databases folder may not exist yet in a fresh test application.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : sql) db.execSQL(statement);
        // setVersion stores the user version an open helper compares with its own to decide
        // whether to run an upgrade.
        db.setVersion(version);
        db.close();
    }

    /** An update over a version 2 master database and a version 1 policy database. */
    @Test
    public void updateOverOldDatabasesKeepsTheirRowsAndWorks() throws Exception {
        // The version 2 master table has no backup time column, so the upgrade must add one for
        // save_masterbackuptime below to work.
        oldDatabase("masterdb", 2, "CREATE TABLE master_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, masterpassword TEXT NOT NULL,"
                + " masterpwdrecoverysmsno TEXT, mastertimezoneid TEXT NOT NULL, masterelapsedtimediff LONG)",
                "INSERT INTO master_table (masterpassword, masterpwdrecoverysmsno, mastertimezoneid, masterelapsedtimediff) VALUES ('', '', 'Asia/Kolkata', 5)");
        // The insert has no column list, so its 16 values must match the V1 table's columns in
        // order.
        oldDatabase("policydb", 1, PolicyDbProvider.CREATE_POLICY_DB_TABLE_V1, "INSERT INTO policy_table VALUES ('1', 'P-100', 'Ravi Kumar',"
                + " 'Jeevan Anand', 'LIC', '500000', '15-Mar-2020', '20', 'Yearly', '12000', '15-Mar-2030', '', '', '', '15-Mar-2040', '')");
        // Opening the main screen opens both old databases and runs their upgrades before the
        // checks below.
        ListTabActivity main = App.mainScreen();
        Context app = RuntimeEnvironment.getApplication();
        Database.save_masterbackuptime("Time: 01-Jan-2026", app);
        assertEquals("Time: 01-Jan-2026", Database.get_master_settings(app).masterbackuptime);
        assertEquals("Asia/Kolkata", Database.get_master_settings(app).mastertimezoneid);
        assertEquals("Ravi Kumar", Database.get_policy_details(app, "P-100").policyholdername);
        // A policy added after the upgrade brings the count to two, alongside the old row.
        HolderCompanyAccountTest.policy("Meena Shah", "LIC");
        assertEquals(2, Database.get_all_policy(app).size());
        assertTrue(App.texts(main).contains("P-100"));
    }

    @Test
    public void skipLandsOnMainScreenAsGuest() throws Exception {
        Activity login = App.next(App.splash());
        login.findViewById(R.id.skip_sign_in_button).performClick();
        Activity main = App.next(login);
        ((DrawerLayout) main.findViewById(R.id.activity_main)).openDrawer(Gravity.START, false);
        assertTrue(App.texts(main).contains("Logged in as Guest"));
    }

    @Test
    public void loginStartedWithOtherExtrasSkipsToMainScreen() throws Exception {
        App.newProcess();
        // The login screen is started directly with a policy-number extra rather than from the
        // splash, and skipping still leads to the main screen.
        Activity login = App.start(new Intent(RuntimeEnvironment.getApplication(), GoogleLoginScreen.class).putExtra("key_policynumber", "P-1"));
        login.findViewById(R.id.skip_sign_in_button).performClick();
        assertEquals(ListTabActivity.class.getName(), App.nextIntent(login).getComponent().getClassName());
    }

    @Test
    public void appLockAsksForTheDeviceCredentialFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both the app lock preference and a secure keyguard are set before the splash starts,
        // since it checks them on start.
        Utils.getSharedPref(app).edit().putBoolean("pref_applock", true).commit();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        Activity splash = App.splash();
        Intent credential = App.nextIntent(splash);
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, credential.getAction());

        shadowOf(splash).receiveResult(credential, Activity.RESULT_CANCELED, null);
        // A cancelled credential starts nothing further.
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
        // The same request answered with RESULT_OK goes on to the login screen.
        shadowOf(splash).receiveResult(credential, Activity.RESULT_OK, null);
        assertEquals(GoogleLoginScreen.class.getName(), App.nextIntent(splash).getComponent().getClassName());
    }
}
