/*
 * Runs the main policy list screen: a two-tab pager, a navigation drawer, search, sort and filter
 * popups, ads, and the Google Drive restore flow. onCreate reads the launch extras, runs the
 * one-time update work and wires the tabs, drawer and buttons. onStart then acts once on a
 * "notification" or "restore" launch type, and onResume refreshes the drawer header and tab titles
 * and registers a local receiver. The add button's visibility also records which tab is showing,
 * so search and filter calls check it to choose the first or second tab's filter. Sort changes and
 * background task messages reach the lists through local broadcasts, and restores chain through
 * DriveServiceActivity using request codes 500 and 600.
 */
package com.galtatro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galtatro.googleDrive.DriveServiceActivity;
import com.galtatro.googleDrive.GoogleAccountDetails;
import com.galtatro.googleDrive.GoogleAccountRequestCode;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Implements SearchView.OnQueryTextListener so the action bar search box created in
 * onCreateOptionsMenu reports its text straight to this activity.
 */
public class ListTabActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    //for debug only
    private final static String sDebugTag = "ListTabActivity";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    /**
     * Static, so one interstitial is shared by every instance of this activity and survives
     * recreation within the process. In free builds load_ads creates it in onCreate, and
     * onBackPressed passes it to RateMyApp.
     */
    private static InterstitialAd mInterstitialAd = null;
    /**
     * Kept as a field so refresh_by_recreate_fragments can ask the pager to rebuild its pages
     * after a restore or an unrecognised task message.
     */
    private ListTabViewPageAdaptor mPagerAdapter = null;
    /**
     * Drawer toggle; onOptionsItemSelected consults it first so the home button opens and closes
     * the drawer.
     */
    private ActionBarDrawerToggle t ;
    private ImageView iv_navaccountimage;
    private TextView tv_navaccountname;
    private TextView tv_navaccountemailid;
    /**
     * The launch extras are kept after onCreate because onStart reads the notification details
     * from them. They are non-null whenever _launchtype holds a non-empty value, since that value
     * only ever comes from these extras.
     */
    private Bundle extra = null;
    /**
     * Starts as "" and becomes null when the extras lack "key_launchtype", which is why onStart
     * checks for null before comparing. onStart clears it after acting so that a later onStart
     * does not repeat the dialog or the restore.
     */
    private String _launchtype = "";
    private Uri mAccountImageUri = null;
    private String mAccountName = "";
    private String mAccountEmail = "";
    private Context mContext = null;
    /**
     * True when no email came with the launch; the drawer header then shows the guest image and
     * text. It is set only in onCreate.
     */
    private boolean mGuestLogin = false;
    /**
     * The radio button matching the current sort. It is reassigned each time the sort popup opens
     * and whenever the user picks another option.
     */
    private RadioButton btn_sort_selected = null;
    /**
     * The one receiver of "ACTIVITY_TASK" messages, registered on the first resume and
     * unregistered in onDestroy.
     */
    private ListTabActivityReceiver receiver = null;


    //SearchView interface
    public boolean onQueryTextSubmit(String searchQuery) {
        if(fab.getVisibility() == View.VISIBLE){
            //the next line works for TAB1
            new PolicyListTabAll().newInstance().getSearchFilter().filter(searchQuery);
        }else{
            //the next line works for TAB2
            new PolicyListTabUnpaid().newInstance().getSearchFilter().filter(searchQuery);
        }

        return false;
    }

    /**
     * Runs on every keystroke so the list narrows as the user types; clearing the box sends an
     * empty query to the filter of the tab that is showing.
     */
    public boolean onQueryTextChange(String searchQuery) {
        if(fab.getVisibility() == View.VISIBLE){
            //the next line works for TAB1
            new PolicyListTabAll().newInstance().getSearchFilter().filter(searchQuery);
        }else{
            //the next line works for TAB2
            new PolicyListTabUnpaid().newInstance().getSearchFilter().filter(searchQuery);
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Times onCreate with Trace.TimeWatch; the elapsed time is logged through Trace.kpi as the
        // last step.
        Trace.TimeWatch watch = Trace.TimeWatch.start();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_tab_activity);

        mContext = this;
        // Has an effect only in free builds; see load_ads for how it treats the shared
        // interstitial.
        load_ads(getApplicationContext().getResources()
                .getString(R.string.Exit_app_mainmanu_publisher_id));

        //get information from the launching intent
        extra = getIntent().getExtras();
        if(extra != null) {
            _launchtype = extra.getString("key_launchtype");
            // Bundle.getString returns null for a missing key, so the name and email can be null
            // here; the guest check below covers a null email.
            mAccountName = extra.getString("googleName");
            mAccountEmail = extra.getString("googleEmail");
            String photoUri = extra.getString("googleImageUri");
            // Uri.parse needs a non-null string, so a missing photo extra is replaced by an empty
            // one first.
            if (photoUri == null) {
                photoUri = "";
            }
            mAccountImageUri = Uri.parse(photoUri);
        }

        // A null or empty email, including the case where there were no extras at all, marks a
        // guest session.
        if((mAccountEmail == null) || (mAccountEmail.equalsIgnoreCase(""))){
            mGuestLogin = true;//user logged as a Guest
        }

        //user installed this version as an update
        if(isInstallFromUpdate(getApplicationContext())) {
            //check if user has not seen app update release notes before
            SettingsGeneral sGen = new SettingsGeneral();
            // The update notes dialog and the migration below both run only while this settings
            // flag says the notes have not yet been shown after the update, so the migration
            // shares that guard.
            if(!sGen.get_dataShownOnceAfterUpdate(getApplicationContext())){
                Utils.showLatestUpdatesDialog(this);

                try {
                    int mAppUpdatedVersionCode = getApplicationContext().getPackageManager()
                                                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
                    Trace.debug("","App upgraded to version: " + mAppUpdatedVersionCode);
                    // The migration is limited to installs whose new version code is 50 or 51; an
                    // update to 49 or 52 skips it. The alarm reset runs only after both migration
                    // steps have finished.
                    if((mAppUpdatedVersionCode >= 50) && (mAppUpdatedVersionCode <=51)) {
                        //migrate mobile numbers to HolderRecord and paid status to the new method
                        Utils.update_move_mobilenumbers_to_holderRecord(getApplicationContext());
                        Utils.migrate_paid_status_to_new_method(getApplicationContext());
                        new ReminderStart(getApplicationContext()).reminder_reset_alarm();
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // A failed package lookup is only logged; the notes dialog has already been
                    // shown by this point.
                    Trace.debug("",e.toString());
                }
            }
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);


        //spread equal number  of TAB width on the screen
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Links the tab strip to the pager pages. The adapter is set right after, and onResume
        // later overwrites the first two tab titles.
        tabLayout.setupWithViewPager(viewPager);

        mPagerAdapter = new ListTabViewPageAdaptor(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);

        // Keeps the tab indicator in step when the user swipes between pages; the tab listener
        // below covers the other direction, from a tab tap to a page change.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Besides switching the page, this shows the add button only on tab 0 and hides it
                // on every other tab. Search and filter read that visibility to choose which tab
                // to filter, so it must stay in step with the selected tab.
                viewPager.setCurrentItem(tab.getPosition());
                if(tab.getPosition()==0){
                    fab.setVisibility(View.VISIBLE);
                }else {
                    fab.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        //implement navigation drawer
        final DrawerLayout d=(DrawerLayout)findViewById(R.id.activity_main);
        NavigationView nv= (NavigationView) findViewById(R.id.nv);
        // All three header views come from the first header of the NavigationView. They are kept
        // as fields because onResume writes into them again.
        this.iv_navaccountimage = (ImageView) nv.getHeaderView(0).findViewById(R.id.iv_navaccountimage);
        this.tv_navaccountname = (TextView) nv.getHeaderView(0).findViewById(R.id.tv_navaccountname);
        this.tv_navaccountemailid = (TextView) nv.getHeaderView(0).findViewById(R.id.tv_navaccountemailid);

        // A guest gets fixed text and a fixed image; otherwise the name, email and photo from the
        // extras are shown. Picasso shows the default app icon while the photo loads and if it
        // fails, and resizes the photo to 250 by 250 before cropping it to a circle.
        if(mGuestLogin) {
            //if logged in as Guest
            iv_navaccountimage.setImageResource(R.drawable.ic_action_guest);
            tv_navaccountname.setText(R.string.loggedAsGuest);
            tv_navaccountemailid.setText("");

        }else{
            tv_navaccountname.setText(mAccountName);
            tv_navaccountemailid.setText(mAccountEmail);

            //load user image from google
            Picasso.with(mContext)
                    .load(mAccountImageUri)
                    .resize(250, 250)
                    .transform(new CropCircleTransformation())
                    .placeholder(android.R.drawable.sym_def_app_icon)
                    .error(android.R.drawable.sym_def_app_icon)
                    .into(iv_navaccountimage);
        }

        //item clicks on the navigation drawer
        t = new ActionBarDrawerToggle(this, d, R.string.about, R.string.cancel);
        // The two string resources passed to the toggle are its open and close descriptions.
        // addDrawerListener lets the toggle follow the drawer's movement, and syncState sets its
        // initial icon to match the drawer's state.
        d.addDrawerListener(t);
        t.syncState();
        // The up arrow enabled here is the button the toggle shows as the drawer icon.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each drawer item opens its own screen. The birthday list is for paid builds
                // only; free builds get the pro info screen instead. Returning true marks the item
                // as handled.
                switch (menuItem.getItemId()){
                    case R.id.account:
                        onClickShowAccountList();
                        break;
                    case R.id.maturedpolicy:
                        onClickShowMaturityList();
                        break;
                    case R.id.birthday:
                        if(BuildConfig.isPaid) {
                            onClickShowBirthdayList();
                        }else{
                            Utils.launchProInfoActivity(getApplicationContext());
                        }
                        break;
                    case R.id.policyholder:
                        onClickShowHolderList();
                        break;
                    case R.id.company:
                        onClickShowCompanyList();
                        break;
                    case R.id.settings:
                        onClickSettings();
                        break;
                    case R.id.aboutApp:
                        onClickAboutApp();
                        break;
                    case R.id.helpsupport:
                        onClickSupportAndHelp();
                        break;
                    case R.id.signout:
                        // Passes the activity itself, because signOut casts the context to
                        // Activity.
                        signOut(mContext);
                        break;
                }
                return true;
            }
        });//end of onNavigationItemSelected Listener

        // The same local variable is reused for the sort and filter buttons, and both popups build
        // their inflater from the base context.
        Button mbutton = (Button) findViewById(R.id.btn_sort);
        mbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show Sorting options in a popup window
                showSortingOptions(getBaseContext());

            }
        });

        mbutton = (Button) findViewById(R.id.btn_filter);
        mbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show filter options in a popup window
                showFilterOptions(getBaseContext());
            }
        });


        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pview) {
                // Free builds cap records at 100: with 99 policies the add screen opens, while at
                // 100 or more a toast appears and the pro info screen opens instead. Other builds
                // always open the add screen.
                int total_policyCount = Stats.get_total_policy_count(getApplicationContext());

                if(BuildConfig.isFree) {
                    if(total_policyCount >= 100) {
                        Toast.makeText(getApplicationContext(), "You have reached maximum limit. Download Pro version to add more records", Toast.LENGTH_LONG).show();
                        Utils.launchProInfoActivity(getApplicationContext());
                    }else{
                        onClickAddNewPolicy();
                    }
                }else{
                    onClickAddNewPolicy();
                }
            }
        });

        //ad banner
        AdView adViewBanner = (AdView) findViewById(R.id.adView);
        // Paid builds remove the banner from the layout with GONE; free builds request a banner
        // ad.
        if(BuildConfig.isPaid){
            adViewBanner.setVisibility(View.GONE);
        }else{
            AdRequest adRequest = new AdRequest.Builder().build();
            adViewBanner.loadAd(adRequest);
        }
        // Ends the onCreate timing begun at the top of the method.
        Trace.kpi("", "TimeWatch:" + watch.time());
    }

    @Override
    public void onBackPressed(){
        // The default back handling is not called here, so what back does, including any use of
        // the shared interstitial, is left to RateMyApp.app_launched.
        RateMyApp.app_launched(this, mInterstitialAd);
    }

    @Override
    public void onResume(){
        Trace.TimeWatch watch = Trace.TimeWatch.start();
        super.onResume();
        // If a Google account has signed in before, its name, email and photo replace the header
        // values set in onCreate. With no such account, as in a guest session, the header keeps
        // what onCreate wrote. A blank photo URL leaves the current image in place.
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
        if (acct != null) {
            String personName = acct.getDisplayName();
            String personEmail = acct.getEmail();
            String personPhotoUrl = "";
            if (acct.getPhotoUrl() != null) {
                personPhotoUrl = acct.getPhotoUrl().toString();
            }

            GoogleAccountDetails mAccountDetailsUsed;
            mAccountDetailsUsed = new GoogleAccountDetails(personName, personEmail, personPhotoUrl);

            tv_navaccountname.setText(mAccountDetailsUsed.get_name());
            tv_navaccountemailid.setText(mAccountDetailsUsed.get_email());
            if(mAccountDetailsUsed.get_photourl().trim().length()!=0 ) {
                //load user image from google
                Picasso.with(mContext)
                        .load(mAccountDetailsUsed.get_photourl())
                        .resize(250, 250)
                        .transform(new CropCircleTransformation())
                        .placeholder(android.R.drawable.sym_def_app_icon)
                        .error(android.R.drawable.sym_def_app_icon)
                        .into(iv_navaccountimage);
            }
        }

        //register BroadcastReceiver for activity task notifications
        // Listens for "ACTIVITY_TASK" messages sent within the app through LocalBroadcastManager;
        // the receiver is registered on the first resume only and stays registered while other
        // screens are on top, so the messages they send still reach it.
        if (receiver == null) {
            receiver = new ListTabActivityReceiver();
            IntentFilter filter = new IntentFilter("ACTIVITY_TASK");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
        }

        //Refresh TAB1 text with total policy count
        TabLayout.Tab tab1 = tabLayout.getTabAt(0);
        if(tab1 != null){
            int total_policyCount = Stats.get_total_policy_count(getApplicationContext());
            tab1.setText("ALL" + "\n" + "(" + total_policyCount + ")");
        }

        //Refresh TAB2 text with days remaining for Unpaid Policies
        TabLayout.Tab tab2 = tabLayout.getTabAt(1);
        if(tab2 != null){
            SettingsGeneral settingsGen = new SettingsGeneral();
            // The second tab's title text comes entirely from the general settings.
            String unpaidDaysText = settingsGen.get_unpaidtabdaystext(getApplicationContext());
            tab2.setText(unpaidDaysText);
        }
        watch.time();
        Trace.kpi("","TimeWatch:"+watch.time());
    }

    @Override
    public void onStart(){
        Trace.TimeWatch watch = Trace.TimeWatch.start();
        super.onStart();
        // onStart runs after onCreate and again each time the activity comes back to the
        // foreground, which is why the launch type below is handled only once.
        Trace.debug(sDebugTag,"onStart: _launchtype: " +_launchtype);

        //check for permissions in case user denied earlier
        Utils.CheckForPermissions(this);


        // Handles a launch from a reminder notification: the flag is cleared first, then the alarm
        // details carried in the extras are shown in a dialog built by ReminderNotification. This
        // check ignores case, while the restore check below is exact.
        if((_launchtype != null) &&(_launchtype.equalsIgnoreCase("notification"))) {
            Trace.debug("","_launchtype: notification");
            _launchtype = "";

            //extract data from notification
            String policyNumber = extra.getString("key_policynumber");
            String notificationMsg = extra.getString("key_notificationMsg");
            // Bundle.getInt returns 0 for a missing key, so absent alarm fields arrive as zero
            // instead of failing.
            int alarmtype = extra.getInt("key_alarmExpiredType");
            Integer alarmrequestcode = extra.getInt("key_expiredAlarmId");
            String weburl = extra.getString("key_companyLink");
            String nextduedate = extra.getString("key_expiredDate");

            //create dialog
            ReminderNotification notificationObj = new ReminderNotification(this, policyNumber, notificationMsg,
                    alarmtype, alarmrequestcode, weburl, nextduedate);
            notificationObj.createNotificationDialog(this);
        }else if((_launchtype != null) && (_launchtype.compareTo("restore") == 0)){
            //check Google Drive for backup data to restore
            Trace.debug(sDebugTag,"_launchtype: restore");
            _launchtype = "";
            // Starts the restore chain; the query result comes back to onActivityResult under
            // request code 500.
            onLaunchCheckBackupData();
        }
        Trace.kpi("","TimeWatch:"+watch.time());
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        MenuItem searchItem = menu.findItem(R.id.app_bar_search);

        // This is android.widget.SearchView, the type whose listener interface this activity
        // implements.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Lets the drawer toggle handle the home button first; other items fall through to the
        // default handling.
        if (t.onOptionsItemSelected(menuItem))
            return true;

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Static, so it works only through the passed context, which must be an Activity because of
     * the cast used to tie the completion listener to its lifecycle. Once the Google client signs
     * out, the login screen starts with NEW_TASK and CLEAR_TASK, which clears the current task,
     * this activity included, so back cannot return to it.
     */
    private static void signOut(final Context context) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
        mGoogleSignInClient.signOut()
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Toast.makeText(context, "sign out complete", Toast.LENGTH_SHORT).show();
                        final Intent intent = new Intent(context, GoogleLoginScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                });
    }

    /**
     * An inner class so it can reach the activity's resources, ad field and refresh methods.
     * Messages that lack the "activity_task_complete" extra, or carry an empty one, are ignored.
     */
    private class ListTabActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mTask_Complete = intent.getStringExtra("activity_task_complete");
            if((mTask_Complete == null) || (mTask_Complete.isEmpty())){
                return;
            }
            Trace.debug("","activity_task_complete: " + mTask_Complete);
            // "task_launch_complete" preloads the shared interstitial in free builds, using the
            // same unit id as the exit ad. Messages are compared without regard to case.
            if(mTask_Complete.compareToIgnoreCase("task_launch_complete") == 0) {
                //Pre-Load interstitial ads
                if((mInterstitialAd == null) && (BuildConfig.isFree)) {
                    // The ad is built only when none exists yet, so repeated launch messages do
                    // not replace an ad that is already loading or loaded.
                    mInterstitialAd = new InterstitialAd(getApplicationContext());
                    mInterstitialAd.setAdUnitId(getResources().getString(R.string.Exit_app_mainmanu_publisher_id));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }
                    });
                }
            }
            else if(mTask_Complete.compareToIgnoreCase("task_policy_list_loaded") == 0){
                // When the list has loaded, it is re-sorted by the saved sort choice, falling back
                // to the due date button id. Any other non-empty message makes the pager rebuild
                // its fragments.
                int prefRadioBtn_id = Utils.getPref_sort_type(getApplicationContext(), R.id.radio_duedate);
                refreshTabList(prefRadioBtn_id);
            }else{
                refresh_by_recreate_fragments();
            }
        }
    }

    /**
     * Sends the sort key, which is the id of a sort radio button, in "fragment_sort_key" on the
     * local "TAB_REFRESH" action, for whatever receivers are registered for it. It is called after
     * a sort choice, after the list-loaded message and after a restore.
     */
    private void refreshTabList(int radioBtn_id) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent("TAB_REFRESH");
        intent.putExtra("fragment_sort_key",radioBtn_id);
        broadcaster.sendBroadcast(intent);
    }

    private void onClickAddNewPolicy(){
        Intent policyrecordIntent = new Intent(getApplicationContext(), PolicyRecord.class);
        policyrecordIntent.putExtra("record_key", "NewRecord");
        startActivity(policyrecordIntent);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Navigation Drawer: Menu Items
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void onClickShowAccountList(){
        // Like the other drawer handlers below, this starts its screen from the application
        // context and does not wait for a result.
        Intent accountlistIntent = new Intent(getApplicationContext(), AccountListView.class);
        startActivity(accountlistIntent);
    }

    private void onClickShowMaturityList(){
        Intent matureList = new Intent(getApplicationContext(), MaturityListView.class);
        startActivity(matureList);
    }

    private void onClickShowBirthdayList(){
        Intent birthdayList = new Intent(getApplicationContext(), HolderBirthdayListView.class);
        startActivity(birthdayList);
    }

    private void onClickShowHolderList(){
        Intent holderlistIntent = new Intent(getApplicationContext(), HolderListView.class);
        startActivity(holderlistIntent);
    }

    private void onClickShowCompanyList(){

        Intent companylistIntent = new Intent(getApplicationContext(), CompanyListView.class);
        startActivity(companylistIntent);
    }

    private void onClickSettings(){

        Intent settingsIntent = new Intent(getApplicationContext(), Settings.class);
        startActivity(settingsIntent);
    }

    private void onClickAboutApp(){
        Intent aboutAppIntent = new Intent(getApplicationContext(), SettingsAboutApp.class);
        startActivity(aboutAppIntent);
    }

    private void onClickSupportAndHelp(){
        Intent help = new Intent(getApplicationContext(), SettingsHelp.class);
        startActivity(help);
    }

    private void onLaunchCheckBackupData(){
        // REQUEST_CODE_DRIVE_QUERY marks a query. onActivityResult reads the file id, size and
        // modified time from the result, then moves on to a restore or to the Download folder.
        Intent driveprocessIntent = new Intent(getApplicationContext(), DriveServiceActivity.class);
        driveprocessIntent.putExtra(Constants.REQUEST_DRIVE_KEY, Constants.REQUEST_DRIVE_QUERY);
        startActivityForResult(driveprocessIntent, Constants.REQUEST_CODE_DRIVE_QUERY);
    }

    private void onLaunchRestoreBackupDataV2(String fileId){
        // Forwards the file id found by the query so the drive activity restores that exact
        // backup; the result returns under REQUEST_CODE_DRIVE_RESTORE.
        Intent driveprocessIntent = new Intent(getApplicationContext(), DriveServiceActivity.class);
        driveprocessIntent.putExtra(Constants.REQUEST_DRIVE_KEY, Constants.REQUEST_DRIVE_RESTORE);
        driveprocessIntent.putExtra(Constants.REQUEST_DRIVE_FILEID,fileId);
        startActivityForResult(driveprocessIntent, Constants.REQUEST_CODE_DRIVE_RESTORE);
    }

    private void onLaunchRestoreBackupDataFromDownloadFolder(String filePath){
        // Uses REQUEST_CODE_DRIVE_RESTORE, the same as the Drive restore, so a successful local
        // restore gets the same toast, ad and refresh in onActivityResult.
        Intent driveprocessIntent = new Intent(getApplicationContext(), DriveServiceActivity.class);
        driveprocessIntent.putExtra(Constants.REQUEST_DRIVE_KEY, Constants.REQUEST_DRIVE_RESTORE_EXT_SRC);
        driveprocessIntent.putExtra(Constants.REQUEST_DRIVE_FILEPATH, filePath);
        startActivityForResult(driveprocessIntent, Constants.REQUEST_CODE_DRIVE_RESTORE);
        Toast.makeText(this.getApplicationContext(), "Restoring data from backup file inside Download Folder", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Trace.debug(sDebugTag,"onActivityResult: requestCode= " + requestCode + ",resultCode= " + resultCode);

        // For ACCOUNT_CONNECT_REQUEST_CODE, only logs whether a login result string came back and
        // shows a toast on failure; a null data intent is ignored.
        if(requestCode == GoogleAccountRequestCode.ACCOUNT_CONNECT_REQUEST_CODE){
            //login request
            if (data != null) {
                final String txtResult = data.getStringExtra("key_accountid_login_result");
                if (txtResult != null) {
                    Trace.debug(sDebugTag,"onActivityResult: login successful: " + txtResult );
                } else {
                    Trace.debug(sDebugTag,"onActivityResult: login failed");
                    Toast.makeText(this, "" + " login failed", Toast.LENGTH_SHORT).show();
                }
            }
        }else if(requestCode == Constants.REQUEST_CODE_DRIVE_QUERY){
            //drive query request
            switch (resultCode) {
                // RESULT_SUCCESS means a backup was found. Its modified time and size are saved as
                // display text, for example the time followed by "Size: 42 Kb" on the next line.
                // A restore of that file id then begins; it deletes all company records once the
                // backup has been read.
                case Constants.RESULT_SUCCESS:
                    //backup data found on Google Drive
                    String mBackupDataFileId="";
                    String mBackupDataFileSize="";
                    String mBackupDataFileModifiedTime="";
                    String backupData2display="";
                    if (data != null) {
                        mBackupDataFileId = data.getStringExtra(Constants.REQUEST_DRIVE_FILEID);
                        mBackupDataFileSize = data.getStringExtra(Constants.REQUEST_DRIVE_FILESIZE);
                        mBackupDataFileModifiedTime = data.getStringExtra(Constants.REQUEST_DRIVE_FILE_MODIFIEDTIME);
                        //build backup data to display
                        backupData2display = mBackupDataFileModifiedTime + "\n"  + "Size: " + mBackupDataFileSize +" Kb";

                        //Update the setting screen with new backup file details
                        Database.save_masterbackuptime(backupData2display,getApplicationContext());
                    }
                    Trace.debug(sDebugTag,"REQUEST_CODE_DRIVE_QUERY: SUCCESS: fileId:"+mBackupDataFileId+", ModifiedTime:"+mBackupDataFileModifiedTime + ", Size:"+mBackupDataFileSize);

                    Toast.makeText(getApplicationContext(), "Wait.. Backup data will be restored now", Toast.LENGTH_LONG).show();
                    onLaunchRestoreBackupDataV2(mBackupDataFileId);

                    break;
                // RESULT_TRY_AGAIN repeats the query, so the chain continues until another result
                // arrives.
                case Constants.RESULT_TRY_AGAIN:
                    //try again
                    Trace.debug(sDebugTag,"REQUEST_CODE_DRIVE_QUERY: RESULT_TRY_AGAIN");
                    onLaunchCheckBackupData();
                    break;
                // RESULT_FAILURE means there is no backup on Drive; it is also the value of
                // Activity.RESULT_CANCELED, which an activity returns when it sets no result. The
                // code then looks for "policyreminderbackup.json" in the Download folder and
                // restores from it only when Utils.prepareFileInDownLoadFolder returns a non-null
                // file; otherwise it only logs.
                case Constants.RESULT_FAILURE:
                    //no backup data on Google Drive, look in the Download folder
                    Trace.debug(sDebugTag,"REQUEST_CODE_DRIVE_QUERY: Backup data not present on Google Drive");
                    Toast.makeText(getApplicationContext(), "Backup data not present on Google Drive", Toast.LENGTH_LONG).show();
                    File requiredFile = Utils.prepareFileInDownLoadFolder(DriveServiceActivity.mFilename);
                    if(requiredFile != null){
                        Trace.debug(sDebugTag,"REQUEST_CODE_DRIVE_QUERY: Backup file found in Download folder: " + requiredFile.getAbsolutePath());
                        onLaunchRestoreBackupDataFromDownloadFolder(requiredFile.getAbsolutePath());
                    }else{
                        Trace.debug(sDebugTag,"REQUEST_CODE_DRIVE_QUERY: Backup file not found in Download folder: ");
                    }
                    break;
                default:
                    break;
            }
        }else if(requestCode == Constants.REQUEST_CODE_DRIVE_RESTORE){
            //drive restore request
            switch (resultCode) {
                // On a successful restore, the restore ad is requested, the pager rebuilds its
                // fragments and both tabs are re-sorted by due date. The due date sort is only
                // broadcast; the saved sort preference is left unchanged. Other result codes are
                // ignored with no message.
                case Constants.RESULT_SUCCESS:
                    Toast.makeText(getApplicationContext(), "Restore Successful", Toast.LENGTH_LONG).show();
                    show_ads(getApplicationContext().getResources()
                            .getString(R.string.OnRestoreComplete_publisher_id));
                    refresh_by_recreate_fragments();
                    //restore file success, switch the sorting to Due Date
                    //which will refresh the sorting in both the tabs
                    refreshTabList(R.id.radio_duedate);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     *
     * @param context of the caller activity
     * @return true if the application was installed as an update
     */
    private static boolean isInstallFromUpdate(Context context) {

        try {
            long installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long updated = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).lastUpdateTime;

            // firstInstallTime and lastUpdateTime are equal on a fresh install and differ once any
            // update has been installed, so any past update, not just one to this version, returns
            // true. A failed lookup returns false.
            return (installed != updated);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Does something only in free builds. When the shared interstitial is null, it constructs an
     * InterstitialAd with adId, keeps it as the shared one and goes no further; otherwise it issues
     * a new ad request on the existing instance, which keeps its earlier unit id.
     */
    private void load_ads(String adId) {
        if (BuildConfig.isFree) {
            if (mInterstitialAd == null) {
                mInterstitialAd = new InterstitialAd(getApplicationContext());
                mInterstitialAd.setAdUnitId(adId);
            } else if ((!mInterstitialAd.isLoaded()) || (!mInterstitialAd.isLoading())) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Takes the same branches as load_ads, except the request also installs a listener that shows
     * the interstitial as soon as it loads. adId is used only when no shared interstitial exists.
     */
    private void show_ads(String adId) {
        if (BuildConfig.isFree) {
            if (mInterstitialAd == null) {
                mInterstitialAd = new InterstitialAd(getApplicationContext());
                mInterstitialAd.setAdUnitId(adId);
            } else if ((!mInterstitialAd.isLoaded()) || (!mInterstitialAd.isLoading())) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                });
            }
        }
    }

    private void refresh_by_recreate_fragments(){
        // Used wherever the lists must be rebuilt: after a restore and for any unrecognised task
        // message.
        mPagerAdapter.notifyDataSetChanged(); //this will destroy the original fragments
    }

    /**
     * Shows the sort options as a popup pinned to the bottom of the window. Any failure while
     * building it is logged, and no popup appears.
     */
    private void showSortingOptions(Context context){
        LayoutInflater layoutInflater;
        try {
            layoutInflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            if(layoutInflater != null) {
                final View popupView = layoutInflater.inflate(R.layout.bottom_up_sorting, null);

                final PopupWindow displaySortWindow = new PopupWindow(
                        popupView,
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT
                );
                // Closes the popup window when touch outside.
                displaySortWindow.setAnimationStyle(R.style.Animation);
                displaySortWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                // Being focusable and touchable outside, with a background drawable set, lets a
                // touch outside the popup or the back key dismiss it.
                displaySortWindow.setFocusable(true);
                displaySortWindow.setOutsideTouchable(true);
                displaySortWindow.update(0, 0, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

                displaySortWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

                // Pre-checks the saved sort option, defaulting to the due date button. If the
                // saved id is not a view in this layout, nothing is checked.
                btn_sort_selected = (RadioButton)popupView.findViewById(Utils.getPref_sort_type(getApplicationContext(), R.id.radio_duedate));
                if(btn_sort_selected != null) {
                    btn_sort_selected.setChecked(true);
                }
                RadioGroup gp=(RadioGroup)popupView.findViewById(R.id.radio_group_sorting);
                gp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        // The checked button's id is both stored as the sort preference and
                        // broadcast as the sort key, so sorting depends on the radio ids in the
                        // bottom_up_sorting layout. update(0, 0, 0, 0) shrinks the popup to zero
                        // size rather than dismissing it.
                        btn_sort_selected =(RadioButton) popupView.findViewById(checkedId);
                        Trace.debug("","radio clicked:" + btn_sort_selected.getText());
                        btn_sort_selected.setChecked(true);
                        Utils.setPref_sort_type(getApplicationContext(), checkedId);
                        displaySortWindow.update(0, 0, 0, 0);
                        refreshTabList(checkedId);
                    }
                });
            }
        } catch (Exception e) {
            Trace.error("",e.toString());
        }
    }

    /**
     * Builds the filter popup the same way as the sort popup. The month spinner keeps whatever
     * entries its layout supplies, while the insurance type spinner is filled from
     * PolicyRecord.getInsuranceTypeList.
     */
    private void showFilterOptions(Context context){
        LayoutInflater layoutInflater;
        try {
            layoutInflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            if(layoutInflater != null) {
                final View popupView = layoutInflater.inflate(R.layout.bottom_up_filter, null);

                final PopupWindow displaySortWindow = new PopupWindow(
                        popupView,
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT
                );
                // Closes the popup window when touch outside.
                displaySortWindow.setAnimationStyle(R.style.Animation);
                displaySortWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                displaySortWindow.setFocusable(true);
                displaySortWindow.setOutsideTouchable(true);
                displaySortWindow.update(0, 0, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

                displaySortWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

                // Get reference of widgets from XML layout
                final Spinner spinnerMonth = (Spinner) popupView.findViewById(R.id.sp_month);
                final Spinner spinnerinsurancetype = (Spinner) popupView.findViewById(R.id.sp_insurancetype);

                final List<String> insuranceList = PolicyRecord.getInsuranceTypeList(getApplicationContext());
                final ArrayAdapter<String> insuranceadapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, insuranceList);

                // Specify the layout to use when the list of choices appears
                insuranceadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerinsurancetype.setAdapter(insuranceadapter);

                // A Spinner reports its initial selection once it has been laid out, so each
                // spinner applies its first entry as soon as the popup appears.
                spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The position parameter value will return
                        // the selected ID from adapter view [like 0,1,2...]
                        // The id parameter value returns the current list
                        // view from adapter view like 0,1,2..
                        Trace.debug("","sp_month: position=" + position);
                        String filter_data = parent.getItemAtPosition(position).toString();
                        // Position 0 passes its text unchanged. Later entries are cut to their
                        // first three characters so a contains check can match them; for example,
                        // an entry "February" filters with "Feb".
                        if(position > 0){
                            //genereate a filter string which will work with contains method
                            filter_data = filter_data.substring(0,3);
                        }
                        // As with search, the add button's visibility selects the first or second
                        // tab's data filter.
                        if(fab.getVisibility() == View.VISIBLE){
                            //the next line works for TAB1
                            new PolicyListTabAll().newInstance().getDataFilter().filter(filter_data);

                        }else{
                            //the next line works for TAB2
                            new PolicyListTabUnpaid().newInstance().getDataFilter().filter(filter_data);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        Trace.debug("","Spinner1: unselected");
                    }
                });

                spinnerinsurancetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The position parameter value will return
                        // the selected ID from adapter view [like 0,1,2...]
                        // The id parameter value returns the current list
                        // view from adapter view like 0,1,2..
                        Trace.debug("","sp_insurancetype: position=" + position +", id:" + id);
                        // The insurance type text is used whole as the filter string and routed to
                        // a tab in the same way as the month filter.
                        String filter_data = parent.getItemAtPosition(position).toString();
                        if(fab.getVisibility() == View.VISIBLE){
                            //the next line works for TAB1
                            new PolicyListTabAll().newInstance().getDataFilter().filter(filter_data);

                        }else{
                            //the next line works for TAB2
                            new PolicyListTabUnpaid().newInstance().getDataFilter().filter(filter_data);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        Trace.debug("","Spinner1: unselected");
                    }
                });
            }
        } catch (Exception e) {
            Trace.error("",e.toString());
        }
    }

}
