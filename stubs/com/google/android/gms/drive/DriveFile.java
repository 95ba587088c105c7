// Stand-in for play-services-drive (not served here).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * The listener is typed Object here; the library's open takes a DownloadProgressListener.
 */
public interface DriveFile {
    int MODE_READ_ONLY = 268435456;
    int MODE_WRITE_ONLY = 536870912;

    PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object progressListener);

    DriveId getDriveId();
}
