/*
 * Shows a list of single-text rows, each as its upper-cased first letter beside the full text, and
 * narrows the rows by a search string. mOriginalList and mFilteredList start as the same list.
 * ItemFilter builds a new list of matches and swaps it into mFilteredList, and getCount, getItem
 * and getView all read that filtered list. An empty search puts the original list back.
 */
package com.galtatro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

class List1ItemAdapter extends ArrayAdapter<ListRow1Item> {
	static class ViewHolder {
		TextView vh_item1 = null;
		TextView vh_item2 = null;

	}

	private final LayoutInflater inflater;
	private final ArrayList<ListRow1Item> mOriginalList;
	private ArrayList<ListRow1Item> mFilteredList;
	private final ItemFilter mFilter = new ItemFilter();

	@SuppressWarnings("unchecked")
	List1ItemAdapter(Context context, int textViewResourceId, ArrayList<ListRow1Item> objects) {
		super(context, textViewResourceId, objects);
		// The context must be an Activity, since its inflater is taken; any other context throws
		// ClassCastException here.
		inflater = ((Activity) context).getLayoutInflater();
		mOriginalList = objects;
		mFilteredList = objects;
	}

	public Filter getFilter() {
		return mFilter;
	}

	@Override
	public int getCount() {
		Trace.debug("listdebug;", "list=" + mFilteredList);
		return mFilteredList.size();
	}

	@Override
	public ListRow1Item getItem(int position) {
		return mFilteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the current filtered list, so they shift whenever the filter
		// changes.
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row only when no recycled view is offered; recycled rows carry their
		// TextViews in the tag, which saves the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_view_1_item, null);
			holder = new ViewHolder();
			holder.vh_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
			holder.vh_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		convertView.setBackgroundColor(convertView.getResources().getColor(R.color.list_item_0));

		// First letter of the item, upper-cased
		String item = mFilteredList.get(position).str_item1;
		// For example, "smith" shows "S"; Locale.ENGLISH keeps the upper-casing the same whatever
		// the device language.
		if (item.length() >= 1) {
			String subitem = "" + item.charAt(0);
			holder.vh_item1.setText(subitem.toUpperCase(Locale.ENGLISH));
		}

		holder.vh_item2.setText(mFilteredList.get(position).str_item1);

		return convertView;
	}

	@SuppressWarnings("unchecked")
	private class ItemFilter extends Filter {
		int searchBy = 0;
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String filterString;
			
			FilterResults results = new FilterResults();
			// A null or empty search returns the unfiltered list object itself, not a copy.
			if (constraint == null || constraint.length() <= 0) {
				results.count = mOriginalList.size();
				results.values = mOriginalList;
				return results;
			}
			
			// Both the search text and each item are upper-cased, so the substring match ignores
			// case: "ab" finds "Cabin".
			filterString = constraint.toString().toUpperCase();
			searchBy = 0;
			
			final ArrayList<ListRow1Item> originalList = mOriginalList;

			ArrayList<ListRow1Item> filteredList = new ArrayList<>();
			filteredList.clear();
			for (int i = 0; i < originalList.size(); i++) {
				if (searchBy == 0) {
					final String itemName = originalList.get(i).str_item1.toUpperCase();
					if (itemName.contains(filterString)) {
						filteredList.add(originalList.get(i));
					}
				} else if (searchBy == 1){
					final String itemName = originalList.get(i).str_item1.toUpperCase();
					if (itemName.contains(filterString)) {
						filteredList.add(originalList.get(i));
					}
				}
			}
			
			results.count = filteredList.size();
			results.values = filteredList;
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread after filtering; replacing the list and notifying redraws the
			// rows.
			mFilteredList = (ArrayList<ListRow1Item>) results.values;
			notifyDataSetChanged();
		}
	}	
}
