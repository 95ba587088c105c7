/*
 * Holds one payment transaction as five string fields: due date, paid date, amount, mode and a
 * document link. It converts them to and from a HashMap keyed by fixed upper-case names, which is
 * the form TransactionMap stores under a month key.
 */
package com.galtatro;

import java.util.HashMap;

class TransactionRecord {

    /**
     * These keys are also the field names in the stored JSON, so renaming one makes previously
     * saved records load with that field null.
     */
    private final String map_key_dueondate = "DUEONDATE";
    private final String map_key_paidondate = "PAIDONDATE";
    private final String map_key_amount = "AMOUNT";
    private final String map_key_mode = "MODE";
    private final String map_key_documentlink1 = "DOCLINK1";

    private String dueondate;
    private String paidondate;
    private String amount;
    private String mode;
    private String documentlink1;

    public TransactionRecord(){
    }

    public TransactionRecord(String dueondate, String paidondate, String amount, String mode, String documentlink1) {
        this.dueondate = dueondate;
        this.paidondate = paidondate;
        this.amount = amount;
        this.mode = mode;
        this.documentlink1 = documentlink1;
    }

    public String getDueonDate() {
        return dueondate;
    }

    public String getPaidonDate() {
        return paidondate;
    }

    public String getAmount() {
        return amount;
    }

    public String getMode() {
        return mode;
    }

    public String getDocumentlink1() {
        return documentlink1;
    }

    /**
     * All five keys are always present in the result, with null values for unset fields.
     */
    public HashMap getHashMap() {

        HashMap ret = new HashMap();

        ret.put(map_key_dueondate, dueondate);
        ret.put(map_key_paidondate, paidondate);
        ret.put(map_key_amount, amount);
        ret.put(map_key_mode, mode);
        ret.put(map_key_documentlink1, documentlink1);

        return ret;
    }

    /**
     * Keys absent from the map leave the matching field null; a value that is not a String fails
     * the cast with ClassCastException.
     */
    public void getTrasactionFromMap(HashMap mapvalues){

        dueondate = (String) mapvalues.get(map_key_dueondate);
        paidondate = (String) mapvalues.get(map_key_paidondate);
        mode = (String) mapvalues.get(map_key_mode);
        amount = (String) mapvalues.get(map_key_amount);
        documentlink1 = (String) mapvalues.get(map_key_documentlink1);
    }

    /**
     * Joins the non-empty fields with ", " in the order due, paid, amount, mode, link, and skips
     * paidondate when it is null. For example, due "D", paid null, amount "500", mode "M" and an
     * empty link give "D, 500, M".
     */
    public String toString() {

        String str="";
        String delim = ", ";

        if(dueondate.length()!=0) str = str + dueondate;
        if(paidondate != null && paidondate.length()!=0) str = str + delim + paidondate;
        if(amount.length()!=0) str = str + delim + amount;
        if(mode.length()!=0)str = str + delim + mode;
        if(documentlink1.length()!=0) str = str + delim + documentlink1;

        return str;

    }
}
