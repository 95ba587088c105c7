/*
 * Lists the policies that match a search query delivered as an ACTION_SEARCH intent, both at
 * creation and when the running activity receives a new intent. The extra "menu_search_key"
 * chooses whether matching uses the holder name, the policy number or the holder's mobile number.
 * Each matching policy becomes one row, and tapping a row opens PolicyRecord in view mode for that
 * policy number.
 */
package com.galtatro;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatro.backup.Holder;
import com.galtatro.backup.Policy;

import java.util.ArrayList;
import java.util.List;

public class SearchListView extends Activity {
	private ListView		listView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_generic);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent() calls return this search rather than the one that
		// created the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			String search_menu = intent.getStringExtra("menu_search_key");
			doSearch(search_menu, query);
		}
	}

	/**
	 * Runs a case-insensitive substring match over every stored policy; a menu id other than the
	 * three handled ones matches nothing and gives an empty list.
	 */
	private void doSearch(String menuId, final String queryStr) {
		List<Policy> policy_db = null;
		int nrows = 0;
		TextView emptyText;

		Context appCtx = getApplicationContext();
		policy_db = Database.get_all_policy(appCtx);

		final ArrayList<ListRow2Item> itemsData = new ArrayList<ListRow2Item>();
		if(policy_db == null) {
			// Returns before any adapter is set, so the list keeps whatever it showed before.
			return;
		}
		for(nrows = 0; nrows < policy_db.size(); nrows++) {
			Policy policy = policy_db.get(nrows);
			String policyholdername = policy.policyholdername;
			String policynumber = policy.policynumber;

			// convert all to lower cases for comparison
			String query = queryStr.toLowerCase();

			boolean match = false;
			if(menuId.equals("menu_search_policyholder")) {
				match = (policyholdername.toLowerCase()).contains(query);
			} else if(menuId.equals("menu_search_policynumber")) {
				match = (policynumber.toLowerCase()).contains(query);
			} else if(menuId.equals("menu_search_policyholder_mobilenumber")) {
				// The mobile number is kept in the holder record.
				Holder holder = Database.get_holder_detail_by_name(appCtx, policyholdername);
				// The phone number is compared with the lowercased query, which leaves digits
				// unchanged. A holder not found by name never matches.
				match = (holder != null) && holder.holderphoneno.contains(query);
			}

			if(match == true) {
				// The first column is left empty; the policy number goes third, where the click
				// handler reads it back as str_item2.
				itemsData.add(new ListRow2Item("", policyholdername, policynumber));
			}
		}


		listView = (ListView) findViewById(android.R.id.list);

		List2ItemAdapter adapter = new List2ItemAdapter(
				SearchListView.this, R.layout.list_view_2_item, itemsData);
		listView.setAdapter(adapter);
		// A search that reuses this activity keeps the empty view the first one added.
		emptyText = (TextView) listView.getEmptyView();
		if (emptyText == null)
			emptyText = noItems(getResources().getString(R.string.searchresultempty));
		listView.setEmptyView(emptyText);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Get the item that was clicked
				Object o = parent.getItemAtPosition(position);
				ListRow2Item list_item_str = (ListRow2Item) o;
				String policyNumber = list_item_str.str_item2;
				Intent intent = new Intent(getApplicationContext(),
								PolicyRecord.class);
				intent.putExtra(
						"record_key",
						"ViewRecord");
				intent.putExtra("key_policynumber", policyNumber);
				SearchListView.this.startActivity(intent);
			}
		});
	}

	/**
	 * Added to the list's parent as a hidden view; ListView.setEmptyView then shows it only while
	 * the adapter has no rows.
	 */
	private TextView noItems(String msg) {
		TextView emptyText = new TextView(getApplicationContext());
		emptyText.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		emptyText.setTextColor(this.getResources().getColor(
				R.color.text_label_blue));
		emptyText.setText(msg);
		emptyText.setTextSize(20);
		emptyText.setVisibility(View.GONE);
		emptyText.setGravity(Gravity.CENTER);
		((ViewGroup) listView.getParent()).addView(emptyText);
		return emptyText;
	}

}
