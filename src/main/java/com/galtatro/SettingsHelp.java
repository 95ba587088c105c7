/*
 * Shows the support and help preference screen and turns its taps into actions: opening the FAQ
 * screen, composing a feedback email, messaging on WhatsApp in paid builds, or opening Twitter and
 * Facebook pages. The activity only hosts MyPreferenceFragment, which inflates the preference
 * layout, looks up each button by key and attaches a click listener that calls one of its private
 * helpers. The social-page helpers go through MyStartActivity, which turns a missing handler app
 * into a false return, so a toast can be shown instead of a crash.
 */
package com.galtatro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class SettingsHelp extends PreferenceActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing the content view with the fragment means the fragment, not the activity, owns
        // the preference hierarchy and its listeners.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
    }

    public static class MyPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every key looked up below must exist in this resource, because findPreference
            // returns null for an unknown key and the setOnPreferenceClickListener calls that
            // follow would then throw a NullPointerException.
            addPreferencesFromResource(R.layout.supportandhelp);

            Context context = MyPreferenceFragment.this.getActivity();
            final PreferenceScreen PS = getPreferenceScreen();

            /*Fetching the preferences*/
            final Preference pref_faq = findPreference("btn_faq");
            final Preference pref_contactemail = findPreference("btn_contactemail");
            final Preference pref_contactwhatsapp = findPreference("btn_contactwhatsapp");
            final Preference pref_twitter = findPreference("btn_twitter");
            final Preference pref_facebook = findPreference("btn_facebook");

            pref_faq.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent = new Intent(MyPreferenceFragment.this.getActivity(), SettingsFaqs.class);
                    startActivity(intent);

                    // Returning true marks the click as handled, so no default preference handling
                    // runs after it; every listener in this fragment does the same.
                    return true;
                }
            });

            pref_contactemail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    onClickSendEmail();
                    return true;
                }
            });
            /*Overriding the SendWhatsappMessage button based on IAP VERSION*/
            /*If App is of version paid then show the send whatsapp message button else launch the showProInfo Activity*/
            PS.removePreference(pref_contactwhatsapp);
            pref_contactwhatsapp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if(BuildConfig.isPaid == true) onClickSendWhatsappMessage();
                    else
                        Utils.launchProInfoActivity(MyPreferenceFragment.this.getActivity());
                    return true;
                }
            });

            pref_twitter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    onClickOpenTwitter(MyPreferenceFragment.this.getActivity());
                    return true;
                }
            });

            pref_facebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    onClickOpenFacebook(MyPreferenceFragment.this.getActivity());
                    return true;
                }
            });

        }
        /*Private functions*/

        private boolean MyStartActivity(Intent intent) {
            // Wraps startActivity so that having no app for the intent becomes a false return
            // instead of an ActivityNotFoundException; the callers use the result to retry or to
            // show a toast.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }
        private void onClickSendEmail() {
            /* Sends a feedback email with device and app details */
            int versionDevice = Build.VERSION.SDK_INT;
            String deviceVersion = Build.VERSION.RELEASE;
            String deviceManufacturer = Build.MANUFACTURER;
            String phoneproduct = Build.PRODUCT;
            String model = Build.MODEL;
            String subject = getString(R.string.feedback);
            String bodyapp = "";
            // Paid builds get a marker on the subject, so a subject read as X becomes X[pro].
            if (BuildConfig.isPaid) subject = subject + "[pro]";
            /*Get resolution details*/
            DisplayMetrics dm = new DisplayMetrics();
            // Width and height are the pixel size of the hosting activity's default display at the
            // moment of the tap.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            /* Get version and code details */
            try {
                // Flags value 0 asks only for the basic package info, which already holds
                // versionName and versionCode.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                bodyapp = "<br/><br/><br/><br/>Device/App Details:<br/>";
                bodyapp = bodyapp + "[" + pInfo.versionName + ", Code: " + pInfo.versionCode + "]<br/>";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // On failure the header with blank lines is replaced by a short notice, and the
                // device lines below are still appended straight after it with no line break in
                // between.
                bodyapp = "Cannot load Version!";
            }
            /*Body of the action*/
            bodyapp = bodyapp + "[deviceVersion: " + versionDevice + ", Android: " + deviceVersion + "]<br/>";
            bodyapp = bodyapp + "[manufacturer: " + deviceManufacturer + "]<br/>";
            bodyapp = bodyapp + "[product: " + phoneproduct + "]<br/>";
            bodyapp = bodyapp + "[model: " + model + "]<br/>";
            bodyapp = bodyapp + "[app: " + "com.galtatro" + "]<br/>";
            bodyapp = bodyapp + "[resolution: " + width + "X" + height + "]<br/>";

            // The feedback text from resources comes last, after all the device details.
            bodyapp = bodyapp + getString(R.string.feedbackDialogEmailBody);

            Utils.send_email(getActivity(), getString(R.string.galtaTroEmailId), subject, bodyapp);

        }

        private void onClickSendWhatsappMessage() {
            Utils.send_whatsapp_intent(getActivity(), "Hello GaltaTro", "+910000000000");
        }

        private void onClickOpenTwitter(Context context){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://twitter.com/example_account"));
            // If no app takes the view intent, the data is set again and a second start is tried;
            // the toast appears only when both attempts fail.
            if(!MyStartActivity(intent))
            {
                intent.setData(Uri.parse("https://twitter.com/example_account"));
                if(!MyStartActivity(intent))
                {
                    Toast.makeText(context, "Please install the twitter app & try again", Toast.LENGTH_SHORT).show();
                }
            }
        }
        private void onClickOpenFacebook(Context context){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.facebook.com/example_account/"));
            // Same two-attempt pattern as onClickOpenTwitter, ending in a toast when neither start
            // succeeds.
            if(!MyStartActivity(intent))
            {
                intent.setData(Uri.parse("https://www.facebook.com/example_account/"));
                if(!MyStartActivity(intent))
                {
                    Toast.makeText(context, "Please install the facebook app & try again", Toast.LENGTH_SHORT).show();
                }
            }
        }


    }
}
