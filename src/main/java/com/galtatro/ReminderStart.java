/*
 * Schedules and cancels AlarmManager broadcasts to ReminderOnReceive for policy premium-due
 * reminders and for an auto-backup alarm. Alarm ids come from a 500-slot boolean table. The table
 * is stored as text in the reminder-preference row keyed ALARMID_RECORD_NAME, and every change
 * loads it, edits it, writes it back and then stores the id on the owning record. Each id is also
 * the PendingIntent request code, so cancelling needs the same id. enable_alarm reads a policy's
 * reminder settings, finds its next due date and arms the alarm, while disable_alarm cancels it
 * and frees the id. reminder_reset_alarm repeats both for every policy, and rebuilds the backup
 * alarm, on a worker thread.
 */
package com.galtatro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galtatro.backup.Policy;
import com.galtatro.backup.Reminder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ReminderStart {

	private final Context _mContext;
	/**
	 * Key of the reminder-preference row that holds the serialized id table instead of a real
	 * policy.
	 */
	private final String ALARMID_RECORD_NAME = "ALARMID_RECORD_NAME";
	public static final String AUTOBACKUPALARM_NAME = "AUTOBACKUPALARM_NAME";
	/**
	 * In-memory copy of the id table. get_unique_alarmId never hands out index 0, so 0 means "no
	 * alarm" everywhere in this class. Each load replaces the array with one whose length follows
	 * the stored text.
	 */
	private boolean[] AlarmIdTable;
	private final String debugtag; // for debugging

	// Constructor
	public ReminderStart(Context context) {
		_mContext = context;
		AlarmIdTable = new boolean[500];
		debugtag = "ReminderStart";
		// Runs on every construction, so the boot receiver's enabled state follows whether any
		// policy exists at that moment.
		check_boot_component_state();
	}

	/**
	 * Enables ReminderStartOnIntent only while at least one policy is stored; a null or empty list
	 * disables it, so boot, clock and zone broadcasts go unhandled. DONT_KILL_APP keeps the
	 * process running while the setting changes.
	 */
	private void check_boot_component_state() {
		List<Policy> policies = Database.get_all_policy(_mContext);
		ComponentName receiver = new ComponentName(_mContext,
				ReminderStartOnIntent.class);
		PackageManager pm = _mContext.getPackageManager();
		int state;
		if ((policies != null) && (policies.size() > 0)) {
			Trace.debug(debugtag, "Enable boot component");
			state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		} else {
			Trace.debug(debugtag, "Disable boot component");
			state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}
		pm.setComponentEnabledSetting(receiver, state,
				PackageManager.DONT_KILL_APP);
	}

	/*
	 * 1) get reminder preference 2) if payment due is checked, get next
	 * paymentdue date 3) if found, allocate a new alarmId 4) update
	 * PolicyRecords 5) setAlarm
	 */
	public void enable_alarm(Policy policy) {
		Trace.debug(debugtag, "********************Enable alarm******************");
		int policy_due_safebound; // find upto this limit, Z days
		CalendarDate cal_date = null;
		ReminderData reminder_record;
		reminder_record = get_reminder_setting(policy.policynumber);
		// if paymentdue is checked, then let's try to find the next payment
		// due date
		if (true == reminder_record.isPaymentDueChecked) {
			/**
			 * Z = M x 13 x 31 Where M = Policy term in number of Years and 13
			 * months and 31 days.
			 */
			policy_due_safebound = Integer.valueOf(policy.policytermduration)
					.intValue() * 13 * 31;
			// The search is bounded by the safebound in days; e.g. a 20-year term gives 20 × 13 ×
			// 31 = 8060 days. A null result arms nothing and allocates no id.
			cal_date = Utils.get_next_premium_due_date(policy, _mContext,
					policy_due_safebound);
			if (cal_date != null) {
				// due date found
				add_paymentdue_alarmId_to_policy(policy.policynumber,
						reminder_record);
				// The id must be allocated before this call because setAlarmIntent uses it as the
				// PendingIntent request code.
				setAlarm(policy.policynumber, cal_date, reminder_record);
			} else {
				Trace.debug(debugtag,
						"No policy due under " + policy_due_safebound + " Days.");
			}
		}
		Trace.debug(debugtag, "******************************************************");
	}

	public void disable_alarm(Policy policy) {
		Trace.debug(debugtag, " ****************** Disable alarm ******************");
		ReminderData reminder_record;
		reminder_record = get_reminder_setting(policy.policynumber);
		// The cancel must use the stored id before it is freed;
		// delete_paymentdue_alarmId_for_policy sets the record's id to 0, so reversing the calls
		// would cancel request code 0.
		removeAlarm(policy.policynumber, reminder_record);
		delete_paymentdue_alarmId_for_policy(policy.policynumber, reminder_record);
	}

	/**
	 * Each policy is disabled and then enabled, so its id is freed and the lowest free id is taken
	 * again, which may differ from the old one. The alarm is then re-armed from current dates and
	 * settings. The backup alarm is rebuilt only when a non-zero id is stored for it.
	 */
	private void async_reset_alarm() {
		Trace.debug(debugtag, " worker thread start*******Reminder reset alarms *****");
		List<Policy> policies = Database.get_all_policy(_mContext);
		if (policies != null) {
			for (int i = 0; i < policies.size(); i++) {
				Policy policy = policies.get(i);
				Trace.debug(debugtag, policies.size() + "/policyNumber::::" + policy.policynumber);
				disable_alarm(policy);
				enable_alarm(policy);
			}
		}
		int autobackupAlarmId = Database.get_autobackup_alarm_from_database(
				_mContext, AUTOBACKUPALARM_NAME);
		if (autobackupAlarmId != 0) {
			Trace.debug(debugtag, "worker thread: reset autobackup_alarm");
			deleteAutoBackupAlarm();
			addAutoBackupAlarm();
		}
		Trace.debug(debugtag, "worker thread finished: reminder_reset_alarm");
	}

	// public API
	public void reminder_reset_alarm() {
		// create an async thread and kill it when done!
		Trace.debug(debugtag, "enter to create async thread");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				async_reset_alarm();
			}
		};
		// Returns at once without waiting; the worker runs async_reset_alarm to completion on its
		// own.
		Thread prefs_thread = new Thread(r);
		prefs_thread.start();
		Trace.debug(debugtag, "exit to resume ui thread");
	}

	/**
	 * Fires about 5 seconds from now. The stored id, or a new one from the table, is written to
	 * both id columns of the AUTOBACKUPALARM_NAME record.
	 */
	public void addAutoBackupAlarm() {
		Trace.debug(debugtag, "-------------------addAutoBackupAlarm"
				+ "---------------------");
		// get current time
		Calendar alarmTime = Calendar.getInstance();

		// add 5 more seconds to current time.
		int sec = alarmTime.get(Calendar.SECOND);
		// Calendar is lenient by default, so a value past 59 rolls over; e.g. at 12:00:58, 58 + 5
		// = 63 becomes 12:01:03.
		sec += 5;
		alarmTime.set(Calendar.SECOND, sec);

		// A re-arm keeps the stored id; only a first arming takes a new one from the table.
		int autobackupAlarmId = Database.get_autobackup_alarm_from_database(
				_mContext, AUTOBACKUPALARM_NAME);
		load_alarmId_table_from_db();
		if (autobackupAlarmId == 0)
			autobackupAlarmId = get_unique_alarmId();
		// Save this new Alarm
		update_alarmId_table_to_db();
		// Writes the id into both the payment-id column and the backup-id column of the backup
		// record.
		update_tag_alarmId_to_policy(AUTOBACKUPALARM_NAME, autobackupAlarmId);

		// The empty CalendarDate below only fills the due-date and due-type extras; the firing
		// time comes from aTime alone.
		long aTime = alarmTime.getTimeInMillis();
		// build the reminder record
		ReminderData autoreminder = new ReminderData(AUTOBACKUPALARM_NAME,
				false, false, 0, autobackupAlarmId, 0, 0, autobackupAlarmId);
		// build Due date
		CalendarDate cal_date = new CalendarDate();
		// setAlarm
		setAlarmIntent(AUTOBACKUPALARM_NAME, aTime, autoreminder, cal_date);
		Trace.setAlarm(debugtag, "setAlarm:  autobackupAlarmId = ["
				+ autobackupAlarmId + "]  alarmTime = ", alarmTime);
	}

	/**
	 * With no stored id (0) nothing is cancelled, but the table is still rewritten and both id
	 * columns of the record are set to 0.
	 */
	public void deleteAutoBackupAlarm() {
		Trace.debug(debugtag, "-------------------deleteAutoBackupAlarm"
				+ "---------------------");

		int autobackupAlarmId = Database.get_autobackup_alarm_from_database(
				_mContext, AUTOBACKUPALARM_NAME);
		load_alarmId_table_from_db();
		Trace.debug(debugtag, "PolicyNumber" + AUTOBACKUPALARM_NAME
				+ " autobackupAlarmId" + autobackupAlarmId);

		if (autobackupAlarmId != 0) {
			cancelAlarm(AUTOBACKUPALARM_NAME, autobackupAlarmId);
			AlarmIdTable[autobackupAlarmId] = false;
		}
		update_alarmId_table_to_db();
		update_tag_alarmId_to_policy(AUTOBACKUPALARM_NAME, 0);
	}


	/*
	 * **********************************************************************
	 * PENDING INTENT FOR RECEIVER
	 * **********************************************************************
	 *
	 * we need to use flag FLAG_UPDATE_CURRENT so that extras will get updated.
	 */
	private void setAlarm(String policynumber, CalendarDate due_date,
			ReminderData reminder_record) {
		CalendarDate cal_date;
		// The due date is reparsed from its text to get numeric day, month and year.
		cal_date = Utils.parse_dd_mm_yyy(due_date.due_date, _mContext);
		// Starts from the current time, so seconds and milliseconds stay those of now; only the
		// date, hour and minute are replaced.
		Calendar alarmTime = Calendar.getInstance();
		alarmTime.set(Calendar.DAY_OF_MONTH, cal_date.idd);
		alarmTime.set(Calendar.MONTH, cal_date.imm);
		alarmTime.set(Calendar.YEAR, cal_date.iyyyy);
		alarmTime.set(Calendar.HOUR_OF_DAY, reminder_record.time_hh);
		alarmTime.set(Calendar.MINUTE, reminder_record.time_mm);
		Trace.debug(debugtag, "get_defaultadvancedays = "
				+ SettingsNotification.get_defaultadvancedays(_mContext));
		// move the alarm back by the configured number of advance days
		alarmTime.add(Calendar.DATE, -SettingsNotification.get_defaultadvancedays(_mContext));
		// E.g. a due date of the 10th, a reminder time of 09:30 and 3 advance days arm the alarm
		// for the 7th at 09:30. A result already in the past is handed to AlarmManager unchanged.
		long aTime = alarmTime.getTimeInMillis();
		setAlarmIntent(policynumber, aTime, reminder_record, due_date);
		Trace.debug(debugtag, "PolicyNumber = " + policynumber + ", alarmId = "
				+ reminder_record.alarmId + ", date = " + due_date.due_date);
	}

	private void removeAlarm(String policynumber, ReminderData reminder_record) {
		Trace.debug(debugtag, "PolicyNumber = " + policynumber + ", alarmId = "
				+ reminder_record.alarmId);
		// Uses the id read from the record, which is 0 when no payment alarm was allocated.
		cancelAlarm(policynumber, reminder_record.alarmId);
	}

	private void setAlarmIntent(String policynumber, long aTime,
			ReminderData reminder_record, CalendarDate due_date) {
		// The request code is the alarm id, so each id owns one PendingIntent. FLAG_UPDATE_CURRENT
		// replaces the extras of an existing one, and AlarmManager.set replaces an earlier alarm
		// for that same PendingIntent. RTC counts wall-clock time and does not wake a sleeping
		// device.
		Intent intent = new Intent(_mContext, ReminderOnReceive.class);
		intent.putExtra("key_policyNumber",
				policynumber);
		intent.putExtra("key_policyAlarmId",
				reminder_record.alarmId);
		intent.putExtra("key_duedate", due_date.due_date);
		intent.putExtra("key_duetype", due_date.due_type);
		// The timing text is attached only while logging is on, for ReminderOnReceive to report.
		if (Trace.isLogEnabled()) {
			intent.putExtra("sDebugMsg", 
					"\n"+"Set time ["+reminder_record.alarmId+"]: "+Trace.sDebugAlarmSetTime+
					"\n"+"Act time ["+reminder_record.alarmId+"]: "+Trace.sDebugAlarmTime+"\n");
		}
		PendingIntent sender = PendingIntent.getBroadcast(_mContext,
				reminder_record.alarmId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) _mContext
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, aTime, sender);
	}

	private void cancelAlarm(String policynumber, int alarmId) {
		// PendingIntent matching ignores extras, so the same target class and request code find
		// the PendingIntent that setAlarmIntent created.
		Intent intent = new Intent(_mContext, ReminderOnReceive.class);
		intent.putExtra("key_policyNumber",
				policynumber);
		PendingIntent sender = PendingIntent.getBroadcast(_mContext, alarmId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am;
		am = (AlarmManager) _mContext.getSystemService(Context.ALARM_SERVICE);
		// cancel the alarm
		am.cancel(sender);
	}

	/*
	 * ReminderRecord Table Sapce and Time has been converted to provide a field
	 * for AlarmId for each policy.
	 */
	private ReminderData get_reminder_setting(String policynumber) {
		String ispaymentset, ismaturityset;
		String policypaymentalarmid1;
		String autobackupAlarmId;
		String remindertime;
		Reminder db_record;
		// A missing record yields the defaults: both flags false, all ids 0 and a time of 00:00.
		db_record = Database
				.get_reminder_preference(_mContext, policynumber);
		ReminderData reminder_record = new ReminderData(policynumber, false, false,
				0, 0, 0, 0, 0);
		if (db_record == null) {
			Trace.error(debugtag, "Reminder Settings: null");
		} else {
			ispaymentset = db_record.policyispaymentset;
			ismaturityset = db_record.policyismaturityset;
			remindertime = db_record.policyremindertime;
			policypaymentalarmid1 = db_record.policypaymentalarmid1;
			autobackupAlarmId = db_record.autobackupalarmid;
			// A flag is true only for the text "true" in any letter case; any other text reads as
			// false.
			reminder_record.isPaymentDueChecked = 0 == ispaymentset
					.compareToIgnoreCase("true");
			reminder_record.isMaturityChecked = 0 == ismaturityset
					.compareToIgnoreCase("true");

			// Null, the text "null" or an empty column all map to 0, meaning no backup alarm.
			if (autobackupAlarmId == null) {
				reminder_record.autoBackupAlarmId = 0;
			} else if ((autobackupAlarmId.equalsIgnoreCase("null")) || (autobackupAlarmId.isEmpty())) {
				reminder_record.autoBackupAlarmId = 0;
			} else {
				reminder_record.autoBackupAlarmId = Integer
						.valueOf(autobackupAlarmId);
			}
			// The payment id column is parsed as stored; it holds 0 when no payment alarm is set.
			reminder_record.alarmId = Integer.valueOf(policypaymentalarmid1);
			// extract out the hour and min from remindertime.
			Calendar rightNow = Calendar.getInstance();
			// The default reminder time is the current hour and minute. It is kept when the stored
			// time equals the R.string.timeformat text or is not exactly 5 characters long.
			reminder_record.time_hh = rightNow.get(Calendar.HOUR_OF_DAY);
			reminder_record.time_mm = rightNow.get(Calendar.MINUTE);
			if (!remindertime.equalsIgnoreCase(_mContext.getResources()
					.getString(R.string.timeformat))) {
				// Characters 0–1 give the hour and 3–4 the minute, skipping the separator at 2;
				// e.g. "07:45" gives 7 and 45.
				if (remindertime.length() == 5) {
					Character hh = remindertime.charAt(0);
					Character hl = remindertime.charAt(1);
					Character mh = remindertime.charAt(3);
					Character ml = remindertime.charAt(4);
					/* Prep Time Str from remindertime */
					String hour_str = "" + hh + hl;
					String min_str = "" + mh + ml;
					/* Prepare reminder_record.time_hh/mm with active values */
					reminder_record.time_hh = Integer.valueOf(hour_str);
					reminder_record.time_mm = Integer.valueOf(min_str);
				}
			}
		}
		return reminder_record;
	}

	private void add_paymentdue_alarmId_to_policy(String policynumber,
			ReminderData reminder_record) {
		// Reloads first so that ids taken since construction are seen before one is picked.
		load_alarmId_table_from_db();
		// A policy that still holds an id keeps it, so its alarm is replaced, not doubled.
		if (reminder_record.alarmId == 0)
			reminder_record.alarmId = get_unique_alarmId();
		// Save this new Alarm
		update_alarmId_table_to_db();
		update_tag_alarmId_to_policy(policynumber, reminder_record.alarmId);
	}

	private void delete_paymentdue_alarmId_for_policy(String policynumber,
			ReminderData reminder_record) {
		// Frees the slot of the current id; when the id is 0, this only clears slot 0, which is
		// never allocated.
		load_alarmId_table_from_db();
		AlarmIdTable[reminder_record.alarmId] = false;
		reminder_record.alarmId = 0;
		update_alarmId_table_to_db();
		update_tag_alarmId_to_policy(policynumber, reminder_record.alarmId);
	}

	/* save this info in policy_paymentset_alarmid_1 and the autobackup alarm id */
	private void update_tag_alarmId_to_policy(String policynumber, int uid) {
		// For the given record, both the payment-id column and the backup-id column receive uid.
		ContentValues values = new ContentValues();
		values.put(ReminderDbProvider.getPolicyAlarmid1(),
				String.valueOf(uid));
		values.put(ReminderDbProvider.getAutoBackupAlarmId(),
				String.valueOf(uid));
		Database.update_reminder_preference_to_database(policynumber,
				values, _mContext);
	}

	private void update_alarmId_table_to_db() {
		ContentValues values = new ContentValues();
		// Serialized with Arrays.toString as "[false, true, …]", the form fromString reads back.
		values.put(ReminderDbProvider.getAlarmIdarray(),
				Arrays.toString(AlarmIdTable));
		Database.update_reminder_preference_to_database(ALARMID_RECORD_NAME,
				values, _mContext);
	}

	private void load_alarmId_table_from_db() {
		String alarmIdRecordString = Database.get_alarmId_table_from_database(
				_mContext, ALARMID_RECORD_NAME);
		if (alarmIdRecordString != null) {
			// When no table row exists yet, the else branch inserts one. It holds the current
			// in-memory table, "NONE" flags and zero ids, and the in-memory table is left as it
			// was.
			AlarmIdTable = fromString(alarmIdRecordString);
		} else {
			ContentValues values = new ContentValues();
			values.put(ReminderDbProvider.getGaltatroID(), ALARMID_RECORD_NAME);
			values.put(ReminderDbProvider.getPolicyIspaymentset(),
					"NONE");
			values.put(ReminderDbProvider.getPolicyIsmaturityset(),
					"NONE");
			values.put(ReminderDbProvider.getPolicyIssendsms(),
					"NONE");
			values.put(ReminderDbProvider.getPolicyIssendemail(),
					"NONE");
			values.put(ReminderDbProvider.getAlarmIdarray(),
					Arrays.toString(AlarmIdTable));
			values.put(ReminderDbProvider.getPolicySalarmid(),
					String.valueOf(0));
			values.put(ReminderDbProvider.getPolicyMalarmid(),
					String.valueOf(0));
			values.put(ReminderDbProvider.getPolicyAlarmid1(),
					String.valueOf(0));
			values.put(ReminderDbProvider.getPolicyAlarmid2(),
					String.valueOf(0));
			values.put(ReminderDbProvider.getPolicyAlarmid3(),
					String.valueOf(0));
			values.put(ReminderDbProvider.getPolicyAlarmid4(),
					String.valueOf(0));
			values.put(ReminderDbProvider.getAutoBackupAlarmId(),
					String.valueOf(0));

			Database.add_reminder_preference_to_database(
					values, _mContext);
		}
	}

	private static boolean[] fromString(String stringArray) {
		// Strips the brackets and splits on ", ", so "[false, true]" becomes {false, true}.
		// parseBoolean is true only for "true" in any letter case.
		String[] split = stringArray.replace("[", "").replace("]", "")
				.split(", ");
		boolean[] result = new boolean[split.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = Boolean.parseBoolean(split[i]);
		}
		return result;
	}

	/**
	 * A linear scan from 1 takes the lowest free slot and marks it used. It returns 0 when slots
	 * 1–499 are all taken, and callers then store 0 as if no alarm existed.
	 */
	private int get_unique_alarmId() {
		int uid = 0;
		for (int indx = 1; indx < 500; indx++) {
			if (false == AlarmIdTable[indx]) {
				AlarmIdTable[indx] = true;
				uid = indx;
				break;
			}
		}
		return uid;
	}

} // class end
