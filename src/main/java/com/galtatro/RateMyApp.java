/*
 * Decides on each call whether to show a rate prompt or go straight to an exit confirmation, based
 * on two values in a private SharedPreferences file: a permanent opt-out flag and the time the
 * prompt was last shown. app_launched stores the ad object in a static field, then sends control
 * to showRateDialog or showExitDialog. The rate dialog's buttons lead to the store page, to the
 * exit dialog, or to the permanent opt-out. Leaving through either dialog finishes the activity,
 * and on free builds the interstitial is shown first.
 */
package com.galtatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;

import com.google.android.gms.ads.InterstitialAd;

class RateMyApp {

	private final static String sdebugTag = "RateMyApp";

	/**
	 * Static so that the dialog listeners created later can reach it. Each app_launched call
	 * replaces it, and free builds call show() on it when exiting, so it must be non-null by then.
	 */
	private static InterstitialAd interstitialAd;

	/**
	 * Expects to run on the UI thread with a live activity, because every path ends by showing an
	 * AlertDialog built on that activity.
	 */
	public static void app_launched(final Activity activity , InterstitialAd iad) {
		Trace.debug(sdebugTag,"Check if Rated & decide Exit app");

		RateMyApp.interstitialAd = iad;

		SharedPreferences sharedPref = activity.getSharedPreferences("rate_app_galtatro", Activity.MODE_PRIVATE);

		// Once the user has opted out, the timestamp logic is skipped entirely and only the exit
		// question is asked.
		if (sharedPref.getBoolean("dontshowagain", false)) {
			showExitDialog(activity);
			return ;
		}

		SharedPreferences.Editor editor = sharedPref.edit();

		// Get date of last launch
		long date_lastLaunch = sharedPref.getLong("date_lastLaunch", 0);
		Trace.debug(sdebugTag,"date_lastLaunch= "+date_lastLaunch);
		// Zero means no time was ever stored, so the very first call shows the prompt at once and
		// records the current time.
		if (date_lastLaunch == 0) {
			date_lastLaunch = System.currentTimeMillis();
			editor.putLong("date_lastLaunch", date_lastLaunch);

			// apply writes to disk asynchronously, but the new value is visible in memory straight
			// away.
			editor.apply();

			Trace.debug(sdebugTag,"launching rate dialog: first time launch");
			showRateDialog(activity, editor);
			return;
		}

		// The prompt comes back only once 86,400,000 ms have passed since it was last shown. For
		// example, a stored 1,000,000 means it shows again at 87,400,000 or later, and any earlier
		// call goes to the exit dialog instead.
		Trace.debug(sdebugTag,"System.currentTimeMillis()= "+System.currentTimeMillis());

		// Wait at least one day before opening again
		if (System.currentTimeMillis() >= (date_lastLaunch + 86400000L)) {
			// remember when the dialog was shown
			long date_nextLaunch = System.currentTimeMillis();
			// The stamp is updated before the dialog appears, so choosing Later or cancelling
			// still defers the next prompt by a full day.
			editor.putLong("date_lastLaunch", date_nextLaunch);
			editor.commit();
			Trace.debug(sdebugTag,"launching rate dialog: date_lastLaunch= "+date_nextLaunch);
			showRateDialog(activity, editor);
		} else {
			Trace.debug(sdebugTag,"finishing activity: user has already got dialog for the day");
			showExitDialog(activity);
			return;
		}
	}

	/**
	 * The editor passed in is the one from app_launched, and the opt-out flag is written through
	 * it.
	 */
	private static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("Like us?  Give us 5 stars on Google Play Store.");
		builder.setNegativeButton(
				"Rate Now", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No store app on the device: open the store page in the browser.
							intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
							activity.startActivity(intent);
						}
					}
				});
		builder.setNeutralButton(
				"Later", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Trace.debug(sdebugTag,"setNeutralButton: dismiss");
						dialog.dismiss();
						// ask whether to exit
						showExitDialog(activity);
					}
				});
		builder.setPositiveButton(
				"I've Finished", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Trace.debug(sdebugTag,"setNegativeButton: dontshowagain=true");
						// After this flag is committed, every later app_launched call goes
						// straight to the exit dialog.
						editor.putBoolean("dontshowagain", true);
						editor.commit();
						dialog.dismiss();

						// ask whether to exit
						showExitDialog(activity);
					}
				});

		// Cancelling with back or an outside touch ends the activity without asking, unlike Later,
		// which asks first.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Trace.debug(sdebugTag,"setOnCancelListener: onCancel");
				dialog.dismiss();
				if( BuildConfig.isFree ) {
					interstitialAd.show();
				}
				activity.finish();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
		// The buttons are looked up only after show(), because AlertDialog creates them when it is
		// first shown.
		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

		positiveButton.setTextColor(activity.getResources().getColor(R.color.alert_dialog_button_text_color));
		negativeButton.setTextColor(activity.getResources().getColor(R.color.alert_dialog_button_text_color));
		neutralButton.setTextColor(activity.getResources().getColor(R.color.alert_dialog_button_text_color));

	}

	/**
	 * Only Yes ends the activity. No and cancel just close the dialog and leave the activity
	 * running.
	 */
	private static void showExitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("Do you want to exit app?");

		builder.setPositiveButton(
				"Yes", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if( BuildConfig.isFree ) {
							interstitialAd.show();
						}
						// Quit activity
						activity.finish();
					}
				});
		builder.setNegativeButton(
				"No", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Close Dialog
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Trace.debug(sdebugTag,"showExitDialog: setOnCancelListener: onCancel");
				dialog.dismiss();
				// Close Dialog
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

		positiveButton.setTextColor(activity.getResources().getColor(R.color.alert_dialog_button_text_color));
		negativeButton.setTextColor(activity.getResources().getColor(R.color.alert_dialog_button_text_color));
	}
}
