/*
 * Shows the policies whose next due event is a maturity as a list sorted by holder name, and opens
 * a policy's record when its row is tapped. The row data is built by
 * policy_add_maturity_completed. For each stored policy it calls get_reminder_set_for_policy to
 * fill two reminder flags. It then asks ReminderPreference for the policy's next due date and
 * keeps only maturity results. The list and its adapter are built in onCreate and built again from
 * scratch in onStart, so returning to this screen shows current data.
 */
package com.galtatro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatro.backup.Policy;
import com.galtatro.backup.Reminder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MaturityListView extends  AppCompatActivity
{
	private final String debugTag = "MaturityListView";
	private Context _myContext = null;

	private List<ListRowItem> rowItems;
	/**
	 * Shared across the loop in policy_add_maturity_completed. When a policy has no reminder
	 * record both are false.
	 */
	private boolean _isPaymentReminderSet = false;
	private boolean _isMaturityReminderSet = false;
	
	/**
	 * Unused.
	 */
	private final String _menu_policy_sort_by = "";
	private String myCurrency  = "";
	
	private PolicyListMaturityAdapter adapter;	
	private ListView listView =null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_generic);
		_myContext = getApplicationContext();

		listView = (ListView) findViewById(android.R.id.list); 
	    // The currency text is read once here, and every row's premium is prefixed with it. For
	    // example, a currency of "$" and a premium of "500" are shown as "$500".
	    SettingsGeneral m_settings = new SettingsGeneral();
	    myCurrency = m_settings.get_countrycurrency(getApplicationContext());
		
 		// do the actual work to generate due list
		rowItems = new ArrayList<ListRowItem>();
		policy_add_maturity_completed();
		// Communicate to adapter with the fetched data.
		adapter = new PolicyListMaturityAdapter(_myContext , rowItems);	
		
		listView.setAdapter(adapter);	
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				ListView listView = (ListView)parent;							
				// Reads the tapped row from the adapter currently set on the list. onStart swaps
				// in a new adapter, so this always reflects the latest build.
				ListRowItem item = (ListRowItem)listView.getAdapter().getItem(position);
				String policynumber = item.getPolicyNumber();
				
				// view policy record
				Intent record_policy = new Intent(_myContext, PolicyRecord.class);
				// The "ViewRecord" value under record_key, together with the policy number, tells
				// PolicyRecord which record to show and in which mode.
				record_policy.putExtra("record_key","ViewRecord");
				record_policy.putExtra("key_policynumber", policynumber);
				startActivity(record_policy);
			}			
		});	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs after onCreate on first launch, so the list is built twice then. Each build
		// starts from a new rowItems list, so rows are not duplicated.
		listView = (ListView) findViewById(android.R.id.list);
	
		rowItems = new ArrayList<ListRowItem>();
		policy_add_maturity_completed();
		// Communicate to adapter with the fetched data.
		adapter = new PolicyListMaturityAdapter(_myContext , rowItems);	
		listView.setAdapter(adapter);
		
		TextView noItemAvailable = noItems(getResources().getString(R.string.tabMaturityEmptyTextViewMsg));
		listView.setEmptyView(noItemAvailable);				
	}
	
	/**
	 * Builds a hidden, centred text view and adds it to the list's parent layout. It must be in
	 * the view hierarchy before setEmptyView can show it while the adapter is empty.
	 */
	private TextView noItems(String msg) {
		
		ListView lv = (ListView) findViewById(android.R.id.list);
		TextView tv = new TextView(_myContext);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setTextColor(getResources().getColor(R.color.text_label_blue));
		tv.setText(msg);
		tv.setTextSize(20);
		tv.setVisibility(View.GONE);
		tv.setGravity(Gravity.CENTER);
		((ViewGroup)lv.getParent()).addView(tv);

		return tv; 
   }
	
	/**
	 * Appends to the current rowItems, so the caller must create a fresh list first. A null policy
	 * list only logs an error and leaves rowItems empty.
	 */
	private void policy_add_maturity_completed() {
		final List<Policy> pList = Database.get_all_policy(_myContext);
		if(pList == null) {
			Trace.error(debugTag, "pList is null");
		} else {
			for(int i =0; i<pList.size(); i++) {				
				final Policy p = pList.get(i);
				String policynumber = p.policynumber;
				String policyholdername = p.policyholdername;
				String policyplan = p.policyplan;
				String policycompany = p.policycompany;
				String policypremium = p.policypremium;
				String policypaymentmode = p.policypaymentmode;
				String policyinsurancetype = p.policyinsurancetype;
				
				Trace.debug(debugTag, "---------------------");				
				Trace.debug(debugTag, "policyholdername:" + policyholdername);
				Trace.debug(debugTag, "policynumber:" +policynumber);
				Trace.debug(debugTag, "policyplan:" +policyplan);
				
				// check if payment and maturity reminder is set or not
				get_reminder_set_for_policy(policynumber);
				
				CalendarDate result = ReminderPreference.is_policy_due_in_next_x_days(p,_myContext );
				if(result != null) {
					// A null result means nothing is due for this policy. Payment dues are
					// skipped, so only maturity entries reach the list.
					if( result.due_type == Constants.DUE_TYPE_MATURITY) {
						ListRowItem rowItem  = new ListRowItem(result.due_type, policynumber, policyholdername, result.due_date, policyplan, policycompany, myCurrency + policypremium,policypaymentmode,_isPaymentReminderSet, _isMaturityReminderSet,policyinsurancetype);						
						rowItems.add(rowItem);
					}
				}
				Trace.debug(debugTag, "---------------------");
			}
			Collections.sort(rowItems,new Comparator<ListRowItem>()  {
				@Override
				public int compare(ListRowItem lhs, ListRowItem rhs) {					
						// The left name goes through String.valueOf, so a null left name compares
						// as the text "null". Holder names are ordered by plain String.compareTo,
						// so uppercase sorts before lowercase.
						return String.valueOf(lhs.getPolicyHolderName()).compareTo(rhs.getPolicyHolderName());					
				}				
			});
		} 
	}
		
		
	/**
	 * Sets the two shared flags for one policy. With no reminder record, both flags are cleared,
	 * so a previous policy's values never carry over.
	 */
	private void get_reminder_set_for_policy(String policynumber) {
		// check if reminder is set for any one (payment/maturity)
		Reminder reminder = Database.get_reminder_preference(_myContext, policynumber);
		if(reminder == null) {
			Trace.error(debugTag, "get_reminder_preference_from_database: doesnot exist !!!");
			_isPaymentReminderSet = _isMaturityReminderSet = false;
		} else {
			// The match ignores case, so "TRUE" or "True" also set a flag, and any other text
			// clears it.
			_isPaymentReminderSet = reminder.policyispaymentset.compareToIgnoreCase("true") == 0? true : false;
			_isMaturityReminderSet = reminder.policyismaturityset.compareToIgnoreCase("true") == 0 ? true : false;
		}
	}
}
