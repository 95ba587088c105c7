/*
 * Drives the policy holder, company and account screens under Robolectric and checks what they
 * show and what they store. Each test seeds rows through Database or the account content provider,
 * then opens a list from the navigation drawer. It then acts as a user would: tapping the add
 * button, typing, picking a menu item, answering a dialog. Static helpers carry the shared steps:
 * lifecycle replays after a record screen finishes, handing a result back to the screen that asked
 * for it, and reading each list row's texts as one joined string. Refused saves and deletes are
 * seen through field errors, toasts and intents that start UpgradeNow.
 */
package com.galtatro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galtatro.backup.Account;
import com.galtatro.backup.Company;
import com.galtatro.backup.Holder;
import com.galtatro.backup.Policy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Policy holders, companies and accounts: their lists, record screens and rules. */
@RunWith(RobolectricTestRunner.class)
public class HolderCompanyAccountTest {

    /**
     * Every seeding helper below passes this Robolectric application to Database or to its content
     * resolver.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app signed in and opens a drawer item; returns the screen it opens. */
    static Activity drawer(int item) throws Exception {
        return App.drawer(App.mainScreen(), item);
    }

    static String text(Activity a, int id) {
        // Reads the field's current text; the id must name an EditText or the cast throws
        // ClassCastException, and an id not on the screen gives a NullPointerException.
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity a, int id) {
        // Gives the message set by EditText.setError, or null when the field has none; the
        // validation tests see a refused save this way.
        return ((EditText) a.findViewById(id)).getError();
    }

    /** Picks an item of the menu the screen shows. */
    static void menu(Activity a, int id) {
        // A fresh RoboMenu is filled by the screen's own onCreateOptionsMenu, so findItem finds
        // the id only if the screen adds it there; otherwise null reaches onOptionsItemSelected.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(id));
        // Lets the selection's effects settle, for example a save finishing the screen, before the
        // caller checks isFinishing.
        App.idle();
    }

    /** The user comes back to a screen: it pauses and resumes. */
    static void resume(Activity a) {
        // Pause then resume, in Android's order, runs the screen's onPause and onResume; tests
        // call this on a list after a record screen saves, and only then read the rows.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        App.idle();
    }

    /** The user comes back to a screen that another screen covered: it stops and starts again. */
    static void restart(Activity a) {
        // Unlike resume, this also runs onStop, onRestart and onStart in Android's own order, as
        // for a list a record screen covered entirely.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        App.idle();
    }

    /** A screen that finished returns its result to the screen that started it for one. */
    static void returnResult(Activity to, Activity from) {
        // The check stops a result code from being read off a screen that never called finish.
        assertTrue(from.isFinishing());
        // Delivers the child's starting intent, result code and result data to the parent's
        // onActivityResult, the step Android performs when the child closes.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Answers the open alert dialog with its positive button. */
    static void confirm() {
        // Uses the most recently created alert dialog, so call it right after the action that
        // opens the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    /** The rows the list shows: each row's texts joined. */
    static List<String> rows(Activity a) {
        ListView list = a.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Each row view is built fresh from the adapter with no recycled view, so rows off screen
        // are read too and the order is the adapter's.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            collect(row, texts);
            // Texts are joined by one space in layout order: a holder row reads like "Meena Shah
            // +919800000002", a company row like "A Acme Life".
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    /**
     * Depth-first, parent before children: a view's own text is added before the texts of the
     * views it holds.
     */
    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    static Activity tapRow(Activity a, int position) {
        ListView list = a.findViewById(android.R.id.list);
        // The click passes no view and uses the position as the id; the caller gets the screen the
        // click starts through App.next.
        list.performItemClick(null, position, position);
        return App.next(a);
    }

    /** Types into the list's search box and lets the filter run. */
    static void search(Activity a, String query) {
        // Takes the first SearchView in the window, checking parents before their children.
        SearchView box = find(a.getWindow().getDecorView(), SearchView.class);
        // With submit false the text only changes, as typing would, so the screen's text-change
        // handling runs the filter.
        box.setQuery(query, false);
        // Every looper Robolectric tracks is idled, not only the main one, since a widget Filter
        // does its work on its own thread and posts the results back.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        App.idle();
    }

    static <T> T find(View v, Class<T> type) {
        // Checks the view itself first, then its children in order, and returns the first match;
        // null when nothing in the tree has the type.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static void holder(String name, String phone) {
        Holder h = new Holder();
        // Only name, phone and an empty document are set; every other field keeps the Holder
        // default.
        h.policyholdername = name;
        h.holderphoneno = phone;
        h.holderdocument = "";
        Database.add_holder_record(context(), h);
    }

    /** A policy naming this holder and company. */
    static void policy(String holder, String company) throws Exception {
        Policy p = new Policy();
        // Fills every public Policy field by reflection: a name containing "date" gets a
        // dd-MMM-yyyy date, every other field "1"; f.set throws IllegalArgumentException for a
        // field that can't hold a String.
        for (java.lang.reflect.Field f : Policy.class.getFields()) f.set(p, f.getName().contains("date") ? "15-Jan-2030" : "1");
        // Holder and company are set after the loop, replacing its "1", so the policy ties to the
        // named rows that the delete rules check.
        p.policyholdername = holder;
        p.policycompany = company;
        Database.save_policy_record(context(), p);
    }

    static void assertUpgradeNow(Activity from) {
        // Checks the intent the screen started rather than an opened screen, so no UpgradeNow
        // instance is needed.
        assertEquals(UpgradeNow.class.getName(), App.nextIntent(from).getComponent().getClassName());
    }

    // ---- Policy holders ----

    @Test
    public void holderListShowsNamesAndPhonesAndSearchFilters() throws Exception {
        App.splash();
        // Seeded before the list opens and against name order, so the sorted list must put Meena
        // first.
        holder("Ravi Kumar", "+919800000001");
        holder("Meena Shah", "+919800000002");
        Activity list = drawer(R.id.policyholder);
        assertEquals(List.of("Meena Shah +919800000002", "Ravi Kumar +919800000001"), rows(list));
        // Lowercase "rav" still matches Ravi Kumar, and the next query, a run of phone digits,
        // matches the other holder.
        search(list, "rav");
        assertEquals(List.of("Ravi Kumar +919800000001"), rows(list));
        search(list, "9800000002");
        assertEquals(List.of("Meena Shah +919800000002"), rows(list));
    }

    /**
     * Returns the record screen whichever way the save went: finishing after a valid save, still
     * open with a field error otherwise.
     */
    static Activity addHolder(Activity list, String name, String phone, String email) {
        list.findViewById(R.id.fab_add).performClick();
        Activity record = App.next(list);
        App.type(record, R.id.et_holdername, name);
        record.findViewById(R.id.et_holderdob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May; the saved date reads 15-May-1980, as the
        // next test checks.
        picker.updateDate(1980, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        App.type(record, R.id.et_holderphonenumber, phone);
        App.type(record, R.id.et_holderemailid, email);
        App.type(record, R.id.et_holdernotes, "Agent's client");
        menu(record, R.id.menu_save_top);
        return record;
    }

    @Test
    public void addHolderSavesRowAndListShowsIt() throws Exception {
        Activity list = drawer(R.id.policyholder);
        // The expected rows show the list starting with no holders; each valid save must finish
        // its screen.
        assertTrue(addHolder(list, "Ravi Kumar", "+919800000001", "ravi@example.com").isFinishing());
        assertTrue(addHolder(list, "Meena Shah", "+919800000002", "meena@example.com").isFinishing());
        // The list shows both saves only after it resumes.
        resume(list);
        assertEquals(List.of("Meena Shah +919800000002", "Ravi Kumar +919800000001"), rows(list));
        Holder ravi = Database.get_holder_detail_by_name(context(), "Ravi Kumar");
        assertEquals("15-May-1980", ravi.holderdob);
        assertEquals("ravi@example.com", ravi.holderemailid);
        assertEquals("Agent's client", ravi.holderotherdetails);
    }

    /** The device's contacts, as the contacts app would hand one back: one contact, one number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A phone-data query gets a NUMBER column, with the one number only when the selection
         * ends in "= 7"; any other URI gets the single contact Ravi Kumar, id 7, phone flag 1.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if (s.endsWith("= 7")) phones.addRow(new Object[]{"+919811122233"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{"Ravi Kumar", "7", "1"});
            return contact;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Lists shown empty, then shown again with rows after a record screen covered them. */
    @Test
    public void listsShownEmptyShowTheirNewRowsWithoutTheEmptyText() throws Exception {
        ListTabActivity main = App.mainScreen();
        // Removes the seeded companies so the company list also starts empty.
        Database.company_delete_all(context());
        // All three lists are opened from one main screen and kept, so each can be restarted
        // later.
        Activity[] lists = {App.drawer(main, R.id.policyholder), App.drawer(main, R.id.company), App.drawer(main, R.id.account)};
        String[] empty = {main.getString(R.string.holderEmptyTextViewMsg), main.getString(R.string.companyEmptyTextViewMsg),
                main.getString(R.string.accountEmptyTextViewMsg)};
        // Each list must first show its own empty-list message.
        for (int i = 0; i < lists.length; i++) assertTrue(App.texts(lists[i]).contains(empty[i]));
        holder("Ravi Kumar", "+919800000001");
        Company company = new Company();
        company.companyname = "Acme Life";
        Database.add_company_record(context(), company);
        account("Bank", "pa55");
        for (int i = 0; i < lists.length; i++) {
            // After a full stop and restart each list must show its new row and drop the empty
            // message.
            restart(lists[i]);
            assertEquals(1, rows(lists[i]).size());
            assertFalse(empty[i], App.texts(lists[i]).contains(empty[i]));
        }
    }

    @Test
    public void phoneFromContactsFillsPhoneField() throws Exception {
        // Registers the fake provider under the contacts authority so the screen's contact queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity list = drawer(R.id.policyholder);
        list.findViewById(R.id.fab_add).performClick();
        Activity record = App.next(list);
        record.findViewById(R.id.ib_mobilenumber).performClick();
        Intent pick = App.nextIntent(record);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // Hands back a contact URI ending in 7, the id the fake provider's phone query matches, so
        // the field must get +919811122233.
        shadowOf(record).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("+919811122233", text(record, R.id.et_holderphonenumber));
    }

    @Test
    public void viewEditAndDeleteHolder() throws Exception {
        App.splash();
        holder("Meena Shah", "+919800000002");
        holder("Ravi Kumar", "+919800000001");
        Activity list = drawer(R.id.policyholder);
        // Rows 0 and 1 are Meena then Ravi; the edits keep the names, so each holder stays at its
        // position.
        for (int row = 0; row < 2; row++) {
            Activity view = tapRow(list, row);
            String name = text(view, R.id.et_holdername);
            menu(view, R.id.menu_modify_top);
            Activity edit = App.next(view);
            App.type(edit, R.id.et_holderphonenumber, "+91700000000" + row);
            App.type(edit, R.id.et_holderemailid, "new" + row + "@example.com");
            menu(edit, R.id.menu_save_top);
            // The view screen must finish once it gets the edit screen's result, as the next line
            // checks.
            returnResult(view, edit);
            assertTrue(view.isFinishing());
            resume(list);
            // Row 0 expects +917000000000, row 1 +917000000001.
            assertEquals(name + " +91700000000" + row, rows(list).get(row));
            view = tapRow(list, row);
            assertEquals("new" + row + "@example.com", text(view, R.id.et_holderemailid));
            assertTrue(App.texts(view).contains("+91700000000" + row));
        }
        // Deletes Meena, row 0, after the confirmation; only Ravi with his edited phone remains.
        Activity view = tapRow(list, 0);
        menu(view, R.id.menu_delete_top);
        confirm();
        assertTrue(view.isFinishing());
        resume(list);
        assertNull(Database.get_holder_detail_by_name(context(), "Meena Shah"));
        assertEquals(List.of("Ravi Kumar +917000000001"), rows(list));
    }

    @Test
    public void documentsAndBirthdaysOpenUpgradeNowInFreeBuild() throws Exception {
        Activity list = drawer(R.id.policyholder);
        list.findViewById(R.id.fab_add).performClick();
        Activity record = App.next(list);
        // Every one of the four document slots must start UpgradeNow.
        for (int slot : new int[]{R.id.iv_document1, R.id.iv_document2, R.id.iv_document3, R.id.iv_document4}) {
            record.findViewById(slot).performClick();
            assertUpgradeNow(record);
        }
        // The birthdays drawer item opens UpgradeNow itself.
        Activity upgrade = drawer(R.id.birthday);
        assertEquals(UpgradeNow.class, upgrade.getClass());
    }

    @Test
    public void holderRulesRefuseEmptyOrDuplicateNameBusyDeleteAndFreeLimit() throws Exception {
        App.splash();
        holder("Ravi Kumar", "+919800000001");
        // A policy naming Ravi makes his delete refused below.
        policy("Ravi Kumar", "Life Insurance Company");
        Activity list = drawer(R.id.policyholder);

        // An empty name leaves the screen open with an error on the name field.
        Activity record = addHolder(list, "", "1", "");
        assertFalse(record.isFinishing());
        assertEquals("Name cannot be empty", error(record, R.id.et_holdername).toString());
        // A name differing only in case is refused as a duplicate.
        record = addHolder(list, "RAVI KUMAR", "2", "");
        assertFalse(record.isFinishing());
        assertEquals("Holder Name already exist", error(record, R.id.et_holdername).toString());

        Activity view = tapRow(list, 0);
        menu(view, R.id.menu_delete_top);
        assertEquals("Can't delete. 'Ravi Kumar' is being used in policy record", ShadowToast.getTextOfLatestToast());
        assertFalse(view.isFinishing());

        // Ravi plus 99 more makes 100 holders, since the refused adds above saved nothing; at that
        // count the add button starts UpgradeNow with a toast instead of a record screen.
        for (int i = 1; i < 100; i++) holder("Holder " + i, "");
        list.findViewById(R.id.fab_add).performClick();
        assertUpgradeNow(list);
        assertEquals("Reached maximum holder count in free version.", ShadowToast.getTextOfLatestToast());
    }

    // ---- Companies ----

    @Test
    public void companyListShowsSeededNamesAndSearchFilters() throws Exception {
        Activity list = drawer(R.id.company);
        // No companies are seeded here: the three rows are already there, each shown as its first
        // letter then its name.
        assertEquals(List.of("G General Insurance Company", "H Health Insurance Company", "L Life Insurance Company"), rows(list));
        search(list, "heal");
        assertEquals(List.of("H Health Insurance Company"), rows(list));
    }

    static Activity addCompany(Activity list, String name) {
        list.findViewById(R.id.fab_add).performClick();
        Activity record = App.next(list);
        App.type(record, R.id.et_companyname, name);
        // The link ends in the name's length: "Acme Life" has 9 characters, giving /9.
        App.type(record, R.id.et_companypaymentlink, "https://pay.example.com/" + name.length());
        App.type(record, R.id.et_companyothers, "Branch office");
        menu(record, R.id.menu_save_top);
        return record;
    }

    @Test
    public void addCompanySavesRowAndListScrollsToIt() throws Exception {
        App.splash();
        // Twenty extra companies, Mutual 10 to Mutual 29, with the three seeded ones and the two
        // adds make 25 rows.
        for (int i = 10; i < 30; i++) {
            Company company = new Company();
            company.companyname = "Mutual " + i;
            Database.add_company_record(context(), company);
        }
        Activity list = drawer(R.id.company);
        // The second name has a doubled inner space and a trailing space; it is looked up below as
        // "Zenith Assurance", so the save collapses and trims spaces.
        for (String name : new String[]{"Acme Life", "Zenith  Assurance "}) {
            // Each add is returned to the list as a result and the list resumes, as after a real
            // record screen.
            returnResult(list, addCompany(list, name));
            resume(list);
        }
        assertEquals("https://pay.example.com/9", Database.get_company_detail(context(), "Acme Life").companypaymentlink);
        assertEquals("Branch office", Database.get_company_detail(context(), "Zenith Assurance").companyotherdetails);
        assertEquals("A Acme Life", rows(list).get(0));
        ListView view = list.findViewById(android.R.id.list);
        // The last visible row is the newly added last company and the first visible row is past
        // row 0, so the list scrolled to it.
        assertEquals("Z Zenith Assurance", rows(list).get(view.getLastVisiblePosition()));
        assertTrue(view.getFirstVisiblePosition() > 0);
    }

    @Test
    public void viewEditAndDeleteCompany() throws Exception {
        Activity list = drawer(R.id.company);
        // Rows 0 and 1 are the seeded General and Health companies; a payment-link edit keeps each
        // at its position.
        for (int row = 0; row < 2; row++) {
            Activity view = tapRow(list, row);
            String name = text(view, R.id.et_companyname);
            menu(view, R.id.menu_modify_top);
            Activity edit = App.next(view);
            App.type(edit, R.id.et_companypaymentlink, "https://new.example.com/" + row);
            menu(edit, R.id.menu_save_top);
            returnResult(view, edit);
            assertTrue(view.isFinishing());
            resume(list);
            view = tapRow(list, row);
            assertEquals(name, text(view, R.id.et_companyname));
            assertEquals("https://new.example.com/" + row, text(view, R.id.et_companypaymentlink));
        }
        // Deletes General, row 0.
        Activity view = tapRow(list, 0);
        menu(view, R.id.menu_delete_top);
        confirm();
        assertTrue(view.isFinishing());
        resume(list);
        assertNull(Database.get_company_detail(context(), "General Insurance Company"));
        assertEquals(List.of("H Health Insurance Company", "L Life Insurance Company"), rows(list));
    }

    @Test
    public void companyRulesRefuseEmptyOrDuplicateNameAndBusyDelete() throws Exception {
        App.splash();
        policy("Ravi Kumar", "Life Insurance Company");
        Activity list = drawer(R.id.company);
        // A name of only spaces counts as empty.
        Activity record = addCompany(list, "  ");
        assertFalse(record.isFinishing());
        assertEquals("Company name cannot be empty", error(record, R.id.et_companyname).toString());
        // A doubled space still matches the seeded Health company, and the error names it with
        // single spaces.
        record = addCompany(list, "Health  Insurance Company");
        assertFalse(record.isFinishing());
        assertEquals("'Health Insurance Company' already exists", error(record, R.id.et_companyname).toString());

        // Row 2 is Life Insurance Company, after General and Health; the policy above names it, so
        // the delete is refused with a toast and the screen stays open.
        Activity view = tapRow(list, 2);
        menu(view, R.id.menu_delete_top);
        assertEquals("Can't delete. ' Life Insurance Company 'is being used in policy record.", ShadowToast.getTextOfLatestToast());
        assertFalse(view.isFinishing());
    }

    // ---- Accounts ----

    static void account(String title, String password) throws Exception {
        // Inserts through the account content provider with the password already encrypted; the
        // tests compare stored passwords with a fresh CipherUtil.encrypt of the same text, so they
        // rely on it giving the same output for the same input.
        ContentValues values = new ContentValues();
        values.put(AccountDbProvider.ACCOUNTTITLE, title);
        values.put(AccountDbProvider.ACCOUNTPWD, CipherUtil.encrypt(password));
        context().getContentResolver().insert(AccountDbProvider.getAccountContentUri(), values);
    }

    @Test
    public void accountListShowsStoredAccounts() throws Exception {
        App.splash();
        account("Life portal", "s3cret");
        account("Bank", "pa55");
        Activity list = drawer(R.id.account);
        // Titles sort Bank before Life portal, whatever the insert order.
        assertEquals(List.of("B Bank", "L Life portal"), rows(list));
    }

    /**
     * Username and notes are fixed; the caller gives title, password and confirmation, so a
     * mismatch can be tested.
     */
    static Activity addAccount(Activity list, String title, String password, String confirm) {
        list.findViewById(R.id.fab_add).performClick();
        Activity record = App.next(list);
        App.type(record, R.id.et_accounttitle, title);
        App.type(record, R.id.et_accountusername, "asha");
        App.type(record, R.id.et_accountpassword, password);
        App.type(record, R.id.et_accountconfirmpassword, confirm);
        App.type(record, R.id.et_accountnotes, "Agent login");
        menu(record, R.id.menu_save_top);
        return record;
    }

    @Test
    public void addAccountStoresEncryptedPasswordAndListShowsIt() throws Exception {
        Activity list = drawer(R.id.account);
        for (String title : new String[]{"Life portal", "Bank"}) {
            // Password and confirmation match, so each save must finish the screen.
            assertTrue(addAccount(list, title, title + "-pw", title + "-pw").isFinishing());
            resume(list);
        }
        assertEquals(List.of("B Bank", "L Life portal"), rows(list));
        // get_all_account also comes back in title order: index 0 is Bank, though it was added
        // second.
        List<Account> accounts = Database.get_all_account(context());
        assertEquals(CipherUtil.encrypt("Bank-pw"), accounts.get(0).accountpassword);
        assertEquals("asha", accounts.get(0).accountusername);
        assertEquals("Agent login", accounts.get(1).accountnotes);
    }

    @Test
    public void viewShowPasswordEditAndDeleteAccount() throws Exception {
        App.splash();
        account("Bank", "pa55");
        account("Life portal", "s3cret");
        Activity list = drawer(R.id.account);
        String[] passwords = {"pa55", "s3cret"};
        for (int row = 0; row < 2; row++) {
            Activity view = tapRow(list, row);
            // The button must put the decrypted password into the password field.
            view.findViewById(R.id.btn_showdecryptpassword).performClick();
            assertEquals(passwords[row], text(view, R.id.et_accountpassword));
            menu(view, R.id.menu_modify_top);
            Activity edit = App.next(view);
            App.type(edit, R.id.et_accountnotes, "changed " + row);
            App.type(edit, R.id.et_accountpassword, "new" + row);
            App.type(edit, R.id.et_accountconfirmpassword, "new" + row);
            menu(edit, R.id.menu_save_top);
            returnResult(view, edit);
            assertTrue(view.isFinishing());
            resume(list);
            view = tapRow(list, row);
            assertEquals("changed " + row, text(view, R.id.et_accountnotes));
            view.findViewById(R.id.btn_showdecryptpassword).performClick();
            assertEquals("new" + row, text(view, R.id.et_accountpassword));
        }
        // Row 1 is edited once more, changing only the username; the stored password must still
        // equal the encrypted "new1".
        Activity shown = tapRow(list, 1);
        menu(shown, R.id.menu_modify_top);
        Activity edit = App.next(shown);
        App.type(edit, R.id.et_accountusername, "asha2");
        menu(edit, R.id.menu_save_top);
        assertTrue(edit.isFinishing());
        assertEquals(CipherUtil.encrypt("new1"), Database.get_all_account(context()).get(1).accountpassword);
        // Deletes Bank, row 0.
        Activity view = tapRow(list, 0);
        menu(view, R.id.menu_delete_top);
        confirm();
        assertTrue(view.isFinishing());
        resume(list);
        assertEquals(List.of("L Life portal"), rows(list));
    }

    @Test
    public void accountRulesRefuseEmptyTitleAndMismatchedConfirmation() throws Exception {
        Activity list = drawer(R.id.account);
        // An empty title is refused even though the passwords match.
        Activity record = addAccount(list, "", "pw", "pw");
        assertFalse(record.isFinishing());
        assertEquals("Title cannot be empty", error(record, R.id.et_accounttitle).toString());
        // A mismatch puts the error on the password field, not the confirmation field.
        record = addAccount(list, "Bank", "pw", "pw2");
        assertFalse(record.isFinishing());
        assertEquals("Password do not match", error(record, R.id.et_accountpassword).toString());
        // With both saves refused, get_all_account returns null rather than an empty list.
        assertNull(Database.get_all_account(context()));
    }
}
