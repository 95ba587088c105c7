/*
 * Holds up to four document slots for one customer, each a path paired with a link, and translates
 * between those fields and maps keyed DOC1..DOC4 and LINK1..LINK4. The public index constants 0 to
 * 3 select a slot in s_map_doc_key and s_map_link_key. Both arrays list keys in the same order, so
 * index i gives a matching doc key and link key. getDocumentFromMap fills the fields from such a
 * map, and toString prints only the non-empty ones.
 */
package com.galtatro;

import java.util.HashMap;

class DocumentRecord {
    /**
     * Slot indexes into the key arrays; slot 1 is index 0.
     */
    public  static final int    map_doc_key_1 = 0;
    public  static final int    map_doc_key_2 = 1;
    public  static final int    map_doc_key_3 = 2;
    public  static final int    map_doc_key_4 = 3;

    private static final String map_key_doc1  = "DOC1";
    private static final String map_key_doc2  = "DOC2";
    private static final String map_key_doc3  = "DOC3";
    private static final String map_key_doc4  = "DOC4";

    private static final String map_key_link1 = "LINK1";
    private static final String map_key_link2 = "LINK2";
    private static final String map_key_link3 = "LINK3";
    private static final String map_key_link4 = "LINK4";

    /**
     * Parallel arrays: s_map_doc_key[i] and s_map_link_key[i] belong to the same slot, e.g. index
     * 3 gives DOC4 and LINK4.
     */
    public static final String [] s_map_doc_key = { map_key_doc1, map_key_doc2, map_key_doc3, map_key_doc4 };
    public static final String [] s_map_link_key = { map_key_link1, map_key_link2, map_key_link3, map_key_link4 };

    private final String map_key_phonenumber   = "PHONENUMBER";


    private String doc1;
    private String link1;

    private String doc2;
    private String link2;

    private String doc3;
    private String link3;

    private String doc4;
    private String link4;

    public String getDoc1() {
        return doc1;
    }

    public String getLink1() {
        return link1;
    }

    public String getDoc2() {
        return doc2;
    }

    public String getLink2() {
        return link2;
    }

    public String getDoc3() {
        return doc3;
    }

    public String getLink3() {
        return link3;
    }

    public String getDoc4() {
        return doc4;
    }

    public String getLink4() {
        return link4;
    }



    /**
     * Builds a fresh two-entry map for slot 1 only; getHashMap2 to getHashMap4 do the same for
     * their own slots. Null arguments are stored as null values.
     */
    public HashMap getHashMap1(String doc, String link){
        HashMap<String, String> map = new HashMap<String, String>();

        map.put(map_key_doc1, doc);
        map.put(map_key_link1, link);

        return map;
    }

    public HashMap getHashMap2(String doc, String link){
        HashMap<String, String> map = new HashMap<String, String>();

        map.put(map_key_doc2, doc);
        map.put(map_key_link2, link);

        return map;
    }

    public HashMap getHashMap3(String doc, String link){
        HashMap<String, String> map = new HashMap<String, String>();

        map.put(map_key_doc3, doc);
        map.put(map_key_link3, link);

        return map;
    }

    public HashMap getHashMap4(String doc, String link){
        HashMap<String, String> map = new HashMap<String, String>();

        map.put(map_key_doc4, doc);
        map.put(map_key_link4, link);

        return map;
    }

    /**
     * Overwrites all eight fields, and any key missing from the map sets its field to null. Values
     * are expected to be Strings; any other type fails the cast with ClassCastException.
     */
    public void getDocumentFromMap(HashMap map){
        doc1  = (String)map.get(map_key_doc1);
        link1 = (String)map.get(map_key_link1);

        doc2  = (String)map.get(map_key_doc2);
        link2 = (String)map.get(map_key_link2);

        doc3  = (String)map.get(map_key_doc3);
        link3 = (String)map.get(map_key_link3);

        doc4  = (String)map.get(map_key_doc4);
        link4 = (String)map.get(map_key_link4);
    }

    /**
     * Leaves every slot null.
     */
    public DocumentRecord(){

    }

    /**
     * Copies each doc/link pair into its slot as given, nulls included.
     */
    public DocumentRecord(String phonenumber,
                           String doc1,                 String link1,
                           String doc2,                 String link2,
                           String doc3,                 String link3,
                           String doc4,                 String link4){

        this.doc1    = doc1;
        this.link1   = link1;

        this.doc2    = doc2;
        this.link2   = link2;

        this.doc3    = doc3;
        this.link3   = link3;

        this.doc4    = doc4;
        this.link4   = link4;
    }

    @Override
    public String toString() {
        // Each non-empty doc starts a new line, and each non-empty link is appended after " , ";
        // e.g. doc1="a.pdf", link1="" gives "\nDOC1 : a.pdf". A link whose doc is empty is
        // appended to whatever came before it, with no line break.
        String tostring = "";

        if(doc1 != null && doc1.length() != 0) {
            tostring += "\n";
            tostring += map_key_doc1;
            tostring += " : ";
            tostring += doc1;
        }

        if(link1 != null && link1.length() != 0) {
            tostring += " , ";
            tostring += map_key_link1;
            tostring += " : ";
            tostring += link1;
        }

        if(doc2 != null && doc2.length() != 0) {
            tostring += "\n";
            tostring += map_key_doc2;
            tostring += " : ";
            tostring += doc2;
        }

        if(link2 != null && link2.length() != 0) {
            tostring += " , ";
            tostring += map_key_link2;
            tostring += " : ";
            tostring += link2;
        }

        if(doc3 != null && doc3.length() != 0) {
            tostring += "\n";
            tostring += map_key_doc3;
            tostring += " : ";
            tostring += doc3;
        }

        if(link3 != null && link3.length() != 0) {
            tostring += " , ";
            tostring += map_key_link3;
            tostring += " : ";
            tostring += link3;
        }

        if(doc4 != null && doc4.length() != 0) {
            tostring += "\n";
            tostring += map_key_doc4;
            tostring += " : ";
            tostring += doc4;
        }

        if(link4 != null && link4.length() != 0) {
            tostring += " , ";
            tostring += map_key_link4;
            tostring += " : ";
            tostring += link4;
        }
        return tostring;
    }
}
