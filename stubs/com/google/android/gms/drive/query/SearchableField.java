// Stand-in for play-services-drive (not served here): the fields a query can search.
package com.google.android.gms.drive.query;

public class SearchableField {
    public static final String TITLE = "title";
}
