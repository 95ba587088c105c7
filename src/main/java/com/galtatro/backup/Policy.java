/*
 * Holds one policy's details as strings for backup, read field by field by JsonWrite.writePolicy
 * and Xml.SavePolicyTable; every field starts null except the insurance type.
 */
package com.galtatro.backup;

/**
 * Policy class to be used for backup usage.
 */
public class Policy    {

    public String policyholdername = null;
    public String policynumber = null;
    public String policyplan = null;
    public String policycompany = null;
    public String policycommencementdate = null;
    public String policysuminsured = null;
    public String policytermduration = null;
    public String policypaymentmode = null;
    public String policypremium = null;
    public String policypaymentduedate1 = null;
    public String policypaymentduedate2 = null;
    public String policypaymentduedate3 = null;
    public String policypaymentduedate4 = null;
    public String policymaturitydate = null;
    /**
     * Default, so a record whose type is never set is still written with a type value.
     */
    public String policyinsurancetype = "Life Insurance" ;
    public String policynotes = null;

    public Policy() {
    }
}
