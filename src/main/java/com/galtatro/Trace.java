package com.galtatro;

import android.util.Log;

import java.util.Calendar;

/**
 * Logging and timing helper of the app: every message goes to android.util.Log under the
 * caller's tag, or under "PolicyReminder" when the tag is empty.
 */
public class Trace {
    private static final String defaultTag = "PolicyReminder";
    public static String sDebugMsg = "";
    public static String sDebugAlarmSetTime = "";
    public static String sDebugAlarmTime = "";

    private static String tag(String tag) {
        return (tag == null || tag.isEmpty()) ? defaultTag : tag;
    }

    public static boolean isLogEnabled() {
        return BuildConfig.DEBUG;
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag(tag), msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void kpi(String tag, String msg) {
        Log.i(tag(tag), "KPI " + msg);
    }

    public static void printCalendar(String tag, String msg, Calendar cal) {
        debug(tag, msg + (cal == null ? "null" : cal.getTime().toString()));
    }

    /** Logs an alarm being set and keeps its set and due times for the debug message. */
    public static void setAlarm(String tag, String msg, Calendar alarmTime) {
        sDebugAlarmSetTime = Calendar.getInstance().getTime().toString();
        sDebugAlarmTime = alarmTime.getTime().toString();
        debug(tag, msg + sDebugAlarmTime);
    }

    /** Measures the milliseconds since start(). */
    public static class TimeWatch {
        private final long startTime;

        private TimeWatch() {
            startTime = System.currentTimeMillis();
        }

        public static TimeWatch start() {
            return new TimeWatch();
        }

        public long time() {
            return System.currentTimeMillis() - startTime;
        }
    }

    /** Marks the moment the app's launch began. */
    public static class TimeWatchLaunch {
        public static void launchStart() {
            kpi("", "launchtime: S " + System.currentTimeMillis());
        }
    }
}
