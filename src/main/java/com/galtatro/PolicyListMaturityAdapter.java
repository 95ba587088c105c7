package com.galtatro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ListView adapter for maturity-list rows. It holds the caller's list directly, so the list must
 * not be null and changes show up after notifyDataSetChanged.
 */
class PolicyListMaturityAdapter extends BaseAdapter {
    private final List<ListRowItem> rowItem;
    private final Context context;

    PolicyListMaturityAdapter(Context context, List<ListRowItem> items) {
        this.context = context;
        this.rowItem = items;
    }

    @Override
    public int getCount() {
        return rowItem.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so duplicate rows share the same id.
        return rowItem.indexOf(getItem(position));
    }

    // TODO: all fields on the listrow item should be looked at for storing in transaction table.
    // TODO: all elements on the xml file needs navigation to policy detail once viewed
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // this is for inflating the xml for the whole row item.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout parameters from the root of the XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.policy_list_maturity, null);
        }
        // set the background color, TODO: what happends for alternate item.
        convertView.setBackgroundColor(convertView.getResources().getColor(R.color.list_item_0));

        // PH Name
        TextView policyholdername = (TextView) convertView.findViewById(R.id.tv_policyholdername);
        TextView policynumber = (TextView) convertView.findViewById(R.id.tv_policynumber);
        TextView policycompanyname = (TextView) convertView.findViewById(R.id.tv_policycompany);
        // If the policy type is due
        TextView policypremium = (TextView) convertView.findViewById(R.id.tv_policypremium);
        TextView policydue_paymentlabel = (TextView) convertView.findViewById(R.id.tv_duedatetimelabel);
        TextView policydue_paymentvalue = (TextView) convertView.findViewById(R.id.tv_duedatetime);

        // Fill in the fields from the rowItem
        ListRowItem row_item = rowItem.get(position);
        int policydue_type = row_item.getPolicydueType();
        Trace.debug("PolicyListMaturityAdapter", "policyholdername:" + row_item.getPolicyHolderName());
        Trace.debug("PolicyListMaturityAdapter", "policynumber:" + row_item.getPolicyNumber());

        // Depending on it, show the next 'premium due date' or 'maturity due date'
        if (Constants.DUE_TYPE_PAYMENT == policydue_type) {
            policydue_paymentlabel.setText(R.string.paymentdue);
            policypremium.setText(row_item.getPolicyPremium());
        } else if (Constants.DUE_TYPE_MATURITY == policydue_type) {
            policydue_paymentlabel.setText(R.string.maturitydue);
            policypremium.setText("");
        }

        policyholdername.setText(row_item.getPolicyHolderName());
        policynumber.setText(row_item.getPolicyNumber());
        policycompanyname.setText(row_item.getPolicyCompany());
        policydue_paymentvalue.setText(row_item.getPolicyDueDateTime());

        return convertView;
    }
}
