// Stand-in for play-services-drive (not served here): one condition of a query.
package com.google.android.gms.drive.query;

public class Filter {
    Filter() {
    }
}
