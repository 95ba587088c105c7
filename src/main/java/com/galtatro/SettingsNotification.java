/*
 * Lets the user set default reminder options (payment and maturity reminder switches, a reminder
 * time and the number of days in advance to remind) and keeps them in the private shared
 * preferences file named by sharedprefname. On creation the activity shows the stored values
 * through the static getters, which other code can also call with a Context, and each click or
 * change listener writes its value back. The static sharedpreferences field is set only by those
 * getters, so show_defaults must run before any listener uses it. Changing the advance days also
 * resets the reminder alarms through ReminderStart.
 */
package com.galtatro;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

public class SettingsNotification extends PreferenceActivity {

    /**
     * Static, so it is shared across instances and static callers; every getter overwrites it on
     * each call, and the listeners read it.
     */
    private static SharedPreferences sharedpreferences=null;
    /**
     * Getters and listeners both read and write this file name, so renaming it would leave values
     * already saved under the old name unread.
     */
    private static final String sharedprefname = "pref.galtatro";

    private SwitchPreference pref_defaultpaymentreminder =null;
    private SwitchPreference pref_defaultmaturityreminder =null;
    private Preference pref_defaultremindertime =null;
    private ListPreference pref_numadvancedays = null;
    private SwitchPreference pref_defaultnotifynumber = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.settings_notification);

        pref_defaultpaymentreminder = (SwitchPreference) findPreference("pref_defaultpaymentreminder");
        pref_defaultmaturityreminder = (SwitchPreference) findPreference("pref_defaultmaturityreminder");
        pref_defaultremindertime = findPreference("pref_defaultremindertime");
        pref_numadvancedays = (ListPreference) findPreference("pref_numadvancedays");
        pref_defaultnotifynumber = (SwitchPreference) findPreference("pref_defaultnotifynumber");
        //Here we check if preferences are already stored we show them if not we store defaults and show defaults
        //Also remember that add a new option we must add the method to get the stored value.
        //This is to show and configure the values
        show_defaults(getApplicationContext());

        // Preference.performClick toggles the switch before calling this listener, so isChecked
        // already returns the new state, which is saved under the key the getter reads.
        pref_defaultpaymentreminder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference){

                boolean value = pref_defaultpaymentreminder.isChecked();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("pref_defaultpaymentreminder", value);
                // apply writes to disk in the background but updates the in-memory values at once,
                // so a getter called straight after sees the new value.
                editor.apply();
                return true;
            }
        });
        pref_defaultmaturityreminder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference){

                boolean value = pref_defaultmaturityreminder.isChecked();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("pref_defaultmaturityreminder", value);
                editor.apply();
                return true;
            }
        });

        //Reminder time is picked with a time picker
        pref_defaultremindertime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference){
                // The activity is passed as the dialog context because a dialog needs a window to
                // attach to.
                createTimeDialog(pref_defaultremindertime, SettingsNotification.this);
            return true;
            }
        });

        //Removing notification option
        getPreferenceScreen().removePreference(pref_defaultnotifynumber);
        pref_defaultnotifynumber.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference){

                boolean value = pref_defaultnotifynumber.isChecked();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("pref_defaultnotifynumber", value);
                editor.apply();
            return true;
            }
        });

        pref_numadvancedays.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue){

                // newValue arrives as a string from the list's entry values and must parse as an
                // integer, or valueOf throws NumberFormatException; for example "3" is saved as 3
                // with the summary "3 Days in advance".
                int value = Integer.valueOf(newValue.toString());
                // The ListPreference keeps its own string value, while the int written below to
                // the named file is what get_defaultadvancedays returns.
                pref_numadvancedays.setValue(newValue.toString());
                pref_numadvancedays.setSummary(value + " Days in advance");
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("pref_numadvancedays", value);
                editor.apply();

                // Alarms are reset only after the new count has been saved.
                ReminderStart reminder_start_object = new ReminderStart(getApplicationContext());
                reminder_start_object.reminder_reset_alarm();
                return true;
               }
        });

	}
    private void createTimeDialog(final Preference pref, Context context){
        // The picker opens at the current time of day, not at the saved reminder time.
        Calendar calendar= Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {

                // Both parts are padded to two digits: 14 and 0 give "14:00", 9 and 5 give "09:05".
                // The string becomes the summary and is what get_defaultremindertime returns later.
                String value = String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour);

                pref.setSummary(value);

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("pref_defaultremindertime", value);
                editor.apply();

            }
        }, hour, minute, true);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }


   /*Preferences are then stored in Preferences table
   and when we want we use getXXX();
   requires @context as param*/
    //*****Method declarations*/

    public static String get_defaultremindertime(Context context) {
        // Reopens the named file into the static field; on first use it writes the default
        // "10:00", so later calls find a stored value.
        sharedpreferences = context.getSharedPreferences(sharedprefname, Context.MODE_PRIVATE);
        String time = "";
        if (sharedpreferences.contains("pref_defaultremindertime")) {
            time = sharedpreferences.getString("pref_defaultremindertime", "");
        } else {
            //Not set yet, so store the default
            time = "10:00";
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("pref_defaultremindertime", time);
            editor.apply();
        }
        return time;
    }
    public static boolean get_defaultpayemntreminder(Context context){
        sharedpreferences = context.getSharedPreferences(sharedprefname, Context.MODE_PRIVATE);
        boolean defaultvalue=true;
        // With nothing stored the reminder defaults to on, and unlike the time and advance-day
        // getters nothing is written back.
        if (sharedpreferences.contains("pref_defaultpaymentreminder")) {
            defaultvalue =  sharedpreferences.getBoolean("pref_defaultpaymentreminder", true);
        }
        return defaultvalue;
    }
    public static boolean get_defaultmaturityreminder(Context context){
        sharedpreferences = context.getSharedPreferences(sharedprefname, Context.MODE_PRIVATE);
        boolean defaultvalue=true;
        if (sharedpreferences.contains("pref_defaultmaturityreminder")) {
            defaultvalue = sharedpreferences.getBoolean("pref_defaultmaturityreminder", true);
        }
        return defaultvalue;
    }

    private static boolean get_defaultnotifynumber(Context context){
        sharedpreferences = context.getSharedPreferences(sharedprefname, Context.MODE_PRIVATE);
        // Defaults to off when the key has never been stored.
        boolean defaultvalue=false;
        if (sharedpreferences.contains("pref_defaultnotifynumber"))
            defaultvalue = sharedpreferences.getBoolean("pref_defaultnotifynumber", true);
        return defaultvalue;
    }

    public static int get_defaultadvancedays(Context context){
        sharedpreferences = context.getSharedPreferences(sharedprefname, Context.MODE_PRIVATE);
        int advancedays = 7; //Default value if not set
        // When the key exists, the stored int is read with 0 as the fallback; otherwise 7 is both
        // returned and saved.
        if (sharedpreferences.contains("pref_numadvancedays")) {
            advancedays = sharedpreferences.getInt("pref_numadvancedays", 0);
        } else {
            //Not set yet, so store the default
            advancedays = 7;
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt("pref_numadvancedays", advancedays);
            editor.apply();
        }
        return advancedays;
    }

    /**
     * Reads each value through its getter, which also saves first-time defaults, and shows it on
     * the matching preference; the advance days appear only in the summary, and the list's
     * selected value is not set here.
     */
    private void show_defaults(Context context){
        //Toggle button defaults and data
        {
            pref_defaultpaymentreminder.setChecked(get_defaultpayemntreminder(context));
            pref_defaultmaturityreminder.setChecked(get_defaultmaturityreminder(context));
            pref_defaultremindertime.setSummary(get_defaultremindertime(context));
            pref_defaultnotifynumber.setChecked(get_defaultnotifynumber(context));
        }
        //Days Advanced to Remind
        {
            int advancedays = get_defaultadvancedays(context);
            pref_numadvancedays.setSummary(advancedays + " Days in advance");
        }
    }
}
