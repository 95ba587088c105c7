/*
 * Lists every policy holder by name and phone number, lets the user search and open a record, and
 * starts new records. holder_add_all reads all holders from Database into listData, which
 * List2ItemAdapter then shows. onResume rebuilds both the list and the adapter, so changes made in
 * HolderRecord appear on return. A row tap passes the tapped item's str_id to HolderRecord with
 * "ViewRecord". The add button passes "NewRecord" unless the free build already holds 100 holders.
 * Search text goes straight to the adapter's filter.
 */
package com.galtatro;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galtatro.backup.Holder;

import java.util.ArrayList;
import java.util.List;

public class HolderListView extends AppCompatActivity {
	private ListView mListView = null;
	private List2ItemAdapter mAdapter = null;
	private ArrayList<ListRow2Item> listData = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Update label and count
		setTitle(this.getTitle().toString() + " (" + Stats.get_total_holder_count(getApplicationContext()) + ")");
		setContentView(R.layout.list_view_generic);
		LinearLayout adsLayout = findViewById(R.id.adsContainer);

		// Paid builds hide the ad container; other builds add a banner created in code.
		if (BuildConfig.isPaid) {
			adsLayout.setVisibility(View.GONE);
		} else {
			AdView adView = new AdView(getApplicationContext());
			adView.setAdUnitId(getResources().getString(R.string.Account_list_view_publisher_id));
			adView.setAdSize(AdSize.BANNER);
			adsLayout.addView(adView);
			AdRequest adRequestBuilder = new AdRequest.Builder().build();
			adView.loadAd(adRequestBuilder);
		}

		// Must run before the adapter below is built, since the adapter keeps a reference to
		// listData.
		holder_add_all();

		FloatingActionButton fab_add = findViewById(R.id.fab_add);
		fab_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int total_count = Stats.get_total_holder_count(getApplicationContext());
				// Free builds stop at 100 holders: at 100 or more, a toast and the pro-info screen
				// appear instead of the new-record form.
				if( BuildConfig.isFree && (total_count >= 100) ) {
					Toast.makeText(getApplicationContext(), "Reached maximum holder count in free version.", Toast.LENGTH_LONG).show();
					Utils.launchProInfoActivity(getApplicationContext());
				} else {
					onClickAddNewHolder();
				}
			}
		});

		mListView = (ListView) findViewById(android.R.id.list);
		mAdapter = new List2ItemAdapter(HolderListView.this, R.layout.list_view_2_item, listData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// selected item
				String str_id = ((ListRow2Item) parent.getItemAtPosition(position)).str_id;
				Intent intent = new Intent(getApplicationContext(), HolderRecord.class);
				intent.putExtra("record_key", "ViewRecord");
				intent.putExtra("key_holder_id", str_id);
				HolderListView.this.startActivity(intent);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// The empty-view TextView is added to the list's parent on the first onStart only.
		if (mListView.getEmptyView() == null) {
			mListView.setEmptyView(noItems(getResources().getString(R.string.holderEmptyTextViewMsg)));
		}
	}
	
	/**
	 * Builds the message shown when the list is empty; it is added to the list's parent and starts
	 * hidden, and setEmptyView then shows it only while the adapter has no rows.
	 */
	private TextView noItems(String label) {
		TextView emtpyText = new TextView(getApplicationContext());
		emtpyText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emtpyText.setTextColor(getResources().getColor(R.color.text_label_blue));
		emtpyText.setText(label);
		emtpyText.setTextSize(20);
		emtpyText.setVisibility(View.GONE);
		emtpyText.setGravity(Gravity.CENTER);
		((ViewGroup)mListView.getParent()).addView(emtpyText);
		return emtpyText;
	}

	private void holder_add_all() {
		List<Holder> holder_list = Database.get_all_policyholder(getApplicationContext());
		listData = new ArrayList<ListRow2Item>();
		// A null result from Database leaves an empty list, so the adapter still receives a list
		// to show.
		if( holder_list != null ) {
			for (int i = 0; i < holder_list.size(); i++) {
				Holder holder = holder_list.get(i);
				listData.add(new ListRow2Item(holder.holderid, holder.policyholdername, holder.holderphoneno));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter is needed because the old one still holds the previous listData, and this
		// also drops any search filter in effect. On first launch this reload follows the one in
		// onCreate.
		holder_add_all();
		mAdapter = new List2ItemAdapter(HolderListView.this, R.layout.list_view_2_item, listData);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search_view, menu);
		final SearchView searchView = (SearchView) menu.findItem(R.id.app_bar_search).getActionView();

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				// Returning false lets SearchView run its default submit handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Filters on every keystroke; clearing the text restores the full list.
				mAdapter.getFilter().filter(newText);
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}


	private void onClickAddNewHolder() {
		Intent intent = new Intent(getApplicationContext(), HolderRecord.class);
		intent.putExtra("record_key", "NewRecord");
		startActivity(intent);
	}
}
