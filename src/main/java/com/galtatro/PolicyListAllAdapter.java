/*
 * Adapts a list of ListRowItem objects for a list view, one row per item. getView reuses a
 * recycled row or inflates policy_list_all_v2, fills in the holder name, number, company and due
 * date, then picks the label, premium and day-count text by the item's due type. For pending
 * payments it asks Utils for the day difference and shows a negative result as overdue in red.
 */
package com.galtatro;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class PolicyListAllAdapter extends BaseAdapter {
	private final Context context;
	private final List<ListRowItem> rowItemList;


	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show up in
	 * getCount and getView.
	 */
	PolicyListAllAdapter(Context context, List<ListRowItem> rowItem) {
		this.context = context;
		this.rowItemList = rowItem;
	}

	@Override
	public int getCount() {
		return rowItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first position holding an equal item, so this matches position
		// unless the list has items that are equal to each other, which then share one id.
		return rowItemList.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so every text and colour it shows must be set again
		// below.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (mInflater != null) {
				convertView = mInflater.inflate(R.layout.policy_list_all_v2,
						parent, false);
			}
		}

		// convertView stays null only if the inflater service was unavailable, and then null is
		// returned.
		if (convertView != null) {
			/**
			 * Set background
			 */
			convertView.setBackgroundColor(convertView.getResources()
					.getColor(R.color.list_item_0));

			TextView tv_policyholdername = (TextView) convertView
					.findViewById(R.id.tv_policyholdername);
			TextView tv_policynumber = (TextView) convertView
					.findViewById(R.id.tv_policynumber);
			TextView tv_policycompany = (TextView) convertView
					.findViewById(R.id.tv_policycompany);
			TextView tv_policypremium = (TextView) convertView
					.findViewById(R.id.tv_policypremium);
			TextView tv_duedatetime_label = (TextView) convertView
					.findViewById(R.id.tv_duedatetimelabel);
			TextView tv_duedatetime = (TextView) convertView
					.findViewById(R.id.tv_duedatetime);
			TextView tv_duenumdays = (TextView) convertView
					.findViewById(R.id.tv_duenumdays);

			ListRowItem rowItem = rowItemList.get(position);

			String row_due_date = rowItem.getPolicyDueDateTime();
			String mPolicyPaymentMode = rowItem.getPolicyPaymentMode();
			int row_type = rowItem.getPolicydueType();

			Trace.debug("",
					"policynumber:"+rowItem.getPolicyNumber() + ", policyholdername:" + rowItem.getPolicyHolderName()
					+ ", row_due_date:" + row_due_date
					+ ", policypaymentmode:" + mPolicyPaymentMode);

			tv_policyholdername.setText(rowItem.getPolicyHolderName());
			tv_policynumber.setText(rowItem.getPolicyNumber());
			tv_policycompany.setText(rowItem.getPolicyCompany());
			tv_duedatetime.setText(rowItem.getPolicyDueDateTime());
			// Resets the colour a recycled row may still carry from an earlier overdue item.
			tv_duenumdays.setTextColor(context.getResources().getColor(R.color.black));

			// DUE_TYPE_MATURITY marks a maturity row, DUE_TYPE_NONE a row with no payment due, and any
			// other value a pending payment with a day count.
			if (Constants.DUE_TYPE_MATURITY == row_type) {
				// Maturity rows show no premium and no day count, whatever values the item holds.
				tv_duedatetime_label.setText(R.string.maturitydue);
				tv_duenumdays.setText("No Due");
				tv_policypremium.setText("No Premium Due");
			} else if (row_type == Constants.DUE_TYPE_NONE) {
				/**
				 * No payment due date
				 */
				tv_duedatetime_label.setText(R.string.paymentdue);
				tv_policypremium.setText(rowItem.getPolicyPremium());
				// Replaces the due date text set above, since this item has no payment due date.
				tv_duedatetime.setText("No Due");
				tv_duenumdays.setText("No Due");
			} else {
				tv_duedatetime_label.setText(R.string.paymentdue);
				tv_policypremium.setText(rowItem.getPolicyPremium());
				/**
				 * Set days left
				 */
				int days_left_num = Utils.get_date_difference_in_days(
						rowItem.getPolicyDueDateTime(), context);
				if (days_left_num < 0) {
					tv_duenumdays.setText("Overdue");
					tv_duenumdays.setTextColor(Color.RED);
				} else {
					tv_duenumdays.setText(days_left_num + " Days");
					// The colour is reset here and before the branches because a recycled row may
					// still be red from an earlier overdue item.
					tv_duenumdays.setTextColor(context.getResources().getColor(
							R.color.black));
				}
			}

		}
		return convertView;
	}

}
