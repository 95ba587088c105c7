/*
 * Lists policy holders whose birthdays fall in a window around today and lets the user send one of
 * a fixed set of wishes by email, SMS or WhatsApp. holder_birthday_add_all reads every holder from
 * Database, keeps those with a valid date of birth and a day offset within the past and advance
 * bounds in Constants, labels each offset and sorts by it. onCreate and onResume build the adapter
 * from that list. Tapping a row looks the holder up again by name and opens a channel dialog, then
 * a dialog of wish texts; the chosen text becomes a message body that show_notify_dialog hands to
 * the matching intent. Ads appear only in builds that are not paid, and the search box filters the
 * current adapter.
 */
package com.galtatro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galtatro.backup.Holder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HolderBirthdayListView extends AppCompatActivity {
    /**
     * Package-visible list set in onCreate; onStart and noItems rely on it being assigned, which
     * holds because onCreate always runs first.
     */
    ListView mListView = null;
    private List3ItemAdapter mAdapter = null;
    /**
     * Replaced by a new list on every holder_birthday_add_all call, so any adapter made earlier
     * still holds the old list.
     */
    private ArrayList<ListRow3Item> listData = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_generic);

        LinearLayout adsContainer = (LinearLayout) findViewById(R.id.adsContainer);
        if (BuildConfig.isPaid) {
            adsContainer.setVisibility(View.GONE);
        } else {
            // Create a banner ad.
            AdView bannerAdView = new AdView(getApplicationContext());
            bannerAdView.setAdUnitId(getResources().getString(R.string.Company_list_view_publisher_id));
            bannerAdView.setAdSize(AdSize.BANNER);
            adsContainer.addView(bannerAdView);
            // Initiate a request to load an ad.
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        }

        // listData must be filled before the adapter below is built from it.
        holder_birthday_add_all();

        FloatingActionButton fab_add = (FloatingActionButton) findViewById(R.id.fab_add);
        // This screen has no add action; its rows come only from existing holder records.
        fab_add.setVisibility(View.GONE);

        mListView = (ListView) findViewById(android.R.id.list);
        // holder_birthday_add_all replaces listData with a new list, so onResume builds a new
        // adapter over it.
        mAdapter = new List3ItemAdapter(this, R.layout.list_view_3_item, listData);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter, so a tap on a filtered list gives
                // the row actually shown.
                ListRow3Item obj_itemDetails = (ListRow3Item) parent.getItemAtPosition(position);
                String holdername = obj_itemDetails.str_item1;
                // The row's str_item1 is used as the holder name for a fresh lookup; if no holder
                // matches, a toast is shown instead of the wish dialog.
                Holder holderdetails = Database.get_holder_detail_by_name(getApplicationContext(),holdername);
                if(holderdetails==null) {
                    Toast.makeText(getApplicationContext(), "Holder details not found in database", Toast.LENGTH_SHORT).show();
                } else{
                    HolderBirthdayListView.this.onClickShareBirthdayWish(holderdetails);
                }
            }
        });
    }

    private void holder_birthday_add_all() {
        // A null result means no holders; listData is still a new empty list, so the adapter and
        // the empty view keep working.
        List<Holder> holderDetailslist = Database.get_all_policyholder(getApplicationContext());
        listData = new ArrayList<ListRow3Item>();
        if (holderDetailslist == null) {
            Trace.info("","Holder database is empty !!");
        } else {
            for (int i = 0; i < holderDetailslist.size(); i++) {
                Holder h = holderDetailslist.get(i);
                // Holders whose date of birth is not a valid date are skipped before
                // get_birthday_days is called on it.
                if(!Utils.isStringHasInvalidDate(getApplicationContext(),h.holderdob)) {
                    // holder dob is valid date
                    int numdays = Utils.get_birthday_days(h.holderdob, getApplicationContext());
                    Trace.info("",h.holderdob+", numdays="+numdays);
                    // birthdays from 3 days ago up to 30 days ahead
                    if ((numdays >= Constants.BIRTHDAY_3_DAYS_PAST) && (numdays <= Constants.BIRTHDAY_30_DAYS_ADVANCE)) {
                        String str_numdays = "";
                        // Labels by offset: -1 gives "Yesterday", other negatives such as -3 give
                        // "3 days ago", 0 gives "Today", 1 gives "Tomorrow", and 12 gives "After
                        // 12 days".
                        if (numdays == -1) str_numdays = "Yesterday";
                        else if (numdays < 0) str_numdays = Math.abs(numdays) + " days ago";
                        else if (numdays == 0) str_numdays = "Today";
                        else if (numdays == 1) str_numdays = "Tomorrow";
                        else str_numdays = "After " + numdays + " days";

                        // The day count is stored as the row's id string so the sort below can
                        // parse it back.
                        listData.add(new ListRow3Item(String.valueOf(numdays), h.policyholdername, h.holderdob, str_numdays));
                    }
                }
            }
            // Sorting by day count puts past birthdays first, for example -2, 0, 5, 30; a null
            // item or null id compares as equal to anything.
            Collections.sort(listData, new Comparator<ListRow3Item>() {
                @Override
                public int compare(ListRow3Item o1, ListRow3Item o2) {
                    if (o1 != null && o2 != null && o1.str_id != null && o2.str_id != null) {
                        // The ids are parsed as integers because a string compare would put "10"
                        // before "5".
                        return Integer.valueOf(o1.str_id).compareTo(Integer.valueOf(o2.str_id));
                    } else return 0;
                }
            });
        }
    }

    /**
     * Re-reads the database every time the screen comes back, so holder edits made elsewhere
     * appear; any search filter on the old adapter does not carry over to the new one.
     */
    public void onResume()
    {
        super.onResume();
        // On the first start this runs right after onCreate's own read, so the holders are read
        // twice.
        holder_birthday_add_all();
        mAdapter = new List3ItemAdapter(this, R.layout.list_view_3_item, listData);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public void onStart()
    {
        super.onStart();
        // onStart runs on every return to the screen; the empty-view TextView is added to the
        // parent on the first call only.
        if (mListView.getEmptyView() == null) {
            mListView.setEmptyView(noItems("No upcoming birthdays in next 30 days."));
        }
    }

    private TextView noItems(String msg) {
        // The empty-view TextView is built in code and starts hidden, because ListView shows it
        // only when the adapter is empty; it is added to the list's parent so it has a place in
        // the layout.
        int padding = getResources().getDimensionPixelOffset(R.dimen.emptyview_padding);
        TextView textview = new TextView(getApplicationContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textview.setLayoutParams(params);
        textview.setTextColor(getResources().getColor(R.color.text_label_blue));
        textview.setText(msg);
        // With one argument, setTextSize takes scaled pixels, so 20 follows the user's font size
        // setting.
        textview.setTextSize(20);
        textview.setPadding(padding, 0, padding, 0);
        textview.setVisibility(View.GONE);
        textview.setGravity(Gravity.CENTER);
        ((ViewGroup) mListView.getParent()).addView(textview);
        return textview;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Place an action bar item for searching.
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        MenuItem item = menu.findItem(R.id.app_bar_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters whichever adapter mAdapter holds at that moment, so after onResume swaps
                // adapters the new one is filtered; returning false keeps the SearchView's default
                // handling.
                HolderBirthdayListView.this.mAdapter.getFilter().filter(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void onClickShareBirthdayWish(final Holder h) {
        String msg = "Wish "+h.policyholdername+" 'Happy Birthday' !";
        AlertDialog.Builder builder = new AlertDialog.Builder(HolderBirthdayListView.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("Send Birthday Wish");
        builder.setMessage(msg);
        // Email is the positive button, WhatsApp the negative and SMS the neutral; each passes its
        // channel code from Constants to showBirthdayWishList and closes this dialog.
        builder.setPositiveButton("Email", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // email the report
                HolderBirthdayListView.this.showBirthdayWishList(Constants.MSG_SEND_VIA_EMAIL, h);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("WhatsApp", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // create whatsapp msg
                HolderBirthdayListView.this.showBirthdayWishList(Constants.MSG_SEND_VIA_WHATSAPP,h);
                dialog.cancel();
            }
        });
        builder.setNeutralButton("SMS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // SMS message
                HolderBirthdayListView.this.showBirthdayWishList(Constants.MSG_SEND_VIA_SMS,h);
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        // getButton returns the buttons only once the dialog is shown, so the colours are set
        // after show.
        dialog.show();

        Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button neuButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        negButton.setTextColor(getResources().getColor(R.color.alert_dialog_button_text_color));
        posButton.setTextColor(getResources().getColor(R.color.alert_dialog_button_text_color));
        neuButton.setTextColor(getResources().getColor(R.color.alert_dialog_button_text_color));

    }

    private void showBirthdayWishList(final int msgSendVia, final Holder h) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HolderBirthdayListView.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater layoutinflater = this.getLayoutInflater();
        View dialog_contentview = layoutinflater.inflate(R.layout.list_view_dialog, null);
        ImageButton addButton = (ImageButton) dialog_contentview.findViewById(R.id.btn_addNewRecord);
        // The shared dialog layout has an add button that this picker hides; the null check covers
        // layouts without it.
        if (addButton != null) {
            addButton.setVisibility(View.GONE);
        }
        builder.setView(dialog_contentview);

        builder.setTitle("Select Message:");
        final ListView lv_wishlist = (ListView) dialog_contentview.findViewById(R.id.listView1);
        final AlertDialog alert = builder.create();
        List<String> str_list = addBirthdayWishOnList();
        ArrayAdapter<String> listview_adapter =
                new ArrayAdapter(this, android.R.layout.simple_list_item_1,str_list);
        lv_wishlist.setAdapter(listview_adapter);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // add list item click listner
        alert.show();
        // The item listener is attached after show; the list already has its adapter, so the rows
        // can be tapped at once.
        lv_wishlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str_item = (String) lv_wishlist.getItemAtPosition(position);
                // For holder name N and wish W, the body is "Sir/Madam.", a line break, N and a
                // comma, a blank line, W, a blank line, then "Sent via - " followed by the store
                // link.
                String bodymsg = "Sir/Madam. \n"+h.policyholdername+",\n\n"+str_item+"\n\n"+
                        "Sent via - "+ Utils.getplaystoredownloadlink();
                if (msgSendVia == Constants.MSG_SEND_VIA_SMS) {
                    String dest = h.holderphoneno;
                    HolderBirthdayListView.show_notify_dialog(HolderBirthdayListView.this.getApplicationContext(), msgSendVia, bodymsg, "", dest);
                } else if (msgSendVia == Constants.MSG_SEND_VIA_EMAIL) {
                    String dest = h.holderemailid;
                    // Email is the only channel that passes the activity itself and a fixed
                    // subject, and its body is HTML-escaped first, so for example & becomes &amp;.
                    HolderBirthdayListView.show_notify_dialog(HolderBirthdayListView.this, msgSendVia, TextUtils.htmlEncode(bodymsg), "Happy Birthday", dest);
                } else if (msgSendVia == Constants.MSG_SEND_VIA_WHATSAPP) {
                    String dest = h.holderphoneno;
                    HolderBirthdayListView.show_notify_dialog(HolderBirthdayListView.this.getApplicationContext(), msgSendVia, bodymsg, "", dest);
                }
                // The picker closes after any tap, even when the channel code matches none of the
                // three.
                alert.dismiss();
            }
        });
    }

    private List<String> addBirthdayWishOnList() {
        // The wish texts come from the str_birthdaywishlist string array resource; Arrays.asList
        // wraps it as a fixed-size list.
        String[] str_array = getResources().getStringArray(R.array.str_birthdaywishlist);
        List<String> sampleList = Arrays.asList(str_array);
        return sampleList;
    }

    /**
     * Three separate checks on notify_type, so an unknown code starts nothing. The email intent is
     * flagged NEW_TASK so it can start from the given context; the SMS and WhatsApp intents are
     * built by Utils.
     */
    private static void show_notify_dialog(Context context, int notify_type,String msg,String subject, String destination) {
        if (notify_type == Constants.MSG_SEND_VIA_EMAIL) {
            String emailaddress = "";
            // A null or empty destination leaves the address empty, so the mail app opens with no
            // recipient.
            if (destination != null && destination.length() > 0) {
                emailaddress = destination;
            }
            // Uri.encode percent-encodes the subject and body for the mailto URI; a Uri.Builder
            // would drop the address when the query is appended.
            Uri uri = Uri.parse("mailto:" + emailaddress + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(msg));
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // createChooser makes the user pick the mail app on each send instead of using a
            // default.
            context.startActivity(Intent.createChooser(emailIntent, "Email Chooser"));
        }
        if (notify_type == Constants.MSG_SEND_VIA_SMS) {
            // A null number, the literal text "null", an empty number or an empty message all
            // count as missing, and a toast is shown instead of starting SMS.
            if (destination == null || destination.equalsIgnoreCase("null") || destination.length() <= 0 ||
                    msg.length() <= 0) {
                Toast.makeText(context, "PhoneNumber is not set in reminder settings", Toast.LENGTH_LONG).show();
            } else {
                Trace.debug("", "send_sms_intent to: " + destination);
                Utils.send_sms_intent(context, destination, msg);
            }
        }
        if (notify_type == Constants.MSG_SEND_VIA_WHATSAPP) {
            // Only the message is checked here; the destination is passed to Utils even when it is
            // empty or null.
            if (msg.length() <= 0) {
                // Do Nothing, as message is invalid to send whatsapp
            } else {
                Utils.send_whatsapp_intent(context, msg, destination);
            }
        }
    }

}
