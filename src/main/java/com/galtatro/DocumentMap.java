/*
 * Keeps one process-wide table, keyed by phone number, of each customer's document paths and
 * links, and converts it to and from JSON. loadDocumentMapTable replaces the static table from a
 * JSON string. addElement, removeElement and getElement then read or change the per-number field
 * maps, and getDocumentMapTable serialises the whole table back to the same nested shape. The
 * field keys come from DocumentRecord's DOC/LINK key arrays, so both classes must agree on slot
 * indexes 0 to 3.
 */
package com.galtatro;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class DocumentMap {
    /**
     * Null until the first load; maps a phone number to a HashMap from DOCn/LINKn keys to values.
     * Being static, it is shared by every caller in the process.
     */
    private static HashMap<String,Object> mapTable = null;

    /********************************************************************************************************************
     * Input        :   phoneNumber   phonenumber used for logging
     *                  json      JSON object of phonenumber -> {DOCn/LINKn : value}
     *
     * Description  :   Rebuilds the document map table from the given JSON string
     *
     */
    public static void loadDocumentMapTable(String phoneNumber, String json) throws JSONException {
        Trace.debug("","----------------------------------------------------------");

        // A fresh table is made before validation, so even rejected input leaves an empty,
        // non-null table, and getDocumentMapTable then returns "{}" rather than "".
        mapTable = new HashMap<String,Object>();

        mapTable.clear();

        // Only text starting with '{' is accepted; null, empty, or an array such as "[...]" logs
        // an error and returns.
        if(json == null || json.length() == 0 || json.charAt(0) != '{') {
            Trace.error("", phoneNumber + ":Json String is invalid:" + json);
            return;
        }

        Trace.debug("", phoneNumber + ":" + json);

        JSONObject jsonObj = null;
        try {
            jsonObj =  new JSONObject(json);
        } catch(JSONException e) {
            Trace.error("", "failed loading for key:" + e.toString());
            return;
        }

        // Input shape, e.g. {"p1":{"DOC1":"a.pdf","LINK1":"x"}}, yields mapTable["p1"] =
        // {DOC1=a.pdf, LINK1=x}.
        for(int i = 0; i < DocumentRecord.s_map_doc_key.length; i++){

            Iterator<?> keys = jsonObj.keys();

            while( keys.hasNext() ){
                String key = (String)keys.next();

                HashMap<String,Object> fields = new HashMap<>();

                // Each top-level value must itself be a JSON object; otherwise getJSONObject
                // throws JSONException out of this method, leaving the entries read so far in the
                // table.
                JSONObject value_json = jsonObj.getJSONObject(key);

                Trace.verbose("", "phonenumber:" + phoneNumber + ", keyPhonenumber:" + key + ", value:" + value_json.toString());

                JSONObject json_doc = null;
                try {
                    Trace.verbose("", "loading for phonenumber:" + phoneNumber + ":" + value_json.toString() );
                    json_doc = new JSONObject(value_json.toString());

                } catch(Exception e) {
                    Trace.error("", "failed loading for key:" + e.toString());
                }

                Iterator keys_doc = json_doc.keys();
                while( keys_doc.hasNext() ){
                    String key_doc = (String)keys_doc.next();
                    Object val_doc = json_doc.get(key_doc);

                    Trace.verbose("", "phonenumber:" + phoneNumber + ", key:" +  key_doc + ", val:" + val_doc.toString());

                    // Values are stored as the JSON parser returned them, not converted to
                    // strings.
                    fields.put(key_doc, val_doc);
                }

                mapTable.put(key, fields);
            }
            // Leaves the outer loop after its first pass, so each top-level key is read once.
            break;
        }
    }

    /********************************************************************************************************************
     * Output       :   JSON string of the document map table, empty if not loaded
     *
     */
    public static String getDocumentMapTable(){
        // An unloaded table yields an empty string, which is not valid JSON, unlike a loaded but
        // empty table.
        if(mapTable == null)
            return "";

        JSONObject json = null;
        try {
            json = getJsonFromMap(mapTable);
        } catch (JSONException e) {
            Trace.error("", e.toString());
        }

        return json.toString();
    }

    /********************************************************************************************************************
     * Input        :   map (<String, Object>)
     *
     * Output       :   JSONObject, nested maps converted recursively
     *
     */
    private static JSONObject getJsonFromMap(HashMap<String,Object> map) throws JSONException {
        // Copies entries one by one and recurses into nested HashMaps, so the two-level table
        // becomes nested JSON objects; other values are put in unchanged.
        JSONObject jsonData = new JSONObject();
        for (String key : map.keySet()) {
            Object value = map.get(key);

            if (value instanceof HashMap<?, ?>) {
                value = getJsonFromMap((HashMap<String,Object>) value);
            }

            jsonData.put(key, value);
        }
        return jsonData;
    }

    /********************************************************************************************************************
     * Input        :   phoneNumber      phonenumber of the customer
     *                  doc_type         index of doc1, doc2, doc3, doc4
     *                  doc_path         path of the doc
     *                  doc_link         link of the doc
     *
     */
    public static void addElement(String phoneNumber, int doc_type, String doc_path, String doc_link){
        if(mapTable == null) {
            Trace.error("", "mapTable not created");
            return;
        }

        Object map = mapTable.get(phoneNumber);
        // An unknown number gets a new empty field map even though an error is logged, so once the
        // table is loaded, adding always creates the entry.
        if( map == null ) {
            Trace.error("", "key not mapped");
            map = new HashMap<String, Object>();
            mapTable.put(phoneNumber, map);
        }

        HashMap<String, Object> fields = (HashMap<String, Object>) map;

        // doc_type must be 0 to 3 (DocumentRecord.map_doc_key_1 to map_doc_key_4) because it
        // indexes the four-element key arrays; e.g. 2 writes DOC3 and LINK3.
        fields.put(DocumentRecord.s_map_doc_key[doc_type],  doc_path);
        fields.put(DocumentRecord.s_map_link_key[doc_type], doc_link);

        // Serialises the whole table for the debug log after each change, so the cost grows with
        // table size.
        Trace.debug("", "phonenumber:" + phoneNumber + ", Map:" + getDocumentMapTable() );
    }

    /**
     * Expects the table to have been loaded first. Removes both keys for the slot but keeps the
     * number's entry even when it becomes empty.
     */
    public static void removeElement(String phoneNumber, int doc_type) {
        Object map = mapTable.get(phoneNumber);
        if( map == null ) {
            Trace.error("", "key not mapped");
            return;
        }

        HashMap<String, Object> fields = (HashMap<String, Object>) map;

        fields.remove(DocumentRecord.s_map_doc_key[doc_type]);
        fields.remove(DocumentRecord.s_map_link_key[doc_type]);

        Trace.debug("", "phonenumber:" + phoneNumber + ", Map:" + getDocumentMapTable() );
    }

    /********************************************************************************************************************
     * Input        :   phoneNumber   Phonenumber of the customer
     *
     * Output       :   DocumentRecord (mapped list of doc & link)
     *
     */
    public static DocumentRecord getElement(String phoneNumber) {
        // Returns null both when the table is unloaded and when the number has no entry, so
        // callers cannot tell these two cases apart.
        if(mapTable == null) {
            Trace.error("", "key not mapped");
            return null;
        }

        Object map = mapTable.get(phoneNumber);
        if( map == null ) {
            Trace.error("", "key not mapped");
            return null;
        }

        DocumentRecord documentRecord = new DocumentRecord();
        // Slots absent from the stored map come back as null fields in the record.
        documentRecord.getDocumentFromMap((HashMap<String, Object>)map);

        Trace.verbose("", "keyPhonenumber:" + phoneNumber + ":" + documentRecord.toString());

        return documentRecord;
    }
}
