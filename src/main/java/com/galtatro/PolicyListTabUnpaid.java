/*
 * Shows, in a swipe-to-refresh RecyclerView, the policies whose next due date is a premium
 * payment, and lets the user open one, tick it paid, search the rows or filter them. Policies are
 * read once per onCreate into the static mPolicyListDb, and policy_add turns each into a
 * ListRowItem. The rows in mListRowItem are rebuilt when the tab becomes visible to the user, on a
 * swipe, and on onResume after a currency change while rows exist. mListAdapter always covers
 * mListRowItem, while mAdapter is whichever adapter the RecyclerView shows; each search or filter
 * result replaces it, and the rebuild on becoming visible resets it to mListAdapter. Rows are
 * sorted in place by a saved radio id or by the id sent in a local "TAB_REFRESH" broadcast, and a
 * finished load is announced with a local "ACTIVITY_TASK" broadcast.
 */
package com.galtatro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
 * Every adapter made here gets this fragment as its listener, so row taps and paid ticks arrive
 * here from either the full-list adapter or a filtered one.
 */
public class PolicyListTabUnpaid extends Fragment implements PolicyListUnpaidRecyclerAdapter.ListItemClickListener
{
	/**
	 * Tag used when logging a due-date parse failure during sorting.
	 */
	private final String debugTag = PolicyListTabUnpaid.class.getSimpleName();
	/**
	 * The hosting activity, captured in onCreate and null before it; the settings, database and
	 * adapter calls use it.
	 */
	private Context mContext = null;
	/**
	 * Scratch flags that get_reminder_set_for_policy writes and policy_add reads right after it to
	 * build a row, so they hold the values of the last policy looked up.
	 */
	private boolean _isPaymentReminderSet = false;
	private boolean _isMaturityReminderSet = false;
	/**
	 * Text placed before every premium in a row; the premium sorts strip exactly this many
	 * characters back off, so the rows and this value must stay in step. Example: with "USD", a
	 * premium of "250" is stored as "USD250".
	 */
	private String myCurrency = "";
	private SwipeRefreshLayout mSwipeRefreshLayout = null;
	private RecyclerView mRecyclerView = null;
	private PolicyListUnpaidRecyclerAdapter mAdapter;
	// The adapter over mListRowItem; mAdapter is the one shown, which a search or filter makes an
	// adapter over its result.
	private PolicyListUnpaidRecyclerAdapter mListAdapter;
	private TextView mEmptyView = null;

	// contains list of policies fetched from database.
	private static List<Policy> mPolicyListDb;
	// contains list of policies populated, due to job timeframe.
	private final ArrayList<ListRowItem> mListRowItem = new ArrayList<>();
	/**
	 * The list both filters search; the rebuild on becoming visible sets it to mListRowItem
	 * itself, so each search starts from all rows rather than narrowing the last result.
	 */
	private ArrayList<ListRowItem> mOriginalList;
	/**
	 * The list behind the adapter being shown, either mListRowItem itself or a list a filter made;
	 * positions passed to removeItem index into it.
	 */
	private ArrayList<ListRowItem> mFilteredList;

	/**
	 * Static, so all instances share it; onCreate overwrites it with the fragment created last.
	 */
	private static PolicyListTabUnpaid mPolicyListTabUnpaid;
	private final ItemSearch mSearchFilter = new ItemSearch();
	private final ItemFilter mDataFilter = new ItemFilter();
	private boolean mhasLoadedOnce = false;
	/**
	 * The last hint received while the fragment was visible; hints that arrive while it is not
	 * visible are not stored.
	 */
	private boolean mIsUserVisibleHint = false;
	/**
	 * Made in onCreate and registered for "TAB_REFRESH" until onDestroy.
	 */
	private MyReceiver mReceiver;

	@Override
	public void onRowViewClick(ListRowItem listRowItem, int position)
	{
		// Opens PolicyRecord in view mode for the tapped row's policy number; the position is not
		// needed for this.
		Intent intentPolicy = new Intent(getContext(), PolicyRecord.class);
		intentPolicy.putExtra("record_key", "ViewRecord");
		String strPolicyNumber = listRowItem.getPolicyNumber();
		intentPolicy.putExtra("key_policynumber", strPolicyNumber);
		startActivity(intentPolicy);
	}

	@Override
	public void onPaidStatusCheckBoxClick(ListRowItem listRowItem, boolean newCheckedValue, int position)
	{
		// save this to reminderpref database.
		TransactionRecord trxRecord = new TransactionRecord(listRowItem.getPolicyDueDateTime(), "", listRowItem.getPolicyPremium(), "", "");
		// The transaction carries the row's due date and its premium text, currency prefix
		// included. The row then leaves the list for either checkbox value.
		ReminderPreference.updateTransaction(listRowItem.getPolicyNumber(), trxRecord, newCheckedValue, getContext());
		removeItem(position);
	}

	// add the item of this policy to the list, if it is due.
	private void addItem(String szPolicyNumber)
	{
		// Reads the policy afresh from the database by number; a missing policy, or one not due
		// for payment, adds nothing, and an added row goes on the end followed by a full redraw.
		Policy policy = Database.get_policy_details(getActivity(), szPolicyNumber);
		if (policy != null)
		{
			ListRowItem listItem = policy_add(policy);
			if (listItem != null)
			{
				mListRowItem.add(listItem);
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Works by position in mFilteredList, the list behind mAdapter, so mFilteredList must already
	 * be set, which the rebuild in setUserVisibleHint and both filters' publishResults do. The row
	 * is then taken out of mListRowItem with List.remove(Object), which matches by equals.
	 */
	private void removeItem(int position)
	{
		// remove the item from the list shown, which a search or filter makes a copy, and from the
		// full list
		mListRowItem.remove(mFilteredList.remove(position));
		// The notices go to mAdapter because its list is the one that just shrank.
		mAdapter.notifyItemRemoved(position);
		mAdapter.notifyItemRangeChanged(position, mListRowItem.size());
	}

	/**
	 * Rebuilds mListRowItem from the cached mPolicyListDb without reading the database again and
	 * keeps only the rows policy_add accepts; it relies on mListAdapter from onCreateView. The
	 * closing notifyDataSetChanged redraws everything after the per-row notices.
	 */
	private void refreshFullDataList()
	{
		mListRowItem.clear();
		for (int i = 0; i < mPolicyListDb.size(); i++)
		{
			ListRowItem listItem = policy_add(mPolicyListDb.get(i));
			if (listItem != null)
			{
				mListRowItem.add(listItem);
				mListAdapter.notifyItemInserted(i);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns one shared static instance: the fragment created last, which is the one attached
	 * once the screen is made again. MyReceiver works on its own fragment.
	 */
	public PolicyListTabUnpaid newInstance()
	{
		if (mPolicyListTabUnpaid == null)
		{
			mPolicyListTabUnpaid = new PolicyListTabUnpaid();
			return mPolicyListTabUnpaid;
		}

		return mPolicyListTabUnpaid;
	}

	/**
	 * Free-text search over the rows; see ItemSearch.
	 */
	public Filter getSearchFilter()
	{
		return this.mSearchFilter;
	}

	/**
	 * Month or insurance-type filter; see ItemFilter.
	 */
	public Filter getDataFilter()
	{
		return this.mDataFilter;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState)
	{
		Trace.TimeWatch watch = Trace.TimeWatch.start();
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Records this fragment as the shared instance that newInstance returns.
		mPolicyListTabUnpaid = this;

		// Read once per creation; refreshFullDataList and setUserVisibleHint build rows from this
		// list instead of querying again.
		mPolicyListDb = Database.get_all_policy(getActivity());
		// A null result becomes an empty list, so the loops over it run zero times.
		if (mPolicyListDb == null)
		{
			mPolicyListDb = new ArrayList<>();
		}

		// Create the receiver for sort requests
		mReceiver = new MyReceiver();

		// Get Local Broadcast Manager
		LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getContext());
		// Lets other screens ask this tab to re-sort through a local "TAB_REFRESH" broadcast,
		// until onDestroy.
		mgr.registerReceiver(mReceiver, new IntentFilter("TAB_REFRESH"));

		Trace.kpi("", "TimeWatch:" + watch.time());
	}

	@Override
	public void onDestroy()
	{
		// Drops the receiver registered in onCreate, so sort broadcasts stop reaching this
		// fragment once it is destroyed.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		Trace.TimeWatch watch = Trace.TimeWatch.start();
		super.onResume();

		SettingsGeneral settings = new SettingsGeneral();
		String currency = settings.get_countrycurrency(mContext);
		// Rows hold their premium text with the currency, so a new currency rebuilds those shown.
		boolean rebuild = !currency.equals(myCurrency) && mListRowItem.size() > 0;
		// When the list is empty, the new currency is only stored here and used by the next build.
		// Example: a change from "" to "USD" with no rows skips refreshItems.
		myCurrency = currency;
		if (rebuild)
		{
			refreshItems();
		}

		// Only when logging is on, reports the rows Utils.findDuplicates returns for mListRowItem.
		if (Trace.isLogEnabled())
		{
			Set duplicatePolicies = Utils.findDuplicates(mListRowItem);
			Trace.verbose("", "db list size: " + mPolicyListDb.size() + ", populated list size: " + mListRowItem.size() + ", Duplicate in list found:" + duplicatePolicies.size() + ", list :" + duplicatePolicies.toString());
		}
		Trace.kpi("", "TimeWatch:" + watch.time());
	}

	@Override
	public void onStart()
	{
		// Only times the base call.
		Trace.TimeWatch watch = Trace.TimeWatch.start();
		super.onStart();
		Trace.kpi("", "TimeWatch:" + watch.time());
	}

	/**
	 * Builds a row only for a policy whose next due date has DUE_TYPE_PAYMENT; every other type
	 * returns null and is left out of this tab. Example: a policy that is_policy_due_in_next_x_days
	 * reports with DUE_TYPE_MATURITY produces no row.
	 */
	private ListRowItem policy_add(Policy policy)
	{
		boolean policyFound = false;
		ListRowItem newItem = null;

		// 1. Load the data from storage for provided policy number
		String _policynumber = policy.policynumber;
		String _holdername = policy.policyholdername;
		String _policyplan = policy.policyplan;
		String _policycompany = policy.policycompany;
		String _policypremium = policy.policypremium;
		String _policypaymentmode = policy.policypaymentmode;
		String _policyinsurancetype = policy.policyinsurancetype;

		// 1.1. Get the reminder for this policy.
		@SuppressWarnings("unused")
		Reminder reminder = get_reminder_set_for_policy(_policynumber);

		// 2. Next calculate if policy is due or not.
		CalendarDate nextDueDate = ReminderPreference.is_policy_due_in_next_x_days(policy, mContext);
		// A null result means no due date was reported for the policy, so it gets no row.
		if (nextDueDate != null)
		{
			if (nextDueDate.due_type == Constants.DUE_TYPE_PAYMENT)
			{
				policyFound = true;
				// The two reminder flags passed here were just set by get_reminder_set_for_policy,
				// which is why that call stays even though its return value goes unused. The
				// premium becomes myCurrency followed by the stored premium.
				newItem = new ListRowItem(nextDueDate.due_type, _policynumber, _holdername, nextDueDate.due_date, _policyplan, _policycompany, (myCurrency + _policypremium), _policypaymentmode, _isPaymentReminderSet,
						_isMaturityReminderSet, _policyinsurancetype);
			}
		}

		// print debugs.
		if (policyFound)
		{
			Trace.verbose("PolicyListTabUnpaid", "policynumber:" + _policynumber + ", policyFound:" + policyFound);
		}

		// 3. return added item or null.
		return newItem;
	}

	/**
	 * Looks up the stored reminder and sets the two shared flags. A flag is true only when the
	 * stored text equals "true" ignoring case, so "TRUE" counts and any other text counts as
	 * false; with no stored reminder both flags are cleared and an error is logged.
	 */
	private Reminder get_reminder_set_for_policy(String policynumber)
	{
		Reminder reminder = Database.get_reminder_preference(mContext, policynumber);
		if (reminder == null)
		{
			Trace.error("PolicyListTabUnpaid", "get_reminder_preference_from_database: doesnot exist !!!");
			_isPaymentReminderSet = _isMaturityReminderSet = false;
		}
		else
		{
			_isPaymentReminderSet = reminder.policyispaymentset.compareToIgnoreCase("true") == 0;
			_isMaturityReminderSet = reminder.policyismaturityset.compareToIgnoreCase("true") == 0;
		}
		return reminder;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		Trace.verbose("", "mIsUserVisibleHint : " + mIsUserVisibleHint);

		// isVisible() is true only when the fragment is added, not hidden and has its view
		// attached, so the views and mListAdapter from onCreateView exist here; hints that come
		// earlier are ignored completely.
		if (isVisible())
		{
			mIsUserVisibleHint = isVisibleToUser;
			SettingsGeneral settings = new SettingsGeneral();
			// The currency is read again before the rebuild so that new rows carry the current
			// prefix.
			myCurrency = settings.get_countrycurrency(mContext);

			Trace.verbose("", "mIsUserVisibleHint : " + mIsUserVisibleHint + ",mListRowItem size:" + mListRowItem.size());
			// The rebuild runs only on becoming visible; a hint of false still updates the empty
			// view below.
			if (isVisible() && mIsUserVisibleHint)
			{
				{
					// Lets clear all the data before refreshing...
					mListRowItem.clear();

					for (int i = 0; i < mPolicyListDb.size(); i++)
					{
						ListRowItem listRowItem = policy_add(mPolicyListDb.get(i));
						if (listRowItem != null)
						{
							mListRowItem.add(listRowItem);
							// Each row is announced at its own index, the last one added.
							mListAdapter.notifyItemInserted(mListRowItem.size() - 1);
						}
					}
					mListAdapter.setLoaded();
					// Clears any search or filter: both filter bases now point at the rebuilt full
					// list.
					mOriginalList = mFilteredList = mListRowItem;
					// The shown list is the rebuilt full list too, so a paid tick removes its own
					// row.
					if (mAdapter != mListAdapter)
					{
						mRecyclerView.setAdapter(mAdapter = mListAdapter);
					}
					// The load is announced only after the rows and the shown adapter are in
					// place.
					sendTaskCompleteBroadcast("task_policy_list_loaded");
				}
			}

			// With no rows the empty message replaces the list; otherwise the list shows and the
			// message is hidden.
			if (0 == mListRowItem.size())
			{
				showEmptyListView();
			}
			else
			{
				mRecyclerView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}

	private void showEmptyListView()
	{
		mRecyclerView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyView.setTextColor(getResources().getColor(R.color.text_label_blue));
		SettingsGeneral settings = new SettingsGeneral();

		// The 30-day message is used only when the unpaid-days setting is exactly 30; any other
		// value gets the 60-day message.
		Integer unpaiddays = Integer.valueOf(settings.get_unpaidtabdays(mContext));
		if (unpaiddays == 30)
		{
			mEmptyView.setText(getResources().getString(R.string.tabUnpaid30EmptyTextViewMsg));
		}
		else
		{
			mEmptyView.setText(getResources().getString(R.string.tabUnpaid60EmptyTextViewMsg));
		}
		mEmptyView.setTextSize(20);
		mEmptyView.setGravity(Gravity.CENTER);
	}

	/**
	 * The order matters: rows are rebuilt in database order, then sorted by the saved sort choice
	 * (due date when none is saved), then the empty view and the swipe spinner are updated.
	 */
	private void refreshItems()
	{
		refreshFullDataList();

		int _sort_by = Utils.getPref_sort_type(getContext(), R.id.radio_duedate);
		onRefresh(_sort_by);

		onItemsLoadComplete();
	}

	private void onItemsLoadComplete()
	{
		// The empty view is shown for no rows, and hidden again when rows are found.
		if (mListRowItem.size() == 0)
		{
			showEmptyListView();
		}
		else
		{
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}

		// Stop refresh animation
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Trace.TimeWatch watch = Trace.TimeWatch.start();
		View rootView = inflater.inflate(R.layout.recycler_view_generic, container, false);
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.listings_view);
		// Both fields start as the same adapter over mListRowItem; filters replace only mAdapter.
		mListAdapter = mAdapter = new PolicyListUnpaidRecyclerAdapter(mContext, R.layout.policy_list_all_v2, mListRowItem, mRecyclerView, this);

		// Wraps layout so that an IndexOutOfBoundsException from RecyclerView's layout pass is
		// logged and ends that pass instead of propagating.
		class CustomLinearLayoutManager extends LinearLayoutManager
		{
			CustomLinearLayoutManager(Context context)
			{
				super(context);
			}

			@Override
			public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
			{
				try
				{
					super.onLayoutChildren(recycler, state);
				}
				catch (IndexOutOfBoundsException e)
				{
					// log the layout inconsistency instead of crashing
					Trace.error("", "exception" + e.toString());
				}
			}

		}
		mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
		mRecyclerView.addItemDecoration(itemDecoration);

		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.scrollToPosition(0);

		// Lives in the same layout as the RecyclerView; showEmptyListView and the visibility code
		// swap the two.
		mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		// A swipe runs refreshItems, which turns the spinner off at its end.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshItems();
			}
		});
		Trace.kpi("", "TimeWatch:" + watch.time());
		return rootView;
	}

	/**
	 * Sorts mListRowItem in place by the given radio id and redraws the shown adapter; an empty
	 * list returns before sorting. Rows with a null compared field, and any id not listed, compare
	 * as equal, and because Collections.sort is stable they keep their current order.
	 */
	private void onRefresh(final int sort_by)
	{
		Trace.TimeWatch watch = Trace.TimeWatch.start();

		if (mListRowItem.size() == 0)
		{
			Trace.info("", "mListRowItem is null or size is 0");
			return;
		}

		Collections.sort(mListRowItem, new Comparator<ListRowItem>()
		{
			@Override
			public int compare(ListRowItem o1, ListRowItem o2)
			{
				int ret = 0;
				switch (sort_by)
				{
					case R.id.radio_holderza:
					{
						if ((o1 != null) && (o2 != null))
						{
							if ((o1.getPolicyHolderName() != null) && (o2.getPolicyHolderName() != null))
							{
								// Arguments swapped so names run Z to A.
								ret = o2.getPolicyHolderName().compareTo(o1.getPolicyHolderName());
							}
						}
					}
					break;

					case R.id.radio_holderaz:
					{
						if ((o1 != null) && (o2 != null))
						{
							if ((o1.getPolicyHolderName() != null) && (o2.getPolicyHolderName() != null))
							{
								ret = String.valueOf(o1.getPolicyHolderName()).compareTo(o2.getPolicyHolderName());
							}
						}
					}
					break;

					case R.id.radio_companyza:
					{
						if ((o1 != null) && (o2 != null))
						{
							if ((o1.getPolicyCompany() != null) && (o2.getPolicyCompany() != null))
							{
								// Arguments swapped so companies run Z to A.
								ret = o2.getPolicyCompany().compareTo(o1.getPolicyCompany());
							}
						}
					}
					break;

					case R.id.radio_companyaz:
					{
						if ((o1 != null) && (o2 != null))
						{
							if ((o1.getPolicyCompany() != null) && (o2.getPolicyCompany() != null))
							{
								ret = String.valueOf(o1.getPolicyCompany()).compareTo(o2.getPolicyCompany());
							}
						}
					}
					break;

					case R.id.radio_duedate:
					{
						if ((o1 != null) && (o2 != null))
						{
							if ((o1.getPolicyDueDateTime() != null) && (o2.getPolicyDueDateTime() != null))
							{
								// date 1
								String date1 = o1.getPolicyDueDateTime();
								// date 2
								String date2 = o2.getPolicyDueDateTime();

								// Each date is rebuilt from the row text, with the month turned
								// into a number by Utils.getMonthInNumberFormat, and then parsed
								// with this pattern; if any step throws, the error is logged and
								// the pair compares as equal.
								SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
								try
								{
									StringBuilder dd = new StringBuilder();
									StringBuilder mm = new StringBuilder();
									StringBuilder yyyy = new StringBuilder();

									Utils.get_dd_mm(date1, dd, mm);
									Utils.get_yyyy(date1, yyyy);

									int month1 = Utils.getMonthInNumberFormat(mm.toString(), getActivity());
									Calendar cal1 = Calendar.getInstance();

									// Maturity dates are pushed 100 years ahead so they sort
									// after every ordinary due date. Example: 05-Mar-2024 compares
									// as 05-03-2124.
									if (o1.getPolicydueType() == Constants.DUE_TYPE_MATURITY)
									{
										cal1.set(Calendar.DAY_OF_MONTH, Utils.convertstringtoint(dd.toString()));
										cal1.set(Calendar.MONTH, month1);
										cal1.set(Calendar.YEAR, Utils.convertstringtoint(yyyy.toString()));
										cal1.add(Calendar.YEAR, 100);

										// update the yyyy var to 100 years
										int year = cal1.get(Calendar.YEAR);
										yyyy.delete(0, yyyy.length());
										yyyy.append(year);
									}

									// Example: with dd "05", month number 3 and yyyy "2024", the
									// text parsed is "05-3-2024".
									Date d1 = sdf.parse(dd + "-" + month1 + "-" + yyyy);

									Utils.get_dd_mm(date2, dd, mm);
									Utils.get_yyyy(date2, yyyy);

									int month2 = Utils.getMonthInNumberFormat(mm.toString(), getActivity());
									Calendar cal2 = Calendar.getInstance();

									if (o2.getPolicydueType() == Constants.DUE_TYPE_MATURITY)
									{
										cal2.set(Calendar.DAY_OF_MONTH, Utils.convertstringtoint(dd.toString()));
										cal2.set(Calendar.MONTH, month2);
										cal2.set(Calendar.YEAR, Utils.convertstringtoint(yyyy.toString()));
										cal2.add(Calendar.YEAR, 100);

										// update the yyyy var to 100 years
										int year = cal2.get(Calendar.YEAR);
										yyyy.delete(0, yyyy.length());
										yyyy.append(year);
									}

									Date d2 = sdf.parse(dd + "-" + month2 + "-" + yyyy);
									// Earlier dates sort first.
									ret = d1.compareTo(d2);
								}
								catch (Exception e)
								{
									Trace.error(debugTag, e.toString());
								}
							}
						}
					}
					break;

					case R.id.radio_premiumhl:
					{
						if ((o1 != null) && (o2 != null))
						{
							if ((o1.getPolicyPremium() != null) && (o2.getPolicyPremium() != null))
							{
								// Strips the currency prefix added by policy_add before the number
								// is read: with myCurrency "USD", "USD250" becomes "250".
								String premium1 = o1.getPolicyPremium().substring(myCurrency.length());
								String premium2 = o2.getPolicyPremium().substring(myCurrency.length());
								// Arguments swapped so higher premiums come first.
								ret = Utils.convertstringtoint(premium2).compareTo(Utils.convertstringtoint(premium1));
							}
						}
					}
					break;

					case R.id.radio_premiumlh:
					{
						if ((o1 != null) && (o2 != null))
						{
							if ((o1.getPolicyPremium() != null) && (o2.getPolicyPremium() != null))
							{
								String premium1 = o1.getPolicyPremium().substring(myCurrency.length());
								String premium2 = o2.getPolicyPremium().substring(myCurrency.length());
								// Lower premiums come first.
								ret = Utils.convertstringtoint(premium1).compareTo(Utils.convertstringtoint(premium2));
							}
						}
					}
					break;

					default:
						break;
				}

				return ret;
			}
		});

		// Notifies mAdapter, whichever adapter is shown.
		mAdapter.notifyDataSetChanged();
		Trace.kpi("", "TimeWatch:" + watch.time());
	}

	/**
	 * Sends a local "ACTIVITY_TASK" broadcast with the given value under "activity_task_complete";
	 * setUserVisibleHint is its only caller here.
	 */
	private void sendTaskCompleteBroadcast(String strValue)
	{
		// Create the update intent
		LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getContext());
		Intent intent = new Intent("ACTIVITY_TASK");
		// Set the update flag
		intent.putExtra("activity_task_complete", strValue);
		// Broadcast the ui intent
		mgr.sendBroadcast(intent);
	}

	/**
	 * Filters by month or insurance type. As an android.widget.Filter, performFiltering runs on a
	 * worker thread and publishResults on the main thread.
	 */
	private class ItemFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults oReturn = new FilterResults();
			// An empty or null constraint returns mOriginalList itself rather than a copy, so
			// publishResults can recognise the full list by reference.
			if (constraint != null && constraint.length() > 0)
			{

				final String sConstraint = constraint.toString().toUpperCase();
				List<ListRowItem> tempObjects = new ArrayList<>();
				List<ListRowItem> original = mOriginalList;
				tempObjects.clear();

				// The first entries of the month list and the insurance-type list act as "all"
				// choices: a constraint equal to either one keeps every row.
				String str_monthall = getActivity().getResources().getStringArray(R.array.monthlist)[0];
				String str_instypeall = PolicyRecord.getInsuranceTypeList(getActivity()).get(0);

				for (int i = 0; i < original.size(); i++)
				{
					Trace.debug("", "sConstraint:" + sConstraint + ",str_instypeall:" + str_instypeall + ",str_monthall:" + str_monthall);
					// Example: the constraint "MAR" keeps a row whose due-date text contains "MAR"
					// in any case, or whose insurance type contains it.
					boolean bMonthFound = (str_monthall.toUpperCase().equalsIgnoreCase(sConstraint) || ((original.get(i).getPolicyDueDateTime() != null) && original.get(i).getPolicyDueDateTime().toUpperCase().contains(sConstraint)));
					boolean bInsTypeFound = (str_instypeall.toUpperCase().equalsIgnoreCase(sConstraint) || ((original.get(i).getInsuranceType() != null) && original.get(i).getInsuranceType().toUpperCase().contains(sConstraint)));
					Trace.verbose("", "bMonthFound:" + bMonthFound + ",bInsTypeFound:" + bInsTypeFound);
					if (bMonthFound || bInsTypeFound)
					{
						tempObjects.add(original.get(i));
					}
				}

				oReturn.count = tempObjects.size();
				oReturn.values = tempObjects;
			}
			else
			{
				oReturn.count = mOriginalList.size();
				oReturn.values = mOriginalList;
			}

			return oReturn;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Swaps in a new adapter over the filtered list, or mListAdapter again for the full
			// list. From then on, mAdapter notifies about mFilteredList, and changes to
			// mListRowItem go to mListAdapter.
			mFilteredList = (ArrayList<ListRowItem>) results.values;
			// Only the unfiltered result is mListRowItem itself (when mOriginalList points at it),
			// so only that case returns to mListAdapter.
			mAdapter = (mFilteredList == mListRowItem) ? mListAdapter
					: new PolicyListUnpaidRecyclerAdapter(mContext, R.layout.policy_list_all_v2, mFilteredList, mRecyclerView, PolicyListTabUnpaid.this);
			mRecyclerView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Free-text search, split like ItemFilter: matching runs in performFiltering off the main
	 * thread, and the adapter swap runs in publishResults on it.
	 */
	private class ItemSearch extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults oReturn = new FilterResults();

			if (constraint != null && constraint.length() > 0)
			{

				final String sConstraint = constraint.toString().toUpperCase();
				List<ListRowItem> tempObjects = new ArrayList<>();
				List<ListRowItem> original = mOriginalList;
				tempObjects.clear();

				for (int i = 0; i < original.size(); i++)
				{
					// One database lookup per row, by holder name, done before the tests so the
					// holder's phone number can be matched.
					Holder holder = Database.get_holder_detail_by_name(getContext(), original.get(i).getPolicyHolderName());

					// The tests stop at the first field that matches, so each row is added at most
					// once. The premium tested is the stored text with its currency prefix, so a
					// constraint inside myCurrency matches every row: with "USD", searching "US"
					// keeps all rows.
					if (original.get(i).getPolicyHolderName().toUpperCase().contains(sConstraint))
					{
						tempObjects.add(original.get(i));
					}
					else if (original.get(i).getPolicyNumber().toUpperCase().contains(sConstraint))
					{
						tempObjects.add(original.get(i));
					}
					else if (original.get(i).getPolicyCompany().toUpperCase().contains(sConstraint))
					{
						tempObjects.add(original.get(i));
					}
					else if (original.get(i).getPolicyPremium().toUpperCase().contains(sConstraint))
					{
						tempObjects.add(original.get(i));
					}
					else if (original.get(i).getPolicyDueDateTime().toUpperCase().contains(sConstraint))
					{
						tempObjects.add(original.get(i));
					}
					else if ((holder != null) && (holder.holderphoneno.toUpperCase().contains(sConstraint)))
					{
						tempObjects.add(original.get(i));
					}
					else if (original.get(i).getPolicyPaymentMode().toUpperCase().contains(sConstraint))
					{
						tempObjects.add(original.get(i));
					}
				}

				oReturn.count = tempObjects.size();
				oReturn.values = tempObjects;
			}
			else
			{
				oReturn.count = mOriginalList.size();
				oReturn.values = mOriginalList;
			}

			return oReturn;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			mFilteredList = (ArrayList<ListRowItem>) results.values;
			// Same swap as in ItemFilter: the unfiltered result goes back to mListAdapter, and any
			// other list gets a new adapter with this fragment as listener.
			mAdapter = (mFilteredList == mListRowItem) ? mListAdapter
					: new PolicyListUnpaidRecyclerAdapter(mContext, R.layout.policy_list_all_v2, mFilteredList, mRecyclerView, PolicyListTabUnpaid.this);
			mRecyclerView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * LocalBroadcastManager delivers to this receiver on the main thread, so the sort and the
	 * adapter redraw run there.
	 */
	private class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Sorts this receiver's own fragment by the id sent with "TAB_REFRESH", falling back
			// to due date.
			int sort_key_value = intent.getIntExtra("fragment_sort_key", R.id.radio_duedate);
			onRefresh(sort_key_value);
		}
	}
}
