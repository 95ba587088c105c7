/*
 * Shows every stored policy as a row in a sortable, searchable list, each row showing that
 * policy's next due date. onCreate loads all policies into the static mPolicyListDb and registers
 * for refresh broadcasts. onCreateView builds a first page of rows off the UI thread and hands it
 * to the UI thread, and the load-more listener adds the rest later. policy_add turns one Policy
 * into a ListRowItem, reading reminder flags into shared instance fields just before it builds the
 * row. onRefresh sorts mListRowItem in place, and the two Filter classes publish results by
 * swapping the RecyclerView's adapter.
 */
package com.galtatro;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.galtatro.backup.Holder;
import com.galtatro.backup.Policy;
import com.galtatro.backup.Reminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Handles row clicks from the adapter and owns the row list that every adapter, filter and sort in
 * this class reads.
 */
public class PolicyListTabAll extends Fragment implements PolicyListAllRecyclerAdapter.ListItemClickListener
{
    private final String debugTag = "PolicyListTabAll";
    private TextView mEmptyView = null;
    private Context mContext = null;
    private final ArrayList<ListRowItem> mListRowItem = new ArrayList<>();
    /**
     * The list both filters search. It is set to the same object as mListRowItem, so it holds only
     * the rows loaded so far, not every stored policy.
     */
    private ArrayList<ListRowItem> mOriginalList;
    /**
     * The list from the last published filter result. When no constraint was given it is the same
     * object as mListRowItem.
     */
    private ArrayList<ListRowItem> mFilteredList;

    private String myCurrency = "";
    /**
     * Static, so it is shared by every instance of this fragment, and each onCreate replaces it
     * with a fresh read from the database.
     */
    private static List<Policy> mPolicyListDb;
    private static PolicyListTabAll mPolicyListTabAll;
    /**
     * Scratch output of get_reminder_set_for_policy for the policy being converted. It is
     * overwritten for each policy and is only meaningful right after that call.
     */
    private boolean _isPaymentReminderSet = false;
    private boolean _isMaturityReminderSet = false;
    // How many policies of mPolicyListDb have been turned into rows (or skipped) so far; a policy
    // with no due date gives no row, so this can run ahead of mListRowItem.size().
    private int mPolicyLoaded = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private MyReceiver mReceiver;


    /**
     * The adapter currently attached to mRecyclerView, which onRefresh and onResume notify. It is
     * either mListAdapter or a throwaway adapter over a filter result.
     */
    private PolicyListAllRecyclerAdapter mAdapter;
    // The adapter over mListRowItem, with the load-more listener; mAdapter is the one shown, which
    // a search or filter makes an adapter over its result.
    private PolicyListAllRecyclerAdapter mListAdapter;

    public PolicyListTabAll()
    {
    }

    /**
     * Both filters are created once and handed out by the getters below, so callers reuse the same
     * Filter object and each new filter call supersedes the previous one.
     */
    private final ItemSearch mSearchFilter = new ItemSearch();
    private final ItemFilter  mDataFilter = new ItemFilter();


    // implements PolicyListAllRecyclerAdapter.ListItemClickListener
    @Override
    public void onRowViewClick(ListRowItem item, int position)
    {
        // Opens PolicyRecord in its view mode for this row, passing only the policy number, so the
        // record screen has to look the policy up again itself.
        Intent i = new Intent(getContext(), PolicyRecord.class);
        i.putExtra("record_key", "ViewRecord");
        i.putExtra("key_policynumber", item.getPolicyNumber());
        startActivity(i);
    }


    @Override
    public void onPaidStatusCheckBoxClick(ListRowItem item, boolean isChecked, int position)
    {
    }

    /**
     * Rebuilds every row synchronously on the calling thread. Policies with no due date are
     * skipped, and all of them count as taken, so the load-more listener will find nothing left to
     * load.
     */
    private void refreshFullDataList()
    {
        mListRowItem.clear();

        for(int i = 0; i < mPolicyListDb.size(); i++)
        {
            ListRowItem item = policy_add(mPolicyListDb.get(i));

            if(item != null)
            {
                mListRowItem.add(item);
                mListAdapter.notifyItemInserted(i);
            }
        }
        // mPolicyLoaded is set to the database size, not the row count, because policies skipped
        // for having no due date still count as taken.
        mPolicyLoaded = mPolicyListDb.size();

        mListAdapter.notifyDataSetChanged();
    }

    /**
     * This returns one shared static instance: the fragment created last, which is the one
     * attached once the screen is made again. Refreshes sent through the receiver act on the
     * receiver's own fragment.
     */
    public PolicyListTabAll newInstance()
    {
        if(mPolicyListTabAll == null)
            mPolicyListTabAll = new PolicyListTabAll();

        return mPolicyListTabAll;
    }

    public Filter getSearchFilter()
    {
        return mSearchFilter;
    }

    public Filter getDataFilter()
    {
        return mDataFilter;
    }

    /**
     * Free-text search over the loaded rows. A row matches if the upper-cased query appears in any
     * of several row fields or in the holder's phone number.
     */
    private class ItemSearch extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() > 0)
            {
                //CONSTRAINT TO UPPER
                constraint = constraint.toString().toUpperCase();
                // Filter runs performFiltering on a worker thread, so this reads the shared row
                // list away from the UI thread.
                ArrayList<ListRowItem> list = mOriginalList;

                int count = list.size();
                ArrayList<ListRowItem> nlist = new ArrayList<>();
                ListRowItem filterableString ;

                nlist.clear();
                for (int i = 0; i < count; i++) {
                    // Looks up the holder by name for every row, even when an earlier field
                    // already matches, so a search costs one database lookup per loaded row.
                    Holder holder = Database.get_holder_detail_by_name(getContext(), list.get(i).getPolicyHolderName());

                    filterableString = list.get(i);
                    // The else-if chain stops at the first field that matches, so each row is
                    // added at most once. For example, a query that matches both a holder name and
                    // a policy number still adds that row only once.
                    if((filterableString.getPolicyHolderName()).toUpperCase().contains(constraint))
                    {
                        nlist.add(list.get(i));
                    }
                    else if((filterableString.getPolicyNumber()).toUpperCase().contains(constraint))
                    {
                        nlist.add(list.get(i));
                    }
                    else if((filterableString.getPolicyCompany()).toUpperCase().contains(constraint))
                    {
                        nlist.add(list.get(i));
                    }
                    else if((filterableString.getPolicyPremium()).toUpperCase().contains(constraint))
                    {
                        nlist.add(list.get(i));
                    }
                    else if((filterableString.getPolicyDueDateTime()).toUpperCase().contains(constraint))
                    {
                        nlist.add(list.get(i));
                    }
                    else if(holder != null && (holder.holderphoneno).toUpperCase().contains(constraint))
                    {
                        nlist.add(list.get(i));
                    }
                    else if((filterableString.getPolicyPaymentMode()).toUpperCase().contains(constraint))
                    {
                        nlist.add(list.get(i));
                    }
                }

                filterResults.count = nlist.size();
                filterResults.values = nlist;
            }
            else
            {
                // An empty or null query returns the original list object itself, which
                // publishResults recognises and uses to put back mListAdapter.
                filterResults.count = mOriginalList.size();
                filterResults.values = mOriginalList;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // A new adapter is created over the filtered list; the full list is shown again by
            // mListAdapter, which holds it and loads more.
            mFilteredList = (ArrayList<ListRowItem>) results.values;
            mAdapter = (mFilteredList == mListRowItem) ? mListAdapter
                    : new PolicyListAllRecyclerAdapter(mContext, R.layout.policy_list_all_v2, mFilteredList, mRecyclerView, PolicyListTabAll.this);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filters rows by a single value that is compared to the due date text and to the insurance
     * type at once, so one string can select either a month or a type.
     */
    private class ItemFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults filterResults = new FilterResults();

            if (constraint != null && constraint.length() > 0)
            {
                //CONSTRAINT TO UPPER
                constraint = constraint.toString().toUpperCase();
                ArrayList<ListRowItem> filterableList = mOriginalList;

                int count = filterableList.size();
                ArrayList<ListRowItem> nlist = new ArrayList<>();

                nlist.clear();

                // Entry 0 of the month list and of the insurance type list acts as an "all" value.
                // A constraint equal to either one matches every row.
                String str_monthall = getActivity().getResources().getStringArray(R.array.monthlist)[0];
                String str_instypeall = PolicyRecord.getInsuranceTypeList(getActivity()).get(0);

                for (int i = 0; i < count; i++)
                {
                    Trace.debug("", "sConstraint:" + constraint + ",str_instypeall:" + str_instypeall + ",str_monthall:" + str_monthall);

                    // Matches when the constraint is the "all" month entry, or when it appears
                    // inside the row's due date text (upper-cased). Rows with a null due date can
                    // only match through the "all" entry.
                    boolean bMonthFound = str_monthall.toUpperCase().equalsIgnoreCase(constraint.toString()) || ((filterableList.get(i).getPolicyDueDateTime()!=null) && (filterableList.get(i).getPolicyDueDateTime()).toUpperCase().contains(constraint));
                    // Same test for insurance type. Because it is ORed with the month test below,
                    // a constraint equal to either "all" entry selects all rows.
                    boolean bInsTypeFound = str_instypeall.toUpperCase().equalsIgnoreCase(constraint.toString()) || ((filterableList.get(i).getInsuranceType()!=null) && (filterableList.get(i).getInsuranceType()).toUpperCase().contains(constraint));

                    Trace.verbose("", "bMonthFound:" + bMonthFound + ",bInsTypeFound:" + bInsTypeFound);
                    if(bMonthFound || bInsTypeFound)
                        nlist.add(filterableList.get(i));
                }

                filterResults.count = nlist.size();
                filterResults.values = nlist;
            }
            else
            {
                filterResults.count = mOriginalList.size();
                filterResults.values = mOriginalList;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Comparing by reference tells apart the unfiltered list, which is shown through
            // mListAdapter so lazy loading keeps working, from a new result list, which gets its
            // own adapter without a load-more listener.
            mFilteredList = (ArrayList<ListRowItem>) results.values;
            mAdapter = (mFilteredList == mListRowItem) ? mListAdapter
                    : new PolicyListAllRecyclerAdapter(mContext, R.layout.policy_list_all_v2, mFilteredList, mRecyclerView, PolicyListTabAll.this);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-sorts the rows when a "TAB_REFRESH" local broadcast arrives. It acts on the fragment that
     * registered it, not on the static instance.
     */
    private class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // With no sort key in the intent, it falls back to sorting by due date.
            int sort_key = intent.getIntExtra("fragment_sort_key", R.id.radio_duedate);

            onRefresh(sort_key);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        final Trace.TimeWatch tw = Trace.TimeWatch.start();
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // Records this fragment as the shared instance that newInstance returns.
        mPolicyListTabAll = this;
        mPolicyListDb = Database.get_all_policy(getActivity());

        // Fall back to an empty list so later size checks don't fail
        if(mPolicyListDb == null)
            mPolicyListDb = new ArrayList<>();

        SettingsGeneral settingsGen = new SettingsGeneral();
        myCurrency = settingsGen.get_countrycurrency(mContext);

        mReceiver = new MyReceiver();
        // The receiver is registered each time onCreate runs and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter("TAB_REFRESH"));

        Trace.kpi("", "TimeWatch:" + tw.time());
    }

    @Override
    public void onDestroy()
    {
        // Balances the registration made in onCreate, so broadcasts stop reaching a destroyed
        // fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        final Trace.TimeWatch tw = Trace.TimeWatch.start();

        super.onResume();
        // again get currency, as currency might have changed
        SettingsGeneral settingsGen = new SettingsGeneral();
        // If the currency is unchanged, only the shown adapter is notified. A changed currency
        // rebuilds every row, because each premium text has the old prefix stored in it.
        String currency = settingsGen.get_countrycurrency(mContext);
        // This depends on onCreateView having set mAdapter. Rows hold their premium text with the
        // currency, so a new currency rebuilds them.
        if (!currency.equals(myCurrency))
        {
            myCurrency = currency;
            refreshItems();
        }
        mAdapter.notifyDataSetChanged();

        if (Trace.isLogEnabled())
        {
            Set<String> duplicates = Utils.findDuplicates(mListRowItem);
            Trace.info("", "db list size: " + mPolicyListDb.size() + ", populated list size: " + mListRowItem.size() + ", Duplicate in list found:" + duplicates.size() + ", list :" + duplicates.toString());
        }

        Trace.kpi("", "TimeWatch:" + tw.time());
    }

    @Override
    public void onStart()
    {
        Trace.TimeWatch tw = Trace.TimeWatch.start();

        super.onStart();
        Trace.kpi("", "TimeWatch:" + tw.time());
    }

    /**
     * Converts one Policy into a row, or returns null when no next due date is found. It also
     * updates the policy's stored paid-status value in the database as a side effect.
     */
    private ListRowItem policy_add(Policy policy)
    {
        String policynumber = policy.policynumber;
        String policyholdername = policy.policyholdername;
        String policyplan = policy.policyplan;
        String policycompany = policy.policycompany;
        String policypremium = policy.policypremium;
        String policypaymentmode = policy.policypaymentmode;
        String policyinsurancetype = policy.policyinsurancetype;

        // Has to run before the row is built, because it sets the two reminder flag fields that
        // the ListRowItem constructor reads below.
        Reminder reminder = get_reminder_set_for_policy(policynumber);

        // The due date search window is 403 days (13 times 31) per year of term. For example, a
        // 20-year term searches 8060 days ahead.
        int DEFAULT_DAYS = 13*31;
        // Integer.valueOf throws NumberFormatException if the term text is empty or not numeric,
        // and that ends this call.
        int insurance_period = Integer.valueOf(policy.policytermduration);
        CalendarDate nextDueDate = null;
        ListRowItem mListRowItem_ToReturn = null;

        int search_offset_days = insurance_period * DEFAULT_DAYS;
        nextDueDate = Utils.get_next_premium_due_date(policy, mContext, search_offset_days);

        if(nextDueDate != null)
        {
            // The reminder flags are instance fields filled by get_reminder_set_for_policy. If no
            // reminder row exists, both are false.
            mListRowItem_ToReturn = new ListRowItem(nextDueDate.due_type, policynumber, policyholdername,
                    nextDueDate.due_date, policyplan, policycompany, myCurrency + policypremium, policypaymentmode, _isPaymentReminderSet, _isMaturityReminderSet,policyinsurancetype);
        }

        // Migrate old paid-status values to the bit-set format on older databases
        if(reminder != null)
        {
            String premiumPaidStatus = reminder.policymarkpremiumaspaid;
            // Only values that are null, empty, "true" or "false" in any case are rewritten to the
            // default status. Any other stored value is left as it is.
            if ((premiumPaidStatus == null) ||(premiumPaidStatus.length() == 0) || premiumPaidStatus.equalsIgnoreCase("true") || premiumPaidStatus.equalsIgnoreCase("false"))
            {
                // The rewrite is also limited to database versions up to V3, so on later versions
                // these old values stay untouched.
                if(ReminderDbProvider.getDatabaseVersion() <= ReminderDbProvider.DATABASE_VERSION_V3)
                {
                    ContentValues c = new ContentValues();
                    c.put(ReminderDbProvider.getPolicyMarkPremiumAsPaid(), ReminderPreference.PREMIUM_PAID_DEFAULT_STATUS);
                    Database.update_reminder_preference_to_database(policynumber, c, mContext);
                    Trace.verbose(debugTag, "premiumPaidStatus:" + premiumPaidStatus);
                }
            }
        }

        // Logging only: an error is logged for each policy that yields no row.
        if (nextDueDate != null)
            Trace.verbose(debugTag, "policynumber:" + policynumber + ", " + "policyFound: true");
        else
            Trace.error("", "task" + " " + "policy not found !! should be checked:");

        return mListRowItem_ToReturn;
    }

    /**
     * Reads the reminder preference for one policy and sets both reminder flag fields from it.
     * Callers get the Reminder back, or null when no row exists.
     */
    private Reminder get_reminder_set_for_policy(String policynumber)
    {
        Reminder reminder = Database.get_reminder_preference(mContext, policynumber);

        if (reminder == null)
        {
            Trace.error(debugTag, "get_reminder_preference_from_database: doesnot exist !!!");
            _isPaymentReminderSet = _isMaturityReminderSet = false;
        }
        else
        {
            // A flag is set only when the stored text equals "true" ignoring case, so any other
            // value means not set.
            _isPaymentReminderSet = reminder.policyispaymentset.compareToIgnoreCase("true") == 0;
            _isMaturityReminderSet = reminder.policyismaturityset.compareToIgnoreCase("true") == 0;
        }

        return reminder;
    }

    private RecyclerView mRecyclerView = null;

    /**
     * Hides the list and shows the empty-state message. Nothing in this class makes the list
     * visible again afterwards.
     */
    private void showEmptyListView()
    {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        mEmptyView.setTextColor(getResources().getColor(R.color.text_label_blue));
        mEmptyView.setText(getResources().getString(R.string.tabAllEmptyTextViewMsg));
        mEmptyView.setTextSize(20.0F);
        mEmptyView.setGravity(Gravity.CENTER);
    }

    /**
     * Used by pull-to-refresh and by a currency change: it rebuilds all rows, sorts them by the
     * saved sort preference, then shows the empty state if needed and stops the refresh spinner.
     */
    private void refreshItems()
    {
        // refresh full list
        refreshFullDataList();

        // Load items
        onRefresh(Utils.getPref_sort_type(getContext(), R.id.radio_duedate));
        // Runs after the sort, so the spinner stops only once the list is both rebuilt and sorted.
        onItemsLoadComplete();
    }

    private void onItemsLoadComplete()
    {
        if(mListRowItem.size() == 0)
        {
            showEmptyListView();
        }

        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Trace.TimeWatch tw = Trace.TimeWatch.start();

        View view = inflater.inflate(R.layout.recycler_view_generic, container, false);
        mRecyclerView = view.findViewById(R.id.listings_view);
        // Both fields start as the same adapter over mListRowItem. Later filters may replace
        // mAdapter, but mListAdapter stays the one with the load-more listener.
        mListAdapter = mAdapter = new PolicyListAllRecyclerAdapter(mContext, R.layout.policy_list_all_v2, mListRowItem, mRecyclerView, PolicyListTabAll.this);

        // This layout manager catches and logs IndexOutOfBoundsException during layout, so a
        // layout pass that fails does not crash the screen.
        RecyclerView.LayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        // set empty view if list is empty
        mEmptyView = view.findViewById(R.id.empty_view);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshItems();
            }
        });

        // The empty view is chosen from the number of stored policies, not from rows, so policies
        // that all lack due dates still show an empty list rather than the message.
        if (mPolicyListDb.size() == 0)
        {
            showEmptyListView();
        }
        else
        {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

        // The first page is built off the UI thread and handed to it, as the adapter's list must
        // change there. Only up to five rows are added, so the list shows quickly and the rest
        // come through the load-more listener.
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final Trace.TimeWatch tw = Trace.TimeWatch.start();
                final ArrayList<ListRowItem> firstRows = new ArrayList<>();
                Policy policy;
                int i;

                // The size check comes before the add, so the loop ends with i pointing at the
                // first policy not converted. That value becomes mPolicyLoaded.
                for (i= 0; i< mPolicyListDb.size(); i++)
                {
                    //always to improve loading speed:
                    if(firstRows.size() >= Constants.MAX_LOAD_ITEM_ON_LIST)
                        break;

                    policy = mPolicyListDb.get(i);
                    ListRowItem item = policy_add(policy);
                    if(item != null)
                    {
                        firstRows.add(item);
                    }
                }
                // Copied into a final local so the posted Runnable can read it.
                final int taken = i;

                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Clearing and refilling on the UI thread replaces anything put into
                        // mListRowItem before this post runs.
                        mListRowItem.clear();
                        mListRowItem.addAll(firstRows);
                        mPolicyLoaded = taken;
                        mListAdapter.notifyDataSetChanged();

                        // Marks loading as finished so the adapter can fire the load-more listener
                        // again when the user scrolls.
                        mListAdapter.setLoaded();

                        mOriginalList = mListRowItem;
                        mFilteredList = mOriginalList;
                        // The "loaded" broadcast is sent only when every policy was taken on the
                        // first pass, meaning at most five of them gave a row, and only once
                        // those rows are in, so its re-sort sorts them.
                        if(taken == mPolicyListDb.size())
                            sendTaskCompleteBroadcast("task_policy_list_loaded");
                    }
                });

                // Sent from the worker thread as soon as the first rows are built, which can be
                // before the posted Runnable has put them into the list.
                sendTaskCompleteBroadcast("task_launch_complete");
                Trace.kpi("", firstRows.size() + " policy added to list: TimeWatch:" + tw.time());
            }
        });

        // Created on the UI thread in onCreateView, so load-more work posted through it runs on
        // the UI thread, where the adapter's list may be changed.
        Handler handler = new Handler();

        //  Lazy load
        mListAdapter.setOnLoadMoreListener(new PolicyListAllRecyclerAdapter.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // Once every policy was taken there is nothing more to load, so the loader is
                // reset and no task is posted.
                if(mPolicyLoaded == mPolicyListDb.size())
                {
                    mListAdapter.setLoaded();
                    return;
                }
                // The delay of 50 ms lets the current scroll or layout pass finish before the list
                // grows. The task then converts every remaining policy in one go, not just one
                // page.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Resumes at the first policy not taken yet; a policy with no due date gives
                        // no row, so this is not mListRowItem.size().
                        for(int i = mPolicyLoaded; i< mPolicyListDb.size(); i++)
                        {
                            Policy policy = mPolicyListDb.get(i);
                            ListRowItem item = policy_add(policy);
                            if(item != null)
                            {
                                mListRowItem.add(item);
                                // The new row is always at the end, so its position is the size
                                // after the add, minus one.
                                mListAdapter.notifyItemInserted(mListRowItem.size() - 1);

                            }
                            else
                            {
                                Trace.error("", "check !!!! item is null");
                            }
                            // Advanced even when the policy gave no row, so a later load never
                            // converts the same policy twice.
                            mPolicyLoaded = i + 1;
                            Trace.debug("", "mListRowItem:" + mListRowItem.size() + ", mPolicyListDb:" + mPolicyListDb.size());

                            // The user's chosen sort is applied once every policy was taken.
                            if(mPolicyLoaded == mPolicyListDb.size())
                                onRefresh(Utils.getPref_sort_type(getContext(), R.id.radio_duedate));
                        }

                        // Points the filters at the now complete list, so searches made after this
                        // cover every loaded row.
                        mOriginalList = mListRowItem;
                        mFilteredList = mOriginalList;
                        // Clears the adapter's loading state. A later onLoadMore will see that
                        // everything is taken and return early.
                        mListAdapter.setLoaded();
                    }
                }, 50);
            }
        });

        Trace.kpi("", "TimeWatch:" + tw.time());
        return view;
    }


    /**
     * Sorts mListRowItem in place using the radio-button id as the sort key, then notifies the
     * shown adapter. An id not covered by the switch leaves the order unchanged.
     */
    private void onRefresh(int sort_by)
    {
        final Trace.TimeWatch tw = Trace.TimeWatch.start();

        // Nothing to sort yet, for example before the first page has been posted.
        if(mListRowItem.size() == 0)
        {
            Trace.info("", "mListRowItem is null or size is 0");
            return;
        }

        // Collections.sort is stable, so when the comparator returns 0 (nulls, parse errors or
        // unknown keys) those rows keep their current relative order.
        Collections.sort(mListRowItem, new Comparator<ListRowItem>()
        {
            @Override
            public int compare(ListRowItem list1, ListRowItem list2)
            {
                switch (sort_by)
                {
                    case R.id.radio_duedate:
                        // If either row or its due date is null, the code breaks out of the switch
                        // and returns 0, treating the two rows as equal.
                        if(list1 == null || list2 == null || list1.getPolicyDueDateTime() == null || list2.getPolicyDueDateTime() == null)
                            break;
                        String item1 = list1.getPolicyDueDateTime();
                        String item2 = list2.getPolicyDueDateTime();
                        // A new SimpleDateFormat is made for every comparison, because that class
                        // is not thread-safe and this one stays local.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                        try
                        {
                            //convert String into Date Object
                            Date date1;
                            Date date2;

                            StringBuilder month_str = new StringBuilder();
                            StringBuilder day_str = new StringBuilder();
                            StringBuilder year_str = new StringBuilder();

                            // The day, month name and year are split out of the due date text, and
                            // the month name is turned into a number before the date is rebuilt as
                            // day-month-year.
                            Utils.get_dd_mm(item1, day_str, month_str);
                            Utils.get_yyyy(item1, year_str);
                            int month = Utils.getMonthInNumberFormat(month_str.toString(), getActivity());

                            Calendar uiCalendar1 = Calendar.getInstance();
                            // due type 2: shift the year forward by 100 years
                            if (list1.getPolicydueType() == Constants.DUE_TYPE_MATURITY)
                            {
                                // The year shift pushes every maturity row after every premium row
                                // when sorting by date. For example, a maturity on 05 Mar 2030
                                // compares as 2130, after a premium due in 2031.
                                uiCalendar1.set(Calendar.DAY_OF_MONTH, Utils.convertstringtoint(day_str.toString()));
                                uiCalendar1.set(Calendar.MONTH, month);
                                uiCalendar1.set(Calendar.YEAR, Utils.convertstringtoint(year_str.toString()));
                                uiCalendar1.add(Calendar.YEAR, 100);

                                int updated_year = uiCalendar1.get(Calendar.YEAR);
                                year_str.delete(0, year_str.length());
                                year_str.append(updated_year);
                            }
                            // The string is built from the parts rather than parsed from item1
                            // directly, so the shifted year is the one that gets compared.
                            date1 = sdf.parse(day_str+"-"+month+"-"+year_str);

                            Utils.get_dd_mm(item2, day_str, month_str);
                            Utils.get_yyyy(item2, year_str);
                            int month1 = Utils.getMonthInNumberFormat(month_str.toString(),getActivity());

                            Calendar uiCalendar2 = Calendar.getInstance();
                            if (list2.getPolicydueType() == Constants.DUE_TYPE_MATURITY)
                            {
                                uiCalendar2.set(Calendar.DAY_OF_MONTH, Utils.convertstringtoint(day_str.toString()));
                                uiCalendar2.set(Calendar.MONTH, month1);
                                uiCalendar2.set(Calendar.YEAR, Utils.convertstringtoint(year_str.toString()));
                                uiCalendar2.add(Calendar.YEAR, 100);

                                int updated_year = uiCalendar2.get(Calendar.YEAR);
                                year_str.delete(0, year_str.length());
                                year_str.append(updated_year);
                            }
                            date2 = sdf.parse(day_str+"-"+month1+"-"+year_str);

                            // Earlier dates come first, giving ascending due date order.
                            return date1.compareTo(date2);
                        }
                        catch(Exception e)
                        {
                            // A date that fails to parse is logged, and the pair is then treated
                            // as equal.
                            Trace.error(debugTag, e.toString());
                        }
                        break;

                    case R.id.radio_premiumlh:
                        if(list1 == null || list2 == null || list1.getPolicyPremium() == null || list2.getPolicyPremium() == null)
                            break;

                        // Rows store the premium with the currency prefix added in policy_add, so
                        // the prefix is cut off before the number is read.
                        String str1 = list1.getPolicyPremium().substring(myCurrency.length());
                        String str2 = list2.getPolicyPremium().substring(myCurrency.length());
                        int int1 = Utils.convertstringtoint(str1);
                        int int2 = Utils.convertstringtoint(str2);

                        // Ascending by premium. For example, if myCurrency is "Rs", "Rs500" and
                        // "Rs1200" become 500 and 1200 after the prefix is cut, so the 500 row
                        // comes first.
                        return Integer.valueOf(int1).compareTo(int2);
                    case R.id.radio_premiumhl:
                        if(list1 == null || list2 == null || list1.getPolicyPremium() == null || list2.getPolicyPremium() == null)
                            break;

                        String et1 = list1.getPolicyPremium().substring(myCurrency.length());
                        String et2 = list2.getPolicyPremium().substring(myCurrency.length());
                        int1 = Utils.convertstringtoint(et1);
                        int2 = Utils.convertstringtoint(et2);

                        // The operands are swapped compared with the low-to-high case, giving
                        // descending premium order.
                        return Integer.valueOf(int2).compareTo(int1);
                    case R.id.radio_holderaz:
                        if(list1 == null || list2 == null || list1.getPolicyHolderName() == null || list2.getPolicyHolderName() == null)
                            break;

                        et1  = list1.getPolicyHolderName();
                        et2  = list2.getPolicyHolderName();
                        // String.compareTo is case-sensitive, so all upper-case names sort before
                        // lower-case ones.
                        return String.valueOf(et1).compareTo(et2);
                    case R.id.radio_companyaz:
                        if(list1 == null || list2 == null || list1.getPolicyCompany() == null || list2.getPolicyCompany() == null)
                            break;

                        et1  = list1.getPolicyCompany();
                        et2  = list2.getPolicyCompany();
                        return String.valueOf(et1).compareTo(et2);
                    case R.id.radio_holderza:
                        if(list1 == null || list2 == null || list1.getPolicyHolderName() == null || list2.getPolicyHolderName() == null)
                            break;

                        et1  = list1.getPolicyHolderName();
                        et2  = list2.getPolicyHolderName();
                        // Holder names are compared with the operands swapped, giving Z to A
                        // order. This is also case-sensitive.
                        return et2.compareTo(et1);
                    case R.id.radio_companyza:
                        if(list1 == null || list2 == null || list1.getPolicyCompany() == null || list2.getPolicyCompany() == null)
                            break;

                        et1  = list1.getPolicyCompany();
                        et2  = list2.getPolicyCompany();
                        return et2.compareTo(et1);
                }

                // Reached only after a null check or an exception breaks out of a case, or when
                // the sort key matches no case.
                return 0;
            }
        });

        // Notifies mAdapter, not mListAdapter. While a filter is shown, the sort changes the full
        // list, but the filtered list on screen keeps its own order.
        mAdapter.notifyDataSetChanged();

        Trace.kpi("", "TimeWatch:" + tw.time());
    }

    //Send broadcast for status
    private void sendTaskCompleteBroadcast(String status)
    {
        // Receivers tell the results apart by the "activity_task_complete" extra, for example
        // "task_launch_complete" or "task_policy_list_loaded".
        Intent localIntent = new Intent("ACTIVITY_TASK");
        localIntent.putExtra("activity_task_complete", status);
        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(localIntent);
    }

    /**
     * A LinearLayoutManager that swallows IndexOutOfBoundsException thrown while laying out
     * children.
     */
    private class CustomLinearLayoutManager extends LinearLayoutManager
    {

        public CustomLinearLayoutManager(Context context)
        {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
        {
            try
            {
                // If the parent layout throws, the exception is logged and that layout pass ends
                // early, leaving whatever children it had laid out so far.
                super.onLayoutChildren(recycler, state);
            }
            catch (IndexOutOfBoundsException e)
            {
                Trace.error("", "exception" + e.toString());
            }
        }
    }
}
