/*
 * Shows ListRow3Item rows as three TextViews each and filters them by a case-insensitive substring
 * match on str_item1. getCount, getItem and getView all read mFilteredList. ItemFilter builds a
 * new matching list, and publishResults swaps it in and redraws. An empty or null constraint
 * restores the original list.
 */
package com.galtatro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

// Filterable adapter for a list of three-column rows
class List3ItemAdapter extends ArrayAdapter<ListRow3Item> {

	private final LayoutInflater inflater;
	private final ItemFilter mFilter = new ItemFilter();
	
	private ArrayList<ListRow3Item> mFilteredList;
	private final ArrayList<ListRow3Item> mOriginalList;

	static class ViewHolder {
			TextView vh_item1;
			TextView vh_item2;
			TextView vh_item3;
	}
	
	List3ItemAdapter(final Context context, final int rowId, 
			final ArrayList<ListRow3Item> list) {
		super(context, rowId, list);
		// The cast requires the context to be an Activity; any other Context fails here with
		// ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
		mOriginalList = list;
		// Both fields point at the caller's list object until the first non-empty filter.
		mFilteredList = mOriginalList;
	}

	@Override
    public Filter getFilter() {
        return mFilter;
    }
	
	@Override
	public int getCount() {
		Trace.debug("trace;", "list=" + mFilteredList);
		return mFilteredList.size();
	}

	@Override
	public ListRow3Item getItem(final int position) {
		return (mFilteredList.get(position));
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions in the filtered view, so a row's id changes whenever the filter
		// changes.
		return (position);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		
		// Recycled rows get their ViewHolder back from the view tag and skip the three
		// findViewById lookups; only a fresh inflate builds a holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_view_3_item, null);
			holder = new ViewHolder();
			holder.vh_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
			holder.vh_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
			holder.vh_item3 = (TextView) convertView.findViewById(R.id.tv_item3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.vh_item1.setText(mFilteredList.get(position).str_item1);
		holder.vh_item2.setText(mFilteredList.get(position).str_item2);
		holder.vh_item3.setText(mFilteredList.get(position).str_item3);
		
		return convertView;
	}

	private class ItemFilter extends Filter {
        /**
         * Reset to 0 at the start of each non-empty pass, so the loop always takes the first
         * branch; both branches match on str_item1 anyway.
         */
        int searchBy = 0;
    	@Override
        protected FilterResults performFiltering(final CharSequence constraint) {

            final FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                // Both the constraint and each str_item1 are upper-cased, so "ab" matches a row
                // whose str_item1 is "xABy".
                final String filterString = constraint.toString().toUpperCase();

                searchBy = 0;
                String compareString;
                
                final ArrayList<ListRow3Item> filterList = new ArrayList<ListRow3Item>();
                // Reads the original list, not the current filtered view, so each new constraint
                // filters all rows afresh rather than narrowing the previous result.
                final ArrayList<ListRow3Item> list = mOriginalList;

                filterList.clear();
                for (int i = 0; i < list.size(); i++) {
                	if (searchBy == 0) {
						compareString = list.get(i).str_item1.toUpperCase();
						if (compareString.contains(filterString)) {
							filterList.add(list.get(i));
						}
									
                	} else {
                		if (searchBy == 1) {
							if (list.get(i).str_item1.toUpperCase().contains(filterString)) {
								filterList.add(list.get(i));
							}
			           }
						
                	}
               }

                results.count = filterList.size();
                results.values = filterList;

            } else {
                results.count = mOriginalList.size();
                results.values = mOriginalList;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Runs on the UI thread after performFiltering; the cast holds because
            // performFiltering only stores an ArrayList of ListRow3Item in values.
            mFilteredList = (ArrayList<ListRow3Item>) results.values;
            notifyDataSetChanged();
        }
    }
	
}
