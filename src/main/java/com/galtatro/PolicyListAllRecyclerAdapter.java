package com.galtatro;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * RecyclerView adapter for the full policy list. It also watches the RecyclerView's scroll events
 * to trigger a load-more callback, and that callback fires at most once until setLoaded() is
 * called.
 */
class PolicyListAllRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final private ListItemClickListener mOnClickListener;
    private final List<ListRowItem> mListRow ;
    private final RecyclerView mRecyclerView;
    private final Context context;
    private final int itemResource;
    private int totalItemCount;
    private int lastVisibleItem;
    private boolean loading;
    /**
     * Number of rows from the end that counts as near the bottom. With 20 items and the last
     * visible position at 19, 20 <= 19 + 1 holds and a load is triggered.
     */
    private final int visibleThreshold = 1;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean userScrolled;

    public interface ListItemClickListener {
        void onRowViewClick(ListRowItem rowItem, int clickedItemIndex);
        void onPaidStatusCheckBoxClick(ListRowItem rowItem, boolean isticked, int clickedItemIndex);
    }

    /**
     * Registers a scroll listener on recyclerView, so every adapter built for the same
     * RecyclerView adds one more listener. The list is kept by reference, not copied.
     */
    PolicyListAllRecyclerAdapter(Context context, int itemResource, List<ListRowItem> listRow, RecyclerView recyclerView, ListItemClickListener listener) {
        super();
        this.context = context;
        this.mListRow = listRow;
        this.itemResource = itemResource;
        this.mRecyclerView = recyclerView;
        this.mOnClickListener = listener;

        // Observe RV's scroll events.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // userScrolled is set here and cleared once it has asked for a load.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This cast assumes the RecyclerView uses a LinearLayoutManager; any other layout
                // manager throws ClassCastException on the first scroll.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Once the user has touch-scrolled, the next scroll fires once, even far from the
                // end, as long as no load is pending. The loading flag is set even when no
                // listener is registered, so a listener added later stays blocked until
                // setLoaded().
                if (!loading && (userScrolled || totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    loading = true;
                    userScrolled = false;
                }
            }
        });
    }

    // Define a view holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Trace.TimeWatch time = Trace.TimeWatch.start();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(this.itemResource, parent, false);
        // Only the policy_list_all_v2 layout backs the holder. itemView, built from itemResource,
        // is never returned, so its click listener below is never reached; row clicks go through
        // RowViewHolder.onClick.
        View smallItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.policy_list_all_v2, parent, false);
        RowViewHolder viewHolder = new RowViewHolder(smallItemView);
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // getChildLayoutPosition returns NO_POSITION (-1) for a view that is not a child
                // of mRecyclerView, and get(-1) would throw.
                int position_of_selected_item = mRecyclerView.getChildLayoutPosition(v);
                ListRowItem rowItem = mListRow.get(position_of_selected_item);

                if (mOnClickListener != null)
                    mOnClickListener.onRowViewClick(rowItem, position_of_selected_item);
            }

        });


        Trace.kpi("", "TimeWatch:" + time.time());
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only RowViewHolder instances are bound; any other holder type is left as it was.
        if (holder instanceof RowViewHolder) {
            ListRowItem rowItem = this.mListRow.get(position);
            String policynumber = rowItem.getPolicyNumber();
            String policy_payment_mode = rowItem.getPolicyPaymentMode();
            String policyholdername = rowItem.getPolicyHolderName();

            RowViewHolder rowholder = (RowViewHolder) holder;
            // Recycled rows may have shown these controls, so they are hidden on every bind.
            // Likewise the label and premium are made visible again, and the day count black,
            // before the due-type branch changes them.
            rowholder.tv_paystatus.setVisibility(View.GONE);
            rowholder.cb_paid.setVisibility(View.GONE);
            rowholder.layout_showmorearraow.setVisibility(View.GONE);
            rowholder.layout_hidemorearraow.setVisibility(View.GONE);
            rowholder.layout_showmoreicons.setVisibility(View.GONE);
            // Holder name, number, company and payment mode must be non-null, because toUpperCase
            // is called on each.
            rowholder.tv_policyholdername.setText(policyholdername.toUpperCase());
            rowholder.tv_policynumber.setText(policynumber.toUpperCase());
            rowholder.tv_policycompany.setText("  ("+rowItem.getPolicyCompany().toUpperCase()+")");

            rowholder.tv_policypremium.setText(rowItem.getPolicyPremium());
            rowholder.tv_duedatetime.setText(rowItem.getPolicyDueDateTime());
            rowholder.tv_insurancetype.setText(rowItem.getInsuranceType());
            rowholder.tv_duedatetimelabel.setVisibility(View.VISIBLE);
            rowholder.tv_policypremium.setVisibility(View.VISIBLE);
            rowholder.tv_duenumdays.setTextColor(context.getResources().getColor(R.color.black));

            // Maturity due and no due get their own texts; any other due type is a payment due.
            if (Constants.DUE_TYPE_MATURITY==rowItem.getPolicydueType()) {
                rowholder.tv_duedatetimelabel.setVisibility(View.GONE);
                rowholder.tv_duenumdays.setText("Maturity Due");
                rowholder.tv_policypremium.setVisibility(View.GONE);
            } else if (rowItem.getPolicydueType()==Constants.DUE_TYPE_NONE) {
                rowholder.tv_duedatetimelabel.setText(policy_payment_mode.toUpperCase());
                rowholder.tv_policypremium.setText(rowItem.getPolicyPremium());
                rowholder.tv_duedatetime.setText("No Due");
                rowholder.tv_duenumdays.setText("No Due");
            }else {
                rowholder.tv_duedatetimelabel.setText(policy_payment_mode.toUpperCase());
                rowholder.tv_policypremium.setText(rowItem.getPolicyPremium());
                String policy_duedate = rowItem.getPolicyDueDateTime();
                int date_diff_in_days = Utils.get_date_difference_in_days(policy_duedate, context);
                // A negative day difference means the due date has passed. The text colour is set
                // in both branches so a recycled OVERDUE row does not stay red.
                if (date_diff_in_days < 0) {
                    rowholder.tv_duenumdays.setText("OVERDUE");
                    rowholder.tv_duenumdays.setTextColor(Color.RED);
                } else {
                    String dueindays = "" + date_diff_in_days + " Days";
                    rowholder.tv_duenumdays.setText(dueindays);
                    rowholder.tv_duenumdays.setTextColor(context.getResources().getColor(R.color.black));
                }
            }

        }
    }
    class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tv_policyholdername;
        final TextView tv_policynumber;
        final TextView tv_policycompany;
        final TextView tv_policypremium;
        final TextView tv_duedatetimelabel;
        final TextView tv_duedatetime;
        final TextView tv_duenumdays;
        final TextView tv_insurancetype;
        final CheckBox cb_paid;
        final TextView tv_paystatus;
        final LinearLayout layout_showmorearraow;
        final LinearLayout layout_hidemorearraow;
        final LinearLayout layout_showmoreicons;

        RowViewHolder(View itemView) {
            super(itemView);

            tv_policyholdername = (TextView) itemView.findViewById(R.id.tv_policyholdername);
            tv_policynumber = (TextView) itemView.findViewById(R.id.tv_policynumber);
            tv_policycompany = (TextView) itemView.findViewById(R.id.tv_policycompany);
            tv_policypremium = (TextView) itemView.findViewById(R.id.tv_policypremium);
            tv_duedatetimelabel = (TextView) itemView.findViewById(R.id.tv_duedatetimelabel);
            tv_duedatetime = (TextView) itemView.findViewById(R.id.tv_duedatetime);
            tv_duenumdays = (TextView) itemView.findViewById(R.id.tv_duenumdays);
            tv_insurancetype = (TextView) itemView.findViewById(R.id.tv_insurancetype);
            cb_paid = (CheckBox) itemView.findViewById(R.id.cb_paid);
            tv_paystatus = (TextView) itemView.findViewById(R.id.tv_paystatus);
            layout_showmorearraow = (LinearLayout) itemView.findViewById(R.id.layout_showmorearraow);
            layout_hidemorearraow = (LinearLayout) itemView.findViewById(R.id.layout_hidemorearraow);
            layout_showmoreicons = (LinearLayout) itemView.findViewById(R.id.layout_showmoreicons);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION while a layout update is pending; such a tap is
            // ignored. mOnClickListener is not null-checked here, unlike the click listener set in
            // onCreateViewHolder.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            ListRowItem policyitemSelected = mListRow.get(getAdapterPosition());
            mOnClickListener.onRowViewClick(policyitemSelected, getAdapterPosition());
        }
    }

    /**
     * Must be called after each load-more finishes; until then onScrolled will not call onLoadMore
     * again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        // TODO: add check against total number of items that could have come in.

        // Unsure why we returned 2 fixed for a null listrow.
        if (mListRow == null)
            return 2;

        return mListRow.size();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
