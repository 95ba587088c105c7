/*
 * Robolectric tests that drive the policy screens through their real UI and then check both the
 * screens and the stored rows read back from Database. The FAB on the main list screen opens the
 * PolicyRecord form. fill types every field and picks the holder and company through choose, which
 * adds a name through addNamed when needed. save passes through the ReminderPreference screen the
 * form opens. open taps a row in the All tab, and edit replays the modify flow. Most tests build
 * their data with these helpers. Expected due dates are built from YEAR, so they follow the year
 * the tests run in.
 */
package com.galtatro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatro.backup.Policy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Policies: add, view, edit, delete, share, and the paid-premium history. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    /**
     * Read once when the class loads. First due dates are expected in this year, e.g. a yearly
     * policy from 15 Mar 2010 expects "15-Mar-" + YEAR.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Context passed to every Database and Stats call, so stored rows can be checked without going
     * through a screen.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns null when the field shows no error. The one caller wraps the result in
     * String.valueOf, so a missing error compares as "null".
     */
    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Returns null when the latest alert dialog has no listView1, which choose uses to tell a
     * prompt from a picker.
     */
    static ListView dialogList() {
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
    }

    /**
     * A linear scan comparing each adapter item to item with equals. It returns -1 when the item
     * is absent, so callers must check before clicking.
     */
    static int indexOf(ListView list, String item) {
        for (int i = 0; i < list.getCount(); i++) if (item.equals(list.getItemAtPosition(i))) return i;
        return -1;
    }

    /** Taps the item of that text in the open list dialog. */
    static void pick(String item) {
        ListView list = dialogList();
        // Looked up by text, not position, so the test does not depend on the order the list is
        // sorted in.
        int i = indexOf(list, item);
        // Fails with the item's name here, instead of clicking position -1 further on.
        assertTrue(item + " is not in the list", i >= 0);
        // The view is null and the id equals the position, which is enough for an item-click
        // listener that reads only the position.
        list.performItemClick(null, i, i);
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Called after every dialog-button tap here, before the caller reads the result.
        App.idle();
    }

    /** Runs the screen that `from` started for a result: types the name, saves, goes back. */
    static void addNamed(Activity from, int nameField, String name) {
        // The request must be captured before the next screen starts, because the same intent is
        // replayed into receiveResult below.
        Intent request = App.nextIntent(from);
        Activity screen = App.start(request);
        App.type(screen, nameField, name);
        // Saving must come before the result code and intent are read on the next line; otherwise
        // the form would receive an empty result.
        shadowOf(screen).clickMenuItem(R.id.menu_save_top);
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Picks a holder or company in the form, adding it first when none or not this one is stored. */
    static void choose(Activity form, int field, int nameField, String name) {
        // Opening the field shows either a prompt with no list (listView1 absent) or a picker
        // listing the stored names.
        form.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listView1);
        // With no list, the negative button leads to the add screen, and the field is tapped again
        // afterwards so that pick finds the new picker.
        if (list == null) {
            click(dialog, DialogInterface.BUTTON_NEGATIVE);
            addNamed(form, nameField, name);
            form.findViewById(field).performClick();
        } else if (indexOf(list, name) < 0) {
            dialog.findViewById(R.id.btn_addNewRecord).performClick();
            addNamed(form, nameField, name);
        }
        pick(name);
    }

    /** Opens the add form from the FAB and fills every field. */
    static PolicyRecord fill(ListTabActivity main, String number, String holder, String mode,
                             int year, int month, int day, String term) {
        // The form is taken from whatever the main screen started next, so the FAB must open
        // PolicyRecord; below the free limit it does.
        main.findViewById(R.id.fab).performClick();
        PolicyRecord form = (PolicyRecord) App.next(main);
        // The holder is chosen first, so a holder prompt on an empty store is handled before any
        // text is typed.
        choose(form, R.id.et_policyholdername, R.id.et_holdername, holder);
        App.type(form, R.id.et_policynumber, number);
        App.type(form, R.id.et_policyplan, "Jeevan Anand");
        // Companies are added on a screen whose name field shares the id et_companyname, hence the
        // same id passed twice.
        choose(form, R.id.et_companyname, R.id.et_companyname, "LIC");
        App.type(form, R.id.et_suminsured, "500000");
        form.findViewById(R.id.et_commencementdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based Calendar constants, so Calendar.MARCH with day 15 gives the stored
        // "15-Mar-2010".
        picker.updateDate(year, month, day);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        App.type(form, R.id.et_termduration, term);
        form.findViewById(R.id.et_paymentmode).performClick();
        // Mode labels must match the list's text exactly, including "Quaterly" as the tests spell
        // it.
        pick(mode);
        App.type(form, R.id.et_premium, "12000");
        form.findViewById(R.id.et_policyinsurancetype).performClick();
        pick("Life");
        // Notes carry the number so each policy's stored notes can be told apart.
        App.type(form, R.id.et_notes, "note " + number);
        // Returned unsaved, so a test can break or change fields before calling save.
        return form;
    }

    /** Saves the form and leaves the reminder screen it opens, which sets the alarm. */
    static ReminderPreference save(PolicyRecord form) {
        // Saving the form starts the reminder screen. The form keeps running until that screen's
        // result reaches it below.
        shadowOf(form).clickMenuItem(R.id.menu_save_top);
        App.idle();
        Intent request = App.nextIntent(form);
        // Built from the form's own request intent, so the reminder screen gets the extras of the
        // policy just saved.
        ActivityController<ReminderPreference> reminder =
                Robolectric.buildActivity(ReminderPreference.class, request).setup();
        // The back press comes before the lifecycle is driven to destroy, per the method's
        // contract of leaving the screen.
        reminder.get().onBackPressed();
        reminder.pause().stop().destroy();
        // RESULT_CANCELED with no data is what the form gets back. The assertion below shows the
        // form finishes on it.
        shadowOf(form).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(form.isFinishing());
        App.idle();
        // Returned after destroy; callers still read its views, e.g. the holder, plan and number
        // texts.
        return reminder.get();
    }

    /** Ravi's yearly P100 from 15 Mar 2010 for 20 years, Sita's quarterly P200 from 23 Aug 2012 for 15. */
    static ListTabActivity twoPolicies() throws Exception {
        ListTabActivity main = App.mainScreen();
        save(fill(main, "P100", "Ravi", "Yearly", 2010, Calendar.MARCH, 15, "20"));
        save(fill(main, "P200", "Sita", "Quaterly", 2012, Calendar.AUGUST, 23, "15"));
        return main;
    }

    /**
     * Searches the fragments the main screen's manager holds for one of the given tab class and
     * returns its list. It throws AssertionError when that tab is not among them.
     */
    static RecyclerView tabList(ListTabActivity main, Class<?> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.listings_view);
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /**
     * Reads only rows laid out as child views, not the adapter's full count, in on-screen order.
     */
    static List<String> numbers(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            numbers.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_policynumber)).getText().toString());
        }
        return numbers;
    }

    /** Taps the policy's row in the All tab and returns the view screen it opens. */
    static PolicyRecord open(ListTabActivity main, String number) {
        RecyclerView all = tabList(main, PolicyListTabAll.class);
        // A number missing from the shown rows gives index -1, and getChildAt then returns null,
        // so the tap fails.
        all.getChildAt(numbers(all).indexOf(number)).performClick();
        return (PolicyRecord) App.next(main);
    }

    Policy stored(String number) {
        return Database.get_policy_details(app, number);
    }

    @Test
    public void addPolicyFromFab() throws Exception {
        ListTabActivity main = App.mainScreen();
        ReminderPreference reminder = save(fill(main, "P100", "Ravi", "Yearly", 2010, Calendar.MARCH, 15, "20"));
        // The reminder screen's first three texts are holder, plan and number, in that order.
        assertEquals(Arrays.asList("Ravi", "Jeevan Anand", "P100"), App.texts(reminder).subList(0, 3));
        reminder = save(fill(main, "P200", "Sita", "Quaterly", 2012, Calendar.AUGUST, 23, "15"));
        assertEquals("P200", ((TextView) reminder.findViewById(R.id.tv_policyNumberpref)).getText().toString());

        Policy p = stored("P100");
        assertEquals(Arrays.asList("Ravi", "Jeevan Anand", "LIC", "500000", "15-Mar-2010", "20", "Yearly", "12000", "Life", "note P100"),
                Arrays.asList(p.policyholdername, p.policyplan, p.policycompany, p.policysuminsured, p.policycommencementdate,
                        p.policytermduration, p.policypaymentmode, p.policypremium, p.policyinsurancetype, p.policynotes));
        assertEquals("15-Mar-" + YEAR, p.policypaymentduedate1);
        // Maturity is commencement plus term: 2010 + 20 gives 15-Mar-2030, while the first due
        // date moves to this year.
        assertEquals("15-Mar-2030", p.policymaturitydate);
        p = stored("P200");
        // Quarterly dues step three months from 23 Aug this year: Nov, then Feb and May of next
        // year. Maturity is 2012 + 15 = 2027.
        assertEquals(Arrays.asList("23-Aug-" + YEAR, "23-Nov-" + YEAR, "23-Feb-" + (YEAR + 1), "23-May-" + (YEAR + 1), "23-Aug-2027"),
                Arrays.asList(p.policypaymentduedate1, p.policypaymentduedate2, p.policypaymentduedate3, p.policypaymentduedate4, p.policymaturitydate));
        assertTrue(numbers(tabList(main, PolicyListTabAll.class)).containsAll(Arrays.asList("P100", "P200")));
    }

    @Test
    public void freeBuildStopsAtHundredPolicies() throws Exception {
        ListTabActivity main = App.mainScreen();
        // One policy goes through the UI. The loop then stores the same Policy object under
        // P2..P99, so 99 policies exist before the first FAB check.
        save(fill(main, "P1", "Ravi", "Yearly", 2010, Calendar.MARCH, 15, "20"));
        Policy copy = stored("P1");
        for (int i = 2; i <= 99; i++) {
            copy.policynumber = "P" + i;
            Database.save_policy_record(app, copy);
        }
        main.findViewById(R.id.fab).performClick();
        // At 99 policies the FAB still starts the form.
        assertEquals(PolicyRecord.class.getName(), App.nextIntent(main).getComponent().getClassName());

        copy.policynumber = "P100";
        // Storing P100 brings the count to 100, and the FAB now starts UpgradeNow with a toast
        // instead of the form.
        Database.save_policy_record(app, copy);
        main.findViewById(R.id.fab).performClick();
        assertEquals(UpgradeNow.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("You have reached maximum limit. Download Pro version to add more records", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRefusesIncompleteFormsAndWritesNothing() throws Exception {
        ListTabActivity main = App.mainScreen();
        // P100 is stored first so the duplicate-number case has something to clash with, and so
        // the count below stays at 1.
        save(fill(main, "P100", "Ravi", "Yearly", 2010, Calendar.MARCH, 15, "20"));
        PolicyRecord form = fill(main, "P200", "Ravi", "Monthly", 2011, Calendar.JUNE, 1, "10");
        // Each row holds the field, the bad value, the expected error and a good value to restore.
        // The plan is restored as "Endowment", not the filled value, so the final save proves
        // later edits are kept.
        Object[][] cases = {
                {R.id.et_policyholdername, "", "Policy holder name cannot be empty", "Ravi"},
                {R.id.et_policynumber, "", "Policy number cannot be empty", "P200"},
                {R.id.et_policynumber, "000", "Policy number cannot be zero", "P200"},
                {R.id.et_policynumber, "P100", "'P100' already exists", "P200"},
                {R.id.et_policyplan, "", "Policy plan cannot be empty", "Endowment"},
                {R.id.et_companyname, "", "Company name cannot be empty", "LIC"},
                {R.id.et_premium, "", "Premium cannot be empty", "900"},
                {R.id.et_termduration, "", "Term duration cannot be empty", "10"},
        };
        for (Object[] c : cases) {
            int field = (Integer) c[0];
            // Only one field is bad at a time. The previous row's field was already restored, so
            // each error shown is that row's own.
            App.type(form, field, (String) c[1]);
            shadowOf(form).clickMenuItem(R.id.menu_save_top);
            assertEquals(c[2], String.valueOf(error(form, field)));
            // A refused save leaves the store at the one policy saved before and keeps the form
            // open.
            assertEquals(1, Stats.get_total_policy_count(app));
            assertFalse(form.isFinishing());
            App.type(form, field, (String) c[3]);
        }
        // TYPE_CLASS_NUMBER alone carries no decimal or signed flag, so the premium field takes
        // digits only.
        assertEquals("whole premiums only", InputType.TYPE_CLASS_NUMBER, ((EditText) form.findViewById(R.id.et_premium)).getInputType());
        save(form);
        // "Endowment" stored for P200 shows the save after the loop kept the last restored values.
        assertEquals("Endowment", stored("P200").policyplan);
    }

    @Test
    public void pickAddAndDeleteHoldersAndCompanies() throws Exception {
        ListTabActivity main = App.mainScreen();
        // The first holder and company come from the "add new" prompts, Mina and New India from
        // the add buttons of the pickers.
        PolicyRecord form = fill(main, "P100", "Ravi", "Yearly", 2010, Calendar.MARCH, 15, "20");
        // Ravi and LIC already exist from fill, so these take the picker's add-button branch.
        choose(form, R.id.et_policyholdername, R.id.et_holdername, "Mina");
        choose(form, R.id.et_companyname, R.id.et_companyname, "New India");
        assertEquals("Mina", form.<EditText>findViewById(R.id.et_policyholdername).getText().toString());
        assertEquals("New India", form.<EditText>findViewById(R.id.et_companyname).getText().toString());
        save(form);
        // Choosing again replaces the earlier choice in the field, so P100 is saved with Mina and
        // New India.
        assertEquals("Mina", stored("P100").policyholdername);
        assertEquals("New India", stored("P100").policycompany);

        // A long press deletes a holder or company no policy names and keeps one in use.
        main.findViewById(R.id.fab).performClick();
        form = (PolicyRecord) App.next(main);
        // Holders and companies are checked by the same loop; names[f][1] is the name P100 now
        // stores.
        int[] fields = {R.id.et_policyholdername, R.id.et_companyname};
        String[][] names = {{"Ravi", "Mina"}, {"LIC", "New India"}};
        for (int f = 0; f < 2; f++) {
            for (String name : names[f]) {
                form.findViewById(fields[f]).performClick();
                ListView list = dialogList();
                int i = indexOf(list, name);
                // The listener is called directly with a null view and the position as id, which
                // is enough to raise the delete prompt.
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
                assertEquals("Do you want to delete '" + name + "' ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
                click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
                boolean used = name.equals(names[f][1]);
                // The same ListView is checked after the confirm. An unused name drops out of it,
                // and a used one stays, with a toast naming it.
                assertEquals(used, indexOf(list, name) >= 0);
                if (used) assertEquals("'" + name + "' is being used in policy record", ShadowToast.getTextOfLatestToast());
            }
        }
        // The store matches the pickers: Ravi and LIC are gone, while Mina and New India remain.
        assertNull(Database.get_holder_detail_by_name(app, "Ravi"));
        assertNotNull(Database.get_holder_detail_by_name(app, "Mina"));
        assertNull(Database.get_company_detail(app, "LIC"));
        assertNotNull(Database.get_company_detail(app, "New India"));
    }

    static int reminderIcon(PolicyRecord view) {
        // Returns the drawable resource id the reminder menu item's icon was created from, so the
        // set and unset icons can be compared by id.
        return shadowOf(shadowOf(view).getOptionsMenu().findItem(R.id.btn_reminder).getIcon()).getCreatedFromResId();
    }

    @Test
    public void rowTapShowsStoredPolicyAndReminderIcon() throws Exception {
        ListTabActivity main = twoPolicies();
        // Sita's reminders are turned off from her policy's reminder button.
        PolicyRecord view = open(main, "P200");
        shadowOf(view).clickMenuItem(R.id.btn_reminder);
        // The reminder screen is taken from the view screen's next start; the ticks below change
        // P200's reminders only.
        Activity reminder = App.next(view);
        ((CheckBox) reminder.findViewById(R.id.cb_paymentdue)).performClick();
        ((CheckBox) reminder.findViewById(R.id.cb_maturitydue)).performClick();

        view = open(main, "P100");
        // The view screen's first 13 texts follow this field order, with this year's due date
        // before the maturity date.
        assertEquals(Arrays.asList("Ravi", "P100", "Jeevan Anand", "LIC", "500000", "15-Mar-2010", "20", "Yearly", "12000",
                "15-Mar-" + YEAR, "15-Mar-2030", "Life", "note P100"), App.texts(view).subList(0, 13));
        // Both P100 and P200 are compared, so the icon tells a policy with reminders from one
        // whose reminders were turned off.
        assertEquals(R.drawable.ic_action_alarms, reminderIcon(view));
        view = open(main, "P200");
        assertTrue(App.texts(view).containsAll(Arrays.asList("Sita", "P200", "Quaterly", "23-Aug-2012",
                "23-Aug-" + YEAR, "23-Nov-" + YEAR, "23-Feb-" + (YEAR + 1), "23-May-" + (YEAR + 1), "23-Aug-2027")));
        assertEquals(R.drawable.ic_action_alarms_unset, reminderIcon(view));
    }

    /** Opens the policy's edit screen from its view screen, lets `change` act on it and saves. */
    PolicyRecord edit(ListTabActivity main, String number, Runnable change, PolicyRecord[] form) {
        PolicyRecord view = open(main, number);
        shadowOf(view).clickMenuItem(R.id.menu_policy_modify_top);
        Intent request = App.nextIntent(view);
        form[0] = (PolicyRecord) App.start(request);
        change.run();
        shadowOf(form[0]).clickMenuItem(R.id.menu_save_top);
        // Saving an edit starts the reminder screen as well, but it is not run here, unlike save.
        assertEquals(ReminderPreference.class.getName(), App.nextIntent(form[0]).getComponent().getClassName());
        // The form's result is handed to the view screen, which finishes on it; a fresh view is
        // then opened so the changed values are read.
        shadowOf(view).receiveResult(request, shadowOf(form[0]).getResultCode(), shadowOf(form[0]).getResultIntent());
        assertTrue(view.isFinishing());
        return open(main, number);
    }

    @Test
    public void editRecomputesDatesFromCommencementDate() throws Exception {
        ListTabActivity main = twoPolicies();
        PolicyRecord[] form = new PolicyRecord[1];
        PolicyRecord view = edit(main, "P100", () -> App.type(form[0], R.id.et_termduration, "25"), form);
        Policy p = stored("P100");
        // A term of 25 moves maturity to 2010 + 25 = 2035, while the first due date stays in this
        // year.
        assertEquals(Arrays.asList("25", "15-Mar-" + YEAR, "15-Mar-2035"), Arrays.asList(p.policytermduration, p.policypaymentduedate1, p.policymaturitydate));
        assertTrue(App.texts(view).containsAll(Arrays.asList("25", "15-Mar-" + YEAR, "15-Mar-2035")));

        view = edit(main, "P200", () -> {
            form[0].findViewById(R.id.et_paymentmode).performClick();
            pick("Half Yearly");
            App.type(form[0], R.id.et_premium, "24000");
        }, form);
        p = stored("P200");
        // Half yearly dues step six months: 23 Aug this year, then 23 Feb next year. Maturity
        // stays at 2027 because commencement and term are unchanged.
        assertEquals(Arrays.asList("Half Yearly", "24000", "23-Aug-" + YEAR, "23-Feb-" + (YEAR + 1), "23-Aug-2027"),
                Arrays.asList(p.policypaymentmode, p.policypremium, p.policypaymentduedate1, p.policypaymentduedate2, p.policymaturitydate));
        assertTrue(App.texts(view).containsAll(Arrays.asList("Half Yearly", "24000", "23-Aug-" + YEAR, "23-Feb-" + (YEAR + 1))));
        // The main list shows the premium prefixed with the currency read from settings, e.g. that
        // currency followed by "24000".
        assertTrue(App.texts(main).contains(new SettingsGeneral().get_countrycurrency(app) + "24000"));
    }

    /**
     * Gives one entry per scheduled alarm: the key_policyNumber extra saved in its PendingIntent.
     * An alarm without that extra adds null.
     */
    List<String> alarmedPolicies() {
        List<String> policies = new ArrayList<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            policies.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("key_policyNumber"));
        }
        return policies;
    }

    @Test
    public void deleteRemovesPolicyReminderAndAlarm() throws Exception {
        ListTabActivity main = twoPolicies();
        // Both saves scheduled an alarm, so the later check can show that only P100's was removed.
        assertTrue(alarmedPolicies().containsAll(Arrays.asList("P100", "P200")));
        PolicyRecord view = open(main, "P100");
        shadowOf(view).clickMenuItem(R.id.menu_policy_delete_top);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(view.isFinishing());
        assertNull(stored("P100"));
        assertNull(Database.get_reminder_preference(app, "P100"));
        // P200's alarm, row and reminder record are untouched by deleting P100.
        assertEquals(Arrays.asList("P200"), alarmedPolicies());
        assertEquals(Arrays.asList("P200"), numbers(tabList(main, PolicyListTabAll.class)));
        assertNotNull(Database.get_reminder_preference(app, "P200"));
    }

    @Test
    public void shareSendsPolicyFields() throws Exception {
        ListTabActivity main = twoPolicies();
        for (String number : new String[]{"P100", "P200"}) {
            PolicyRecord view = open(main, number);
            shadowOf(view).clickMenuItem(R.id.menu_policy_share);
            // Share starts a chooser that wraps an ACTION_SEND intent, read back from
            // EXTRA_INTENT.
            Intent chooser = shadowOf(view).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            Policy p = stored(number);
            // Fields that differ between the two policies are taken from the stored row. Plan and
            // company are the same for both.
            for (String line : new String[]{"Policy Holder: " + p.policyholdername, "Policy Number: " + number,
                    "Policy Plan: Jeevan Anand", "Company: LIC", "Commencement date: " + p.policycommencementdate,
                    "payment due date: " + p.policypaymentduedate1, "Maturity date: " + p.policymaturitydate}) {
                assertTrue(text + " lacks " + line, text.contains(line));
            }
        }
    }

    /** Ticks the paid box of the policy's row in the Unpaid tab, shown afresh. */
    static void markPaid(ListTabActivity main, String number) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Selecting tab 0 first makes the Unpaid tab, at index 1, selected anew rather than
        // reselected before its rows are read.
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        App.idle();
        RecyclerView unpaid = tabList(main, PolicyListTabUnpaid.class);
        // A number not shown in the Unpaid tab gives index -1 and a null row.
        unpaid.getChildAt(numbers(unpaid).indexOf(number)).findViewById(R.id.cb_paid).performClick();
        App.idle();
    }

    /** What the history screen shows with this year and last year opened (next year comes first). */
    static List<String> history(Activity list) {
        ExpandableListView years = list.findViewById(R.id.lv_expandablelist);
        // Groups 1 and 2 are opened and group 0 stays closed, so only this year's and last year's
        // entries appear in the texts.
        years.expandGroup(1);
        years.expandGroup(2);
        App.idle();
        return App.texts(list);
    }

    @Test
    public void paidHistoryShowsPaidPremiumsByYearAndDeletesOne() throws Exception {
        ListTabActivity main = App.mainScreen();
        save(fill(main, "P100", "Ravi", "Monthly", 2010, Calendar.MARCH, 15, "20"));
        save(fill(main, "P200", "Sita", "Quaterly", 2012, Calendar.AUGUST, 23, "15"));
        // Two ticks on monthly P100 record two due dates, which later show under last year as 15
        // Mar and 15 Apr.
        markPaid(main, "P100");
        markPaid(main, "P100");
        markPaid(main, "P200");
        String last = String.valueOf(YEAR - 1), now = String.valueOf(YEAR);

        PolicyRecord view = open(main, "P200");
        shadowOf(view).clickMenuItem(R.id.menu_policy_transaction_top);
        List<String> shown = history(App.next(view));
        // P200's single tick shows as 23 Aug under last year's heading.
        assertEquals(Arrays.asList(last, "23-Aug-" + last), shown.subList(shown.indexOf(last), shown.indexOf(last) + 2));

        view = open(main, "P100");
        shadowOf(view).clickMenuItem(R.id.menu_policy_transaction_top);
        Activity list = App.next(view);
        shown = history(list);
        // This year holds nothing for P100, so its group shows "No record found" before last
        // year's two dates.
        assertEquals(Arrays.asList(now, "No record found", last, "15-Mar-" + last, "15-Apr-" + last),
                shown.subList(shown.indexOf(now), shown.indexOf(last) + 3));

        ViewGroup rows = list.findViewById(R.id.lv_expandablelist);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView date = row.findViewById(R.id.expandablelistitem);
            // Rows are matched by date text, since group headings and the empty-year row are
            // children of the same list.
            if (date != null && date.getText().toString().equals("15-Mar-" + last)) row.findViewById(R.id.ib_deletetransaction).performClick();
        }
        App.idle();
        assertFalse(App.texts(list).contains("15-Mar-" + last));
        assertTrue(App.texts(list).contains("15-Apr-" + last));
        // The paid dates are also kept as one string in P100's reminder record, and the deleted
        // date leaves it too.
        String paid = Database.get_reminder_preference(app, "P100").policymarkpremiumaspaid;
        assertFalse(paid, paid.contains("15-Mar-" + last));
        assertTrue(paid, paid.contains("15-Apr-" + last));
    }

    @Test
    public void paidHistoryOfAPolicyWithoutReminderRecordOpens() throws Exception {
        App.newProcess();
        // P300 was never saved, so the history screen opens for a number with neither a policy nor
        // a reminder record.
        Activity list = App.start(new Intent(app, PolicyTransactionList.class).putExtra("key_policynumber", "P300"));
        ExpandableListView years = list.findViewById(R.id.lv_expandablelist);
        // Every group is expanded, however many the adapter reports, including none.
        for (int i = 0; i < years.getExpandableListAdapter().getGroupCount(); i++) years.expandGroup(i);
        App.idle();
        // A count of zero means the list shows no group and no child row.
        assertEquals(0, years.getCount());
    }
}
