/*
 * Shows every stored company name in a list that can be filtered from a search box, with a banner
 * ad unless the build is paid. Rows come from Database.get_all_company into listData. Each time
 * the list is reloaded, a fresh List1ItemAdapter is built around that list and set on the
 * ListView. Tapping a row opens CompanyRecord in view mode for that name. The add button opens it
 * in new-record mode and waits for a result; when a company is saved, the list is reloaded and
 * scrolled to the new name.
 */
package com.galtatro;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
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
import com.galtatro.backup.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanyListView extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int GET_ADD_COMPANY_RESULT = 2;
    /**
     * Kept as a field because the posted Runnable reads it later; if the saved name is not found
     * it keeps its previous value.
     */
    private int position=0;

    private ListView mListView = null;
    private List1ItemAdapter mAdapter = null;
    private SearchView searchView = null;

    /**
     * company_add_all replaces this with a new list each call, so an adapter built on the old list
     * must be rebuilt to show fresh rows.
     */
    private ArrayList<ListRow1Item> listData = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_generic);

        // Paid builds hide the ad container; otherwise a banner AdView is created in code and
        // added to it before loading.
        LinearLayout ll = (LinearLayout) findViewById(R.id.adsContainer);
        if(BuildConfig.isPaid == true) {
            ll.setVisibility(View.GONE);
        }
        else {
            AdView mAdView = new AdView(getApplicationContext());
            mAdView.setAdUnitId(getResources().getString(R.string.Company_list_view_publisher_id));
            mAdView.setAdSize(AdSize.BANNER);
            ll.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        /* Add all company names from db to list */
        company_add_all();

        //Add floating action button
        FloatingActionButton addButton = (FloatingActionButton)findViewById(R.id.fab_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open the add record
                onClickAddNewCompany();
            }
        });

        // Set up after company_add_all so listData is already a list, possibly empty, when the
        // adapter is built.
        mListView = (ListView) findViewById(android.R.id.list);
        mAdapter = new List1ItemAdapter(CompanyListView.this,
                R.layout.list_view_1_item, listData);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The row is read through the adapter rather than from listData, and its first
                // text is the company name.
                ListRow1Item obj = (ListRow1Item) parent.getItemAtPosition(pos);
                String str_item1 = obj.str_item1;

                Intent recordIntent = new Intent(getApplicationContext(), CompanyRecord.class);
                // ViewRecord opens CompanyRecord read-only with modify and delete actions, and it
                // looks up the company by the name passed here.
                recordIntent.putExtra("record_key", "ViewRecord");
                recordIntent.putExtra("key_companyname", str_item1);
                startActivity(recordIntent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The empty-state view is made on the first start only; the ListView shows it only while
        // the adapter has no rows.
        if (mListView.getEmptyView() == null) {
            mListView.setEmptyView(noItems(getResources().getString(R.string.companyEmptyTextViewMsg)));
        }
    }

    /**
     * Builds a centred label that starts GONE, because the ListView changes its visibility, and
     * adds it to the list's parent so it fills the same area; the parent must be a ViewGroup.
     */
    private TextView noItems(String txt){
        TextView tv = new TextView(getApplicationContext());
        tv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setTextColor(getResources().getColor(R.color.text_label_blue));
        tv.setText(txt);
        tv.setTextSize(20);
        tv.setVisibility(View.GONE);
        tv.setGravity(Gravity.CENTER);
        ((ViewGroup)mListView.getParent()).addView(tv);
        return tv;
    }

    /**
     * Rebuilds listData from the database as (id, name) rows; a null result leaves the list empty,
     * so the empty view shows.
     */
    private void company_add_all(){
        List<Company> arrCompanyList = Database.get_all_company(getApplicationContext());
        listData = new ArrayList<ListRow1Item>();
        if(arrCompanyList == null){
            Trace.info("", "Company database is empty !!");
        }else{
            for(int i=0; i<arrCompanyList.size(); i++){
                Company company = arrCompanyList.get(i);
                listData.add(new ListRow1Item(company.companyid, company.companyname));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here makes edits and deletes done in CompanyRecord appear when the user
        // returns to this screen.
        company_add_all();
        mAdapter = new List1ItemAdapter(CompanyListView.this,
                R.layout.list_view_1_item, listData);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The new adapter is unfiltered, so the query still in the search box is applied to it.
        if (searchView != null) {
            mAdapter.getFilter().filter(searchView.getQuery());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search_view, menu);

        MenuItem searchItem = menu.findItem(R.id.app_bar_search);
        searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering already happened on each text change, so submit only takes focus off
                // the search box; returning false keeps the SearchView's default handling.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke re-filters the current adapter, so the filter must be reapplied
                // after a new adapter replaces it.
                mAdapter.getFilter().filter(s);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /* On click add new company */
    private void onClickAddNewCompany() {
        Intent recordIntent = new Intent(getApplicationContext(), CompanyRecord.class);
        // NewRecord opens an empty, editable form, and the request code routes the saved name back
        // to onActivityResult.
        recordIntent.putExtra("record_key", "NewRecord");
        startActivityForResult(recordIntent, GET_ADD_COMPANY_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GET_ADD_COMPANY_RESULT:
                if (resultCode == RESULT_OK) {
                    // The name CompanyRecord saved, with runs of whitespace already collapsed to
                    // single spaces.
                    String companyName = data.getStringExtra("GET_ADD_COMPANY_RESULT");

                    listData.clear();

                    company_add_all();

                    // A fresh adapter is built over the reloaded rows so the new company appears
                    // before the scroll.
                    List1ItemAdapter adapter = new List1ItemAdapter(CompanyListView.this,
                            R.layout.list_view_1_item, listData);
                    mListView.setAdapter(adapter);

                    ListRow1Item obj = null;

                    for (int i = 0; i < adapter.getCount(); i++) {
                        obj = adapter.getItem(i);
                        String str_item1 = obj != null ? obj.str_item1 : null;
                        // Case is ignored, so "ACME" matches a row "Acme"; the first match wins.
                        if(companyName.compareToIgnoreCase(str_item1) == 0){
                            position = i;
                            break;
                        }
                    }

                    // Scroll ListView to the recently added company
                    mListView.post(new Runnable() {
                        public void run() {
                            mListView.setSelection(position);
                        }
                    });
                }
                break;
        }
    }
}
