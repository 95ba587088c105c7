/*
 * Mutable record of one holder's text fields; holderdocument starts empty, the others null.
 */
package com.galtatro.backup;

public class Holder
{
    public String holderid=null;
    public String policyholdername=null;
    public String holderdob=null;
    public String holderemailid=null;
    public String holderphoneno=null;
    public String holderotherdetails=null;
    public String holderdocument = "";
}
