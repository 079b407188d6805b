/*
 * Backs up and restores launcher data through the Drive Android API, with one shared client held
 * by a process-wide singleton that must receive a context through init before other calls. Listing
 * and uploading first go through ensureBackupFolder, which finds or creates one named folder at
 * the Drive root and caches its DriveId in a field that later steps read. An upload copies a local
 * file into new Drive contents on a worker thread, then creates the Drive file in that folder,
 * deleting the local file along the way. A restore reads a chosen Drive file as text in a
 * background task and writes it to a fixed temp file on external storage, whose path is handed to
 * the caller. Results come back only through listener callbacks, and several failure paths also
 * show a toast or call ManagementPreferenceFragment.setBackupInGoogleDriveCompleted.
 */
package com.cysanix.launcher.backup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.cysanix.launcher.R;
import com.cysanix.launcher.usersettings.ManagementPreferenceFragment;
import com.cysanix.launcher.util.LauncherLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.Iterator;

public class GoogleDriveBackupManager {

    /**
     * Created on the first getsInstance call and kept for the life of the process; only its
     * creation is synchronized, and no other member takes a lock.
     */
    private static GoogleDriveBackupManager instance;

    /**
     * Application context set by init; the toasts and the logout broadcast use it.
     */
    private Context context;
    private GoogleApiClient apiClient;
    /**
     * Stored from outside through setConnectionResult; this class only reads it, in
     * hasConnectionResultResolution.
     */
    private ConnectionResult connectionResult;
    /**
     * Cached folder id, written by ensureBackupFolder, createBackupFolder and the fetch in
     * requestBackupFiles; uploadFileContents reads it when it opens the target folder, so it must
     * already be set when an upload reaches that step.
     */
    private DriveId backupFolderDriveId;
    /**
     * Set when a found or created folder has no resource id yet; while it is true, a query that
     * finds no folder triggers another query instead of creating a second folder.
     */
    private boolean backupFolderRetry = false;
    /**
     * Both listener fields are kept so that unRegisterConnectionListeners can remove the same
     * instances that were registered.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener;

    public static final String BACKUP_FOLDER_NAME = "launcherplanet_backup";
    public static final String BACKUP_FILE_TEMP = "launcherplanet_backup_temp";
    /**
     * Computed once at class load from the external storage root; the trailing slash lets callers
     * append a file name directly, as BACKUP_FILE_TEMP is appended.
     */
    public static final String EXPORT_GOOGLEDRIVE_DIR_BASE_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/launcherplanet" + "/googledrivebackup/";

    private GoogleDriveBackupManager() {
    }

    /**
     * Synchronization stops two threads that call at the same moment from each creating their own
     * instance.
     */
    public static synchronized GoogleDriveBackupManager getsInstance() {
        if (instance == null) {
            instance = new GoogleDriveBackupManager();
        }
        return instance;
    }

    /**
     * Holding the application context keeps the singleton from retaining the Activity or Service
     * passed in. The client is built only on the first call, and later calls only replace the
     * context. Each method that uses apiClient, apart from isConnected, throws
     * NullPointerException if this has not run.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this.context)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER).build();
        }
    }

    /**
     * The fields keep only the latest pair, and unRegisterConnectionListeners removes only what
     * the fields hold at that time.
     */
    public void registerConnectionListeners (GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
        apiClient.registerConnectionCallbacks(this.connectionCallbacks);
        apiClient.registerConnectionFailedListener(this.connectionFailedListener);
    }

    /**
     * Clearing the fields after unregistering means the singleton no longer holds the caller's
     * listener objects.
     */
    public void unRegisterConnectionListeners () {
        apiClient.unregisterConnectionCallbacks(this.connectionCallbacks);
        apiClient.unregisterConnectionFailedListener(this.connectionFailedListener);
        this.connectionCallbacks = null;
        this.connectionFailedListener = null;
    }

    /**
     * Null until init has run.
     */
    public GoogleApiClient getGoogleApiClient() {
        return apiClient;
    }

    public void connect() {
        apiClient.connect();
    }

    /**
     * The only connection method that tolerates init not having run; it returns false in that
     * case.
     */
    public boolean isConnected() {
        if (this.apiClient != null) {
            return apiClient.isConnected();
        }
        return false;
    }

    /**
     * Clearing the default account before disconnecting means the next connect does not reuse the
     * previously chosen account.
     */
    public void disconnect() {
        apiClient.clearDefaultAccountAndReconnect();
        apiClient.disconnect();
    }

    public void reconnect() {
        apiClient.reconnect();
    }

    /**
     * Listing runs in three asynchronous stages: ensure the folder, fetch its DriveId again from
     * the resource id and cache the result, then query its children with the given page token. The
     * last callback forwards the result without checking its status, and the MetadataBufferResult
     * is passed on unreleased, so the listener owns releasing its buffer.
     */
    public void requestBackupFiles (final String pageToken, final RequestBackupFilesListener listener) {
        // If ensureBackupFolder fails, this listener is never called; that failure shows only as a
        // toast and setBackupInGoogleDriveCompleted.
        ensureBackupFolder(new ReadyBackupListener() {
            @Override
            public void onReadyBackup() {
                // The resource id is non-null here because ensureBackupFolder signals ready only
                // after it has cached an id that has one.
                Drive.DriveApi.fetchDriveId(apiClient, backupFolderDriveId.getResourceId()).setResultCallback(new ResultCallback<DriveApi.DriveIdResult>() {

                    @Override
                    public void onResult(DriveApi.DriveIdResult driveIdResult) {
                        if (!driveIdResult.getStatus().isSuccess()) {
                            if (listener != null) {
                                listener.onRequestBackupFilesResultFail();
                            }
                        } else {
                            backupFolderDriveId = driveIdResult.getDriveId();
                            DriveFolder driveFolder = Drive.DriveApi.getFolder(apiClient, backupFolderDriveId);
                            Query query = new Query.Builder()
                                    .setPageToken(pageToken)
                                    .build();
                            PendingResult<DriveApi.MetadataBufferResult> pr = driveFolder.queryChildren(apiClient, query);
                            pr.setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                                @Override
                                public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                                    if (listener != null) {
                                        listener.onRequestBackupFilesResultSuccess(metadataBufferResult);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the same folder check as requestBackupFiles, but keeps the cached id rather than
     * storing the fetched one. Error code -1 marks Drive-side failures and 0 marks local copy
     * failures; a failure inside ensureBackupFolder never reaches this listener.
     */
    public void uploadBackupFile(final String featureName, final File sourceFile, final UploadBackupListener listener) {
        ensureBackupFolder(new ReadyBackupListener() {
            @Override
            public void onReadyBackup() {
                Drive.DriveApi.fetchDriveId(apiClient, backupFolderDriveId.getResourceId()).setResultCallback(new ResultCallback<DriveApi.DriveIdResult>() {

                    @Override
                    public void onResult(DriveApi.DriveIdResult driveIdResult) {
                        if (!driveIdResult.getStatus().isSuccess()) {
                            // The source file is deleted on every path, including this early
                            // failure, so the caller cannot retry with the same file.
                            if (sourceFile != null) {
                                sourceFile.delete();
                            }
                            if (listener != null) {
                                listener.onUploadBackupFileFail(-1);
                            }
                        } else {
                            uploadFileContents(featureName,sourceFile, listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * Restore chains ReadDriveFileTask into SaveBackupFileTempTask, both on
     * AsyncTask.SERIAL_EXECUTOR, so each runs one at a time in submission order with other serial
     * tasks. The caller receives the path of the temp file, not the text itself.
     */
    public void restoreBackupFile(DriveId driveId, final RestoreBackupListener listener) {
        ReadDriveFileTask readDriveFileTask = new ReadDriveFileTask(new ReadBackupFileListener() {
            @Override
            public void onResultSuccess(String resultString) {
                saveBackupFileTemp(resultString, new SaveBackupFileTempListener() {
                    @Override
                    public void onSaveBackupFileTempSuccess(String tempFilePath) {
                        if (listener != null) {
                            listener.onRestoreBackupFileSuccess(tempFilePath);
                        }
                    }

                    @Override
                    public void onSaveBackupFileTempFail() {
                        // The temp write failed even though the Drive read succeeded, so the
                        // caller is told the restore failed.
                        Toast.makeText(context, R.string.googledrive_backup_file_temp_save_failed, Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.onRestoreBackupFileFail();
                        }
                        // Removes whatever the failed write left, so no partial temp file stays
                        // behind.
                        deleteBackupFileTemp();
                    }
                });
            }

            @Override
            public void onResultFail() {
                // Reached when the open or the read failed, or when the file held no text.
                Toast.makeText(context, R.string.googledrive_wrong_backup_file, Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onRestoreBackupFileFail();
                }
            }
        });
        readDriveFileTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new DriveId[] {driveId});
    }

    /**
     * Resolves the folder by querying and, when needed, creating it, and calls readyListener only
     * after an id with a non-null resource id is cached. For example, the first query finds
     * nothing with the flag false, so the folder is created; the new id has no resource id, so the
     * flag is set and the query runs again; that query returns the folder with a resource id, so
     * the flag clears and readyListener runs. Each failure ends in a toast plus
     * setBackupInGoogleDriveCompleted, without calling readyListener.
     */
    private void ensureBackupFolder (final ReadyBackupListener readyListener) {
        queryBackupFolder(new BackupFolderQueryListener() {
            @Override
            public void onGetBackupFolderDriveId(DriveApi.MetadataBufferResult metadataBufferResult, DriveId driveId) {
                if (driveId != null) {
                    // A DriveId can exist before it has a resource id, and the later fetchDriveId
                    // call needs that resource id, so the whole resolution is repeated.
                    if (driveId.getResourceId() == null) {
                        backupFolderRetry = true;
                        ensureBackupFolder(readyListener);
                    } else {
                        backupFolderRetry = false;
                        backupFolderDriveId = driveId;
                        if (readyListener != null) {
                            readyListener.onReadyBackup();
                        }
                    }
                } else {
                    // With the flag set, a folder has already been seen or created, so an empty
                    // result is treated as not yet visible and queried again rather than creating
                    // a duplicate.
                    if (backupFolderRetry) {
                        ensureBackupFolder(readyListener);
                    } else {
                        createBackupFolder(GoogleDriveBackupManager.BACKUP_FOLDER_NAME, new CreateFolderListener() {
                            @Override
                            public void onCreateFolderSuccess(DriveId driveId) {
                                if (driveId != null) {
                                    if (driveId.getResourceId() == null) {
                                        backupFolderRetry = true;
                                        ensureBackupFolder(readyListener);
                                    } else {
                                        backupFolderRetry = false;
                                        backupFolderDriveId = driveId;
                                        if (readyListener != null) {
                                            readyListener.onReadyBackup();
                                        }
                                    }
                                } else {
                                    // Reached when createBackupFolder reports success but passes
                                    // no id, either from the new folder or from the cached field.
                                    backupFolderRetry = false;
                                    Toast.makeText(context, R.string.googledrive_backup_folder_drive_id_empty, Toast.LENGTH_SHORT).show();
                                    ManagementPreferenceFragment.setBackupInGoogleDriveCompleted();
                                }
                            }

                            @Override
                            public void onCreateFolderFaild() {
                                backupFolderRetry = false;
                                ManagementPreferenceFragment.setBackupInGoogleDriveCompleted();
                                Toast.makeText(context, R.string.googledrive_backup_folder_create_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onGetBackupFolderDriveIdFaild(int errorCode) {
                // Revoked authorization clears the account, disconnects and broadcasts a logout
                // action; any other error code only shows a toast.
                if(ResultCode.AUTHORIZATION_REVOKED.getCode() == errorCode) {
                    Toast.makeText(context, R.string.googledrive_authorization_revoked, Toast.LENGTH_SHORT).show();
                    disconnect();
                    context.sendBroadcast(new Intent("com.cysanix.launcher.intent.action.BACKUP_ACCOUNT_LOGOUT"));
                } else {
                    Toast.makeText(context, R.string.googledrive_request_backup_folder_failed, Toast.LENGTH_SHORT).show();
                }
                ManagementPreferenceFragment.setBackupInGoogleDriveCompleted();
            }
        });
    }

    /**
     * Queries every folder the client can see by MIME type and matches the name locally in
     * findBackupFolderId. The buffer is released right after the listener returns, so the listener
     * must not keep the buffer or any Metadata from it.
     */
    private void queryBackupFolder(final BackupFolderQueryListener listener) {
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"))
                .build();
        Drive.DriveApi.query(apiClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
            @Override
            public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                if (metadataBufferResult.getStatus().isSuccess()) {
                    DriveId driveId = findBackupFolderId(metadataBufferResult.getMetadataBuffer());
                    if (listener != null) {
                        listener.onGetBackupFolderDriveId(metadataBufferResult, driveId);
                    }
                    metadataBufferResult.getMetadataBuffer().release();
                } else {
                    // For status code 13, the status message text decides between
                    // AUTHORIZATION_REVOKED and ERROR; any other failure code gets ERROR below, so
                    // each failure calls the listener once.
                    if (13 == metadataBufferResult.getStatus().getStatusCode()) {
                        if (listener != null) {
                            if (metadataBufferResult.getStatus().getStatusMessage().contains("authoriz") && metadataBufferResult.getStatus().getStatusMessage().contains("revoked")) {
                                listener.onGetBackupFolderDriveIdFaild(ResultCode.AUTHORIZATION_REVOKED.getCode());
                            } else {
                                listener.onGetBackupFolderDriveIdFaild(ResultCode.ERROR.getCode());
                            }
                        }
                    }

                    LauncherLog.e("GoogleDriveBackupManager", "Problem while retrieving files");

                    if (listener != null && 13 != metadataBufferResult.getStatus().getStatusCode()) {
                        listener.onGetBackupFolderDriveIdFaild(ResultCode.ERROR.getCode());
                    }
                }
            }
        });
    }

    /**
     * @return null : not exist backup folder
     */
    private DriveId findBackupFolderId(MetadataBuffer buffer) {
        // Returns the first non-trashed folder whose title equals BACKUP_FOLDER_NAME exactly, case
        // included, in buffer order; any later folder with the same name is ignored.
        Iterator<Metadata> mdIterator = buffer.iterator();

        while (mdIterator.hasNext()) {
            Metadata md = mdIterator.next();
            if (md.isFolder() && !md.isTrashed() &&
                    md.getTitle().equals(BACKUP_FOLDER_NAME)) {
                LauncherLog.debug("GoogleDriveBackupManager", md.getTitle());
                LauncherLog.debug("GoogleDriveBackupManager", md.toString());
                return md.getDriveId();
            }
        }
        return null;
    }

    /**
     * Creates the folder directly under the Drive root and then requests a sync with the server.
     * The listener receives the cached field, which the new id replaces only when the result, its
     * folder and the folder's id are all non-null; otherwise it receives the field's earlier
     * value, which may be null.
     */
    private void createBackupFolder(String folderName, final CreateFolderListener listener) {
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(folderName).build();

        Drive.DriveApi.getRootFolder(apiClient).createFolder(apiClient, changeSet)
                .setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
                    @Override
                    public void onResult(DriveFolder.DriveFolderResult driveFolderResult) {
                        if (!driveFolderResult.getStatus().isSuccess()) {
                            LauncherLog.e("GoogleDriveBackupManager",
                                    "Error while trying to create the folder");
                            if (listener != null) {
                                listener.onCreateFolderFaild();
                            }
                        } else {
                            if (null != driveFolderResult && null != driveFolderResult.getDriveFolder() && null != driveFolderResult.getDriveFolder().getDriveId()) {
                                LauncherLog.e("GoogleDriveBackupManager", "Created a folder: " + driveFolderResult.getDriveFolder().getDriveId());
                                final DriveFolder driveFolder = driveFolderResult.getDriveFolder();
                                Drive.DriveApi.requestSync(apiClient);
                                backupFolderDriveId = driveFolder.getDriveId();
                            }
                            if (listener != null) {
                                listener.onCreateFolderSuccess(backupFolderDriveId);
                            }
                        }
                    }
                });
    }

    /**
     * Gets empty Drive contents, copies the source file into them on a new thread, then hands
     * control back through a Handler to create the file. The new file is titled with featureName,
     * typed text/plain and starred.
     */
    private void uploadFileContents(final String featureName, final File sourceFile, final UploadBackupListener listener) {
        Drive.DriveApi.newDriveContents(apiClient)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {

                    @Override
                    public void onResult(DriveApi.DriveContentsResult driveContentsResult) {
                        if (!driveContentsResult.getStatus().isSuccess()) {
                            if (sourceFile != null) {
                                sourceFile.delete();
                            }
                            if (listener != null) {
                                listener.onUploadBackupFileFail(-1);
                            }
                        } else {
                            // The folder comes from the cached backupFolderDriveId, which
                            // ensureBackupFolder set before this chain started.
                            final DriveFolder _folder = Drive.DriveApi.getFolder(apiClient, backupFolderDriveId); ;
                            final MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                    .setTitle(featureName)
                                    .setMimeType("text/plain")
                                    .setStarred(true).build();
                            final DriveContents _driveContents = driveContentsResult.getDriveContents();
                            // new Handler() binds to the Looper of the thread running this
                            // callback, so createDriveFile runs on that thread rather than on the
                            // copy thread; the message content is never read.
                            final Handler createDriveFileHandler = new Handler(){
                                @Override
                                public void handleMessage(Message msg){
                                    createDriveFile(_folder, changeSet, _driveContents, sourceFile, listener);
                                }
                            };

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The cast requires the Drive contents stream to be a
                                    // FileOutputStream so that getChannel is available; any other
                                    // stream type throws ClassCastException before the try block.
                                    FileOutputStream outputStream = (FileOutputStream) _driveContents.getOutputStream();
                                    FileInputStream fis = null;
                                    FileChannel source = null;
                                    FileChannel destination = null;
                                    try {
                                        fis = new FileInputStream(sourceFile.getPath());
                                        if (fis != null) {
                                            source = fis.getChannel();
                                            destination = outputStream.getChannel();
                                            // Copies the whole file channel to channel, from
                                            // position 0 for source.size() bytes; a 2048-byte file
                                            // asks for all 2048 bytes in this one call.
                                            source.transferTo(0, source.size(), destination);
                                            // The Handler is signalled only after the copy; the
                                            // failure calls below reach the listener directly from
                                            // this worker thread, not from the Handler's thread.
                                            createDriveFileHandler.sendEmptyMessage(0);
                                        } else {
                                            if (listener != null) {
                                                listener.onUploadBackupFileFail(0);
                                            }
                                        }
                                    } catch (IOException ex) {
                                        LauncherLog.e("GoogleDriveBackupManager", ex.getMessage());
                                        // Discarding the contents on IOException means no Drive
                                        // file is created from a partial copy.
                                        _driveContents.discard(apiClient);
                                        if (listener != null) {
                                            listener.onUploadBackupFileFail(0);
                                        }
                                    } finally {
                                        // 반드시 삭제 한다.
                                        if (source != null) {
                                            try {
                                                source.close();
                                            } catch (IOException ex) {
                                                LauncherLog.e("GoogleDriveBackupManager", ex.getMessage());
                                            }
                                        }
                                        if (destination != null) {
                                            try {
                                                destination.close();
                                            } catch (IOException ex) {
                                                LauncherLog.e("GoogleDriveBackupManager", ex.getMessage());
                                            }
                                        }
                                        if (fis != null) {
                                            try {
                                                fis.close();
                                            } catch (IOException ex) {
                                                LauncherLog.e("GoogleDriveBackupManager", ex.getMessage());
                                            }
                                        }
                                        if (outputStream != null)
                                            try {
                                                outputStream.close();
                                            } catch (IOException ex) {
                                                LauncherLog.e("GoogleDriveBackupManager", ex.getMessage());
                                            }
                                        // On success the bytes are already in the Drive contents,
                                        // so deleting the local file here does not affect
                                        // createDriveFile; its own later delete returns false on
                                        // the missing file.
                                        if (sourceFile != null) {
                                            sourceFile.delete();
                                        }
                                    }
                                }
                            }).start();
                        }
                    }
                });
    }

    /**
     * Creates the file in the backup folder from the filled contents, reaching the client through
     * getsInstance, which is this same object. The source file is deleted whatever the outcome,
     * then the listener gets -1 or success.
     */
    private void createDriveFile(DriveFolder _drive, MetadataChangeSet changeSet, DriveContents result, final File sourceFile, final UploadBackupListener listener) {
        _drive.createFile(getsInstance().getGoogleApiClient(),changeSet,result)
                .setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
                    @Override
                    public void onResult(DriveFolder.DriveFileResult driveFileResult) {
                        if (sourceFile != null) {
                            sourceFile.delete();
                        }
                        if (!driveFileResult.getStatus().isSuccess()) {
                            if (listener != null) {
                                listener.onUploadBackupFileFail(-1);
                            }
                        } else {
                            if (listener != null) {
                                listener.onUploadBackupFileSucess();
                            }
                        }
                    }
                });
    }

    /**
     * Called from ReadDriveFileTask's onPostExecute, so the read has finished; the write runs off
     * the main thread and the listener is called from onPostExecute.
     */
    private void saveBackupFileTemp(String resultString, SaveBackupFileTempListener listener) {
        SaveBackupFileTempTask task = new SaveBackupFileTempTask(listener);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, resultString);
    }

    /**
     * Writes the restored text to the fixed temp path and reports its absolute path, or null on
     * any failure.
     */
    private class SaveBackupFileTempTask extends AsyncTask<String, Void, String> {
        private SaveBackupFileTempListener saveListener = null;

        public SaveBackupFileTempTask(SaveBackupFileTempListener listener) {
            super();
            saveListener = listener;
        }

        @Override
        protected String doInBackground(String... params)
        {
            String filePath = writeBackupTemp (params);
            return filePath;
        }

        @Override
        protected void onPostExecute (String filePath){
            notifyResult(filePath);
        }


        protected String writeBackupTemp(String... params) {
            FileOutputStream fos = null;
            String baseEncrypted = params[0];
            // Null or empty text counts as failure before any file is touched, so no temp file is
            // created for it.
            if (baseEncrypted == null || "".equals(baseEncrypted)) return null;
            String filePath = null;
            try {
                // Because the name is fixed, each restore overwrites the previous temp file;
                // getSaveRestoreFilePath also creates the directory if it is missing.
                File file = new File(getSaveRestoreFilePath()+ GoogleDriveBackupManager.BACKUP_FILE_TEMP);
                if (file.exists()) {
                    file.delete();
                }
                fos = new FileOutputStream(file);
                // getBytes() encodes with the platform default charset, the same charset the
                // reader in readDriveFile decodes with.
                byte[] data = baseEncrypted.getBytes();
                fos.write(data);
                fos.flush();

                // The path is set only after the write and flush succeed; any exception leaves it
                // null.
                filePath = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed close also counts as failure, even though the bytes were
                        // written.
                        filePath = null;
                    }
                }
            }
            return filePath;
        }

        /**
         * Runs on the thread that receives onPostExecute; a null path means failure and picks the
         * fail callback.
         */
        protected void notifyResult (String filePath){
            super.onPostExecute(filePath);
            if(filePath==null) {
                saveListener.onSaveBackupFileTempFail();
            } else {
                saveListener.onSaveBackupFileTempSuccess(filePath);
            }
        }
    }

    /**
     * Reads a Drive file as text in the background, because readDriveFile blocks on await.
     */
    private class ReadDriveFileTask extends AsyncTask<DriveId,Void,String> {

        private ReadBackupFileListener resultListener = null;

        public ReadDriveFileTask(ReadBackupFileListener listener){
            super();
            resultListener = listener;
        }

        @Override
        protected String doInBackground(DriveId... params)
        {
            String resultString = readDriveFile(params);
            return resultString;
        }

        @Override
        protected void onPostExecute (String resultString){
            notifyResult(resultString);
        }

        protected String readDriveFile(DriveId... params) {
            GoogleApiClient googleApiClient = apiClient;
            DriveFile file = Drive.DriveApi.getFile(googleApiClient, params[0]);

            // open the file for reading.
            DriveApi.DriveContentsResult driveContentsResult = file.open(googleApiClient, DriveFile.MODE_READ_ONLY, null).await();
            // await() blocks this worker thread until the open finishes; the API forbids calling
            // it on the main thread, which is why the read runs in doInBackground.
            if (!driveContentsResult.getStatus().isSuccess()) {
                return null;
            }

            // DriveContents object contains pointers to the actual byte stream.
            DriveContents contents = driveContentsResult.getDriveContents();
            // InputStreamReader decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(contents.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            try {
                // readLine drops line terminators, so a file holding "abc\ndef" yields "abcdef"
                // and the restored text loses its line breaks.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                // Discarding releases the read-only contents; the same call appears after the
                // catch so the IOException path releases them too.
                contents.discard(googleApiClient);
                return builder.toString();
            } catch (IOException e) {
                LauncherLog.e("GoogleDriveBackupManager", "IOException while reading from the stream");
            }

            contents.discard(googleApiClient);
            return null;
        }

        protected void notifyResult (String resultString){
            super.onPostExecute(resultString);

            // Empty text fails like null; an empty Drive file reads as "" and reaches
            // onResultFail.
            if (resultString == null || "".equals(resultString) ) {
                resultListener.onResultFail();
            } else {
                resultListener.onResultSuccess(resultString);
            }
        }
    }

    /**
     * Null until ensureBackupFolder, createBackupFolder or requestBackupFiles has stored an id.
     */
    public DriveId getBackupFolderDriveId() {
        return backupFolderDriveId;
    }

    public ConnectionResult getConnectionResult() {
        return connectionResult;
    }

    public void setConnectionResult(ConnectionResult connectionResult) {
        this.connectionResult = connectionResult;
    }

    /**
     * Returns false when no connection result has been stored.
     */
    public boolean hasConnectionResultResolution() {
        if (connectionResult == null) return false;
        return connectionResult.hasResolution();
    }

    /**
     * Creates the directory on demand as a side effect; the mkdirs result is ignored, so a failure
     * to create it shows up later as the FileOutputStream error in writeBackupTemp.
     */
    public String getSaveRestoreFilePath() {
        File exportDir = new File(EXPORT_GOOGLEDRIVE_DIR_BASE_PATH);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        return EXPORT_GOOGLEDRIVE_DIR_BASE_PATH;
    }

    /**
     * Codes passed as plain ints through onGetBackupFolderDriveIdFaild; ensureBackupFolder
     * compares them against AUTHORIZATION_REVOKED's code.
     */
    public enum ResultCode {
        // Unknown Error
        ERROR(-1),
        // Authorization Revoked
        AUTHORIZATION_REVOKED(1);

        private int code;

        ResultCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Removes the fixed temp file if it exists; building the path through getSaveRestoreFilePath
     * also recreates the directory if it was missing.
     */
    private void deleteBackupFileTemp() {
        String backupFile = GoogleDriveBackupManager.getsInstance().getSaveRestoreFilePath() + GoogleDriveBackupManager.BACKUP_FILE_TEMP;
        if (backupFile != null) {
            File file = new File(backupFile);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    // Internal Listeners

    private interface ReadyBackupListener {
        /**
         * Called only once backupFolderDriveId holds an id with a non-null resource id.
         */
        public void onReadyBackup();
    }

    private interface BackupFolderQueryListener {
        /**
         * driveId is null when no folder matched; metadataBufferResult is released as soon as this
         * returns.
         */
        public void onGetBackupFolderDriveId(DriveApi.MetadataBufferResult metadataBufferResult, DriveId driveId);
        /**
         * errorCode is the code of one of the ResultCode values.
         */
        public void onGetBackupFolderDriveIdFaild(int errorCode);
    }

    private interface ReadBackupFileListener {
        public void onResultSuccess(String resultString);
        public void onResultFail();
    }

    private interface CreateFolderListener {
        /**
         * driveId may be null or an earlier cached value; see createBackupFolder.
         */
        public void onCreateFolderSuccess(DriveId driveId);
        public void onCreateFolderFaild();
    }

    private interface SaveBackupFileTempListener {
        public void onSaveBackupFileTempSuccess(String filePath);
        public void onSaveBackupFileTempFail();
    }

    // External Listeners

    public interface RequestBackupFilesListener {
        /**
         * Receives the backup folder's children without a status check, and must release the
         * buffer itself.
         */
        public void onRequestBackupFilesResultSuccess(DriveApi.MetadataBufferResult resultList);
        public void onRequestBackupFilesResultFail();
    }

    public interface UploadBackupListener {
        public void onUploadBackupFileSucess();
        /**
         * errorCode is -1 for Drive-side failures and 0 for local copy failures.
         */
        public void onUploadBackupFileFail(int errorCode);
    }

    public interface RestoreBackupListener {
        /**
         * filePath is the absolute path of the temp file under getSaveRestoreFilePath.
         */
        public void onRestoreBackupFileSuccess(String filePath);
        public void onRestoreBackupFileFail();
    }
}
