/*
 * Manages general settings such as app lock, the unpaid tab window in days, currency, and the
 * remove-ads entry, all kept in the SharedPreferences returned by Utils.getSharedPref. The static
 * getters on the fragment are the real store: each getter reloads the shared static preferences
 * field, writes a default on first read, and returns the value. The activity's instance methods
 * only delegate to them for other screens. The fragment's onCreate fills the summaries through
 * show_defaults, which also sets the static field that the click and change listeners later write
 * through.
 */
package com.galtatro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

public class SettingsGeneral extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyGenPreferenceFragment()).commit();
    }

    /**
     * These instance methods use no activity state and delegate to the fragment's static getters,
     * which take their own Context.
     */
    public boolean get_dataShownOnceAfterUpdate(Context context){
        return MyGenPreferenceFragment.get_dataShownOnceAfterUpdate(context);
    }

    public String get_unpaidtabdaystext(Context context) {
         return MyGenPreferenceFragment.get_unpaidtabdaystext( context);
    }

    public String get_countrycurrency(Context context){
        return MyGenPreferenceFragment.get_countrycurrency(context);
    }

    public String get_unpaidtabdays(Context context){
        return MyGenPreferenceFragment.get_unpaidtabdays(context);
    }

    public boolean get_applock(Context context){
        return MyGenPreferenceFragment.get_applock(context);
    }

    public void set_dataShownOnceAfterUpdate(Context context){
        MyGenPreferenceFragment.set_dataShownOnceAfterUpdate(context);
    }

    public static class MyGenPreferenceFragment extends PreferenceFragment{

        /**
         * Shared by all instances and set again on every static getter call. The listeners in
         * onCreate write through it, so it must be set before they run, and show_defaults does
         * that.
         */
        private static SharedPreferences sharedpreferences;
        private SwitchPreference pref_removeads = null;
        private SwitchPreference pref_applock = null;
        private ListPreference pref_unpaidtabdays = null;
        private EditTextPreference pref_countrycurrency = null;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.layout.settings_general);
            // find all preferences
            pref_removeads = (SwitchPreference)findPreference("pref_removeads");
            pref_applock = (SwitchPreference)findPreference("pref_applock");
            pref_unpaidtabdays = (ListPreference)findPreference("pref_unpaidtabdays");
            pref_countrycurrency = (EditTextPreference)findPreference("pref_countrycurrency");
            // if paid version remove Remove_Ads options
            if (BuildConfig.isPaid) {
                // Only the preference's place on the screen is removed. The field still refers to
                // it, so show_defaults and the listener setup below keep working in paid builds.
                getPreferenceScreen().removePreference(pref_removeads);
            }
            Context context = this.getActivity();
            // This must run before the listeners can fire, because its calls to get_applock and
            // the other getters are what set the static sharedpreferences field.
            show_defaults(context);

            // configure pref_removeads action
            pref_removeads.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Utils.launchProInfoActivity(getActivity());
                    return true;
                }
            });

            // configure pref_applock action
            pref_applock.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A SwitchPreference flips its checked state before the click listener runs,
                    // so this reads the new state and copies it into the key that get_applock
                    // reads.
                    boolean isChecked =  pref_applock.isChecked();
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean("pref_applock", isChecked);
                    editor.apply();
                    return true;
                }
            });

           // configure unpaid tab days action
           pref_unpaidtabdays.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // summary text for the chosen number of days
                    String currentUnpaidtabdays = "In Next " + newValue.toString() + " Days";
                    pref_unpaidtabdays.setValue(newValue.toString());
                    // The value "0" means the current month instead of a day count. For example,
                    // "15" gives "In Next 15 Days" and "0" gives "This Month (<month name>)".
                    if(newValue.toString().equalsIgnoreCase("0")){
                        currentUnpaidtabdays = "This Month (" + Utils.getCurrentMonthName(getActivity()) + ")";
                    }
                    pref_unpaidtabdays.setSummary(currentUnpaidtabdays);
                    // Editor to save persistent state
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // The value is stored as a string because get_unpaidtabdays reads it back with
                    // getString.
                    editor.putString("pref_unpaidtabdays", newValue.toString());
                    editor.apply();
                    return true;
                }
            });

            // configure pref_countrycurrency action
            pref_countrycurrency.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    pref_countrycurrency.setSummary(newValue.toString());
                    // Editor to save persistent state
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // The stored value gets one trailing space added, while the summary shows the
                    // value without it. Readers of this key receive the spaced form.
                    editor.putString("pref_countrycurrency", newValue.toString() +" ");
                    editor.apply();
                    return true;
                }
            });

        }

        /**
         * On first read the key is missing: false is written so the key exists from then on, and
         * false is returned.
         */
        static boolean get_applock(Context context){
            sharedpreferences = Utils.getSharedPref(context);
            boolean applock = false;

            if (sharedpreferences.contains("pref_applock")) {
                applock = sharedpreferences.getBoolean("pref_applock", false);
               } else {
                // Editor to save persistent state
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("pref_applock", false);
                editor.apply();
            }
            return applock;
        }

        static String get_countrycurrency(Context context) {

            sharedpreferences = Utils.getSharedPref(context);
            // The country default is used both as the first-read value written to the store and as
            // the fallback for getString.
            String countrycurrency =  Utils.getCountryDefaultCurrency();

            if (sharedpreferences.contains("pref_countrycurrency")) {
                countrycurrency = sharedpreferences.getString("pref_countrycurrency", Utils.getCountryDefaultCurrency());
            } else {
                // Editor to save persistent state
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("pref_countrycurrency",Utils.getCountryDefaultCurrency());
                editor.apply();
            }
            return countrycurrency;

        }

        static String get_unpaidtabdays(Context context){

            sharedpreferences = Utils.getSharedPref(context);
            // The default window is 30 days. It is written on first read so later reads and the
            // unpaid tab agree.
            String unpaidtabdays = "30";

            if (sharedpreferences.contains("pref_unpaidtabdays")) {
                unpaidtabdays = sharedpreferences.getString("pref_unpaidtabdays", "30");
            } else {
                // Editor to save persistent state
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("pref_unpaidtabdays", "30");
                editor.apply();
            }
            return unpaidtabdays;

        }

        /**
         * Builds the unpaid tab label without writing a default. With no stored key it stays at
         * the 30-day text. With "0" it names the current month, and any other value N gives
         * "UNPAID\n (Next N Days)".
         */
        static String get_unpaidtabdaystext(Context context){

        sharedpreferences = Utils.getSharedPref(context);
        String unpaid_tab_text = "UNPAID\n (Next 30 Days)";
        if (sharedpreferences.contains("pref_unpaidtabdays")) {
            String unpaidtabdays = sharedpreferences.getString("pref_unpaidtabdays", "30");
                if( unpaidtabdays.equalsIgnoreCase("0") ) {
                    unpaid_tab_text = "THIS MONTH\n (" + Utils.getCurrentMonthName(context) + ")";
                }
                else {
                    unpaid_tab_text = "UNPAID\n (Next " + unpaidtabdays + " " + "Days)";
                }
        }
        return unpaid_tab_text;
    }

        /**
         * Returns false only when the key has never been written. After
         * set_dataShownOnceAfterUpdate it returns true, and nothing shown here writes false.
         */
        public static Boolean get_dataShownOnceAfterUpdate(Context context){
        sharedpreferences = Utils.getSharedPref(context);
        if (sharedpreferences.contains("pref_updatedatashow")) {
            return sharedpreferences.getBoolean ("pref_updatedatashow",true );
        } else {
            return false;
        }
    }

        static void set_dataShownOnceAfterUpdate(Context context){
        sharedpreferences = Utils.getSharedPref(context);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("pref_updatedatashow",true);
        editor.apply();
    }

        private void show_defaults(Context context){
            pref_removeads.setChecked(false);
            pref_applock.setChecked(get_applock(context));
            // The summary uses the same "0 means this month" rule as the change listener, so the
            // text looks the same before and after the user picks a value.
            String currentUnpaidtabdays = "In Next "+get_unpaidtabdays(context)+" Days";
            if(get_unpaidtabdays(context).equalsIgnoreCase("0")){
                currentUnpaidtabdays = "This Month ("+Utils.getCurrentMonthName(getActivity())+")";
            }
            pref_unpaidtabdays.setSummary(currentUnpaidtabdays);
            pref_countrycurrency.setSummary(get_countrycurrency(getActivity()));
    }
}
}
