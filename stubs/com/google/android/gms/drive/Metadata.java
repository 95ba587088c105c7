// Stand-in for play-services-drive (not served here).
package com.google.android.gms.drive;

import java.util.Date;

public interface Metadata {
    DriveId getDriveId();

    String getTitle();

    Date getModifiedDate();
}
