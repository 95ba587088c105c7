/*
 * Writes a JSON backup produced by Convert.ToJson into a file in the Drive app folder, updating a
 * progress bar at each step. Once the base class connects, onConnected searches the app folder for
 * a title containing policyreminderbackup.json. queryMetadataCallback then either opens the first
 * match for writing or asks for new drive contents. The existing-file path writes the JSON and
 * commits it; the new-file path writes the JSON and creates the file in the app folder. Each
 * callback stops at a failed status with a toast, and the activity finishes only after a
 * successful commit or file creation.
 */
package com.galtatro.googleDrive;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.plus.Plus;
import com.galtatro.R;
import com.galtatro.Trace;
import com.galtatro.backup.Convert;

import java.io.OutputStream;

/**
 * Activity that backs up the data as a JSON file in the Google Drive app folder.
 */
public class GoogleDriveCreateActivity extends GoogleAccountBaseActivity {

    private final static String TAG = "GoogleDriveCreateActivity";

    private ProgressBar pb_progressBar;
    /**
     * Static, so the most recently loaded label is shared by all instances; onCreate fills it
     * before any connection callback can use it.
     */
    private static String s_progressBar;
    private TextView tv_progressBar;

    // variable adding the value of progress bar.
    private static int count = GoogleAccountRequestCode.ACCOUNT_PROGRESS_CONNECTRESOLUTION;

    /**
     * Receives the app-folder query. Titles are matched by substring, so several files may be
     * found, but only the first entry is opened, in write-only mode.
     */
    final private ResultCallback<DriveApi.MetadataBufferResult> queryMetadataCallback =
            new ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Trace.debug(TAG, "queryMetadataCallback error status code= "+ result.getStatus().toString());
                        showMessage("query file error");
                        return;
                    }

                    {// progress bar.
                        pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_QUERYFILE);
                        tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_QUERYFILE + "%");
                    }
                    Trace.debug(TAG, "queryMetadataCallback: total file found= "+ result.getMetadataBuffer().getCount());
                    // With no match, a fresh contents buffer is requested and
                    // newDriveContentsCallback takes over the new-file path.
                    if (result.getMetadataBuffer().getCount() > 0   ) {
                        Metadata metadata = result.getMetadataBuffer().get(0);
                        //Create new driveId, before open the file. We can only open file if one file with the file name is find.
                        DriveId driveId =  metadata.getDriveId();
                        String filename = metadata.getTitle();
                        //open exisiting file and sync
                        DriveFile file = driveId.asDriveFile();
                        file.open(getGoogleApiClient(),DriveFile.MODE_WRITE_ONLY, null).setResultCallback(exisitingFileOpenCallback);
                        Trace.debug(TAG, "queryMetadataCallback: " + driveId.toString() + ", filename= " + filename);
                        return;
                    }
                    else {
                        //Create new drive contents
                        Drive.DriveApi.newDriveContents(getGoogleApiClient()).setResultCallback(newDriveContentsCallback);
                    }
                }
            };

    /**
     * Convert.ToJson writes the backup into the opened contents' output stream inside this
     * callback, and only then is the commit issued, so the committed data is whatever ToJson
     * wrote.
     */
    final private ResultCallback<DriveApi.DriveContentsResult> exisitingFileOpenCallback =
            new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Trace.debug(TAG, "exisitingFileOpenCallback error status code= "+ result.getStatus().toString());
                        showMessage("file open error");
                        return;
                    }

                    {// progress bar.
                        pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_OPENEXISTINGFILE);
                        tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_OPENEXISTINGFILE + "%");
                    }
                    final DriveContents driveContents = result.getDriveContents();
                    OutputStream outputStream = driveContents.getOutputStream();
                    Convert.ToJson(getApplicationContext(), outputStream);

                    {// progress bar.
                        pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_CONVERTTOJSON);
                        tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_CONVERTTOJSON + "%");
                    }

                    // A null change set commits the new content without altering the file's
                    // metadata.
                    driveContents.commit(getGoogleApiClient(), null).setResultCallback(commitExistingFileData);
                    return;
                }
            };

    /**
     * On success, key_accountid_read_file_count_result is 1. On failure, the intent holding 0 is
     * never passed to setResult, so the result set in onConnected stays in place and the activity
     * stays open.
     */
    final private ResultCallback<Status> commitExistingFileData =
            new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    Intent intent = new Intent();

                    if (!status.isSuccess()) {
                        Trace.debug(TAG, "commitExistingFileData error status code= " + status.getStatusCode());
                        showMessage("commit data error");

                        intent.putExtra("key_accountid_read_file_count_result",0);
                    }
                    else{
                        intent.putExtra("key_accountid_read_file_count_result",1);
                        setResult(GoogleAccountRequestCode.ACCOUNT_EDIT_FILE_REQUEST_CODE,intent);
                        {// progress bar.
                            pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_COMMIT);
                            tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_COMMIT + "%");
                        }
                        finish();
                    }
                }
            };

    /**
     * Fills the fresh contents with the JSON backup, then creates policyreminderbackup.json as
     * text/plain in the app folder from those same contents; that folder is reachable through the
     * SCOPE_APPFOLDER scope the base class requests.
     */
    final private ResultCallback<DriveApi.DriveContentsResult> newDriveContentsCallback =
            new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Trace.debug(TAG, "newDriveContentsCallback error status code= "+ result.getStatus().toString());
                        showMessage("new drive error");
                        return;
                    }

                    {// progress bar.
                        pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_NEWDRIVE);
                        tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_NEWDRIVE + "%");
                    }

                    final DriveContents driveContents = result.getDriveContents();
                    OutputStream outputStream = driveContents.getOutputStream();

                    Convert.ToJson(getApplicationContext(), outputStream);
                    {// progress bar.
                        pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_CONVERTTOJSON);
                        tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_CONVERTTOJSON + "%");
                    }

                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                            .setTitle("policyreminderbackup.json")
                            .setMimeType("text/plain")
                            .build();

                    Trace.debug(TAG, "newDriveContentsCallback: create file");

                    Drive.DriveApi.getAppFolder(getGoogleApiClient())
                            .createFile(getGoogleApiClient(), metadataChangeSet, result.getDriveContents())
                            .setResultCallback(createNewFileCallback);

                    return;
                }

    };


    /**
     * On failure, the result carries "error" under key_accountid_login_result and the activity
     * stays open. On success, it carries the connected account name, a toast confirms the backup,
     * and the activity finishes with progress at 100.
     */
    final private ResultCallback<DriveFolder.DriveFileResult> createNewFileCallback =
            new ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    Intent intent = new Intent();
                    if (!result.getStatus().isSuccess()) {
                        Trace.debug(TAG, "createNewFileCallback error status code= "+ result.getStatus().toString());
                        showMessage("create new file error");
                        intent.putExtra( "key_accountid_login_result", "error");
                        setResult(GoogleAccountRequestCode.ACCOUNT_EDIT_FILE_REQUEST_CODE,intent);
                        return;
                    }

                    String accname = Plus.AccountApi.getAccountName(getGoogleApiClient());

                    intent.putExtra( "key_accountid_login_result", accname);
                    setResult(GoogleAccountRequestCode.ACCOUNT_EDIT_FILE_REQUEST_CODE,intent);
                    Trace.debug(TAG, "createNewFileCallback: key_accountid_login_result: " + accname);

                    showMessage("Created backup in Google Drive success");

                    Trace.debug(TAG, "createNewFileCallback: " + result.getDriveFile().getDriveId().toString());

                    {// progress bar.
                        pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_SAVE);
                        tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_SAVE + "%");
                    }
                    finish();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.googledrive_backup_progress);

        // Loaded here, ahead of any connection callback, because every progress update prefixes
        // this label.
        s_progressBar = this.getResources().getString(R.string.backup_progress);

        pb_progressBar = (ProgressBar) findViewById(R.id.pb_progressBar);
        tv_progressBar = (TextView) findViewById(R.id.tv_progressBar);

        pb_progressBar.setMax(100); // max is 100%
        pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_START); // initial progress is start.
        tv_progressBar.setText(s_progressBar+GoogleAccountRequestCode.ACCOUNT_PROGRESS_START+"%"); // initial progress text is 0%.

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The base class first shows an error dialog or starts resolution. For a resolvable
        // failure only, the bar is set to 30 while the label shows count, which grows by 10 per
        // such failure and, being static, across instances too: the first shows 30%, the second
        // 40%.
        super.onConnectionFailed(result);
        Trace.debug(TAG, "onConnectionFailed: " + result.toString());

        if (result.hasResolution()  ) {
            Trace.debug(TAG,"onConnectionFailed: progress count= "+count);
            pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_CONNECTRESOLUTION);
            tv_progressBar.setText(s_progressBar+count+"%");
            count += 10;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // super.onConnected has already stored the account name under an
        // ACCOUNT_CONNECT_REQUEST_CODE result; the backup callbacks replace it with an
        // ACCOUNT_EDIT_FILE_REQUEST_CODE result.
        super.onConnected(connectionHint);

        {// progress bar.
            pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_ONCONNECTED);
            tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_ONCONNECTED + "%");
        }

        // look for an existing backup file in the app folder.
        DriveFolder folder = Drive.DriveApi.getAppFolder(getGoogleApiClient());
        // Filters.contains matches any title containing the name, not only an exact match.
        Query mquery = new Query.Builder().addFilter(Filters.contains(SearchableField.TITLE,"policyreminderbackup.json")).build();

        folder.queryChildren(getGoogleApiClient(), mquery) .setResultCallback(queryMetadataCallback);
    }
}
