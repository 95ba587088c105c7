/*
 * Carries one master settings row as strings for backup; every field starts null until assigned.
 */
package com.galtatro.backup;

public class Master {
    public String masterpassword = null;
    public String masterpwdrecoverysmsno = null;
    public String masterbackupemailid = null;
    public String masterelapsedtimediff = null;
    public String masterbackuptime = null;
    public String mastertimezoneid = null;

    public Master() {
    }
}
