/*
 * Mutable record of one account's text fields, each null until assigned.
 */
package com.galtatro.backup;

public class Account
{
    public String accountid=null;
    public String accounttitle=null;
    public String accountusername=null;
    public String accountpassword=null;
    public String accountnotes=null;
}
