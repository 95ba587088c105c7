// Stand-in for play-services-drive (not served here).
package com.google.android.gms.drive;

public interface DriveId {
    DriveFile asDriveFile();
}
