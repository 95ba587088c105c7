/*
 * Fills each row of a list of policy entries with holder, number, company, premium and due date,
 * and wires the row's paid checkbox and three notify buttons. getView reuses a recycled row or
 * inflates a new one, reads the item at the position, and sets fresh click and touch listeners on
 * each bind, so a recycled row always acts on its current item. The paid state goes both ways
 * through ReminderPreference: on bind the checkbox is read from the stored state for the due
 * date's year and month, and a tap writes a TransactionRecord back. Payment-due rows show the paid
 * controls, while maturity-due rows hide them.
 */
package com.galtatro;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

class PolicyListMonthWeekAdapter extends BaseAdapter {
    /**
     * The list passed in is kept as given, and every count and lookup reads it at call time, so it
     * must not be null.
     */
    private final List<ListRowItem> rowItem;
    private final Context context;

    PolicyListMonthWeekAdapter(Context context, List<ListRowItem> items) {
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
        // indexOf returns the first index holding an element equal to the one at this position, so
        // the id equals the position unless an equal element comes earlier; if items 0 and 3 are
        // equal, position 3 gets id 0.
        return rowItem.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // this is for inflating the xml for the whole row item.
        if (convertView == null) {
            // A row is inflated only when the list hands in no recycled view; otherwise the old
            // row is refilled below, so every field it shows must be set again here.
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.policy_list_week_month_v2, null);
        }

        //TODO:: alternate list item color
        convertView.setBackgroundColor(convertView.getResources().getColor(R.color.list_item_0));
        TextView policyholdername = (TextView) convertView.findViewById(R.id.tv_policyholdername);
        TextView policynumber = (TextView) convertView.findViewById(R.id.tv_policynumber);
        TextView policycompany = (TextView) convertView.findViewById(R.id.tv_policycompany);

        TextView policypremium = (TextView) convertView.findViewById(R.id.tv_policypremium);
        TextView policydue_type = (TextView) convertView.findViewById(R.id.tv_duedatetimelabel);
        TextView policy_due_date = (TextView) convertView.findViewById(R.id.tv_duedatetime);
        // These views are declared final so the anonymous listeners below can capture them.
        final CheckBox cb_paid = (CheckBox) convertView.findViewById(R.id.cb_paid);
        final TextView tv_paystatus = (TextView) convertView.findViewById(R.id.tv_paystatus);
        final ImageButton btn_sms = (ImageButton) convertView.findViewById(R.id.btn_notifyduesms);
        final ImageButton btn_whatsapp = (ImageButton) convertView.findViewById(R.id.btn_notifyduewhatsapp);
        final ImageButton btn_email = (ImageButton) convertView.findViewById(R.id.btn_notifydueemail);

        // Fill in the fields from the rowItem
        final ListRowItem row_item = rowItem.get(position);
        // row_item and row_due_date are captured by the listeners, which are replaced on every
        // bind, so a tap on a recycled row refers to the item now bound to it.
        final String row_due_date = row_item.getPolicyDueDateTime();
        String policypaymentmode = row_item.getPolicyPaymentMode();

        cb_paid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean is_paid = cb_paid.isChecked();
                cb_paid.setChecked(is_paid);

                // The status label follows the state the tap just gave the checkbox.
                if (is_paid) {
                    tv_paystatus.setText("PAID");
                } else {
                    tv_paystatus.setText("UNPAID");
                }

                // Now update the Transaction table
                // TODO: current user info
                TransactionRecord txrec = new TransactionRecord(row_due_date, "", row_item.getPolicyPremium(), "", "");
                // The record carries the due date and premium, with its other fields left empty.
                // It is stored under the policy number together with the new paid flag.
                String policyNumber2Update = row_item.getPolicyNumber();
                ReminderPreference.updateTransaction(policyNumber2Update, txrec, is_paid, context);
            }
        });
        btn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prepare the notification message
                int policy_due_type = row_item.getPolicydueType();
                // The three notify buttons differ only in the channel constant passed. Each sends
                // the policy number, due type and due date, which are read when tapped rather than
                // at bind time.
                String policy_duedatetime = row_item.getPolicyDueDateTime();
                ReminderNotify.prepare_notification_message(context,
                        row_item.getPolicyNumber(),
                        policy_due_type,
                        policy_duedatetime,
                        Constants.MSG_SEND_VIA_SMS);
            }
        });

        btn_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prepare the notification message
                int policy_due_type = row_item.getPolicydueType();
                String policy_duedatetime = row_item.getPolicyDueDateTime();
                ReminderNotify.prepare_notification_message(context,
                        row_item.getPolicyNumber(),
                        policy_due_type,
                        policy_duedatetime,
                        Constants.MSG_SEND_VIA_WHATSAPP);
            }
        });

        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prepare the notification message
                int policy_due_type = row_item.getPolicydueType();
                String policy_duedatetime = row_item.getPolicyDueDateTime();
                ReminderNotify.prepare_notification_message(context,
                        row_item.getPolicyNumber(),
                        policy_due_type,
                        policy_duedatetime,
                        Constants.MSG_SEND_VIA_EMAIL);
            }
        });


        // While a notify button is held down its background is tinted and redrawn, and on release
        // the tint is removed.
        btn_sms.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(context.getResources()
                                .getColor(R.color.blue_shade_13), PorterDuff
                                .Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                // Returning false leaves the touch unconsumed, so the button still receives its
                // click and the click listener above runs.
                return false;
            }
        });

        btn_whatsapp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(context.getResources()
                                .getColor(R.color.blue_shade_13), PorterDuff
                                .Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        btn_email.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(context.getResources()
                                .getColor(R.color.blue_shade_13), PorterDuff
                                .Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        int policydueType = row_item.getPolicydueType();
        String policyNumber = row_item.getPolicyNumber();
        String policyholder_name = row_item.getPolicyHolderName();
        // The row's key values are joined into one debug line.
        String msg = "policynumber:" + policyNumber +
                ", policyholdername:" + policyholder_name +
                ", row_due_date:" + row_due_date +
                ", policypaymentmode:" + policypaymentmode;
        Trace.debug("", msg);
        // Maturity rows hide the paid controls and payment rows show them again, as a view may be
        // recycled from either kind.
        if (Constants.DUE_TYPE_PAYMENT == policydueType) {
            // payment due
            policydue_type.setText(R.string.paymentdue);
            policypremium.setText(row_item.getPolicyPremium());
            // Payment rows make the paid controls visible again, since the recycled view may have
            // come from a maturity row that hid them.
            tv_paystatus.setVisibility(View.VISIBLE);
            cb_paid.setVisibility(View.VISIBLE);
        } else if (Constants.DUE_TYPE_MATURITY == policydueType) {
            // maturity due
            policydue_type.setText(R.string.maturitydue);
            // Maturity rows show no premium. INVISIBLE keeps the space of the paid controls, so
            // the row layout does not shift between the two kinds.
            policypremium.setText("");
            tv_paystatus.setVisibility(View.INVISIBLE);
            cb_paid.setVisibility(View.INVISIBLE);
        }

        StringBuilder strbuilderDD = new StringBuilder();
        StringBuilder strbuilderMM = new StringBuilder();
        StringBuilder strbuilderYYYY = new StringBuilder();
        // The day and month are split into separate builders. Only the year and the MM builder are
        // passed on to the paid-status lookup below.
        Utils.get_dd_mm(row_due_date, strbuilderDD, strbuilderMM);
        // The due date string is split into day, month and year parts; the day part is not used
        // further here.
        Utils.get_yyyy(row_due_date, strbuilderYYYY);
        policyholdername.setText(row_item.getPolicyHolderName());
        policynumber.setText(row_item.getPolicyNumber());
        policycompany.setText(row_item.getPolicyCompany());
        policy_due_date.setText(row_item.getPolicyDueDateTime());
        // The checkbox is set from the stored paid state for this policy in the due date's year
        // and month. setChecked does not invoke the click listener, so binding a row never writes
        // a transaction.
        cb_paid.setChecked(ReminderPreference.isPremiumPaidForMonth(row_item.getPolicyNumber(), strbuilderYYYY.toString(), strbuilderMM.toString(), context));
        // The label is set from the checkbox after it has been loaded, so label and box agree for
        // a recycled row.
        if (cb_paid.isChecked()) {
            tv_paystatus.setText("PAID");
        } else {
            tv_paystatus.setText("UNPAID");
        }

        return convertView;
    }
}
