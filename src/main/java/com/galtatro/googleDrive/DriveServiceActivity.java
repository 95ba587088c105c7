/*
 * Runs one Google Drive task selected by the REQUEST_DRIVE_KEY extra: check whether the backup
 * JSON exists, back up the database to Drive, restore from a Drive file or a local path, find or
 * create a folder, or upload a local file into a folder. onCreate reads the task code and its
 * extras and may show a progress dialog. onStart starts Google sign-in, and handleSignInResult
 * builds the Drive client and dispatches the task. Each task chains asynchronous Drive calls
 * through success and failure listeners that share the id and metadata fields. Progress text goes
 * as slot numbers through sendMessage to a UI-thread Handler.
 */
package com.galtatro.googleDrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.galtatro.Constants;
import com.galtatro.Database;
import com.galtatro.R;
import com.galtatro.ReminderStart;
import com.galtatro.Trace;
import com.galtatro.Utils;
import com.galtatro.backup.Convert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;

/**
 * An activity that performs Google Drive backup, restore and upload tasks.
 */

public class DriveServiceActivity extends Activity {
    private static final String TAG = "DriveServiceActivity";
    /**
     * Static, so the value outlives an instance; a task code that matches none of the onCreate
     * branches leaves whatever an earlier instance set, and that decides whether a progress dialog
     * is created.
     */
    private static boolean bShowProgress = false;
    /**
     * Application context stored in onCreate and read by sendMessage for its network check; being
     * static, it is shared by every instance of the activity.
     */
    private static Context context;
    // Handles Drive Service Helper.
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Name of the backup file on Drive and of its copy in the Download folder. Every Drive query
     * compares names with equalsIgnoreCase, so a differently cased name also matches.
     */
    public static final String mFilename = "policyreminderbackup.json";
    /**
     * Folder name that queryFolder searches for, and creates when it is absent, for the
     * REQUEST_DRIVE_QUERY_FOLDER task.
     */
    private static final String mFoldername = "GaltaTro";
    /**
     * Task code from the intent extras; when it is null, handleSignInResult signs in but starts no
     * Drive operation.
     */
    private String activity_task_code = null;
    // IDs for Drive Contents.
    private String mOpenFileId;
    /**
     * Target folder for uploads, read from the REQUEST_DRIVE_FILEID extra, or set by queryFolder
     * and createFolder; in the folder task a null value after the query means no folder matched.
     */
    private String mOpenFolderId;
    // File Internal Locations.
    private String mOpenFilePath;
    /**
     * Display name given to the uploaded file; its absence makes the upload task return
     * RESULT_NONE_SKIP.
     */
    private String mOpenFileName;

    /**
     * Filled from the last matching Drive file by the query methods, formatted through
     * Utils.convertDateTimetoString, and returned to the caller as an extra.
     */
    private String mFileModifiedDateTime = "";
    /**
     * Size in kilobytes with at most two decimals, e.g. 2560 bytes gives 2560 / 1024.0 = 2.5 and
     * the pattern #.## gives "2.5".
     */
    private String mFileSize = "";

    /**
     * Reset to zero at the start of query, queryFolder and readFileMetadata; in this class its
     * value only feeds log output.
     */
    private static int mFileFoundCount;    // Count of matching files found.
    /**
     * Set before a files query starts and cleared in both of its listeners, so calling query,
     * queryFolder or queryIsBackupFileExist while one is pending does nothing.
     */
    private boolean mIsQueryTriggered;         // Flag to check Query State.
    private boolean mIsSignInRequested;        // Sign-in is asked for once per activity.
    private boolean mIsSaveRetried;            // A failed save is tried again once.
    /**
     * Created only when bShowProgress is true, so the upload task has no dialog; every use checks
     * for null. It is static and replaced by each instance's onCreate.
     */
    private static ProgressDialog mProgressDialog; // Activity Progress Dialog.
    /**
     * Static, replaced in each onCreate; sendMessage posts every slot number through it.
     */
    private static Handler mHandlerThread;         // Handle Drive Activity Thread.


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored first, because sendMessage uses it to check the network and requestSignIn calls
        // sendMessage during onStart.
        DriveServiceActivity.context = getApplicationContext();

        setContentView(R.layout.google_drive_layout);

        TextView pb_backup_restore = (TextView) findViewById(R.id.pb_backup_restore);
        // The layout's progress view stays hidden; progress is shown by the dialog messages
        // instead.
        pb_backup_restore.setVisibility(View.INVISIBLE);

        // Reset so that only the external-source restore and the upload tasks set a path;
        // requestSignIn and handleSignInResult treat a non-null path as the marker for those
        // tasks.
        mOpenFilePath = null;
        String task_title = "";
        mFileModifiedDateTime = "";
        mFileSize = "";

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            activity_task_code = extras.getString(Constants.REQUEST_DRIVE_KEY);
            // Each recognised code picks a dialog title and reads the extras its task needs.
            // REQUEST_DRIVE_QUERY_FOLDER has no branch here, since it reads no extras;
            // handleSignInResult dispatches it.
            if(activity_task_code != null) {
                if (activity_task_code.equalsIgnoreCase(Constants.REQUEST_DRIVE_QUERY)) {
                    bShowProgress = true;
                    task_title = Constants.S_PROGRESS_DRIVE_PROGRESS_QUERY;
                } else if (activity_task_code.equalsIgnoreCase(Constants.REQUEST_DRIVE_BACKUP)) {
                    bShowProgress = true;
                    task_title = Constants.S_PROGRESS_DRIVE_PROGRESS_BACKUP;
                } else if (activity_task_code.equalsIgnoreCase(Constants.REQUEST_DRIVE_RESTORE)) {
                    bShowProgress = true;
                    // The Drive id of the backup file to restore, passed later to readFile.
                    mOpenFileId = extras.getString(Constants.REQUEST_DRIVE_FILEID);
                    task_title = Constants.S_PROGRESS_DRIVE_PROGRESS_RESTORE;
                } else if (activity_task_code.equalsIgnoreCase(Constants.REQUEST_DRIVE_RESTORE_EXT_SRC)) {
                    mOpenFilePath = extras.getString(Constants.REQUEST_DRIVE_FILEPATH);
                    bShowProgress = true;
                    task_title = Constants.S_PROGRESS_DRIVE_PROGRESS_RESTORE;
                } else if (activity_task_code.equalsIgnoreCase(Constants.REQUEST_DRIVE_UPLOAD_FILE)) {
                    mOpenFilePath = extras.getString(Constants.REQUEST_DRIVE_FILEPATH);
                    mOpenFileName = extras.getString(Constants.REQUEST_DRIVE_FILENAME);
                    // For uploads the REQUEST_DRIVE_FILEID extra carries the target folder id, not
                    // a file id.
                    mOpenFolderId = extras.getString(Constants.REQUEST_DRIVE_FILEID);
                    // Uploads run without a progress dialog; the caller gets the outcome only
                    // through the activity result.
                    bShowProgress = false;
                    task_title = Constants.S_PROGRESS_DRIVE_PROGRESS_RESTORE;
                }
            }
            Trace.debug(TAG, "activity_task_code:" + activity_task_code);
        }
        else
        {
            Trace.debug(TAG, "extra is null");
        }

        if(bShowProgress) {
            mProgressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mProgressDialog.setTitle(task_title);
            // Not cancelable, so the user cannot close it while a Drive call is pending; it goes
            // away through dismiss or when the activity finishes.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        // The handler is created on the UI thread in onCreate, so messages sent from Drive
        // callbacks or from the restore task are applied to the progress dialog on the UI thread.
        // sendMessage relies on this field being set before onStart runs the first sign-in step.
        mHandlerThread = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.arg1 is used directly as an index into Constants.s_progressDrive, so every
                // slot number passed to sendMessage must be a valid index of that array, or
                // handleMessage throws. The backup-success slot is the only one that also ends the
                // flow with the success dialog.
                progressSetMessage(Constants.s_progressDrive[msg.arg1]);
                if (msg.arg1 == Constants.I_PROGRESS_DRIVE_BACKUP_SUCCESS) {
                    Trace.debug(TAG, "Backup Successful");
                    finishProgressActivity("Backup Successful");
                }
            }
        };
    }

    // Start the sign-in process.
    @Override
    protected void onStart() {
        super.onStart();
        // Sign-in starts on the first onStart only; the activity returning to the foreground, as
        // from the sign-in screen, does not begin the flow again.
        if (!mIsSignInRequested) {
            mIsSignInRequested = true;
            requestSignIn();
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Every activity result is logged, including those that are not for sign-in.
        Trace.error("", "sign in req code:" + request + "result code:" + result);

        if (request == Constants.REQUEST_CODE_SIGN_IN) {
            // Only the pair of RESULT_OK with data continues the flow. A result that is neither OK
            // with data nor canceled with data leaves the activity open with its dialog.
            if (result == Activity.RESULT_OK && data != null) {
                handleSignInResult(data);
            }

            if (result == Activity.RESULT_CANCELED && data != null) {
                Trace.error("", "sign in cancelled req code:" + request + "result code:" + result);
                // A canceled sign-in ends the task with a toast and no explicit result code set by
                // this class.
                Toast.makeText( getApplicationContext(),"Google authorization aborted",Toast.LENGTH_LONG).show();
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                finish();
            }
        }
        // The superclass call comes after the sign-in handling.
        super.onActivityResult(request, result, data);
    }

    /**
     * Start sign in activity.
     */
    private void requestSignIn() {
        Trace.debug(TAG, "Requesting sign-in");
        // A non-null mOpenFilePath marks the external-file flows, which use their own progress
        // slots (I_PROGRESS_EXT_SRC_*) instead of the Drive login and read slots.
        if(mOpenFilePath == null) {
            // This is the first slot sent, so mHandlerThread must already exist; onCreate creates
            // it before onStart runs.
            sendMessage(Constants.I_PROGRESS_DRIVE_VERIFY_LOGIN);
        } else {
            sendMessage(Constants.I_PROGRESS_EXT_SRC_VERIFY_PATH);
        }

        // The email and the DRIVE_FILE scope are requested; DRIVE_FILE grants per-file access to
        // files the app creates or opens rather than to the whole Drive.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), Constants.REQUEST_CODE_SIGN_IN);
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #requestSignIn()}.
     */
    private void handleSignInResult(Intent result) {
        // The listeners of this Task run on the main thread, so the Drive calls below are started
        // from the UI thread and their own listeners run there too.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Trace.debug(TAG, "Signed in as " + googleAccount.getEmail());
                    if(mOpenFilePath == null) {
                        sendMessage(Constants.I_PROGRESS_DRIVE_DONE_LOGIN);
                    } else {
                        sendMessage(Constants.I_PROGRESS_EXT_SRC_VERIFY_DONE);
                    }

                    // Use the authenticated account to sign in to the Drive service.
                    try {
                        // The credential uses the same DRIVE_FILE scope as the sign-in options and
                        // the account just signed in; the Drive client combines it with the
                        // Android HTTP transport and the Gson JSON parser.
                        GoogleAccountCredential credential =
                                GoogleAccountCredential.usingOAuth2(
                                        this, Collections.singleton(DriveScopes.DRIVE_FILE));
                        credential.setSelectedAccount(googleAccount.getAccount());

                        Drive.Builder driveBuilder =
                                new Drive.Builder(
                                        AndroidHttp.newCompatibleTransport(),
                                        new GsonFactory(),
                                        credential)
                                        .setApplicationName("Drive API Migration");
                        // The system property drive.rootUrl points the client at another Drive
                        // service, such as the stand-in on a test machine; unset, it keeps Google's.
                        if (System.getProperty("drive.rootUrl") != null) {
                            driveBuilder.setRootUrl(System.getProperty("drive.rootUrl"));
                        }
                        Drive googleDriveService = driveBuilder.build();

                        // The DriveServiceHelper wraps the Drive REST calls.
                        mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                    } catch (Exception ex) {
                        // If building the client throws, mDriveServiceHelper stays null; the task
                        // methods guarded by a null check then return without acting, while
                        // readFileFromExternalStorage does not use the helper and still runs.
                        Trace.error("", ex.toString());
                    }

                    // perform drive operations here.
                    if (activity_task_code != null) {
                        if (activity_task_code.equalsIgnoreCase(Constants.REQUEST_DRIVE_QUERY)) {
                            // Checks for the backup file and returns its id, size and time, or a
                            // not-found code.
                            queryIsBackupFileExist();
                        }
                        else if (activity_task_code.equalsIgnoreCase(Constants.REQUEST_DRIVE_QUERY_FOLDER)){
                            queryFolder(mFoldername);
                        }
                        else if (activity_task_code.equalsIgnoreCase(Constants.REQUEST_DRIVE_BACKUP)) {
                            // Backup path: query finds the file by name, then createFile or
                            // saveFile writes the export, and readFileMetadata returns the new
                            // size and time.
                            query(mFilename);
                        }
                        else if (activity_task_code.equalsIgnoreCase(Constants.REQUEST_DRIVE_RESTORE)) {
                            // Restore uses the Drive file id that onCreate read from the extras.
                            readFile(mOpenFileId);
                        }
                        else if (activity_task_code.equalsIgnoreCase(Constants.REQUEST_DRIVE_RESTORE_EXT_SRC)) {
                            // The local-file restore still waits for sign-in before it reads the
                            // file.
                            readFileFromExternalStorage(mOpenFilePath);
                        }
                        else if (activity_task_code.equalsIgnoreCase(Constants.REQUEST_DRIVE_UPLOAD_FILE)) {
                            // An upload needs the source path, the display name and the target
                            // folder id. If any of these extras is missing, the activity returns
                            // RESULT_NONE_SKIP without calling Drive.
                            if ( ((mOpenFilePath == null) || (mOpenFileName == null)) || (mOpenFolderId == null)) {
                                Intent intent = getIntent();
                                setResult(Constants.RESULT_NONE_SKIP, intent);
                                finish();
                            } else {
                                uploadFileinFolder(mOpenFilePath, mOpenFileName);
                            }
                        }
                    }
                })
                .addOnFailureListener(exception -> {
                    Trace.error(TAG, "Unable to sign-in:" + exception.toString());
                    // A sign-in failure sends the backup-fail slot whatever the task code is.
                    sendMessage(Constants.I_PROGRESS_DRIVE_BACKUP_FAIL);
                });
    }

    /**
     * Create a new file and save it to Drive.
     */
    private void createFile(String filename) {
        // With no Drive helper nothing is created and no slot is sent.
        if (mDriveServiceHelper != null) {
            Trace.debug(TAG, "Creating a file.");
            sendMessage(Constants.I_PROGRESS_DRIVE_CREATE_FILE);
            mDriveServiceHelper.createFile(filename)
                    .addOnSuccessListener(file -> {
                        // The new id must be stored before saveFile, since saveFile does nothing
                        // while mOpenFileId is null.
                        mOpenFileId = file.getId();
                        // The content is written by a separate save call on the new file's id.
                        saveFile(filename);
                        Trace.debug(TAG, "Created file successfully: mOpenFileId:" + mOpenFileId);
                    })
                    .addOnFailureListener(exception ->
                {
                    Trace.error(TAG, "Couldn't create file."+exception.toString());
                    // Creation failure sends the backup-fail slot; no retry is made here.
                    sendMessage(Constants.I_PROGRESS_DRIVE_BACKUP_FAIL);
                });
        }
    }

    /**
     * Upload a local file into the Drive folder.
     */
    private void uploadFileinFolder(String filePath, String fileName) {
        // With no Drive helper no upload starts and no result is set.
        if (mDriveServiceHelper != null) {
            Trace.debug(TAG, "Creating a file.");
            // The folder id comes from the field set in onCreate, which handleSignInResult has
            // already checked for null.
            mDriveServiceHelper.createFileinFolder(getApplicationContext(), mOpenFolderId, filePath, fileName)
                    .addOnSuccessListener(file -> {
                        mOpenFileId = file.getId();
                        Trace.debug(TAG, "Uploaded file successfully: mOpenFileId:" + mOpenFileId);

                        // Prepare data for the calling activity.
                        Intent intent = getIntent();
                        // The launching intent is reused as the result, so the returned data
                        // carries the original extras plus the new file id under
                        // REQUEST_DRIVE_FILEID.
                        intent.putExtra(Constants.REQUEST_DRIVE_FILEID, mOpenFileId);
                        setResult(Constants.RESULT_SUCCESS, intent);
                        finish();
                    })
                    .addOnFailureListener(exception ->
                    {
                        Trace.error(TAG, "Couldn't create file."+exception.toString());
                        // Prepare data for the calling activity.
                        Intent intent = getIntent();
                        // On failure, the caller receives an empty id together with
                        // RESULT_FAILURE.
                        intent.putExtra(Constants.REQUEST_DRIVE_FILEID, "");
                        setResult(Constants.RESULT_FAILURE, intent);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        finish();
                    });
        }
    }

    /**
     * Query Folder
     * Retrieve all files and folder .
     **/
    private void queryFolder(String name) {
        // Guarded by the shared query flag; the match count is reset for this query.
        if ((mDriveServiceHelper != null) && (!mIsQueryTriggered)) {
            Trace.debug(TAG, "Querying for folder:" + name);
            mIsQueryTriggered = true;
            mFileFoundCount = 0;
            mDriveServiceHelper.queryFiles()
                    .addOnSuccessListener(fileList -> {
                        StringBuilder builder = new StringBuilder();
                        for (File file : fileList.getFiles()) {
                            // Case-insensitive match on the folder name; with several matches the
                            // last one's id is kept.
                            if (file.getName().equalsIgnoreCase(name)) {
                                mFileFoundCount++;
                                mOpenFolderId = file.getId();
                                // getModifiedTime returns a Drive DateTime whose getValue is
                                // milliseconds since the epoch.
                                mFileModifiedDateTime = Utils.convertDateTimetoString(new Date(file.getModifiedTime().getValue()));
                                // A folder has no size here; 0.0 formatted with #.## gives "0".
                                mFileSize = new DecimalFormat("#.##").format(0.0F);
                                builder.append(file.getName()).append(", ");
                                Trace.debug(TAG,"Found + " + mFileFoundCount + " file:"+file.getName() + ", Id: " + mOpenFolderId);
                            }
                        }
                        if(mFileFoundCount > 0)
                            Trace.debug(TAG,"Total file found:"+ mFileFoundCount + " Names:" + builder.toString());

                        // In this task mOpenFolderId starts null, since onCreate reads no folder
                        // id for it, so non-null means a folder matched.
                        if (null == mOpenFolderId) {
                            createFolder(name);
                        } else {
                            Trace.debug(TAG,"Folder Already Exist: TRUE: "+mOpenFolderId);

                            // Prepare data to return from this intent call.
                            Intent intent = getIntent();
                            // The folder id is returned under REQUEST_DRIVE_FILEID, the key the
                            // upload task reads it from.
                            intent.putExtra(Constants.REQUEST_DRIVE_FILEID, mOpenFolderId);
                            setResult(Constants.RESULT_SUCCESS, intent);
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            finish();
                        }
                        // Cleared after finish is called; finish does not stop this listener, so
                        // the flag is still reset.
                        mIsQueryTriggered = false;
                    })
                    .addOnFailureListener(exception ->
                    {
                        // On query failure no result is set and the activity is not finished here.
                        mOpenFileId = null;
                        mIsQueryTriggered = false;
                        Trace.error(TAG, "Unable to query files." + exception.toString());
                    });
        }
    }

    /**
     * Create a new folder and save it to Drive .
     */
    private void createFolder(String name) {
        if (mDriveServiceHelper != null) {
            Trace.debug(TAG, "Creating a folder.");
            mDriveServiceHelper.createFolder(name)
                    .addOnSuccessListener(folder -> {
                        // The folder id is stored and returned; the log line prints mOpenFileId.
                        mOpenFolderId = folder.getId();
                        Trace.debug(TAG, "Created folder successfully: mOpenFileId:" + mOpenFileId);

                        // Prepare data to return from this intent call.
                        Intent intent = getIntent();
                        intent.putExtra(Constants.REQUEST_DRIVE_FILEID, mOpenFolderId);
                        setResult(Constants.RESULT_SUCCESS, intent);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        finish();
                    })
                    .addOnFailureListener(exception -> Trace.error(TAG, "Couldn't create file."+exception.toString()));
        }
    }

    /**
     * Retrieve the content from external storage.
     */
    private void readFileFromExternalStorage(String filePath) {
        // The file is read line by line with a newline appended after each, then re-encoded with
        // the platform charset and passed to the restore task as an in-memory stream.
        Trace.debug(TAG, "Reading file " + filePath);
        sendMessage(Constants.I_PROGRESS_EXT_SRC_READ_FILE);

        try {
            java.io.File file = new java.io.File(filePath);
            // When the file does not exist no slot is sent and no task starts.
            if (file.exists()) {
                StringBuilder stringBuilder = new StringBuilder();
                String str;
                FileInputStream fileInputStream = new FileInputStream(file.getAbsoluteFile());
                BufferedReader bf = new BufferedReader(new InputStreamReader(fileInputStream));
                str = bf.readLine();
                while ( str != null){
                    stringBuilder.append(str).append("\n");
                    str = bf.readLine();
                }
                String fileContent = stringBuilder.toString();
                Trace.debug(TAG, "read successful");
                InputStream is = new ByteArrayInputStream(fileContent.getBytes());
                // The database import runs in AsyncTaskRunner, off the UI thread.
                new AsyncTaskRunner(getApplicationContext(),is).execute();
            }
        } catch (Exception exception) {
            // Any exception while opening or reading the file sends the read-fail slot.
            sendMessage(Constants.I_PROGRESS_DRIVE_READ_FAIL);
            Trace.error(TAG, "Couldn't read file." + exception.toString());
        }
    }

    /**
     * Retrieve the content from the drive and save it to local database.
     */
    private void readFile(final String fileId) {
            // With no Drive helper no read starts.
            if (mDriveServiceHelper != null) {
                Trace.debug(TAG, "Reading file " + fileId);
                sendMessage(Constants.I_PROGRRESS_DRIVE_READ_FILE);

            mDriveServiceHelper.readFile(fileId)
                    .addOnSuccessListener(nameAndContent -> {
                        // The helper returns a pair whose second element is the file content as
                        // text.
                        String fileContent = nameAndContent.second;
                        Trace.debug(TAG, "read successful");

                        mOpenFileId = fileId;

                        //delete all the company records, now that the backup replacing them is read
                        Database.company_delete_all(getApplicationContext());
                        // The text is re-encoded with the platform charset before the import reads
                        // it.
                        InputStream is = new ByteArrayInputStream(fileContent.getBytes());
                        new AsyncTaskRunner(getApplicationContext(),is).execute();
                    })
                    .addOnFailureListener(exception -> {
                        sendMessage(Constants.I_PROGRESS_DRIVE_READ_FAIL);
                        Trace.error(TAG, "Couldn't read file."+exception.toString());
                        exception.printStackTrace();
                    });
        }
    }

    /**
     * Both the helper and a target file id are needed; otherwise nothing is exported or saved.
     * query and createFile set the id before calling here.
     */
    private void saveFile(String filename) {
        if (mDriveServiceHelper != null && mOpenFileId != null) {
            Trace.debug(TAG, "save file to mOpenFileId:" + mOpenFileId);
            // The whole database export is buffered in memory before the upload.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            sendMessage(Constants.I_PROGRESS_DRIVE_PREPARE_BACKUP);
            // The prepare and save slots bracket the export, so the user sees a message before and
            // after the database is converted.
            Convert.ToJson(getApplicationContext(), outputStream);
            // Decoded with the platform charset; the same string is uploaded and written to the
            // Download folder copy.
            String content = new String(outputStream.toByteArray());
            sendMessage(Constants.I_PROGRESS_DRIVE_SAVE_FILE);
            // Overwrites the content of the file with id mOpenFileId and sets its name.
            mDriveServiceHelper.saveFile(mOpenFileId, filename, content)
                    .addOnSuccessListener(file ->
                    {
                        if(null != file) {
                            Trace.debug(TAG, "save file successful:" + file.getId());
                        }
                        // Refresh the file metadata.
                        readFileMetadata();
                        try {
                            // When this returns null, the path is built from the storage Download
                            // folder path and the file is created there.
                            java.io.File backupfile = Utils.prepareFileInDownLoadFolder(mFilename);
                            if (backupfile == null) {
                                // create file.
                                String downloadFolderPath = Utils.getStorageDownloadFolderPath() +"/" + mFilename;
                                backupfile = new java.io.File(downloadFolderPath);
                                backupfile.createNewFile();
                                Trace.debug(TAG, "create backup file in download folder.");
                            }
                            if (backupfile.exists()) {
                                // FileWriter without an append flag truncates the file, so the
                                // copy holds only the latest export.
                                FileWriter fileWriter = new FileWriter(backupfile);
                                fileWriter.write(content);
                                fileWriter.flush();
                                fileWriter.close();
                                Trace.debug(TAG, "backup created in download folder.");
                                Toast.makeText(getApplicationContext(), "Backupfile saved to Download folder: "+backupfile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            } else {
                                Trace.debug(TAG, "backup creation failed in download folder.");
                            }

                        } catch (Exception ex) {
                            Trace.debug(TAG, "Unable to create new file in download folder." + ex.toString());
                            // A failed local copy sends the backup-fail slot even though the Drive
                            // save succeeded.
                            sendMessage(Constants.I_PROGRESS_DRIVE_BACKUP_FAIL);
                        }

                    })
                    .addOnFailureListener(exception -> {
                        Trace.debug(TAG, "Unable to save file via REST." + exception.toString());
                        sendMessage(Constants.I_PROGRESS_DRIVE_BACKUP_FAIL);

                        // try again once....
                        if (mIsSaveRetried) {
                            return;
                        }
                        mIsSaveRetried = true;
                        try {
                            // Pauses 300 ms on the thread running the failure listener before
                            // querying again.
                            Thread.sleep(300);
                        } catch (Exception ex) {
                            Trace.error(TAG, "" + ex.toString());
                        }
                        // After the first failed save, the query is run again, which queries and
                        // saves once more; a second failure ends with the failure slot.
                        query(filename);
                    });
        }
    }

    /**
     * Query Drive
     * Retrieve all files and folder .
     **/
    private void query(String filename) {
        // Guarded by the shared query flag, so a retry from saveFile's failure listener runs only
        // once the earlier query has cleared it.
        if ((mDriveServiceHelper != null) && (!mIsQueryTriggered)) {
            Trace.debug(TAG, "Querying for files.");
            mIsQueryTriggered = true;
            mFileFoundCount = 0;
            sendMessage(Constants.I_PROGRESS_DRIVE_QUERY_FILE);
            mDriveServiceHelper.queryFiles()
                    .addOnSuccessListener(fileList -> {
                        StringBuilder builder = new StringBuilder();
                        // Reset so that a null id after the loop means no file matched, even if an
                        // earlier step had set one.
                        mOpenFileId = null;
                        for (File file : fileList.getFiles()) {
                            if (file.getName().equalsIgnoreCase(filename)) {
                                mFileFoundCount++;
                                mOpenFileId = file.getId();
                                mFileModifiedDateTime = Utils.convertDateTimetoString(new Date(file.getModifiedTime().getValue()));
                                // getSize is in bytes, e.g. 1536 / 1024.0 = 1.5, formatted as
                                // "1.5".
                                mFileSize = new DecimalFormat("#.##").format(file.getSize() / 1024.0F);
                                builder.append(file.getName()).append(", ");
                                Trace.debug(TAG,"Found + " + mFileFoundCount + " file:"+file.getName() + ", Id: " + mOpenFileId);
                            }
                        }
                        if(mFileFoundCount > 0)
                            Trace.debug(TAG,"Total file found:"+ mFileFoundCount + " Names:" + builder.toString());

                        // No match creates the file, which then saves; a match saves over the last
                        // matching file's id.
                        if (null == mOpenFileId) {
                            createFile(filename);
                        } else {
                            saveFile(filename);
                        }
                        // Cleared after createFile or saveFile has only started their own
                        // asynchronous calls.
                        mIsQueryTriggered = false;
                    })
                    .addOnFailureListener(exception ->
                    {
                        mOpenFileId = null;
                        mIsQueryTriggered = false;
                        Trace.error(TAG, "Unable to query files." + exception.toString());
                        sendMessage(Constants.I_PROGRESS_DRIVE_BACKUP_FAIL);
                    });
            }
    }

    /**
     * Query Drive
     * Retrieve all files and folder .
     **/
    private void queryIsBackupFileExist() {
        Trace.debug(TAG, "queryIsBackupFileExist Enter.");
        // Guarded by the shared query flag; unlike query, mFileFoundCount is not reset here.
        if ((mDriveServiceHelper != null) && (!mIsQueryTriggered)) {
            Trace.debug(TAG, "Querying for files.");
            mIsQueryTriggered = true;
            mDriveServiceHelper.queryFiles()
                    .addOnSuccessListener(fileList -> {
                        StringBuilder builder = new StringBuilder();
                        // Reset so that the id returned belongs to a file matched by this query.
                        mOpenFileId = null;
                        boolean isFileFound = false;
                        for (File file : fileList.getFiles()) {
                            if (file.getName().equalsIgnoreCase(mFilename)) {
                                mFileFoundCount++;
                                mOpenFileId = file.getId();
                                mFileModifiedDateTime = Utils.convertDateTimetoString(new Date(file.getModifiedTime().getValue()));
                                // Size in kilobytes, formatted like in query.
                                mFileSize = new DecimalFormat("#.##").format(file.getSize() / 1024.0F);
                                builder.append(file.getName()).append("\n");
                                isFileFound = true;
                                Trace.debug(TAG,"Found + " + mFileFoundCount + " file size:"+mFileSize + ", Time:: " + mFileModifiedDateTime);
                            }
                        }
                        if(mFileFoundCount > 0)
                            Trace.debug(TAG,"Total file found:"+ mFileFoundCount + " Names:" + builder.toString());

                        // The caller tells the cases apart by result code. RESULT_SUCCESS
                        // carries the file id, size and time, while RESULT_FAILURE means no
                        // backup was found.
                        if (isFileFound) {
                            Trace.debug(TAG, "isFileFound: TRUE");
                            // Prepare data to return from this intent call.
                            Intent intent = new Intent();
                            intent.putExtra(Constants.REQUEST_DRIVE_FILEID, mOpenFileId);
                            intent.putExtra(Constants.REQUEST_DRIVE_FILESIZE, mFileSize);
                            intent.putExtra(Constants.REQUEST_DRIVE_FILE_MODIFIEDTIME, mFileModifiedDateTime);
                            setResult(Constants.RESULT_SUCCESS, intent);
                            finish();
                        } else {
                            Trace.debug(TAG, "isFileFound: FALSE");
                            // Prepare data to return from this intent call.
                            Intent intent = new Intent();
                            setResult(Constants.RESULT_FAILURE, intent);
                            finish();
                        }
                        // Cleared after finish is called; the listener still runs to the end.
                        mIsQueryTriggered = false;
                    })
                    .addOnFailureListener(exception ->
                    {
                        mOpenFileId = null;
                        mIsQueryTriggered = false;
                        Trace.debug(TAG, "Unable to query files." + exception.toString());
                        exception.printStackTrace();

                        // Prepare data to return from this intent call.
                        Intent intent = new Intent();
                        // A failed query returns RESULT_TRY_AGAIN, a code distinct from both the
                        // found and the not-found outcomes.
                        setResult(Constants.RESULT_TRY_AGAIN, intent);
                        finish();
                    });
            }
    }

    /**
     * Retrieve metadata for the backup file and return it as the activity result.
     */
    private void readFileMetadata() {
        // Not guarded by the query flag; it runs from saveFile's success listener.
        if (mDriveServiceHelper != null) {
            Trace.debug(TAG, "Querying for file metadata.");
            mFileFoundCount = 0;

            mDriveServiceHelper.queryFiles()
                    .addOnSuccessListener(fileList -> {
                        for (File file : fileList.getFiles()) {

                            // The result is reset for every match, so with duplicate names the
                            // metadata of the last matching file is the one returned. The
                            // backup-success slot is sent once per match.
                            if (file.getName().equalsIgnoreCase(mFilename)) {
                                mFileFoundCount++;
                                mOpenFileId = file.getId();
                                mFileModifiedDateTime = Utils.convertDateTimetoString(new Date(file.getModifiedTime().getValue()));
                                mFileSize = new DecimalFormat("#.##").format(file.getSize() / 1024.0F);
                                Trace.debug(TAG,"Metadata Found + " + mFileFoundCount + " file:"+file.getName() + ", Id: " + mOpenFileId);

                                sendMessage(Constants.I_PROGRESS_DRIVE_BACKUP_SUCCESS);

                                // Return the metadata to the calling activity.
                                Intent intent = new Intent();
                                intent.putExtra(Constants.REQUEST_DRIVE_FILESIZE, mFileSize);
                                intent.putExtra(Constants.REQUEST_DRIVE_FILE_MODIFIEDTIME, mFileModifiedDateTime);
                                // Each match overwrites the result, but the activity is not
                                // finished here; it finishes when the closing dialog's Ok button
                                // is pressed.
                                setResult(Constants.RESULT_SUCCESS, intent);
                            }
                        }
                    })
                    .addOnFailureListener(exception ->
                    {
                        // A metadata failure sends no slot and sets no result.
                        mOpenFileId = null;
                        Trace.error(TAG, "Unable to query file metadata." + exception.toString());
                    });
        }
    }

    // Restores the backup content into the local database.
    class AsyncTaskRunner extends AsyncTask<String, String, String> {
        /**
         * The application context passed to Convert.ToDatabase and to ReminderStart.
         */
        private final Context ctx;
        /**
         * The in-memory backup content; the task reads it once.
         */
        private final InputStream is;

        AsyncTaskRunner (Context ctx, InputStream is) {
            this.ctx = ctx;
            this.is = is;
        }

        @Override
        protected String doInBackground(String... params) {
            // This runs on a worker thread. The message is sent from onProgressUpdate on the UI
            // thread, since without a network sendMessage shows a dialog, and the import runs in
            // the background. "1" marks a backup that could not be read.
            publishProgress();
            return Convert.ToDatabase(ctx,is) ? "0" : "1";
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed import shows the restore-fail slot and a closing dialog, and sets no result
            // code here.
            if (result.equals("1")) {
                Trace.error(TAG, "Restore failed");
                sendMessage(Constants.I_PROGRESS_DRIVE_RESTORE_FAIL);
                finishProgressActivity("Restore failed");
                return;
            }
            Trace.debug(TAG, "Restore successful");

            // The success slot is sent before the result is set and the alarms are reset.
            sendMessage(Constants.I_PROGRRESS_DRIVE_RESTORE_SUCCESS);

            Intent intent = new Intent();
            // RESULT_SUCCESS is set with no extras; the activity finishes when the dialog's Ok
            // button is pressed.
            setResult(Constants.RESULT_SUCCESS, intent);

            (new ReminderStart(ctx)).reminder_reset_alarm();
            finishProgressActivity("Restore successful");
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            sendMessage(Constants.I_PROGRRESS_DRIVE_PREPARE_RESTORE);

        }
        @Override
        protected void onProgressUpdate(String... text) {
            sendMessage(Constants.I_PROGRRESS_DRIVE_RESTORE_DATA);
        }
    }

    /* Update progress status */
    private void progressSetMessage(String msg) {
        // The dialog is absent in the upload task, so only the text update is skipped.
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(msg);
        }

        try {
            // Runs in handleMessage on the UI thread, so each handled slot blocks that thread for
            // one second after the text is set.
            Thread.sleep(1000);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Posts a progress slot to the handler when the network check passes. Without a network the
     * slot is not posted and the closing dialog shows a connectivity message instead, so any step
     * that reports progress can end the flow this way.
     */
    private void sendMessage(int slotnumber) {
        // The three failure slots mark failure paths. For these, the dialog's progress style is
        // changed before the message text is shown.
        if( (slotnumber == Constants.I_PROGRESS_DRIVE_BACKUP_FAIL) || (slotnumber == Constants.I_PROGRESS_DRIVE_READ_FAIL) || (slotnumber == Constants.I_PROGRESS_DRIVE_RESTORE_FAIL)) {
            if (mProgressDialog != null) {
                mProgressDialog.setProgressStyle(-1);
            }
        }

        if(Utils.isNetworkAvailable(DriveServiceActivity.context)) {
            Message m = new Message();
            // The handler reads only arg1; what is set to zero.
            m.what = 0;
            m.arg1 = slotnumber;
            // The handler was created on the UI thread in onCreate, so the text is applied there
            // whichever callback sent the slot.
            mHandlerThread.sendMessage(m);
        }
        else {
            Trace.error(TAG, "Wifi/Data connection failed !! Please check internet connectivity");
            finishProgressActivity("Wifi/Data connection failed !! Please check internet connectivity");
        }
    }

    /**
     * Shows the closing dialog, then sleeps one second on the calling thread; the activity itself
     * finishes only from the dialog's Ok button.
     */
    private void finishProgressActivity(final String msg) {
        showBackupSuccessDialog(msg);
        try {
            Thread.sleep(1000);
        }
        catch (Exception ex) {
        }
    }

    /**
     * The message is used as the dialog title. Ok dismisses the dialog and finishes the activity;
     * cancelling with back dismisses it and leaves the activity open.
     */
    private void showBackupSuccessDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
        });
        final android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The button is looked up after show, since the dialog's buttons are set up when it is
        // shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getApplicationContext().getResources().getColor(R.color.alert_dialog_button_text_color));
    }
}
