/*
 * Mutable record of one company's text fields, each null until assigned.
 */
package com.galtatro.backup;

public class Company
{
    public String companyid=null;
    public String companyname=null;
    public String companypaymentlink=null;
    public String companyotherdetails=null;
}
