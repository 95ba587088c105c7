// Stand-in for play-services-drive (not served here).
package com.google.android.gms.drive;

public interface MetadataBuffer {
    int getCount();

    Metadata get(int index);
}
