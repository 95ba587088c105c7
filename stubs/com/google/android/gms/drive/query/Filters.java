// Stand-in for play-services-drive (not served here).
package com.google.android.gms.drive.query;

public class Filters {
    public static Filter contains(String field, String value) {
        return new Filter();
    }
}
