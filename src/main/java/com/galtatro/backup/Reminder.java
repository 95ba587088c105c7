/*
 * Holds one reminder row as strings: flags, reminder time, contact details, alarm ids and snooze
 * settings. Every field starts null. JsonWrite.writeReminder copies these fields into the JSON
 * backup under ReminderDbProvider column names, and any field still null comes out as JSON null.
 */
package com.galtatro.backup;

public class Reminder {
    public String policynumberId = null;
    public String policyispaymentset = null;
    public String policyismaturityset = null;
    public String policyremindertime = null;
    public String policyadvancedays = null ;
    public String policyissendsms = null;
    public String policyphonenumber = null;
    public String policyissendemail = null;
    public String policyemailid = null;
    public String policyalarmidarray = null;
    public String policypaymentalarmid1 = null;
    public String policypaymentalarmid2 = null;
    public String policypaymentalarmid3 = null;
    public String policypaymentalarmid4 = null;
    public String policymaturityalarmid = null;

    public String policysnoozealarmid = null;
    public String policysnoozepaymenttype = null;
    public String policysnoozeoption = null;
    public String policymarkpremiumaspaid = null ;
    public String autobackupalarmid = null ;
}
