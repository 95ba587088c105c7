/*
 * Tests Google Drive backup and restore end to end under Robolectric, against a local Drive server
 * that each test starts and stops. Each test drives the app as a user would: a new install, the
 * first sign-in, then the Drive settings screen or the restore offered after sign-in. The App
 * helpers do the launching. runDrive carries out one round trip through DriveServiceActivity: it
 * answers the sign-in, polls the main looper while the Drive calls run and hands the result back
 * to the caller. Assertions read the server's stored files, the app's databases through Database,
 * the scheduled alarms and the dialogs shown.
 */
package com.galtatro;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.Switch;

import com.galtatro.backup.Account;
import com.galtatro.backup.Company;
import com.galtatro.backup.Holder;
import com.galtatro.backup.Policy;
import com.galtatro.backup.Reminder;
import com.galtatro.googleDrive.DriveServiceActivity;
import com.galtatro.googleDrive.GoogleAccountConnectActivity;
import com.galtatro.googleDrive.GoogleDriveCreateActivity;
import com.galtatro.googleDrive.GoogleDriveQueryActivity;
import com.galtatro.googleDrive.GoogleDriveSettingView;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import drivestandin.DriveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google Drive backup and restore, with the Drive stand-in (stubs/drive-server) running on this
 * machine and the Drive client pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveBackupTest.AuthService.class)
public class DriveBackupTest {

    /** The Google account service of the device, which hands GoogleAccountCredential its token. */
    @Implements(className = "com.google.android.gms.auth.GoogleAuthUtil", isInAndroidSdk = false)
    public static class AuthService {
        /**
         * Robolectric runs this in place of GoogleAuthUtil.getToken. The token depends only on the
         * account name, so the app's requests carry the same token that upload() sets by hand for
         * the test account.
         */
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) {
            return "token-of-" + accountName;
        }
    }

    /** A backup another install made: a policy with its holder, company, account and reminder. */
    private static final String BACKUP = "{\"accountdb\":[{\"DATABASE_VERSION\":1,\"account_table\":[{\"accounttitle\":\"Star portal\","
            + "\"accountusername\":\"asha\",\"accountpassword\":\"s3cret\",\"accountnotes\":\"\"}]}],"
            + "\"policyholderdb\":[{\"DATABASE_VERSION\":2,\"policy_holder_table\":[{\"policyholdername\":\"Meena Iyer\","
            + "\"holderdob\":\"02-Feb-1975\",\"holderemailid\":\"\",\"holderphoneno\":\"9000000001\",\"holderdocument\":\"\",\"holderotherdetails\":\"\"}]}],"
            + "\"policydb\":[{\"DATABASE_VERSION\":3,\"policy_table\":[{\"policyholdername\":\"Meena Iyer\",\"policynumber\":\"P-2001\","
            + "\"policyplan\":\"Family Floater\",\"policycompany\":\"Star Health\",\"policysuminsured\":\"300000\",\"policytermduration\":\"1\","
            + "\"policypaymentmode\":\"Yearly\",\"policypremium\":\"9000\",\"policydateofcommencement\":\"10-Apr-2021\","
            + "\"policypaymentduedate1\":\"10-Apr-2031\",\"policypaymentduedate2\":\"\",\"policypaymentduedate3\":\"\",\"policypaymentduedate4\":\"\","
            + "\"policymaturitydate\":\"10-Apr-2041\",\"policyinsurancetype\":\"Health Insurance\",\"policynotes\":\"\"}]}],"
            + "\"companydb\":[{\"DATABASE_VERSION\":1,\"company_table\":[{\"companyname\":\"Star Health\","
            + "\"companypaymentlink\":\"https://star.example/pay\",\"companyotherdetails\":\"\"}]}],"
            + "\"policyreminderdb\":[{\"DATABASE_VERSION\":3,\"policy_reminder_settings_table\":[{\"_id\":\"P-2001\",\"policyadvancedays\":\"7\","
            + "\"policyalarmidarray\":null,\"policyemailid\":\"\",\"policyismaturityset\":\"true\",\"policyispaymentset\":\"true\","
            + "\"policyissendemail\":\"false\",\"policyissendsms\":\"\",\"policymaturityalarmid\":\"0\",\"policypaymentalarmid1\":\"0\","
            + "\"policypaymentalarmid2\":\"0\",\"policypaymentalarmid3\":\"0\",\"policypaymentalarmid4\":\"0\",\"policyphonenumber\":null,"
            + "\"policysnoozealarmid\":\"0\",\"policyremindertime\":\"10:00\",\"policysnoozeoption\":\"0\",\"policysnoozepaymenttype\":\"0\","
            + "\"autobackupalarmid\":\"0\",\"policymarkpremiumaspaid\":\"\"}]}]}";

    /**
     * Static so that the static helpers (firstSignIn, addPolicy, alarms, rows, reinstall) can
     * reach it; startDrive sets it again for each test's application.
     */
    private static Context app;
    /**
     * A new server for each test, so files left by one test never reach the next.
     */
    private DriveServer drive;

    @Before
    public void startDrive() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The address the app gets comes from rootUrl(), so no port is written into the test.
        drive = new DriveServer(0);
        // Set before any activity starts in the test; stopDrive clears it again.
        System.setProperty("drive.rootUrl", drive.rootUrl());
    }

    @After
    public void stopDrive() {
        System.clearProperty("drive.rootUrl");
        drive.stop();
    }

    @Test
    public void backUp() throws Exception {
        ActivityController<ListTabActivity> main = firstSignIn();
        addPolicy("P-1001", "Ravi Kumar", "LIC");

        GoogleDriveSettingView view = backUpFrom(main);

        // A single backup leaves exactly one file on the server.
        assertEquals(1, drive.files().size());
        DriveServer.StoredFile file = drive.files().get(0);
        assertEquals("policyreminderbackup.json", file.meta.get("name").getAsString());
        String json = new String(file.content, StandardCharsets.UTF_8);
        // The spacing after the colons matches the app's indented JSON output, so both policy and
        // company fields are checked as they are written.
        assertTrue(json.contains("\"policynumber\": \"P-1001\"") && json.contains("\"companyname\": \"LIC\""));
        // The backup also writes the same bytes to the Download folder copy.
        assertEquals(json, new String(Files.readAllBytes(downloadCopy().toPath()), StandardCharsets.UTF_8));
        // Derived as the screen shows it: bytes / 1024 with at most two decimals, e.g. 2560 bytes
        // gives "2.5", shown as "Size: 2.5 Kb".
        String size = new java.text.DecimalFormat("#.##").format(file.content.length / 1024.0F);
        // The second visible text of the settings view is the line with the last backup's time and
        // size.
        String shown = App.texts(view).get(1);
        // Only the leading digits of the time are checked, so the assertion does not depend on the
        // clock.
        assertTrue(shown, shown.startsWith("Time: 20") && shown.contains("Size: " + size + " Kb"));
        // The master settings keep the same size line for the next time the screen opens.
        assertTrue(Database.get_master_settings(app).masterbackuptime.endsWith("Size: " + size + " Kb"));
    }

    @Test
    public void comingBackFromSignInDoesNotAskAgain() throws Exception {
        // A new process with no account signed in, with DriveServiceActivity started directly for
        // a backup.
        App.newProcess();
        ActivityController<DriveServiceActivity> service = Robolectric.buildActivity(DriveServiceActivity.class,
                new Intent(app, DriveServiceActivity.class).putExtra("REQUEST_DRIVE_KEY", "REQUEST_DRIVE_BACKUP")).setup();
        // nextIntent takes the started intent off the queue, so a later check sees only intents
        // started after this one.
        assertNotNull(App.nextIntent(service.get())); // the sign-in screen
        // Back to the front without any result, as when the user leaves the sign-in screen; a
        // second sign-in would appear as a new started intent.
        service.pause().stop().restart().resume();
        assertEquals(null, shadowOf(service.get()).getNextStartedActivityForResult());
    }

    @Test
    public void nextBackupUpdatesTheBackupOnDrive() throws Exception {
        ActivityController<ListTabActivity> main = firstSignIn();
        addPolicy("P-1001", "Ravi Kumar", "LIC");
        backUpFrom(main);
        addPolicy("P-1002", "Sita Devi", "HDFC Life");
        backUpFrom(main);

        // Still one file: the second backup replaces the content of the first instead of adding a
        // file.
        assertEquals(1, drive.files().size());
        String json = new String(drive.files().get(0).content, StandardCharsets.UTF_8);
        assertTrue(json.contains("\"policynumber\": \"P-1002\""));
        assertEquals(json, new String(Files.readAllBytes(downloadCopy().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void firstSignInRestoresTheDriveBackup() throws Exception {
        // Uploaded before sign-in, so the query that follows the first sign-in finds it.
        upload(BACKUP);
        ActivityController<ListTabActivity> main = firstSignIn();

        // The query round ends without a closing dialog, and the restore is started as the next
        // DriveServiceActivity.
        assertEquals(null, runDrive(main)); // the query finds the backup
        assertEquals("Restore successful", runDrive(main));

        assertEquals("Meena Iyer", Database.get_policy_details(app, "P-2001").policyholdername);
        assertTrue(Database.is_policyholder_exist_in_record(app, "Meena Iyer"));
        assertNotNull(Database.get_company_detail(app, "Star Health"));
        assertTrue(Database.is_account_exist_in_record(app, "Star portal"));
        assertEquals("10:00", Database.get_reminder_preference(app, "P-2001").policyremindertime);
        // Alarms for restored reminders are scheduled after the restore reports success, so the
        // test waits for the policy's alarm.
        until(() -> alarms().contains("P-2001"));
        // Lets the list tabs refresh with the restored policy before their texts are read.
        App.idle();
        assertTrue(App.texts(main.get()).contains("ALL (1)") && App.texts(main.get()).contains("P-2001"));
    }

    /** Drive goes away between finding the backup and reading it: the companies stay. */
    @Test
    public void failedRestoreKeepsTheCompanies() throws Exception {
        upload(BACKUP);
        ActivityController<ListTabActivity> main = firstSignIn();
        assertEquals(null, runDrive(main)); // the query finds the backup
        // The server goes away after the query, so the restore's read fails.
        drive.stop();

        // The DriveServiceActivity that the main screen started next, for the restore.
        Activity service = App.start(App.nextIntent(main.get()));
        shadowOf(service).receiveResult(App.nextIntent(service), Activity.RESULT_OK,
                App.signInResult(service, "Asha Rao", "asha@example.com"));
        // Waits until the progress dialog shows the message at index 13 of
        // Constants.s_progressDrive.
        until(() -> Constants.s_progressDrive[13].equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
        // The company table still has its three rows: the failed read did not empty it.
        assertEquals(3, Database.get_all_company(app).size());
    }

    @Test
    public void restoreSkipsWhatANewerVersionAdds() throws Exception {
        // a key in every record and a table that this version does not know
        upload(BACKUP.replace("_table\":[{\"", "_table\":[{\"addedlater\":\"x\",\"")
                .replaceFirst("\"DATABASE_VERSION\":1,", "\"DATABASE_VERSION\":1,\"tag_table\":[{\"tag\":\"gold\"}],"));
        ActivityController<ListTabActivity> main = firstSignIn();
        assertEquals(null, runDrive(main));
        assertEquals("Restore successful", runDrive(main));
        assertEquals("Meena Iyer", Database.get_policy_details(app, "P-2001").policyholdername);
        assertTrue(Database.is_policyholder_exist_in_record(app, "Meena Iyer") && Database.is_account_exist_in_record(app, "Star portal"));
        assertNotNull(Database.get_company_detail(app, "Star Health"));
        assertEquals("10:00", Database.get_reminder_preference(app, "P-2001").policyremindertime);
    }

    @Test
    public void aCutOffBackupIsNotReportedRestored() throws Exception {
        // Cut just before the policy database, so the text ends after a comma and is no longer
        // valid JSON.
        upload(BACKUP.substring(0, BACKUP.indexOf("\"policydb\"")));
        ActivityController<ListTabActivity> main = firstSignIn();
        assertEquals(null, runDrive(main));
        assertEquals("Restore failed", runDrive(main));
        // Not even the account, which sits before the cut, gets written.
        assertFalse(Database.is_account_exist_in_record(app, "Star portal"));
    }

    @Test
    public void restoreWithTheNetworkDownStillRestores() throws Exception {
        upload(BACKUP);
        ActivityController<ListTabActivity> main = firstSignIn();
        assertEquals(null, runDrive(main));
        // No active network is reported while the restore round runs.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        runDrive(main);
        // The title is not checked; the restore must still write the policy.
        until(() -> Database.get_policy_details(app, "P-2001") != null);
    }

    @Test
    public void backupOfOneInstallRestoresOnAnother() throws Exception {
        ActivityController<ListTabActivity> main = firstSignIn();
        addPolicy("P-1001", "Ravi Kumar", "LIC");
        addPolicy("P-1002", "Sita Devi", "HDFC Life");
        // The account is written through its content provider, as the app stores accounts.
        ContentValues account = new ContentValues();
        account.put("accounttitle", "LIC portal");
        account.put("accountusername", "ravi");
        account.put("accountpassword", "pa55");
        account.put("accountnotes", "");
        app.getContentResolver().insert(AccountDbProvider.getAccountContentUri(), account);
        backUpFrom(main);
        // A snapshot of every restored table, compared after the restore on the new install.
        String before = rows();

        // The Drive file and the Download copy remain; only the app's data goes.
        reinstall();
        main = firstSignIn();
        assertEquals(null, runDrive(main));
        assertEquals("Restore successful", runDrive(main));

        assertEquals(before, rows());
    }

    @Test
    public void autoBackupSwitchArmsAndDisarmsTheAlarm() throws Exception {
        Activity view = App.start(driveSettings(firstSignIn().get()));
        Switch autoBackup = view.findViewById(R.id.sw_autobackup);
        // Off on a new install.
        assertFalse(autoBackup.isChecked());

        autoBackup.performClick();
        assertTrue(alarms().contains(ReminderStart.AUTOBACKUPALARM_NAME));
        // The alarm's id, which must stay the same after the alarm has run.
        int id = Database.get_autobackup_alarm_from_database(app, ReminderStart.AUTOBACKUPALARM_NAME);
        // Runs the auto-backup alarm through ReminderTest.fire.
        ReminderTest.fire(ReminderStart.AUTOBACKUPALARM_NAME);
        assertEquals(id, Database.get_autobackup_alarm_from_database(app, ReminderStart.AUTOBACKUPALARM_NAME));
        // A fresh settings screen reads the switch state from storage, not from the previous view.
        Switch reopened = Robolectric.buildActivity(GoogleDriveSettingView.class).setup().get().findViewById(R.id.sw_autobackup);
        assertTrue(reopened.isChecked());

        // Turning it off cancels the scheduled alarm and stores the off state.
        reopened.performClick();
        assertFalse(alarms().contains(ReminderStart.AUTOBACKUPALARM_NAME));
        reopened = Robolectric.buildActivity(GoogleDriveSettingView.class).setup().get().findViewById(R.id.sw_autobackup);
        assertFalse(reopened.isChecked());
    }

    @Test
    public void privacyPolicyOpensInTheBrowser() throws Exception {
        // App.mainScreen signs in as if from an earlier session instead of via the login screen.
        Activity view = App.start(driveSettings(App.mainScreen()));
        view.findViewById(R.id.tv_privacypolicylink).performClick();
        Intent browser = App.nextIntent(view);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link opens as an ACTION_VIEW intent carrying the privacy-policy address.
        assertEquals(Uri.parse("https://insurance-notes.example/privacy-policy"), browser.getData());
    }

    @Test
    public void connectAccountFailsWithoutGooglePlayServices() throws Exception {
        Activity view = App.start(driveSettings(App.mainScreen()));
        // Delivers an account name to the settings view as the result of request code 2.
        shadowOf(view).callOnActivityResult(2, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "asha@example.com"));
        // The view answers by starting GoogleAccountConnectActivity.
        Intent connect = App.nextIntent(view);
        assertEquals(GoogleAccountConnectActivity.class.getName(), connect.getComponent().getClassName());
        // The connect, query and create activities must each show the same error.
        for (Intent intent : Arrays.asList(connect, new Intent(app, GoogleDriveQueryActivity.class), new Intent(app, GoogleDriveCreateActivity.class))) {
            // The previous latest dialog, so the wait below ends only when a new one shows.
            Dialog before = ShadowDialog.getLatestDialog();
            Activity activity = App.start(intent);
            until(() -> ShadowDialog.getLatestDialog() != before);
            Dialog error = ShadowDialog.getLatestDialog();
            assertTrue(error.isShowing() && shadowOf((AlertDialog) error).getMessage().toString().contains("without Google Play services"));
            // The activity stays open behind the error dialog.
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void withoutDriveBackupTheDownloadCopyIsRestored() throws Exception {
        // The file sits in the public Download folder, where the app keeps its local backup copy.
        java.io.File copy = new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "policyreminderbackup.json");
        // The folder may not exist yet in Robolectric's storage, so it is created first.
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), BACKUP.getBytes(StandardCharsets.UTF_8));
        ActivityController<ListTabActivity> main = firstSignIn();

        // Drive holds no backup, so the next round restores from the Download copy.
        assertEquals(null, runDrive(main)); // no backup on Drive
        assertEquals("Restore successful", runDrive(main));
        assertEquals("Meena Iyer", Database.get_policy_details(app, "P-2001").policyholdername);
    }

    /** The first sign-in on a new install, which lands on the main screen. */
    private static ActivityController<ListTabActivity> firstSignIn() throws Exception {
        // The splash screen leads to the login screen of a new install.
        Activity login = App.next(App.splash());
        ((android.view.ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // Answers the sign-in intent as the sign-in service would, which also stores the account
        // as signed in.
        shadowOf(login).receiveResult(App.nextIntent(login), Activity.RESULT_OK,
                App.signInResult(login, "Asha Rao", "asha@example.com"));
        // Built from a controller instead of App.next, so runDrive can pause, restart and resume
        // the main screen.
        ActivityController<ListTabActivity> main = Robolectric.buildActivity(ListTabActivity.class, App.nextIntent(login)).setup();
        App.idle();
        return main;
    }

    /** Drawer item settings, then the backup item of Settings: the intent of the Drive settings screen. */
    private static Intent driveSettings(Activity main) {
        Activity settings = App.drawer((ListTabActivity) main, R.id.settings);
        // The list that the settings fragment's preferences are shown in.
        ListView list = settings.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // The backup preference is found by its key rather than its position in the list.
            if (list.getItemAtPosition(i) instanceof Preference && "btn_settingsbackup".equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        // The intent the backup preference started, for the Drive settings screen.
        return App.nextIntent(settings);
    }

    /** Backs up from the Drive settings screen, which comes back to the front at the end. */
    private static GoogleDriveSettingView backUpFrom(ActivityController<ListTabActivity> main) throws Exception {
        ActivityController<GoogleDriveSettingView> controller =
                Robolectric.buildActivity(GoogleDriveSettingView.class, driveSettings(main.get())).setup();
        GoogleDriveSettingView view = controller.get();
        view.findViewById(R.id.bt_backupnow).performClick();
        // Confirms the question that Backup now asks before it starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals("Backup Successful", runDrive(controller));
        return view;
    }

    /**
     * Runs the DriveServiceActivity that caller started: answers its sign-in as the sign-in
     * service would, lets its Drive calls run, closes the dialog it ends with, if any, and hands
     * its result back to caller, which comes to the front again. Returns the dialog's title, or null.
     */
    private static String runDrive(ActivityController<? extends Activity> caller) throws Exception {
        // Taking the intent here also removes it from the queue, so the next nextIntent call sees
        // the service's own sign-in request.
        Intent intent = App.nextIntent(caller.get());
        // Moves the caller to the back, as when the service covers it.
        caller.pause().stop();
        Activity service = App.start(intent);
        shadowOf(service).receiveResult(App.nextIntent(service), Activity.RESULT_OK,
                App.signInResult(service, "Asha Rao", "asha@example.com"));
        // Done when the service either finishes or shows its final dialog.
        until(() -> service.isFinishing() || closing() != null);
        String title = null;
        AlertDialog dialog = closing();
        if (dialog != null) {
            title = shadowOf(dialog).getTitle().toString();
            // The positive button closes the dialog and lets the service finish.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            App.idle();
        }
        // Restart, then the result, then resume: the order Android uses, where onActivityResult
        // runs before onResume.
        caller.restart();
        // The same intent the caller started with, so the result is matched to that request.
        shadowOf(caller.get()).receiveResult(intent, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
        caller.resume();
        App.idle();
        return title;
    }

    /** The dialog a Drive task ends with, once it shows. */
    private static AlertDialog closing() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is itself an AlertDialog; it is excluded so that a task still running
        // does not count as done.
        return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? dialog : null;
    }

    /** Lets the main looper run the answers of Drive calls and background tasks until done. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 50 ms each, about 30 seconds. The sleep leaves time for background
        // threads to talk to the server, and idle() then runs what they posted to the main looper.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    /** Puts a backup on Drive as another install of the app would, with the Drive client. */
    private void upload(String json) throws Exception {
        Drive client = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                request -> request.getHeaders().setAuthorization("Bearer token-of-asha@example.com"))
                .setRootUrl(drive.rootUrl()).setApplicationName("other install").build();
        // The same file name and parent the app uses, stored as plain text.
        client.files().create(new File().setName("policyreminderbackup.json").setParents(Collections.singletonList("root")),
                ByteArrayContent.fromString("text/plain", json)).execute();
    }

    private static java.io.File downloadCopy() {
        // The Download folder file the app writes its copy to.
        return Utils.prepareFileInDownLoadFolder("policyreminderbackup.json");
    }

    /** The names the scheduled alarms are for: policy numbers, or the auto-backup alarm's. */
    private static List<String> alarms() {
        List<String> names = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The policy number extra of each scheduled PendingIntent's intent; the auto-backup
            // alarm carries its name under the same key.
            names.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("key_policyNumber"));
        }
        return names;
    }

    /** The policies, holders, companies and accounts, field by field; a missing field reads "". */
    private static String rows() {
        StringBuilder rows = new StringBuilder();
        for (Policy p : Database.get_all_policy(app)) {
            rows.append(Arrays.asList(p.policynumber, p.policyholdername, p.policyplan, p.policycompany, p.policycommencementdate,
                    p.policysuminsured, p.policytermduration, p.policypaymentmode, p.policypremium, p.policypaymentduedate1,
                    p.policymaturitydate, p.policyinsurancetype, p.policynotes)).append('\n');
            Reminder r = Database.get_reminder_preference(app, p.policynumber);
            // The reminder row comes with each policy, so its restore is compared too.
            rows.append(Arrays.asList(r.policyispaymentset, r.policyismaturityset, r.policyremindertime, r.policyadvancedays)).append('\n');
        }
        for (Holder h : Database.get_all_policyholder(app)) {
            rows.append(Arrays.asList(h.policyholdername, h.holderdob, h.holderphoneno, h.holderemailid, h.holderotherdetails)).append('\n');
        }
        for (Company c : Database.get_all_company(app)) {
            rows.append(Arrays.asList(c.companyname, c.companypaymentlink, c.companyotherdetails)).append('\n');
        }
        for (Account a : Database.get_all_account(app)) {
            rows.append(Arrays.asList(a.accounttitle, a.accountusername, a.accountpassword, a.accountnotes)).append('\n');
        }
        // A field saved as "" on one install and restored as null on the other compares equal once
        // "null" is removed.
        return rows.toString().replace("null", "");
    }

    /** Uninstalls the app and installs it again: its data goes, the Download folder stays. */
    private static void reinstall() throws Exception {
        // Fresh statics and providers, as a new process would have.
        App.newProcess();
        for (Uri uri : Arrays.asList(PolicyDbProvider.POLICYDETAILS_CONTENT_URI, HolderDbProvider.getPolicyholderContentUri(),
                CompanyDbProvider.getCompanyContentUri(), AccountDbProvider.getAccountContentUri(),
                ReminderDbProvider.POLICYREMINDERSETTINGS_CONTENT_URI, MasterDbProvider.MASTER_CONTENT_URI)) {
            // Deletes every row of each provider.
            app.getContentResolver().delete(uri, null, null);
        }
        for (String prefs : new java.io.File(app.getDataDir(), "shared_prefs").list()) {
            // Clears every shared-preferences file found in the data folder.
            app.getSharedPreferences(prefs.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Cancels the alarms left from before, so alarms() sees only what the restore
            // schedules.
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
    }

    /** A policy with its holder, company and reminder, as the app keeps them. */
    private static void addPolicy(String number, String holderName, String companyName) {
        Policy policy = new Policy();
        policy.policynumber = number;
        policy.policyholdername = holderName;
        policy.policyplan = "Jeevan Anand";
        policy.policycompany = companyName;
        policy.policycommencementdate = "15-Mar-2020";
        policy.policysuminsured = "500000";
        policy.policytermduration = "20";
        policy.policypaymentmode = "Yearly";
        policy.policypremium = "12000";
        policy.policypaymentduedate1 = "15-Mar-2030";
        policy.policypaymentduedate2 = policy.policypaymentduedate3 = policy.policypaymentduedate4 = "";
        policy.policymaturitydate = "15-Mar-2040";
        policy.policynotes = "";
        // Written directly through Database, without going through the editing screens.
        Database.save_policy_record(app, policy);
        // Gives the policy a reminder row, which rows() reads for each policy.
        Database.add_default_reminder_preference_to_db(app, number);
        Holder holder = new Holder();
        holder.policyholdername = holderName;
        holder.holderdob = "01-Jan-1980";
        holder.holderphoneno = "9876543210";
        holder.holderemailid = "";
        holder.holderotherdetails = "";
        Database.add_holder_record(app, holder);
        Company company = new Company();
        company.companyname = companyName;
        // The company name with its spaces dropped and lower-cased, e.g. "Ab Cd" gives the host
        // part abcd.
        company.companypaymentlink = "https://" + companyName.replace(" ", "").toLowerCase() + ".example";
        company.companyotherdetails = "";
        Database.add_company_record(app, company);
    }
}
