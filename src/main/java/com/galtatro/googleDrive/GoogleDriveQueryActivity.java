/*
 * Restores the app's data from a Google Drive backup and shows each stage on a progress bar. A
 * chain of callbacks does the work, each starting the next request: after the connection, a Drive
 * sync is requested. When the sync succeeds, the app folder is searched for the backup title. The
 * first match is opened read-only, and its stream goes to a background task. That task converts
 * the stream into the database, resets reminder alarms and finishes the activity. A failure status
 * at any step shows a message and ends the chain.
 */
package com.galtatro.googleDrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.galtatro.R;
import com.galtatro.ReminderStart;
import com.galtatro.Trace;
import com.galtatro.backup.Convert;

import java.io.InputStream;

public class GoogleDriveQueryActivity extends GoogleAccountBaseActivity {

    private static final String TAG = "GoogleDriveQueryActivity";
    private ProgressBar pb_progressBar;
    private TextView tv_progressBar;
    /**
     * Static so the anonymous callbacks and the inner task read the label prefix and context set
     * by the most recent onCreate.
     */
    private static String s_progressBar;
    /**
     * Holds this activity. AsyncTaskRunner uses it for its dialog and toast, and casts it back to
     * Activity to finish the screen once the restore completes.
     */
    private static Context _ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.googledrive_backup_progress);

        _ctx = this;
        s_progressBar = getResources().getString(R.string.restore_progress);
        pb_progressBar = (ProgressBar) findViewById(R.id.pb_progressBar);
        tv_progressBar = (TextView) findViewById(R.id.tv_progressBar);
        pb_progressBar.setMax(100);
        // The label is the localized prefix followed by the stage value and a percent sign. For
        // example, a stage value of 10 gives the prefix then "10%". The bar's maximum of 100 makes
        // these values percentages.
        pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_START);
        tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_START + "%");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);

        pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_ONCONNECTED);
        tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_ONCONNECTED + "%");
        showMessage("Account login successful");

        // Entry point of the restore chain. A Drive sync is requested first so the app-folder
        // query runs against refreshed metadata, and its status arrives in requestSyncCallback.
        PendingResult<Status> requestSyncStatusCallback = Drive.DriveApi.requestSync(getGoogleApiClient());
        requestSyncStatusCallback.setResultCallback(requestSyncCallback);
    }


    private final ResultCallback<Status> requestSyncCallback = new ResultCallback<Status>() {
        @Override
        public void onResult(Status status) {
            // A failed sync only logs and shows a message. No query is issued, and this screen
            // stays open.
            if (!status.isSuccess()) {
                Trace.error(TAG, "requestSyncCallback error status code= " + status.getStatus().toString());
                showMessage("request sync error");

            } else {
                pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_SYNCFILE);
                tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_SYNCFILE + "%");

                DriveFolder appFolder = Drive.DriveApi.getAppFolder(getGoogleApiClient());
                // Matches any child of the app folder whose title contains the backup file name,
                // so a longer title holding that name also matches. The search is limited to the
                // app folder and does not cover the rest of Drive.
                Query query = new Query.Builder()
                        .addFilter(Filters.contains(SearchableField.TITLE, DriveServiceActivity.mFilename))
                        .build();

                PendingResult<DriveApi.MetadataBufferResult> queryStatusCallback =
                        appFolder.queryChildren(getGoogleApiClient(), query);

                queryStatusCallback.setResultCallback(queryMetadataCallback);

            }
        }
    };

    private final ResultCallback<DriveApi.MetadataBufferResult> queryMetadataCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
        DriveId driveId;

        @Override
        public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
            // A failed query ends the chain here without opening any file.
            if (!metadataBufferResult.getStatus().isSuccess()) {
                Trace.debug(TAG, "queryMetadataCallback error status code= " + metadataBufferResult.getStatus().toString());
                showMessage("query file error");
                return;
            }
            pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_QUERYFILE);
            tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_QUERYFILE + "%");
            // With several matches only the entry at index 0 is restored. With none, the message
            // reports a count of 0 and the activity finishes without touching the database.
            if (metadataBufferResult.getMetadataBuffer().getCount() > 0) {
                Metadata met = metadataBufferResult.getMetadataBuffer().get(0);
                driveId = met.getDriveId();
                met.getTitle();
                met.getModifiedDate();

                DriveFile file = driveId.asDriveFile();

                PendingResult<DriveApi.DriveContentsResult> driveContentsResultPendingResult =
                        file.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null);
                driveContentsResultPendingResult.setResultCallback(exisitingFileOpenCallback);

            } else {
                showMessage("Backup data not present on Google Drive App folder:" + metadataBufferResult.getMetadataBuffer().getCount());
                finish();
            }
        }
    };

    private final ResultCallback<DriveApi.DriveContentsResult> exisitingFileOpenCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult driveContentsResult) {

            if (!driveContentsResult.getStatus().isSuccess()) {
                Trace.error(TAG, "exisitingFileOpenCallback error status code= " + driveContentsResult.getStatus().toString());
                showMessage("file open error");
                return;
            }
            pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_OPENEXISTINGFILE);
            tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_OPENEXISTINGFILE + "%");
            DriveContents driveContents = driveContentsResult.getDriveContents();
            // The stream is read on the task's worker thread rather than in this callback, which
            // runs on the main thread.
            InputStream is = driveContents.getInputStream();
            AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner(_ctx, is);
            asyncTaskRunner.execute();
        }

    };


    /**
     * onPreExecute shows a blocking dialog on the UI thread. doInBackground writes the stream into
     * the database on a worker thread. onPostExecute then updates the bar, resets alarms,
     * dismisses the dialog and finishes the activity.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private final InputStream is;
        private final Context ctx;

        AsyncTaskRunner(Context ctx, InputStream is) {
            this.ctx = ctx;
            this.is = is;
        }

        @Override
        protected String doInBackground(String... params) {

            publishProgress("Restoring...");
            // Convert.ToDatabase does the actual restore from the Drive stream.
            Convert.ToDatabase(ctx, is);
            try {
                // The worker pauses 3 seconds after the conversion, so onPostExecute, and with it
                // the dialog dismissal, comes at least that long after the restore.
                Thread.sleep(3000);
            } catch (Exception ex) {
                Trace.debug(TAG, ex.getMessage());
            }
            // The returned "0" is passed to onPostExecute, which does not read it.
            return "0";
        }

        @Override
        protected void onPostExecute(String result) {

            pb_progressBar.setProgress(GoogleAccountRequestCode.ACCOUNT_PROGRESS_RESTOREFINISH);
            tv_progressBar.setText(s_progressBar + GoogleAccountRequestCode.ACCOUNT_PROGRESS_RESTOREFINISH + "%");
            Trace.debug(TAG, "Restore successful");

            ReminderStart reminderstart = new ReminderStart(ctx);
            // Alarms are reset only after the restored data has been written, so they are rebuilt
            // from it.
            reminderstart.reminder_reset_alarm();

            progressDialog.dismiss();
            Toast.makeText(ctx,
                    "Restore successful",
                    Toast.LENGTH_SHORT).show();
            ((Activity) ctx).finish();

        }

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(ctx,
                    "Restoring data",
                    "Wait for few seconds");
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }
    }
}
