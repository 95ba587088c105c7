/*
 * Carries one policy's reminder settings as a plain holder with package-visible fields.
 */
package com.galtatro;

class ReminderData {

    String policyNumber;

    boolean isPaymentDueChecked;

    boolean isMaturityChecked;

    int autoBackupAlarmId;

    int alarmId;

    int time_hh;

    int time_mm;

    /**
     * Copies arguments into the matching fields; time_hh and time_mm are stored as given with no
     * range check.
     */
    ReminderData(final String policyNumber, boolean isPaymentDueChecked, boolean isMaturityChecked,
                 final int snoozePaymentType,
                 final int alarmId, int time_hh, int time_mm, final int autoBackupAlarmId){

        this.policyNumber = policyNumber;

        this.isPaymentDueChecked = isPaymentDueChecked;

        this.isMaturityChecked = isMaturityChecked;

        this.autoBackupAlarmId = autoBackupAlarmId;

        this.alarmId = alarmId;

        this.time_hh = time_hh;

        this.time_mm = time_mm;
    }
}
