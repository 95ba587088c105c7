/*
 * Shows, for the policy number passed in the launching intent, an expandable list of years with
 * the transaction due dates recorded in each. prepareListData builds a list of year headers,
 * newest first, and a map from each year to the due dates found in its twelve months.
 * PolicyTransactionListAdapter displays that list and map. Leaving through back or the home item
 * returns RESULT_OK with the same policy number under "key_policynumber".
 */
package com.galtatro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.galtatro.backup.Reminder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class PolicyTransactionList extends Activity {
  /**
   * Stays empty when the intent has no extras. It is the key for the reminder, transaction-table
   * and result lookups.
   */
  private String gPolicynumberclicked = "";
  private List<String> listDataHeader;
  private HashMap<String, List<String>> listDataChild;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.expandable_list);

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (null != extras) {
      gPolicynumberclicked = extras.getString("key_policynumber");
      Trace.debug("", "_policynumberclicked:" + gPolicynumberclicked);
    }

    ExpandableListView exp_lv = (ExpandableListView) findViewById(R.id.lv_expandablelist);

    // Must run before the adapter is built, because it creates the header list and map that the
    // adapter reads.
    prepareListData();

    PolicyTransactionListAdapter listAdapter = new PolicyTransactionListAdapter(PolicyTransactionList.this, gPolicynumberclicked, listDataHeader, listDataChild);

    exp_lv.setAdapter(listAdapter);

    // Each handler returns false so the list's default expand, collapse and child handling still
    // take place. The expand and collapse handlers do nothing.
    exp_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
      }
    });

    exp_lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
      @Override
      public void onGroupExpand(int groupPosition) {
      }
    });

    exp_lv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
      @Override
      public void onGroupCollapse(int groupPosition) {
      }
    });

    exp_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
      }
    });

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The home item returns the same result as the back button.
    if (id == android.R.id.home) {
      Intent intent = new Intent();
      intent.putExtra( "key_policynumber", gPolicynumberclicked);
      setResult(RESULT_OK, intent);
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // The result is set before super.onBackPressed(), whose finish hands the result to the caller.
    Intent intent = new Intent();
    intent.putExtra( "key_policynumber", gPolicynumberclicked);
    setResult(RESULT_OK, intent);
    super.onBackPressed();
  }


  /*
   * Preparing the list data
   */
  private void prepareListData() {
    listDataHeader = new ArrayList<String>();
    listDataChild = new HashMap<String, List<String>>();
    int startup_year = TransactionMap.getValidStartYear();
    int runtime_year = TransactionMap.getValidEndYear();
    String due_month_name;

    // Years run from the end year down to the start year. With a start year three below the end
    // year, four headers appear, newest first.
    for (int years_index=runtime_year; years_index >= startup_year ; --years_index) {
      String year2str = String.valueOf(years_index);
      listDataHeader.add(year2str);

      // The reminder record is fetched and the table reloaded on every year pass. If it is
      // missing, this year's header is taken back, as it has no child list, and no year is shown.
      Reminder rb = Database.get_reminder_preference(this.getApplicationContext(), gPolicynumberclicked);
      if(null == rb) {
        listDataHeader.remove(year2str);
        return;
      }

      try {
        // A JSONException is printed and the loop carries on, reading from whatever state the
        // table is left in.
        TransactionMap.loadTransactionMapTable(gPolicynumberclicked, rb.policymarkpremiumaspaid);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // Adding child data
      List<String> disp_transactions_in_month = new ArrayList<String>();
      // Months 1 to 12 are turned into names by Utils.getMonth, because the transaction table is
      // keyed by policy number, year string and month name.
      for(int month_index=1; month_index<= 12; ++month_index) {
        due_month_name = Utils.getMonth(month_index, getApplicationContext());
        TransactionRecord tr = TransactionMap.getElement(gPolicynumberclicked, year2str, due_month_name);
        if(null != tr) {
          disp_transactions_in_month.add(tr.getDueonDate());
        }
      }

      // Every year gets at least one child, the no-record text. The adapter checks for that text
      // to hide the delete button.
      if(true == disp_transactions_in_month.isEmpty())
        disp_transactions_in_month.add(this.getResources().getString(R.string.norecordfound));

      listDataChild.put(year2str, disp_transactions_in_month);
    }
  }

}
