/*
 * Supplies an ExpandableListView with year headers and each year's child strings, working on the
 * same list and map the activity built. Every child row except the no-record placeholder gets a
 * delete button. The button clears the transaction in ReminderPreference, removes the entry from
 * the shared map and refreshes the list.
 */
package com.galtatro;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

class PolicyTransactionListAdapter extends BaseExpandableListAdapter {

  private final Context _context;
  private final String _policynumber;
  private final List<String> _listDataHeader; // header titles
  private final HashMap<String, List<String>> _listDataChild;

  public PolicyTransactionListAdapter(Context context, String policynumber, List<String> listDataHeader,
                                      HashMap<String, List<String>> listChildData) {
    this._context = context;
    this._policynumber = policynumber;
    this._listDataHeader = listDataHeader;
    this._listDataChild = listChildData;
  }


  @Override
  public Object getChild(int groupPosition, int childPosititon) {
    // Every header needs an entry in the map. A missing one makes this method and getChildrenCount
    // throw NullPointerException.
    return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Ids are plain positions, in line with hasStableIds returning false.
    return childPosition;
  }

  @Override
  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    final String childText = (String) getChild(groupPosition, childPosition);

    LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A child view is inflated afresh on every call and convertView is ignored, so no listener or
    // visibility carries over from a reused view.
    convertView = infalInflater.inflate(R.layout.policy_transaction_list, null);

    ImageButton btn_deletetransaction = (ImageButton) convertView.findViewById(R.id.ib_deletetransaction);
    // The placeholder is matched case-insensitively against the localized no-record string.
    if (childText.equalsIgnoreCase(this._context.getResources().getString(R.string.norecordfound))) {
      btn_deletetransaction.setVisibility(View.GONE);
    } else {
      btn_deletetransaction.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only the due-date text is set on the record; its other four fields are empty strings.
          TransactionRecord tr = new TransactionRecord(childText, "", "", "", "");
          ReminderPreference.updateTransaction(_policynumber, tr, false, _context);
          // Removes by the position captured when the view was built. The refresh rebuilds views,
          // so later deletes use current positions. Deleting a year's last entry leaves that year
          // with no children.
          _listDataChild.get(_listDataHeader.get(groupPosition)).remove(childPosition);
          notifyDataSetChanged();
          Toast.makeText(_context, "Payment status deleted", Toast.LENGTH_LONG).show();
        }
      });
    }

    TextView txtListChild = (TextView) convertView.findViewById(R.id.expandablelistitem);

    txtListChild.setText(childText);

    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return this._listDataHeader.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return this._listDataHeader.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    String headerTitle = (String) getGroup(groupPosition);
    // Group views are reused when one is passed in, unlike child views.
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(R.layout.expandable_list_group, null);
    }

    TextView lblListHeader = (TextView) convertView.findViewById(R.id.listgroupheader);
    // The bold style is applied on every call, so reused views look the same as new ones.
    lblListHeader.setTypeface(null, Typeface.BOLD);
    lblListHeader.setText(headerTitle);
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

}
