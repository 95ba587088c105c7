/*
 * Shows every stored account as a list row holding its id and title, with a search box that
 * filters the rows, a floating button that opens an empty record form, and a banner ad unless the
 * build is the paid one. account_add_all rebuilds listData from Database.get_all_account. onCreate
 * builds the first adapter from that list, and onResume rebuilds both the list and the adapter so
 * that changes made in AccountRecord appear on return. Tapping a row opens AccountRecord in view
 * mode with that row's id. The search filter acts on whichever adapter mAdapter holds when the
 * text changes.
 */
package com.galtatro;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galtatro.backup.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountListView extends AppCompatActivity
{
    private ListView mListView = null;

    private List1ItemAdapter mAdapter = null;
    /**
     * Replaced with a new list on every account_add_all call, so each adapter keeps its own list.
     */
    private ArrayList<ListRow1Item> listData = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_view_generic);

        LinearLayout adsContainer = (LinearLayout) this.findViewById(R.id.adsContainer);

        // Paid builds hide the ad container; other builds create the banner in code and add it to
        // the container.
        if(BuildConfig.isPaid)
        {
            adsContainer.setVisibility(View.GONE);
        }
        else {

            AdView mAdView = new AdView(getApplicationContext());
            mAdView.setAdUnitId(getResources().getString(R.string.Account_list_view_publisher_id));
            mAdView.setAdSize(AdSize.BANNER);
            adsContainer.addView(mAdView);

            // Registers the device id from BuildConfig as a test device, so ad requests from that
            // device are served as test ads.
            String deviceId = BuildConfig.testdeviceid;

            AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
            mAdView.loadAd(adRequest);
        }

        // This must run before the adapter is built below, because the adapter is handed listData.
        account_add_all();

        FloatingActionButton fab_add = (FloatingActionButton) findViewById(R.id.fab_add);

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAddNewAccount();
            }
        });

        mListView = (ListView) findViewById(android.R.id.list);
        mAdapter = new List1ItemAdapter(this, R.layout.list_view_1_item, listData);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ListRow1Item rowData = (ListRow1Item) parent.getItemAtPosition(position);
                // str_item0 is the first constructor argument in account_add_all, the account id,
                // which AccountRecord uses to load the record.
                String accountidclicked = rowData.str_item0;

                Intent intent = new Intent(getApplicationContext(), AccountRecord.class);
                intent.putExtra("record_key", "ViewRecord");
                intent.putExtra("key_accountid", accountidclicked);
                AccountListView.this.startActivity(intent);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every return to this screen; the null check makes sure the empty-state
        // view is created and added to the layout only once.
        if (mListView.getEmptyView() == null)
        {
            mListView.setEmptyView(noItems(this.getResources().getString(R.string.accountEmptyTextViewMsg)));
        }
    }

    /**
     * The view starts GONE because ListView shows or hides its empty view itself, depending on
     * whether the adapter has rows. It is added to the list's parent so that it shares the list's
     * place in the layout.
     */
    private TextView noItems(String sMessage) {
        TextView emptyView = new TextView(getApplicationContext());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setTextColor(getResources().getColor(R.color.text_label_blue));
        emptyView.setText(sMessage);
        emptyView.setTextSize(20);
        emptyView.setVisibility(View.GONE);
        emptyView.setGravity(Gravity.CENTER);
        ((ViewGroup)mListView.getParent()).addView(emptyView);
        return emptyView;
    }

    /**
     * When the database returns null, the problem is logged and listData stays an empty list
     * rather than null, so the adapter always gets a list.
     */
    private void account_add_all()
    {
        List<Account> mArrayList = Database.get_all_account(getApplicationContext());

        listData = new ArrayList<>();
        if (mArrayList==null)
        {
            Trace.info("", "Account database is empty !!");
        }
        else
        {
            for (int i = 0; i < mArrayList.size(); i++)
            {
                Account account = mArrayList.get(i);
                ListRow1Item listrowdata = new ListRow1Item(account.accountid, account.accounttitle);
                listData.add(listrowdata);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onResume also runs right after onCreate, so on first launch the accounts are loaded
        // twice. Replacing the adapter also drops any filter typed into the search box.
        account_add_all();
        mAdapter = new List1ItemAdapter(this, R.layout.list_view_1_item, listData);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search_view, menu);

        MenuItem searchItem = menu.findItem(R.id.app_bar_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering has already been applied by onQueryTextChange, so submitting only
                // clears focus; returning false leaves the default handling to SearchView.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; an empty string shows every row the adapter holds.
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void onClickAddNewAccount()
    {
        Intent intent = new Intent(getApplicationContext(), AccountRecord.class);
        // No account id is sent, and the NewRecord key makes AccountRecord start with empty
        // fields.
        intent.putExtra("record_key","NewRecord");
        startActivity(intent);
    }

}
