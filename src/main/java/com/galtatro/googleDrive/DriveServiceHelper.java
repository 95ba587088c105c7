/*
 * Wraps a Drive REST client so that each Drive request runs off the caller's thread and reports
 * back through a Play services Task. Every public method hands a lambda to Tasks.call on one
 * shared single-thread executor, so requests run one at a time in submission order. An exception
 * thrown inside a lambda fails the returned Task. New items go under the root alias or a given
 * parent id, readFile and saveFile act on an existing file id, and queryFiles lists the user's
 * Drive space.
 */
package com.galtatro.googleDrive;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.galtatro.Trace;
import com.galtatro.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class DriveServiceHelper {

    /**
     * With one worker thread, tasks never overlap and complete in the order they were queued, so
     * mDriveService is never used by two requests at once.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final String TAG = "DriveServiceHelper";
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Creates an empty text/plain file named readfilename under root; only metadata is sent, no
     * content. The Task fails with IOException on a null response, or with whatever execute()
     * throws.
     */
    public Task<File> createFile(String readfilename ) {

        return Tasks.call(mExecutor, () -> {
            File content = new File();
            content.setParents(Collections.singletonList("root"))
                    .setMimeType("text/plain")
                    .setName(readfilename);

            File file = mDriveService.files().create(content).execute();
            if (file == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return file;
        });
    }

    public Task<File> createFolder(String folderName) {
        return Tasks.call(mExecutor, () -> {
            File fileMetadata = new File()
                    .setParents(Collections.singletonList("root"))
                    .setMimeType("application/vnd.google-apps.folder")
                    .setName(folderName);

            // Limiting fields to id means the returned File carries only the new folder's id,
            // which can be passed as the parent id to createFileinFolder.
            File file = mDriveService.files().create(fileMetadata)
                    .setFields("id")
                    .execute();
            if (file == null) {
                throw new IOException("Null result when requesting folder creation.");
            }

            return file;
        });
    }

    /**
     * Uploads the local file that src refers to as a child of folder id, named fname. src is
     * parsed as a Uri and resolved to a filesystem path by Utils.getFilePath, and the media type
     * is always sent as image/jpeg.
     */
    public Task<File> createFileinFolder(Context context,String id, String src, String fname) {
        return Tasks.call(mExecutor, () -> {

            File fileMetadata   = new File();
            fileMetadata.setName(fname);
            fileMetadata.setParents(Collections.singletonList(id));

            Trace.info("","folderid: "+id);
            String fp = Utils.getFilePath(context,Uri.parse(src));
            if(fp != null) {
                java.io.File filePath = new java.io.File(fp);
                FileContent mediaContent = new FileContent("image/jpeg", filePath);

                File file = mDriveService.files().create(fileMetadata, mediaContent)
                        .setFields("id, parents")
                        .execute();

                if (file == null) {
                    Trace.error("","CHECK file is NULL !!!");
                    throw new IOException("Null result when requesting file creation.");
                }

                return file;
            }
            else{
                Trace.error("","CHECK SRC IS NULL !!!:"+src);
            }
            // When no path was resolved, nothing is uploaded and the Task still succeeds, with a
            // null result rather than a failure.
            return null;
        });
    }

    /**
     * Name and content come from two separate requests for the same id and are paired as (name,
     * text). Lines are decoded with the platform default charset and appended with no separator,
     * so content "a\nb" yields "ab".
     */
    public Task<Pair<String, String>> readFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            String name = mDriveService.files().get(fileId).execute().getName();
            InputStream contents = mDriveService.files().get(fileId).executeMediaAsInputStream();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(contents))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                return Pair.create(name, stringBuilder.toString());
            } finally {
                if (contents != null) {
                    contents.close();
                }
            }
        });
    }

    /**
     * Replaces the content of file fileId with json and renames it to rfname. Any failure is
     * logged and gives a null result instead of a failed task.
     */
    public  Task<File> saveFile(String fileId, String rfname, String json) {
        return Tasks.call(mExecutor, () -> {

            File metadata   = new File().setName(rfname);
            File result = null;
            // ByteArrayContent.fromString encodes the JSON string as UTF-8 bytes.
            ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", json);
            try {
                result = mDriveService
                        .files()
                        .update(fileId, metadata, contentStream)
                        .execute();
            }
            catch(Exception ex){
                Trace.error("DriveServiceHelper","Save file Failure:"+ex.toString());
            }

            return result;
        });
    }

    /**
     * Lists the user's Drive space, returning only modifiedTime, size, id and name for each file.
     * A single request is made, so only the first page comes back; nextPageToken is among the
     * fields for paging onward.
     */
    public Task<FileList> queryFiles() {
        return Tasks.call(mExecutor, () ->
                mDriveService.files().list()
                        .setFields("nextPageToken, files(modifiedTime,size,id,name)")
                        .setSpaces("drive")
                        .execute());
    }

}
