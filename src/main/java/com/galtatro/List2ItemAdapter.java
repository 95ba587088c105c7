/*
 * Shows two-line rows, with str_item1 in medium text and str_item2 in small text, and filters them
 * by a search string. It keeps the unfiltered list and a filtered list that start as the same
 * object. ItemFilter builds a new list of matches and swaps it in, and getCount, getItem and
 * getView read only the filtered one. A search starting with a digit is matched against str_item2,
 * and any other search against str_item1.
 */
package com.galtatro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

 class List2ItemAdapter extends ArrayAdapter<ListRow2Item> {
	static class ViewHolder {
		TextView vh_item1 = null;
		TextView vh_item2 = null;

	}

	private final LayoutInflater inflater;
	private final ArrayList<ListRow2Item> mOriginalList;
	private ArrayList<ListRow2Item> mFilteredList;
	private final ItemFilter mFilter = new ItemFilter();
	private final Context mContext;

	@SuppressWarnings("unchecked")
	List2ItemAdapter(Context context, int textViewResourceId, ArrayList<ListRow2Item> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        inflater = ((Activity)context).getLayoutInflater();
		mOriginalList = objects;
		mFilteredList = objects;
	}

	public Filter getFilter() {
		return mFilter;
	}

	@Override
	public int getCount() {
		return mFilteredList.size();
	}

	@Override
	public ListRow2Item getItem(int position) {
		return mFilteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position in the filtered list, so ids shift as the filter changes.
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
		if (convertView == null) {
		    convertView = inflater.inflate(R.layout.list_view_2_item, null);
		    holder = new ViewHolder();
		    holder.vh_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
		    holder.vh_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
			// setTextAppearance(int) exists only from API 23, so older devices need the overload
			// that takes a Context. Styling happens only at inflation, because recycled rows keep
			// it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				holder.vh_item1.setTextAppearance(android.R.style.TextAppearance_Medium);
				holder.vh_item2.setTextAppearance(android.R.style.TextAppearance_Small);
			} else {
				holder.vh_item1.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
				holder.vh_item2.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
			}

			convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		}

        // Every row, new or recycled, gets the same background and both texts from the filtered
        // list.
        convertView.setBackgroundColor(convertView.getResources().getColor(R.color.list_item_0));
        holder.vh_item1.setText(mFilteredList.get(position).str_item1);
        holder.vh_item2.setText(mFilteredList.get(position).str_item2);

		return convertView;
	}

	@SuppressWarnings("unchecked")
	private class ItemFilter extends Filter {
		int searchBy = 0;
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String filterString;
			
			FilterResults results = new FilterResults();
			// A null or empty search returns the original list object itself.
			if (constraint == null || constraint.length() <= 0) {
				results.count = mOriginalList.size();
				results.values = mOriginalList;
				return results;
			}
			
			filterString = constraint.toString().toUpperCase();
			// A leading digit searches the second item instead of the first
			boolean starts_with_digit = Character.isDigit(filterString.charAt(0));
			searchBy = 0;
			if (starts_with_digit) {
				searchBy = 1;
			} else {
				searchBy = 0;
			}
			
			final ArrayList<ListRow2Item> originalList = mOriginalList;

			ArrayList<ListRow2Item> filteredList = new ArrayList<>();
			filteredList.clear();
			for (int i = 0; i < originalList.size(); i++) {
				if (searchBy == 0) {
					// Both sides are upper-cased, so the substring match ignores case: "jo" finds
					// "Major".
					final String itemName = originalList.get(i).str_item1.toUpperCase();
					if (itemName.contains(filterString)) {
						filteredList.add(originalList.get(i));
					}
				} else if (searchBy == 1){
					final String itemName = originalList.get(i).str_item2.toUpperCase();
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
			// Runs on the UI thread; swapping in the new list and notifying redraws the rows.
			mFilteredList = (ArrayList<ListRow2Item>) results.values;
			notifyDataSetChanged();
		}
	}	
}
