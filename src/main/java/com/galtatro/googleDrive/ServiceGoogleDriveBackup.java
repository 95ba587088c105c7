/*
 * Backs up the app's data as JSON to the Drive app folder through a chain of asynchronous Play
 * services callbacks. Once connected, it searches the app folder for a file whose title contains
 * the shared filename. If one matches, the first match is opened and overwritten; otherwise new
 * contents are filled and a new file is created. Each callback field starts the next step, and a
 * failed status stops the chain after logging. Both paths end by saving the current date and time
 * as the backup time, using the context held from the constructor.
 */
package com.galtatro.googleDrive;

import android.content.Context;
import android.os.Bundle;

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
import com.galtatro.Database;
import com.galtatro.Trace;
import com.galtatro.backup.Convert;

import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

public class ServiceGoogleDriveBackup extends ServiceGoogleApiHelper{
	private final static String TAG = "ServiceGoogleDriveBackup";
	/**
	 * Kept so the callbacks, which run after the constructor has returned, can pass it to
	 * Convert.ToJson and Database.save_masterbackuptime.
	 */
	private final Context _mContext;
	
	public ServiceGoogleDriveBackup(Context context) {
		super(context);
		_mContext = context;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		super.onConnectionFailed(result);
		Trace.debug(TAG, "onConnectionFailed: "+result.toString());
        // Only logs the result, so a failed connection ends the backup here with no resolution
        // attempted.
        if (result.hasResolution()) {
        	Trace.debug(TAG, "onConnectionFailed:"+result.toString());
        }
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		Trace.debug(TAG, "onConnected:");
		//query
        DriveFolder folder = Drive.DriveApi.getAppFolder(getGoogleApiClient());
        // Filters.contains matches any title that includes the filename, not only an exact match,
        // so more than one file can come back.
        Query query = new Query.Builder().addFilter(Filters.contains(SearchableField.TITLE, DriveServiceActivity.mFilename)).build();
        // The same app folder is the one createFile writes to, so a file made by an earlier run is
        // found here and the overwrite path is taken.
        folder.queryChildren(getGoogleApiClient(), query).setResultCallback(queryMetadataCallback);		
	}

	private final ResultCallback<DriveApi.MetadataBufferResult> queryMetadataCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
        @Override
        public void onResult(DriveApi.MetadataBufferResult result) {
            if (!result.getStatus().isSuccess()) {
            	Trace.debug(TAG, "queryMetadataCallback error status code= "+result.getStatus().toString());
                return;
            }
            
            Trace.debug(TAG, "queryMetadataCallback: total file found= "+ result.getMetadataBuffer().getCount());
            
            // With several matches, only the first entry in the buffer is overwritten; with none,
            // a new file is created.
            if(result.getMetadataBuffer().getCount()>0){
            	Metadata metadata = result.getMetadataBuffer().get(0);
            	DriveId driveId = metadata.getDriveId();
                DriveFile file = driveId.asDriveFile();
                String filename = metadata.getTitle();
                // Opened write-only with no progress listener; the contents come back in
                // exisitingFileOpenCallback, where they are filled and committed.
                file.open(getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null).setResultCallback(exisitingFileOpenCallback);
                Trace.debug(TAG, "queryMetadataCallback: "+driveId.toString() + ", filename= "+ filename);
 			}
            else{
            	Drive.DriveApi.newDriveContents(getGoogleApiClient()).setResultCallback(newDriveContentsCallback);
            }
        }
		
	};

    private final ResultCallback<DriveApi.DriveContentsResult> exisitingFileOpenCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            if (!result.getStatus().isSuccess()) {
            	Trace.debug(TAG, "exisitingFileOpenCallback error status code= "+result.getStatus().toString());
                return;
            }
            
            Trace.debug(TAG, "exisitingFileOpenCallback:");
            
			DriveContents contents = result.getDriveContents();
			OutputStream outputStream = contents.getOutputStream();
			// The JSON has to be written to the stream before commit, because commit stores what
			// the contents hold at that point.
			Convert.ToJson(_mContext, outputStream);				
			// A null change set leaves the file's title and MIME type as they are; only the data
			// changes.
			contents.commit(getGoogleApiClient(), null).setResultCallback(commitExistingFileData);	       
        }

    };
	
    private final ResultCallback<Status> commitExistingFileData = new ResultCallback<Status>() {
        @Override
        public void onResult(Status status) {
            Trace.debug(TAG, "commitExistingFileData:");
            
            if (!status.isSuccess()) {
                Trace.debug(TAG, "commitExistingFileData error status code= " + status.getStatusCode());
            } else {
            	
            	// The time is recorded only after the commit has succeeded, so a failed write
            	// leaves the last backup time unchanged.
            	Date today = new Date();

    	        // Formatted with the default locale's date-time style and stored as text, not as a
    	        // timestamp.
    	        String todayDate = DateFormat.getDateTimeInstance().format(today);
    	      
    	        Database.save_masterbackuptime(todayDate, _mContext);
            	
            	Trace.debug(TAG, "Backup successful");
            }
        }
    };	
    
	private final ResultCallback<DriveApi.DriveContentsResult> newDriveContentsCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
        
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            Trace.debug(TAG, "newDriveContentsCallback:");
            if (!result.getStatus().isSuccess()) {
                Trace.debug(TAG, "newDriveContentsCallback error status code= "+result.getStatus().toString());
                return;
            }
    		// The new contents are filled before the file is created, so the file is created
    		// already holding the JSON.
    		OutputStream outputStream = result.getDriveContents().getOutputStream();
            Convert.ToJson(_mContext, outputStream);
      
            //create a file
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(DriveServiceActivity.mFilename)
                .setMimeType("text/plain")
                .build();  
      
            Trace.debug(TAG, "newDriveContentsCallback: create file");
            //Private files are only accessible by the app that creates them.
            Drive.DriveApi.getAppFolder(getGoogleApiClient())
            	.createFile(getGoogleApiClient(), changeSet, result.getDriveContents())
	            .setResultCallback(createNewFileCallback);
           
        }
    };
    
    private final ResultCallback<DriveFolder.DriveFileResult> createNewFileCallback = new ResultCallback<DriveFolder.DriveFileResult>() {
        @Override
        public void onResult(DriveFolder.DriveFileResult result) {
            Trace.debug(TAG, "createNewFileCallback:");
            
            if (!result.getStatus().isSuccess()) {
                Trace.debug(TAG, "createNewFileCallback error status code= " + result.getStatus().toString());
                return;
            }
            
            Trace.debug(TAG, "createNewFileCallback: key_accountid_login_result: "+Plus.AccountApi.getAccountName(getGoogleApiClient()));
            Trace.debug(TAG, "createNewFileCallback: "+result.getDriveFile().getDriveId().toString());
            
        	// Same time-saving step as the overwrite path, reached only when creation has
        	// succeeded.
        	Date today = new Date();

	        String todayDate = DateFormat.getDateTimeInstance().format(today);
	      
	        Database.save_masterbackuptime(todayDate, _mContext);
            	
        	Trace.debug(TAG, "Backup successful");
        }

    };	
}
