/*
 * Handles boot, clock-change and time-zone-change broadcasts by keeping two values in the master
 * record current: the gap between wall-clock time and time since boot, and the time-zone id. On
 * boot it stores the gap and has ReminderStart rebuild every alarm. On a clock change it
 * overwrites the stored gap only when the gap moved by 55 minutes or more. On a zone change it
 * stores the new id when that zone's offset differs from the stored zone's.
 */
package com.galtatro;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

import com.galtatro.backup.Master;

import java.util.TimeZone;

public class ReminderStartOnIntent extends BroadcastReceiver {
	final String debugTag = "ReminderStartOnIntent";
	@Override
	public void onReceive(Context context, Intent intent) {

		Trace.debug(debugTag, intent.getAction());

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			long currentSystemTimeMilli = System.currentTimeMillis();
			long currentUptimeMilli = SystemClock.elapsedRealtime();
			// The gap stays constant while the clock runs untouched, because both counters advance
			// together; a manual clock change shifts it.
			long differential_new = Math.abs(currentUptimeMilli - currentSystemTimeMilli);

			ContentValues values = new ContentValues();
			values.put(MasterDbProvider.MASTERELAPSEDTIMEDIFF, differential_new);
			context.getContentResolver().update(MasterDbProvider.MASTER_CONTENT_URI, values, null, null);

			Trace.debug(debugTag, "BOOT_COMPLETED");
			Toast.makeText(context, "Boot completed", Toast.LENGTH_LONG).show();

			// Constructing ReminderStart also re-enables or disables this receiver depending on
			// whether any policies exist.
			ReminderStart reminderStart = new ReminderStart(context);
			reminderStart.reminder_reset_alarm();
		} else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
			Master masterData = null;
			long differential_new;
			long differential_db = 0;

			masterData	= Database.get_master_settings(context);
			if (null == masterData) {
				Toast.makeText(context, "Error !!!!!!! Master Record not found !", Toast.LENGTH_SHORT).show();
			} else {
				// With no master record the stored gap stays 0, so nearly any current gap counts
				// as a large change.
				differential_db = Long.parseLong(masterData.masterelapsedtimediff, 10);
			}

			long currentSystemTimeMilli = System.currentTimeMillis();
			long currentUptimeMilli = SystemClock.elapsedRealtime();
			differential_new = Math.abs(currentUptimeMilli - currentSystemTimeMilli);
			// difference_hrs is only logged; the decision below uses whole minutes.
			long difference_hrs = Math.abs((differential_db - differential_new))
					/ (1000 * 60 * 60);
			long difference_mins = Math.abs((differential_db - differential_new))
					/ (1000 * 60);

			Trace.debug(debugTag, "**************************************************");
			Trace.debug(debugTag, "differential_db\t\t= " + differential_db);
			Trace.debug(debugTag, "differential_new\t\t= " + differential_new);
			Trace.debug(debugTag, "difference_hrs\t\t= " + difference_hrs);
			Trace.debug(debugTag, "difference_mins\t\t= " + difference_mins);
			Trace.debug(debugTag, "**************************************************");

			// E.g. moving the clock forward one hour shifts the gap by 3,600,000 ms, which is 60
			// minutes, so the new gap is stored; a 30-minute shift keeps the old value.
			if(difference_mins >= 55) {
				ContentValues values = new ContentValues();
				values.put(MasterDbProvider.MASTERELAPSEDTIMEDIFF, differential_new);
				context.getContentResolver().update(MasterDbProvider.MASTER_CONTENT_URI, values, null, null);
			}
		} else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
			Master masterData = null;
			String masterTimeZoneId = "";

			masterData	= Database.get_master_settings(context);
			if (null == masterData) {
				Toast.makeText(context, "Error !!!!!!! Master Record not found !", Toast.LENGTH_SHORT).show();
			} else {
				masterTimeZoneId = masterData.mastertimezoneid;
			}

			TimeZone newTimeZone = TimeZone.getDefault();
			String newTimeZoneId = newTimeZone.getID();
			TimeZone dbTimeZone = TimeZone.getTimeZone(masterTimeZoneId);

			long currentSystemTimeMilli = System.currentTimeMillis();
			// Both offsets are taken at the same instant, so daylight-saving rules apply to both
			// alike. E.g. +5:30 against +0:00 is 19,800,000 ms, or 330 minutes.
			long differential_db = dbTimeZone.getOffset(currentSystemTimeMilli);
			long differential_new = newTimeZone.getOffset(currentSystemTimeMilli);
			long difference_hrs = Math.abs((differential_new - differential_db)) / (1000 * 60 * 60);
			long difference_mins = Math.abs((differential_new - differential_db)) / (1000 * 60);

			Trace.debug(debugTag, "**************************************************");
			Trace.debug(debugTag, "TimeZone New\t\t\t\t\t= " + newTimeZone.getDisplayName());
			Trace.debug(debugTag, "TimeZone New Id\t\t\t\t= " + newTimeZoneId);
			Trace.debug(debugTag, "TimeZone Db\t\t\t\t\t= " + dbTimeZone.getDisplayName());
			Trace.debug(debugTag, "TimeZone Db Id\t\t\t\t= " + masterTimeZoneId);
			Trace.debug(debugTag, "TimeZone difference_hrs\t\t= " + difference_hrs);
			Trace.debug(debugTag, "TimeZone difference_mins\t\t= " + difference_mins);
			Trace.debug(debugTag, "**************************************************");

			// Any offset difference of a whole minute or more stores the new id; zones with equal
			// offsets keep the old id.
			if(difference_mins > 0) {
				ContentValues values = new ContentValues();
				values.put(MasterDbProvider.MASTERTIMEZONEID, newTimeZoneId);
				context.getContentResolver().update(MasterDbProvider.MASTER_CONTENT_URI, values, null, null);
			}
		}
	}//onReceive
}
