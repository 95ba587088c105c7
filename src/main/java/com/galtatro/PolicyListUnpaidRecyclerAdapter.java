/*
 * Binds a list of ListRowItem policy entries to RecyclerView rows. Each row shows the holder,
 * number, company, due date, insurance type and paid state, and row and check-box taps are passed
 * on to a ListItemClickListener. A scroll listener added in the constructor calls an
 * OnLoadMoreListener once the user has dragged or the last item is in view. After a request it
 * sets a loading flag, and no further request is made until setLoaded clears it. Each bind looks
 * up the paid state for the row's due month and year in ReminderPreference. The adapter keeps the
 * caller's list reference and reads it for every bind and count.
 */
package com.galtatro;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class PolicyListUnpaidRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * The same list object the caller passed in, so getItemCount and onBindViewHolder see any later
   * changes the caller makes to it.
   */
  private final List<ListRowItem> mListRow;
  private final Context context;
  private final int itemResource;
  private final RecyclerView mRecyclerView;
  private final ListItemClickListener mOnClickListener;
  /**
   * A load fires once the last visible position plus this value reaches the item count. With 20
   * items, a last visible position of 19 gives 20 <= 20 and triggers a load, while 18 gives 20 <=
   * 19 and does not.
   */
  private final int visibleThreshold = 1;
  private int lastVisibleItem, totalItemCount;
  /**
   * Set by the first drag gesture, and nothing in this adapter clears it. From then on, any scroll
   * while not loading meets the load condition, whatever the position.
   */
  private boolean userScrolled;
  /**
   * Guards against repeated onLoadMore calls. It is set when a load is requested and cleared only
   * by setLoaded.
   */
  private boolean loading;
  private OnLoadMoreListener onLoadMoreListener;

   /**
    * The RecyclerView must use a LinearLayoutManager, because the scroll callback casts its layout
    * manager to that type.
    */
   PolicyListUnpaidRecyclerAdapter(Context context, int itemResource, List<ListRowItem> listitems, final RecyclerView recyclerview, ListItemClickListener listener) {
    this.context = context;
    this.mListRow = listitems;
    this.itemResource = itemResource;
    this.mRecyclerView = recyclerview;
    this.mOnClickListener = listener;

     recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          userScrolled = true;
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Reads the layout manager from the captured constructor parameter, not from the callback
        // argument. Any other layout manager type makes this cast throw ClassCastException.
        LinearLayoutManager linearLayoutManager =  ( LinearLayoutManager ) recyclerview.getLayoutManager();

        totalItemCount = linearLayoutManager.getItemCount();

        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

        // A load is requested only while no load is pending. It then needs either a past drag or
        // the last item being visible.
        if (!loading && (userScrolled || totalItemCount <= ((lastVisibleItem + visibleThreshold)))) {
          if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
          }
          // The flag is set even when no listener is registered, so later loads still wait for
          // setLoaded.
          loading = true;
        }
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // The time spent inflating is reported through Trace.kpi before the holder is returned.
    Trace.TimeWatch timewatch  =  Trace.TimeWatch.start();
    View v = LayoutInflater.from(viewGroup.getContext()).inflate(itemResource, viewGroup, false);

    View v2  = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.policy_list_all_v2, viewGroup, false);
    // Taps on the whole row reach the listener through RowViewHolder, which registers itself as
    // its item view's click listener.
    RecyclerView.ViewHolder viewHolder = new RowViewHolder(v2);

    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int clickedPosition = mRecyclerView.getChildLayoutPosition(view);

        ListRowItem listrowitem = mListRow.get(clickedPosition);

        if (mOnClickListener != null) {
          mOnClickListener.onRowViewClick(listrowitem, clickedPosition);
        }
      }
    });
     Trace.kpi("","TimeWatch:"+ timewatch.time());


    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
    // Only RowViewHolder instances are filled in; any other holder type is left as it is.
    if (viewHolder instanceof RowViewHolder) {
      final ListRowItem rowitem = mListRow.get(position);
      final RowViewHolder userViewHolder = (RowViewHolder) viewHolder;

      String row_due_date = rowitem.getPolicyDueDateTime();
      String policypaymentmode = rowitem.getPolicyPaymentMode();



      // The margin is reset on every bind because holders are recycled between rows.
      LinearLayout.LayoutParams llparams = (LinearLayout.LayoutParams) userViewHolder.layout_showmorearraow.getLayoutParams();
      llparams.bottomMargin = 0;
      userViewHolder.layout_showmorearraow.setLayoutParams(llparams);

      // The days-until-due text stays hidden on every row.
      userViewHolder.tv_duenumdays.setVisibility(View.GONE);

      // Listeners are replaced on every bind. The closures capture this bind's rowitem and
      // position, not those of the row the holder showed before.
      userViewHolder.cb_paid.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A CheckBox toggles itself before its click listener runs, so checked already holds the
          // new state.
          boolean checked = userViewHolder.cb_paid.isChecked();
          userViewHolder.cb_paid.setChecked(checked);

          if (checked) {
            userViewHolder.tv_paystatus.setText("PAID");
          } else {
            userViewHolder.tv_paystatus.setText("UNPAID");
          }
          // Only the status text changes here; the new state is reported to the listener together
          // with the row and its position.
          if (mOnClickListener != null)
            mOnClickListener.onPaidStatusCheckBoxClick(rowitem, checked, position);
        }
      });

      // Show-more reveals the hide arrow and the icon panel and hides the show arrow; hide-more
      // reverses this. Bind does not reset these visibilities, so a recycled holder keeps the
      // expanded or collapsed state it had for its previous row.
      userViewHolder.btn_showmore.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          userViewHolder.layout_hidemorearraow.setVisibility(View.VISIBLE);
          userViewHolder.layout_showmorearraow.setVisibility(View.GONE);

          userViewHolder.layout_showmoreicons.setVisibility(View.VISIBLE);
        }
      });
      userViewHolder.btn_hidemore.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          userViewHolder.layout_showmorearraow.setVisibility(View.VISIBLE);
          userViewHolder.layout_hidemorearraow.setVisibility(View.GONE);

          userViewHolder.layout_showmoreicons.setVisibility(View.GONE);
        }
      });

      // The SMS, WhatsApp and email buttons differ only in the channel constant. Each reads the
      // row's due type, due date and policy number at click time and passes them to
      // ReminderNotify.
      userViewHolder.btn_notifyduesms.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int due_msg_id = rowitem.getPolicydueType();
          String row_due_date = rowitem.getPolicyDueDateTime();
          ReminderNotify.prepare_notification_message(context, rowitem.getPolicyNumber(), due_msg_id, row_due_date, Constants.MSG_SEND_VIA_SMS);
        }
      });

      userViewHolder.btn_notifyduewhatsapp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int due_msg_id = rowitem.getPolicydueType();
          String row_due_date = rowitem.getPolicyDueDateTime();
          ReminderNotify.prepare_notification_message(context, rowitem.getPolicyNumber(), due_msg_id, row_due_date, Constants.MSG_SEND_VIA_WHATSAPP);
        }
      });
      userViewHolder.btn_notifydueemail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int due_msg_id = rowitem.getPolicydueType();
          String row_due_date = rowitem.getPolicyDueDateTime();
          ReminderNotify.prepare_notification_message(context, rowitem.getPolicyNumber(), due_msg_id, row_due_date, Constants.MSG_SEND_VIA_EMAIL);
        }
      });
      Trace.debug("", "xxxpolicynumber:" + rowitem.getPolicyNumber() + ", policyholdername:" + rowitem.getPolicyHolderName() + ", row_due_date:" + row_due_date+ ", policypaymentmode:" + policypaymentmode);

      // Payment rows show the upper-cased payment mode as the label, along with the premium, check
      // box and status. Maturity rows show the maturity label and a blank premium, and hide the
      // check box and status while keeping their space (INVISIBLE). Any other due type leaves
      // these views as the previous bind set them.
      if (Constants.DUE_TYPE_PAYMENT == rowitem.getPolicydueType()) {
        userViewHolder.tv_duedatetimelabel.setText(policypaymentmode.toUpperCase());
        userViewHolder.tv_policypremium.setText((rowitem.getPolicyPremium()));
        userViewHolder.cb_paid.setVisibility(View.VISIBLE);
        userViewHolder.tv_paystatus.setVisibility(View.VISIBLE);
      } else if (Constants.DUE_TYPE_MATURITY == rowitem.getPolicydueType()) {
        userViewHolder.tv_duedatetimelabel.setText(R.string.maturitydue);
        userViewHolder.tv_policypremium.setText("");
        userViewHolder.tv_paystatus.setVisibility(View.INVISIBLE);
        userViewHolder.cb_paid.setVisibility(View.INVISIBLE);
      }

      // With a null due date the check box is not set, so it keeps the value from the holder's
      // previous row.
      if(null != row_due_date) {

        StringBuilder due_dd = new StringBuilder();
        StringBuilder due_mm = new StringBuilder();
        StringBuilder due_yyyy = new StringBuilder();

        // Utils fills the day, month and year builders from the due-date string. The year and
        // month then serve as keys for the paid lookup.
        Utils.get_dd_mm(row_due_date, due_dd, due_mm);
        Utils.get_yyyy(row_due_date, due_yyyy);

        boolean ispaid = ReminderPreference.isPremiumPaidForMonth(rowitem.getPolicyNumber(), due_yyyy.toString(), due_mm.toString(), context);
        userViewHolder.cb_paid.setChecked(ispaid);
      }

      userViewHolder.tv_policyholdername.setText(rowitem.getPolicyHolderName().toUpperCase());
      userViewHolder.tv_policynumber.setText((rowitem.getPolicyNumber().toUpperCase()));
      userViewHolder.tv_policycompany.setText("  ("+rowitem.getPolicyCompany().toUpperCase()+")");
      userViewHolder.tv_duedatetime.setText(rowitem.getPolicyDueDateTime());
      userViewHolder.tv_insurancetype.setText((rowitem.getInsuranceType()));
      // The status text follows the check box after the lookup, so PAID or UNPAID always matches
      // what the box shows.
      if (userViewHolder.cb_paid.isChecked()) {
        userViewHolder.tv_paystatus.setText("PAID");
      } else {
        userViewHolder.tv_paystatus.setText("UNPAID");
      }
    }

  }

  /**
   * Must be called once a requested load has finished. Until then the scroll listener makes no
   * further onLoadMore calls.
   */
  public void setLoaded() {
    loading = false;
  }

  public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
    this.onLoadMoreListener = onLoadMoreListener;
  }

  @Override
  public int getItemCount() {
    return mListRow.size();
  }

  /**
   * Called from the scroll listener when more rows should be fetched.
   */
  interface OnLoadMoreListener {
    void onLoadMore();
  }

  /**
   * Receives whole-row taps and paid check-box taps, each with the row's item and its position.
   */
  public interface ListItemClickListener {
    void onRowViewClick(ListRowItem listItem, int clickedItemIndex);
    void onPaidStatusCheckBoxClick(ListRowItem listItem, boolean checked, int clickedItemIndex);

  }

  /**
   * Looks up every child view once per holder and acts as its own item-view click listener.
   */
  class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final LinearLayout layout_showmorearraow;
    final LinearLayout layout_hidemorearraow;
    final LinearLayout layout_showmoreicons;
    final TextView tv_policyholdername;
    final TextView tv_policynumber;
    final TextView tv_duedatetime;
    final TextView tv_insurancetype;
    final TextView tv_policycompany;
    final TextView tv_duedatetimelabel;
    final TextView tv_policypremium;
    final CheckBox cb_paid;
    final TextView tv_paystatus;
    final TextView tv_duenumdays;
    final ImageButton btn_showmore;
    final ImageButton btn_hidemore;

    final ImageButton btn_notifyduesms;
    final ImageButton btn_notifyduewhatsapp;
    final ImageButton btn_notifydueemail;

    RowViewHolder(View itemView) {
      super(itemView);

      layout_showmorearraow  = (LinearLayout) itemView.findViewById(R.id.layout_showmorearraow);
      layout_hidemorearraow  = (LinearLayout) itemView.findViewById(R.id.layout_hidemorearraow);
      layout_showmoreicons = (LinearLayout) itemView.findViewById(R.id.layout_showmoreicons);
      tv_policyholdername = (TextView) itemView.findViewById(R.id.tv_policyholdername);
      tv_policynumber = (TextView) itemView.findViewById(R.id.tv_policynumber);
      tv_policycompany = (TextView) itemView.findViewById(R.id.tv_policycompany);
      tv_policypremium = (TextView) itemView.findViewById(R.id.tv_policypremium);
      tv_duedatetimelabel = (TextView) itemView.findViewById(R.id.tv_duedatetimelabel);
      tv_duedatetime = (TextView) itemView.findViewById(R.id.tv_duedatetime);
      tv_insurancetype = (TextView) itemView.findViewById(R.id.tv_insurancetype);

      cb_paid = (CheckBox) itemView.findViewById(R.id.cb_paid);
      tv_paystatus = (TextView) itemView.findViewById(R.id.tv_paystatus);
      tv_duenumdays = (TextView) itemView.findViewById(R.id.tv_duenumdays);

      btn_showmore = (ImageButton) itemView.findViewById(R.id.btn_showmore);
      btn_hidemore = (ImageButton) itemView.findViewById(R.id.btn_hidemore);

      btn_notifyduesms = (ImageButton) itemView.findViewById(R.id.btn_notifyduesms);
      btn_notifyduewhatsapp = (ImageButton) itemView.findViewById(R.id.btn_notifyduewhatsapp);
      btn_notifydueemail = (ImageButton) itemView.findViewById(R.id.btn_notifydueemail);

      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // getAdapterPosition() is NO_POSITION while layout is pending; such a tap is ignored.
      if (getAdapterPosition() == RecyclerView.NO_POSITION)
        return;
      mOnClickListener.onRowViewClick(mListRow.get(getAdapterPosition()), getAdapterPosition());
    }
  }

}
