// Stand-in for play-services-drive (not served here): the Drive service of Google Play services,
// which this machine lacks. Every call answers with a failed status, as a call to a service that
// cannot be reached.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

class UnavailableDrive implements DriveApi, DriveFolder {
    private static final Status UNAVAILABLE = new Status(CommonStatusCodes.API_NOT_CONNECTED);

    private static class Failed implements MetadataBufferResult, DriveContentsResult, DriveFileResult {
        public Status getStatus() {
            return UNAVAILABLE;
        }

        public MetadataBuffer getMetadataBuffer() {
            return null;
        }

        public DriveContents getDriveContents() {
            return null;
        }

        public DriveFile getDriveFile() {
            return null;
        }
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return PendingResults.<DriveContentsResult>immediateFailedResult(new Failed(), client);
    }

    /**
     * The app folder is this object itself, so its queryChildren and createFile fail the same way;
     * the library returns a folder object of its own, not the DriveApi.
     */
    public DriveFolder getAppFolder(GoogleApiClient client) {
        return this;
    }

    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(UNAVAILABLE, client);
    }

    public PendingResult<MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return PendingResults.<MetadataBufferResult>immediateFailedResult(new Failed(), client);
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
                                                     DriveContents contents) {
        return PendingResults.<DriveFileResult>immediateFailedResult(new Failed(), client);
    }
}
