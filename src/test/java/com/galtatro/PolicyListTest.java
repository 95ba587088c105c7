/*
 * Checks the main screen's policy tabs, the matured list and the search results screen against
 * five seeded policies under Robolectric. Before each test App.newProcess runs, then each policy
 * is saved with its holder and a default reminder preference. Its due dates are set relative to
 * today, so which rows fall in the unpaid window stays fixed from run to run. Helpers reach the
 * tabs, the toolbar search, the sort and filter popups and a row's buttons, and settle waits for
 * background loading between steps. Tests read the rows on screen, the intents and alarms started,
 * toasts and stored reminder preferences.
 */
package com.galtatro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtatro.backup.Holder;
import com.galtatro.backup.Policy;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's lists: the All and Unpaid tabs with search, sort, filter, paid marks and due
 * reminders, the matured list and the search results, over five policies of different holders,
 * companies, payment modes and due dates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class PolicyListTest {

    /**
     * Application context passed to Database and the content resolver in every seeding step.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A date days (and months) from today, as the app writes dates. */
    static String date(int days, int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Days are added before months, so date(-200, -12) is 200 days back and then 12 months
        // further.
        c.add(Calendar.MONTH, months);
        // Locale.US keeps English month abbreviations: substring(3, 6) is the month, substring(7)
        // the year and substring(3) month and year, as later tests use.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(c.getTime());
    }

    /** A policy starting on its first due date, dueDays and startMonths from today, for years. */
    private void policy(String number, String holder, String company, String mode, String premium, String type,
                        int dueDays, int startMonths, int years) {
        // Commencement and all four due dates share this one date, so the first due is the start
        // date.
        String due = date(dueDays, startMonths);
        Policy p = new Policy();
        p.policynumber = number; p.policyholdername = holder; p.policyplan = "Plan"; p.policycompany = company;
        p.policypaymentmode = mode; p.policypremium = premium; p.policyinsurancetype = type;
        p.policycommencementdate = p.policypaymentduedate1 = p.policypaymentduedate2 = p.policypaymentduedate3
                = p.policypaymentduedate4 = due;
        // Maturity is the due date plus 12 months per term year: LIC4004 starts 180 months back
        // with 14 years, so it matured at date(-200, -12).
        p.policymaturitydate = date(dueDays, startMonths + 12 * years); p.policytermduration = "" + years;
        p.policysuminsured = "100000"; p.policynotes = "";
        Database.save_policy_record(app, p);
        // Gives each policy the reminder preference that the paid-tick tests read back.
        Database.add_default_reminder_preference_to_db(app, number);
        Holder h = new Holder();
        h.policyholdername = holder; h.holderphoneno = "98765" + number.substring(3); h.holderdob = "01-Jan-1980";
        h.holderemailid = holder.substring(0, holder.indexOf(' ')).toLowerCase() + "@example.com";
        Database.add_holder_record(app, h);
    }

    @Before
    public void fivePolicies() throws Exception {
        App.newProcess();
        // Due in 3, 10 and 20 days, HIC2002, LIC1001 and MAX5005 fall inside the default 30-day
        // unpaid window; GIC3003 at 100 days does not, and LIC4004 has matured.
        policy("LIC1001", "Ravi Kumar", "Life Insurance Company", "Yearly", "5000", "Life", 10, 0, 20);
        policy("HIC2002", "Meena Shah", "Health Insurance Company", "Monthly", "800", "Health", 3, 0, 10);
        policy("GIC3003", "Arjun Das", "General Insurance Company", "Half Yearly", "12000", "Motor", 100, 0, 15);
        policy("LIC4004", "Zoya Khan", "Life Insurance Company", "Yearly", "3000", "Life", -200, -180, 14);
        policy("MAX5005", "Kiran Rao", "Max Life", "Quaterly", "2500", "Travel", 20, 0, 5);
    }

    /** Lets the lists' background loading and filtering finish. */
    static void settle() throws InterruptedException {
        // Thirty rounds of a 50 ms real sleep and an App.idle, about 1.5 s, give background work
        // time to finish and then run what it posted back.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            App.idle();
        }
    }

    static ListTabActivity main() throws Exception {
        ListTabActivity main = App.mainScreen();
        settle();
        return main;
    }

    /**
     * The TabLayout's first child holds the tab views, so position picks the tab: 0 is All, 1 is
     * Unpaid.
     */
    static void tab(ListTabActivity main, int position) throws Exception {
        ((ViewGroup) ((TabLayout) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
        settle();
    }

    static RecyclerView list(ListTabActivity main, Class<?> tab) {
        // Throws an AssertionError naming the class when no attached fragment has that type.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.listings_view);
        throw new AssertionError(tab);
    }

    /** The policy numbers of the rows on screen, top to bottom. */
    static List<String> rows(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        // Only views the RecyclerView has laid out are read, so the class asks for a 2000dp-high
        // screen to fit every row.
        for (int i = 0; i < list.getChildCount(); i++)
            numbers.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_policynumber)).getText().toString());
        return numbers;
    }

    static View row(RecyclerView list, String number) {
        int i = rows(list).indexOf(number);
        // The assertion message names the missing policy number.
        assertTrue(number, i >= 0);
        return list.getChildAt(i);
    }

    static void search(ListTabActivity main, String query) throws Exception {
        // Sets the toolbar query without submitting it, as typing would.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.app_bar_search).getActionView()).setQuery(query, false);
        settle();
    }

    static View popup(ListTabActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        settle();
        // The popup is the latest one Robolectric recorded for the application, and it must be
        // showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** The last activity the app started. */
    static Intent started(Activity activity) {
        // Robolectric removes the intent it returns, so repeated calls drain the record of started
        // activities and give null once it is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A pull on the list runs the refresh listener the tab set on its SwipeRefreshLayout. */
    static void pull(RecyclerView list) throws Exception {
        // Reads SwipeRefreshLayout's private listener field by reflection, since no touch gesture
        // is made; the list's direct parent must be that layout or the cast fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        settle();
    }

    @Test
    public void allAndUnpaidTabsListThePolicies() throws Exception {
        ListTabActivity main = main();
        List<String> texts = App.texts(main);
        App.print(main);
        // Tab titles carry the count and the window: five policies, the default 30 days.
        assertTrue(texts.contains("ALL (5)"));
        assertTrue(texts.contains("UNPAID  (Next 30 Days)"));
        RecyclerView all = list(main, PolicyListTabAll.class);
        // Listed by due date, 3, 10, 20 and 100 days, then the matured LIC4004 last.
        assertEquals(Arrays.asList("HIC2002", "LIC1001", "MAX5005", "GIC3003", "LIC4004"), rows(all));
        assertTrue(texts.containsAll(Arrays.asList("RAVI KUMAR", date(10, 0), "10 Days", Utils.getCountryDefaultCurrency() + "5000", "YEARLY", "Maturity Due")));
        // a tap while the list is being updated
        all.getAdapter().notifyDataSetChanged();
        // The click lands right after notifyDataSetChanged, before any layout pass.
        row(all, "LIC1001").performClick();

        tab(main, 1);
        RecyclerView unpaid = list(main, PolicyListTabUnpaid.class);
        // Only the three due within 30 days.
        assertEquals(Arrays.asList("HIC2002", "LIC1001", "MAX5005"), rows(unpaid));
        unpaid.getAdapter().notifyDataSetChanged();
        row(unpaid, "LIC1001").performClick();

        // A 7-day window keeps only HIC2002, due in 3; the pull reruns the tab's refresh after the
        // setting changes.
        Utils.getSharedPref(main).edit().putString("pref_unpaidtabdays", "7").commit();
        pull(unpaid);
        assertEquals(Arrays.asList("HIC2002"), rows(unpaid));
        Utils.getSharedPref(main).edit().putString("pref_unpaidtabdays", "1").commit();
        // With 1 day nothing is due, and the list itself is hidden rather than shown empty.
        pull(unpaid);
        assertEquals(View.GONE, unpaid.getVisibility());
        Utils.getSharedPref(main).edit().putString("pref_unpaidtabdays", "30").commit();
        pull(unpaid);
        assertEquals(View.VISIBLE, unpaid.getVisibility());
        assertEquals(Arrays.asList("HIC2002", "LIC1001", "MAX5005"), rows(unpaid));
    }

    /** Past the first five rows: a policy first due after its window gives no row and repeats none. */
    @Test
    public void policyWithNoRowShiftsNoOtherRow() throws Exception {
        // NIC6006 is first due 500 days out and gives no row; NIC7007, due in 30, must sit between
        // MAX5005 at 20 and GIC3003 at 100.
        policy("NIC6006", "Nisha Jain", "New India", "Yearly", "4000", "Life", 500, 0, 1);
        policy("NIC7007", "Om Prakash", "New India", "Yearly", "4500", "Life", 30, 0, 10);
        RecyclerView all = list(main(), PolicyListTabAll.class);
        assertEquals(Arrays.asList("HIC2002", "LIC1001", "MAX5005", "NIC7007", "GIC3003", "LIC4004"), rows(all));
    }

    /** Policies added from the main screen, their plans in another order than their due dates, list by due date. */
    @Test
    public void policiesAddedFromTheMainScreenListByDueDate() throws Exception {
        // Removes the five seeded policies so only the three added here list.
        app.getContentResolver().delete(PolicyDbProvider.POLICYDETAILS_CONTENT_URI, null, null);
        ListTabActivity main = main();
        String[][] policies = {{"NIA-7731", "Zeta Term", "2"}, {"HDF-5501", "Click Protect", "5"}, {"SBI-8810", "Car Shield", "8"}};
        // the tab's first page is built at once, as when the background thread wins the race
        AsyncTask.setDefaultExecutor(Runnable::run);
        try {
            for (String[] policy : policies) {
                // The third value of each entry goes to fill as a number, 2, 5 and 8, the expected
                // order, while the plan names sort Car, Click, Zeta, the opposite way.
                PolicyRecord form = PolicyTest.fill(main, policy[0], "Holder " + policy[0], "Yearly", 2015, Integer.parseInt(policy[2]), 10, "20");
                App.type(form, R.id.et_policyplan, policy[1]);
                PolicyTest.save(form);
                settle();
            }
        } finally {
            AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        assertEquals(Arrays.asList("NIA-7731", "HDF-5501", "SBI-8810"), rows(list(main, PolicyListTabAll.class)));
    }

    /** A row view shown for one kind of row and reused for another shows only the new row. */
    @Test
    public void reusedRowViewsShowTheirOwnRow() throws Exception {
        // Positions 0 and 2 hold the same item, so a reused view can show a row again after a
        // different one.
        ListRowItem due = new ListRowItem(1, "LIC4004", "Zoya Khan", date(-5, 0), "Plan", "Life", "Rs3000", "Yearly", false, false, "Life");
        ListRowItem matures = new ListRowItem(2, "MAX5005", "Kiran Rao", date(20, 0), "Plan", "Max Life", "Rs2500", "Yearly", false, false, "Travel");
        List<ListRowItem> items = Arrays.asList(due, matures, due);
        ListView parent = new ListView(app);
        BaseAdapter adapter = new PolicyListAllAdapter(app, items);
        // Row 0's view is handed back as convertView for row 1, so the adapter must reset what row
        // 0 set.
        View view = adapter.getView(1, adapter.getView(0, null, parent), parent);
        // Row 0's due date is five days past; its colour must not carry over to row 1 as red.
        assertFalse(Color.RED == ((TextView) view.findViewById(R.id.tv_duenumdays)).getCurrentTextColor());
        // The assignment inside the array leaves adapter pointing at the month-week adapter once
        // the loop ends.
        for (BaseAdapter a : new BaseAdapter[]{new PolicyListMaturityAdapter(app, items), adapter = new PolicyListMonthWeekAdapter(app, items)}) {
            view = a.getView(1, a.getView(0, null, parent), parent);
            assertEquals("", ((TextView) view.findViewById(R.id.tv_policypremium)).getText().toString());
        }
        // view is that adapter's row 1 view, reused for row 2, which must show its pay status
        // again.
        assertEquals(View.VISIBLE, adapter.getView(2, view, parent).findViewById(R.id.tv_paystatus).getVisibility());

        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        PolicyListAllRecyclerAdapter all = new PolicyListAllRecyclerAdapter(app, R.layout.policy_list_all_v2, items, list, null);
        // One ViewHolder bound to rows 0, 1 and then 2 checks the same reuse in the RecyclerView
        // adapters.
        RecyclerView.ViewHolder holder = all.onCreateViewHolder(list, 0);
        all.onBindViewHolder(holder, 0);
        all.onBindViewHolder(holder, 1);
        assertFalse(Color.RED == ((TextView) holder.itemView.findViewById(R.id.tv_duenumdays)).getCurrentTextColor());
        PolicyListUnpaidRecyclerAdapter unpaid = new PolicyListUnpaidRecyclerAdapter(app, R.layout.policy_list_all_v2, items, list, null);
        holder = unpaid.onCreateViewHolder(list, 0);
        unpaid.onBindViewHolder(holder, 0);
        unpaid.onBindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tv_policypremium)).getText().toString());
        unpaid.onBindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_paystatus).getVisibility());
    }

    @Test
    public void searchFiltersTheVisibleTab() throws Exception {
        ListTabActivity main = main();
        RecyclerView all = list(main, PolicyListTabAll.class);
        // Matches the holder name in any case.
        search(main, "ravi");
        assertEquals(Arrays.asList("LIC1001"), rows(all));
        // 52002 is in HIC2002's holder phone, 987652002, not in its policy number.
        search(main, "52002");
        assertEquals(Arrays.asList("HIC2002"), rows(all));
        // Matches the payment mode Half Yearly.
        search(main, "half");
        assertEquals(Arrays.asList("GIC3003"), rows(all));
        search(main, "");
        assertEquals(5, rows(all).size());

        tab(main, 1);
        // On the Unpaid tab the query narrows only that tab; All keeps its five rows.
        search(main, "max");
        assertEquals(Arrays.asList("MAX5005"), rows(list(main, PolicyListTabUnpaid.class)));
        assertEquals(5, rows(all).size());
    }

    @Test
    public void sortReordersBothTabsAndIsRemembered() throws Exception {
        ListTabActivity main = main();
        tab(main, 1);
        RecyclerView all = list(main, PolicyListTabAll.class), unpaid = list(main, PolicyListTabUnpaid.class);
        View sorting = popup(main, R.id.btn_sort);
        // Due date is the starting sort.
        assertEquals(R.id.radio_duedate, ((RadioGroup) sorting).getCheckedRadioButtonId());
        // Each entry holds the radio id, the All order and the Unpaid order. Premiums are 800,
        // 2500, 3000, 5000, 12000 for HIC2002, MAX5005, LIC4004, LIC1001, GIC3003; holders run
        // Arjun, Kiran, Meena, Ravi, Zoya. The two Life Insurance Company policies list LIC1001
        // first under A to Z and LIC4004 first under Z to A.
        Object[][] sorts = {
                {R.id.radio_premiumlh, "HIC2002 MAX5005 LIC4004 LIC1001 GIC3003", "HIC2002 MAX5005 LIC1001"},
                {R.id.radio_premiumhl, "GIC3003 LIC1001 LIC4004 MAX5005 HIC2002", "LIC1001 MAX5005 HIC2002"},
                {R.id.radio_holderaz, "GIC3003 MAX5005 HIC2002 LIC1001 LIC4004", "MAX5005 HIC2002 LIC1001"},
                {R.id.radio_holderza, "LIC4004 LIC1001 HIC2002 MAX5005 GIC3003", "LIC1001 HIC2002 MAX5005"},
                {R.id.radio_companyza, "MAX5005 LIC4004 LIC1001 HIC2002 GIC3003", "MAX5005 LIC1001 HIC2002"},
                {R.id.radio_duedate, "HIC2002 LIC1001 MAX5005 GIC3003 LIC4004", "HIC2002 LIC1001 MAX5005"},
                {R.id.radio_companyaz, "GIC3003 HIC2002 LIC1001 LIC4004 MAX5005", "HIC2002 LIC1001 MAX5005"}};
        for (Object[] sort : sorts) {
            sorting.findViewById((Integer) sort[0]).performClick();
            settle();
            assertEquals(sort[1], String.join(" ", rows(all)));
            assertEquals(sort[2], String.join(" ", rows(unpaid)));
        }

        // A new process and a fresh screen must still list by company A to Z, the last choice, and
        // show that radio checked.
        App.newProcess();
        ListTabActivity again = main();
        assertEquals(sorts[6][1], String.join(" ", rows(list(again, PolicyListTabAll.class))));
        assertEquals(R.id.radio_companyaz, ((RadioGroup) popup(again, R.id.btn_sort)).getCheckedRadioButtonId());
    }

    /** A sort or search after the screen was made again, as on turning the device, acts on the list shown. */
    @Test
    public void sortAfterTheScreenIsRecreated() throws Exception {
        Intent intent = main().getIntent();
        App.newProcess();
        // Builds the screen from the first one's intent and then recreates it; sort, search and
        // tab switching must act on the new instance's fragments.
        ActivityController<ListTabActivity> screen = Robolectric.buildActivity(ListTabActivity.class, intent).setup();
        settle();
        ListTabActivity main = screen.recreate().get();
        settle();
        popup(main, R.id.btn_sort).findViewById(R.id.radio_premiumlh).performClick();
        settle();
        RecyclerView all = list(main, PolicyListTabAll.class);
        assertEquals("HIC2002 MAX5005 LIC4004 LIC1001 GIC3003", String.join(" ", rows(all)));
        search(main, "ravi");
        assertEquals(Arrays.asList("LIC1001"), rows(all));
        tab(main, 1);
        search(main, "max");
        assertEquals(Arrays.asList("MAX5005"), rows(list(main, PolicyListTabUnpaid.class)));
    }

    /** A new currency set while the Unpaid tab shows: the rows take it and sort by premium. */
    @Test
    public void newCurrencyOnTheUnpaidTabSortsByPremium() throws Exception {
        ListTabActivity main = main();
        tab(main, 1);
        // The currency keeps its trailing space, so rows read "Rupees 800"; the pause and resume
        // come before the rows are checked.
        Utils.getSharedPref(main).edit().putString("pref_countrycurrency", "Rupees ").commit();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle();
        // High to low on the Unpaid tab gives 5000, 2500, 800, still numeric with the new prefix.
        popup(main, R.id.btn_sort).findViewById(R.id.radio_premiumhl).performClick();
        settle();
        assertEquals(Arrays.asList("LIC1001", "MAX5005", "HIC2002"), rows(list(main, PolicyListTabUnpaid.class)));
        assertTrue(App.texts(main).contains("Rupees 800"));
    }

    @Test
    public void filterByMonthAndTypeOnTheVisibleTab() throws Exception {
        ListTabActivity main = main();
        RecyclerView all = list(main, PolicyListTabAll.class);
        View filter = popup(main, R.id.btn_filter);
        Spinner month = filter.findViewById(R.id.sp_month), type = filter.findViewById(R.id.sp_insurancetype);
        // Months are selected by their number, 1 to 12, leaving position 0 for no month; this
        // picks GIC3003's due month, 100 days out.
        month.setSelection(Integer.parseInt(new SimpleDateFormat("M", Locale.US).format(
                new SimpleDateFormat("dd-MMM-yyyy", Locale.US).parse(date(100, 0)))));
        settle();
        assertEquals(Arrays.asList("GIC3003"), rows(all));
        // The last type entry is Travel. The expected rows show the latest spinner change
        // deciding: MAX5005 alone, though its due month differs from GIC3003's, and month position
        // 0 then brings back all five.
        type.setSelection(type.getCount() - 1);
        settle();
        assertEquals("Travel", type.getSelectedItem());
        assertEquals(Arrays.asList("MAX5005"), rows(all));
        month.setSelection(0);
        settle();
        assertEquals(5, rows(all).size());

        tab(main, 1);
        // Type position 1 on the Unpaid tab must leave only LIC1001.
        filter = popup(main, R.id.btn_filter);
        ((Spinner) filter.findViewById(R.id.sp_insurancetype)).setSelection(1);
        settle();
        assertEquals(Arrays.asList("LIC1001"), rows(list(main, PolicyListTabUnpaid.class)));
    }

    @Test
    public void tickingPaidRecordsThePaymentAndArmsTheNextDue() throws Exception {
        ListTabActivity main = main();
        tab(main, 1);
        RecyclerView unpaid = list(main, PolicyListTabUnpaid.class);
        // Ticking paid on HIC2002, due in 3 days, drops it from Unpaid.
        row(unpaid, "HIC2002").findViewById(R.id.cb_paid).performClick();
        settle();
        assertEquals(Arrays.asList("LIC1001", "MAX5005"), rows(unpaid));

        String due = date(3, 0);
        String paid = Database.get_reminder_preference(app, "HIC2002").policymarkpremiumaspaid;
        // The mark is stored under the due date's year and then its month abbreviation, with the
        // due date itself under DUEONDATE.
        assertTrue(paid, paid.contains("\"" + due.substring(7) + "\":{\"" + due.substring(3, 6) + "\""));
        assertTrue(paid, paid.contains("\"DUEONDATE\":\"" + due + "\""));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // One alarm is set; HIC2002 is Monthly and the alarm's due date is a month later, date(3,
        // 1).
        assertEquals(1, alarms.size());
        Intent alarm = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals("HIC2002", alarm.getStringExtra("key_policyNumber"));
        assertEquals(date(3, 1), alarm.getStringExtra("key_duedate"));
    }

    @Test
    public void unpaidRowSendsSmsWhatsAppAndEmailReminders() throws Exception {
        ListTabActivity main = main();
        tab(main, 1);
        View row = row(list(main, PolicyListTabUnpaid.class), "HIC2002");
        // The row's extra icons stay hidden until this button shows them.
        row.findViewById(R.id.btn_showmore).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_showmoreicons).getVisibility());

        row.findViewById(R.id.btn_notifyduesms).performClick();
        Intent sms = started(main);
        // The number is the seeded holder phone, 98765 plus 2002.
        assertEquals("smsto:987652002", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("Dear Meena Shah,") && body.contains("Policy Number: HIC2002")
                && body.contains("Payment due on: " + date(3, 0)) && body.contains("Premium amount: " + Utils.getCountryDefaultCurrency() + "800"));

        row.findViewById(R.id.btn_notifyduewhatsapp).performClick();
        Uri whatsapp = started(main).getData();
        // The WhatsApp link carries the number as its path and the same message as its text
        // parameter.
        assertEquals("wa.me", whatsapp.getHost());
        assertEquals("/987652002", whatsapp.getPath());
        assertEquals(body, whatsapp.getQueryParameter("text"));

        row.findViewById(R.id.btn_notifydueemail).performClick();
        // The started intent wraps the mail intent under EXTRA_INTENT, as a chooser does, around
        // ACTION_SENDTO.
        Intent email = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        MailTo mail = MailTo.parse(email.getDataString());
        assertEquals("meena@example.com", mail.getTo());
        assertEquals("Reminder: Premium due, Policy No:HIC2002", mail.getSubject());
        // The body names company and plan joined by a slash.
        assertTrue(mail.getBody(), mail.getBody().contains("Policy Plan: Health Insurance Company/Plan"));
    }

    @Test
    public void drawerMaturedPoliciesListsTheMaturedAndOpensOne() throws Exception {
        ListTabActivity main = main();
        ((NavigationView) main.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.maturedpolicy, 0);
        // The item is run straight from the navigation menu above, without opening the drawer.
        Activity matured = App.next(main);
        App.print(matured);
        assertEquals(MaturityListView.class, matured.getClass());
        ListView list = matured.findViewById(android.R.id.list);
        // Only LIC4004 has matured, at date(-200, -12).
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(App.texts(matured).containsAll(Arrays.asList("Zoya Khan", "LIC4004", "Maturity Due", date(-200, -12))));

        // A tap opens PolicyRecord in its ViewRecord mode for that policy number.
        shadowOf(list).performItemClick(0);
        Intent open = started(matured);
        assertEquals(PolicyRecord.class.getName(), open.getComponent().getClassName());
        assertEquals("ViewRecord", open.getStringExtra("record_key"));
        assertEquals("LIC4004", open.getStringExtra("key_policynumber"));
        Activity policy = App.start(open);
        App.print(policy);
        assertTrue(App.texts(policy).containsAll(Arrays.asList("Zoya Khan", "LIC4004")));
    }

    private Activity searchResults(String key, String query) throws Exception {
        // The key extra picks which field is searched and the query extra gives the text.
        return App.start(new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName())
                .setClass(app, SearchListView.class).putExtra(SearchManager.QUERY, query).putExtra("menu_search_key", key));
    }

    @Test
    public void searchIntentListsMatchesAndOpensOne() throws Exception {
        // The manifest must route ACTION_SEARCH in this package to SearchListView with the
        // searchable metadata.
        ActivityInfo declared = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_SEARCH)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA).activityInfo;
        assertEquals(SearchListView.class.getName(), declared.name);
        assertEquals(R.xml.searchable, declared.metaData.getInt("android.app.searchable"));

        main();
        // Uppercase SHAH finds Meena Shah; each result shows holder then number.
        Activity results = searchResults("menu_search_policyholder", "SHAH");
        App.print(results);
        assertEquals(Arrays.asList("Meena Shah", "HIC2002"), App.texts(results));
        shadowOf((ListView) results.findViewById(android.R.id.list)).performItemClick(0);
        Intent open = started(results);
        assertEquals("ViewRecord", open.getStringExtra("record_key"));
        assertTrue(App.texts(App.start(open)).containsAll(Arrays.asList("Meena Shah", "HIC2002")));
    }

    @Test
    public void searchIntentKeysPickTheFieldAndNoMatchSaysSo() throws Exception {
        main();
        // "lic" matches both LIC numbers, listed Ravi then Zoya.
        assertEquals(Arrays.asList("Ravi Kumar", "LIC1001", "Zoya Khan", "LIC4004"),
                App.texts(searchResults("menu_search_policynumber", "lic")));
        // 655005 is part of Kiran Rao's phone, 987655005.
        assertEquals(Arrays.asList("Kiran Rao", "MAX5005"),
                App.texts(searchResults("menu_search_policyholder_mobilenumber", "655005")));
        Activity results = searchResults("menu_search_policyholder", "nobody");
        assertEquals(Arrays.asList("No policy matches the search."), App.texts(results));
        // a second search in the same screen
        ((SearchListView) results).onNewIntent(new Intent(results.getIntent()).putExtra(SearchManager.QUERY, "shah"));
        App.idle();
        // A new intent on the live screen replaces the results, and a query with no match brings
        // the message back.
        assertEquals(Arrays.asList("Meena Shah", "HIC2002"), App.texts(results));
        ((SearchListView) results).onNewIntent(new Intent(results.getIntent()).putExtra(SearchManager.QUERY, "nobody"));
        App.idle();
        assertEquals(Arrays.asList("No policy matches the search."), App.texts(results));
    }

    @Test
    public void tickingPaidWhileSearchingRemovesThatRowOnly() throws Exception {
        ListTabActivity main = main();
        tab(main, 1);
        RecyclerView unpaid = list(main, PolicyListTabUnpaid.class);
        // The search leaves LIC1001 as the only Unpaid row, at position 0, where HIC2002 sits in
        // the full list.
        search(main, "ravi");
        row(unpaid, "LIC1001").findViewById(R.id.cb_paid).performClick();
        settle();
        assertEquals(0, rows(unpaid).size());
        search(main, "");
        assertEquals(Arrays.asList("HIC2002", "MAX5005"), rows(unpaid));
        // The stored marks show LIC1001 paid and HIC2002 not, so the tick hit the searched row
        // rather than row 0 of the full list.
        assertTrue(ReminderPreference.isPremiumPaidForMonth("LIC1001", date(10, 0).substring(7), date(10, 0).substring(3, 6), app));
        assertFalse(ReminderPreference.isPremiumPaidForMonth("HIC2002", date(3, 0).substring(7), date(3, 0).substring(3, 6), app));
    }

    /** Back on the Unpaid tab after the All tab, during a search: the tick removes its own row. */
    @Test
    public void tickingPaidAfterTabSwitchWhileSearchingRemovesThatRowOnly() throws Exception {
        ListTabActivity main = main();
        tab(main, 1);
        // The search is set on Unpaid, then the tabs switch away and back before the tick.
        search(main, "ravi");
        tab(main, 0);
        tab(main, 1);
        RecyclerView unpaid = list(main, PolicyListTabUnpaid.class);
        row(unpaid, "LIC1001").findViewById(R.id.cb_paid).performClick();
        settle();
        search(main, "");
        assertEquals(Arrays.asList("HIC2002", "MAX5005"), rows(unpaid));
    }

    @Test
    public void reminderToHolderWithoutContactAsksForIt() throws Exception {
        ContentValues none = new ContentValues();
        none.put("holderphoneno", "");
        none.put("holderemailid", "");
        // Clears Ravi's phone and email so his reminders have no contact.
        Database.update_holder_record_by_name(none, "Ravi Kumar", app);
        ListTabActivity main = main();
        tab(main, 1);
        View row = row(list(main, PolicyListTabUnpaid.class), "LIC1001");
        // After the icons show, the started-activity record is drained so the checks below see
        // only what these buttons start.
        row.findViewById(R.id.btn_showmore).performClick();
        while (started(main) != null) ;

        row.findViewById(R.id.btn_notifyduesms).performClick();
        assertEquals("PhoneNumber is not set in reminder settings", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.btn_notifyduewhatsapp).performClick();
        // WhatsApp refuses the empty number with a toast and starts nothing.
        assertEquals("Phone number \"\" has incorrect format.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started(main));
        row.findViewById(R.id.btn_notifydueemail).performClick();
        String mail = ((Intent) started(main).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
        // The mail still opens, with no recipient and the greeting in its body.
        assertTrue(mail, mail.startsWith("mailto:?subject="));
        assertTrue(mail, MailTo.parse(mail).getBody().startsWith("Dear Ravi Kumar,"));
    }

    @Test
    public void thisMonthWindowListsOnlyThisMonthsDues() throws Exception {
        // 0 turns the Unpaid window into the current month; it is set before the screen is built.
        Utils.getSharedPref(app).edit().putString("pref_unpaidtabdays", "0").commit();
        ListTabActivity main = main();
        String month = new SimpleDateFormat("MMMM", Locale.US).format(Calendar.getInstance().getTime()).toUpperCase();
        assertTrue(App.texts(main).contains("THIS MONTH  (" + month + ")"));
        tab(main, 1);
        // A policy is expected when its due date's month and year, substring(3), match today's: on
        // the 15th of a 30-day month the dues in 3 and 10 days qualify, the one in 20 does not.
        List<String> expected = new ArrayList<>();
        for (Object[] due : new Object[][]{{"HIC2002", 3}, {"LIC1001", 10}, {"MAX5005", 20}})
            if (date((Integer) due[1], 0).substring(3).equals(date(0, 0).substring(3))) expected.add((String) due[0]);
        assertEquals(expected, rows(list(main, PolicyListTabUnpaid.class)));
    }
}
