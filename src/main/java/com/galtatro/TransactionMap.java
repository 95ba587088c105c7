/*
 * Keeps one policy's payment transactions in a single static nested map: year key, then month key,
 * then a map of record fields. The map is built from a JSON string and can be written back out as
 * JSON. loadTransactionMapTable creates a fresh table and must run before addElement or
 * removeElement, which read mapTable directly. getElement copies a stored field map into a new
 * TransactionRecord. Add, remove and get each first check the year key against a window around the
 * current calendar year, and add and remove log the whole table as JSON after each change.
 */
package com.galtatro;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class TransactionMap {

    /* Map Format:
       year, HashMap{
                       key: month, value: TransactionRecord.getHashMap()
                    }
    * */

    private static HashMap mapTable;

    /**
     * Each call drops the previous table, so a rejected or unparsable string leaves an empty table
     * rather than the old one. For input {"Y":{"M":{"AMOUNT":"500"}}} the result is
     * mapTable.get("Y").get("M").get("AMOUNT") equal to "500".
     */
    public static void loadTransactionMapTable(String policyNumber, String payTransJsonString) throws JSONException {

        Trace.debug("", "----------------------------------------------------------");

        mapTable = new HashMap();
        mapTable.clear();

        // Only text whose first character is '{' is parsed; null, empty text or text with leading
        // whitespace is logged and skipped.
        if(payTransJsonString == null || payTransJsonString.length()==0 || payTransJsonString.charAt(0)!='{'){
            Trace.info("",policyNumber+":Json String is invalid:"+payTransJsonString);
            return;
        }

        Trace.debug("",policyNumber+":"+payTransJsonString);

        JSONObject jsonObjectLevel1;
        try {
            jsonObjectLevel1 = new JSONObject(payTransJsonString);
        } catch (JSONException e) {
            Trace.error("", "failed loading for policynumber:xxx:"+e.toString());
            return;
        }

        Iterator<String> levelOneKeys = jsonObjectLevel1.keys();
        String key1 = "";
        String key2 = "";

        while (levelOneKeys.hasNext()) {

            HashMap levelTwoMap = new HashMap();
            key1 = levelOneKeys.next();

            // Each top-level value must itself be a JSON object; otherwise getJSONObject throws a
            // JSONException that leaves this method with only the years read so far.
            Object levelOneValue = jsonObjectLevel1.getJSONObject(key1);

            JSONObject jsonObjectLevel2 = null;
            try {
                // Re-parsing the value's text gives a separate JSONObject for the month level; the
                // same is done below for each record.
                jsonObjectLevel2 = new JSONObject(levelOneValue.toString());
            } catch (Exception e) {
                Trace.error("", "failed loading for policynumber:xxx:"+e.toString());
            };

            Iterator<String> levelTwoKeys = jsonObjectLevel2.keys();

            while (levelTwoKeys.hasNext()) {

                key2 = levelTwoKeys.next();
                Object levelTwoValue = jsonObjectLevel2.get(key2);

                JSONObject levelThreeJson=null;
                try {
                    levelThreeJson = new JSONObject(levelTwoValue.toString());
                } catch (Exception e) {
                    Trace.error("", "failed loading for policynumber:xxx:"+e.toString());
                }

                Iterator<String> levelThreeKeys = levelThreeJson.keys();

                HashMap levelThreeMap = new HashMap();
                String key3;

                while (levelThreeKeys.hasNext()) {

                    key3 = levelThreeKeys.next(); // record field name
                    Object levelThreeValue = levelThreeJson.get(key3);

                    // Field values keep the JSON library's own types, so a quoted amount stays a
                    // String and a bare number stays a number.
                    levelThreeMap.put(key3, levelThreeValue);
                }

                levelTwoMap.put(key2, levelThreeMap);
            }

            // key2 here holds only the last month read in the loop above.
            Trace.debug("","policynumber:"+policyNumber+", duedate:"+key1+"-"+key2);
            // A year is added to the table only after all its months have been copied.
            mapTable.put(key1, levelTwoMap);
        }
    }

    /**
     * Returns "" when no load has happened yet and "{}" after a load that found nothing.
     */
    public static String getTransactionMapTable() {

        if(mapTable == null) return("");

        JSONObject jsonObjectLevel1 = null;
        try {
            jsonObjectLevel1 = getJsonFromMap(mapTable);
        } catch (JSONException e) {
            Trace.error("",e.toString());
        }

        return jsonObjectLevel1.toString();
    }

    /**
     * Walks the map recursively, turning each nested HashMap into a nested JSONObject and putting
     * any other value unchanged, so the year/month/field layout is rebuilt in the output.
     */
    private static JSONObject getJsonFromMap(HashMap<String, Object> map) throws JSONException {

        JSONObject jsonData = new JSONObject();

        for (String key : map.keySet()) {

            Object value = map.get(key);

            if (value instanceof HashMap) {
                value = getJsonFromMap((HashMap<String, Object>) value);
            }
            jsonData.put(key, value);

        }

        return jsonData;
    }

    /**
     * Creates the year bucket on first use and stores the record's field map under the month key,
     * replacing any earlier record for that month.
     */
    public static void addElement(String policyNumber, String key1, String key2, TransactionRecord transactionRecord){

        Object levelOneValue;

        if(!isValidYearMapKey(key1)){
            Trace.error("","policynumber:xxx("+key1+"-"+key2+") : year not mapped");
            return;
        }

        levelOneValue = mapTable.get(key1);
        if(levelOneValue==null){
            levelOneValue = new HashMap();
            mapTable.put(key1,levelOneValue);
        }

        ((HashMap)levelOneValue).put(key2,transactionRecord.getHashMap());
        Trace.debug("","policynumber:"+policyNumber+", Map:"+getTransactionMapTable());
    }

    /**
     * Removing a month key that has no entry leaves the map unchanged; only a missing year bucket
     * is logged.
     */
    public static void removeElement(String policyNumber, String key1, String key2, TransactionRecord transactionRecord){

        Object levelOneValue;

        if(!isValidYearMapKey(key1)){
            Trace.error("","policynumber:xxx("+key1+"-"+key2+") : year not mapped");
            return;
        }

        levelOneValue = mapTable.get(key1);

        if(levelOneValue==null){
            Trace.error("","policynumber:xxx("+key1+"-"+key2+") : month not mapped");
            return;
        }

        ((HashMap)levelOneValue).remove(key2);
        Trace.debug("","policynumber:"+policyNumber+", Map:"+getTransactionMapTable());
    }

    /**
     * Returns null for a year outside the window, before any load, or when the year or month is
     * absent; otherwise returns a new record filled from the stored field map.
     */
    public static TransactionRecord getElement(String policyNumber, String key1, String key2) {

        Object levelOneValue;

        if(!isValidYearMapKey(key1)){
            Trace.error("","policynumber:xxxx("+key1+"-"+key2+") : year not mapped");
            return null;
        }

        if(mapTable==null){
            Trace.error("", "mapTable is not present");
            return null;
        }

        levelOneValue = mapTable.get(key1);
        if(levelOneValue == null){
            Trace.debug("", "("+key1+") : year not mapped");
            return null;
        }

        Object levelTwoValue = ((HashMap)levelOneValue).get(key2);
        if(levelTwoValue==null){
            Trace.error("", "policynumber:"+policyNumber+"("+key2+") : month not mapped");
            return null;
        }

        TransactionRecord transactionRecord = new TransactionRecord();
        transactionRecord.getTrasactionFromMap((HashMap)levelTwoValue);

        Trace.verbose("","policynumber:"+policyNumber+"("+key2+") :"+transactionRecord.toString());

        return transactionRecord;
    }

    /**
     * The bounds are inclusive: with current year Y the key passes from Y minus the previous-years
     * constant up to Y plus the next-year constant.
     */
    private static Boolean isValidYearMapKey (String key1){

        boolean ret=true;
        // A key that is not a decimal integer makes Integer.valueOf throw NumberFormatException,
        // which reaches the caller.
        int k1 = Integer.valueOf(key1);

        int startYear = getValidStartYear();
        int endYear = getValidEndYear();

        if(k1<startYear || k1>endYear){
            Trace.error("", k1+" is not a valid year range:"+startYear+"-"+endYear);
            ret = false;
        }

        return ret;
    }

    /**
     * Both bounds are recomputed from the device calendar on each call, so the window moves with
     * the current year.
     */
    public static int getValidStartYear(){
        return (Calendar.getInstance().get(Calendar.YEAR) - Constants.TRANSACTION_RECORD_RANGE_PREV_3_YEAR);
    }

    public static int getValidEndYear(){
        return (Calendar.getInstance().get(Calendar.YEAR) + Constants.TRANSACTION_RECORD_RANGE_NEXT_1_YEAR);
    }
}
