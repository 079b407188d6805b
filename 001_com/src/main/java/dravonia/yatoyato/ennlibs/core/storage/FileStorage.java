package dravonia.yatoyato.ennlibs.core.storage;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.core.request.Request;
import dravonia.yatoyato.ennlibs.core.request.Requester;
import dravonia.yatoyato.ennlibs.core.storage.FileStorageRequest.FileStorageRequestType;
import dravonia.yatoyato.ennlibs.core.thread.ThreadPoolBuilder;
import dravonia.yatoyato.ennlibs.core.util.FileUtils;
import dravonia.yatoyato.ennlibs.core.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs get, put, remove and clear on a directory as requests through Requester, and reports each
 * outcome to the registered listeners. A request is dropped while one with the same tag is still
 * pending. On disk, file names are URL-encoded.
 */
abstract public class FileStorage<T> implements Requester.OnResultListener<T> {
    private static final String TAG = FileStorage.class.getSimpleName();

    /**
     * the delay of the timeout message loop
     */
    private static final long TIMEOUT_MESSASGE_LOOP_DELAY = 100L;

    /**
     * the interface of synchronization between files and a volume
     */
    public static interface VolumeManager {

        /**
         * Initialize a volume
         */
        public void initVolume(FileDirectory directory);

        /**
         * Get a file from a volume
         */
        public File getFileFromVolume(String subDirectoryName, String fileName);

        /**
         * Put a file to a volume
         */
        public void putFileToVolume(String subDirectoryName, String fileName, File file);

        /**
         * Remove a file in a volume
         */
        public void removeFileInVolume(String subDirectoryName, String fileName);

        /**
         * Clear a volume
         * @param subDirectoryName
         *            the name of a subDirectory to target of clearing in a directory
         */
        public void clearVolume(String subDirectoryName);
    }

    /**
     * A do-nothing manager, so mVolumeManager is never null and needs no checks. getFileFromVolume
     * always returns null here.
     */
    private static final VolumeManager NULL_VOLUME_MANAGER = new VolumeManager() {

        @Override
        public void initVolume(FileDirectory directory) {
            // Do Nothing
        }

        @Override
        public File getFileFromVolume(String subDirectoryName, String fileName) {
            //Do Nothing
            return null;
        }

        @Override
        public void putFileToVolume(String subDirectoryName, String fileName, File file) {
            // Do Nothing
        }

        @Override
        public void removeFileInVolume(String subDirectoryName, String fileName) {
            // Do Nothing
        }

        @Override
        public void clearVolume(String subDirectoryName) {
            // Do Nothing
        }
    };

    public static interface OnFileStoringListener<T> {

        /**
         * on getting a file is completed
         * @param fileName
         *            the name of a file in a directory that is managed by FileDirectory
         * @param file
         *            placed a file data
         */
        public void onGetFileCompleted(String subDirectoryName, String fileName, T file);

        /**
         * on getting a file is cancelled
         * @param fileName
         *            the name of a file in a directory that is managed by FileDirectory
         * @param file
         *            placed a file data that was cancelled to get
         */
        public void onGetFileCancelled(String subDirectoryName, String fileName, T file);

        /**
         * on putting a file is completed
         * @param fileName
         *            the name of a file in a directory that is managed by FileDirectory
         * @param file
         *            placed a file data
         */
        public void onPutFileCompleted(String subDirectoryName, String fileName, T file);

        /**
         * on putting a file is cancelled
         * @param fileName
         *            the name of a file in a directory that is managed by FileDirectory
         * @param file
         *            placed a file data that was cancelled to put
         */
        public void onPutFileCancelled(String subDirectoryName, String fileName, T file);

        /**
         * on a file is removed
         * @param fileName
         *            the name of a file in a directory that is managed by FileDirectory
         */
        public void onFileRemoved(String subDirectoryName, String fileName);

        /**
         * on subDirectory is cleared
         * @param subDirectoryName
         *            the name of a sub directory that contains all files to target of clearing in a directory
         */
        public void onFileStorageCleared(String subDirectoryName);

        /**
         * on error occured
         * @param fileName
         *            the name of a file in a directory that is managed by FileDirectory
         */
        public void onFileStoringFailed(String subDirectoryName, String fileName, Throwable error);
    }

    private List<OnFileStoringListener<T>> mOnFileStoringListenerList;

    /**
     * process to multi-thread
     */
    private Requester<T> mRequester;
    
    private static ThreadPoolExecutor sThreadPool = ThreadPoolBuilder.getStableThreadPool();
    
    /**
     * the directory to manage
     */
    private FileDirectory mDirectory;
    
    /**
     * the manager of writing files to a volume
     */
    private VolumeManager mVolumeManager;

    /**
     * Constructor
     * @param directory
     *            makes files for a directory
     */
    public FileStorage(FileDirectory directory) {
        this(directory, NULL_VOLUME_MANAGER);
    }

    /**
     * Constructor
     * @param directory
     *            makes files for a directory
     * @param volumeManager
     *            @see {@link VolumeManager}
     */
    public FileStorage(FileDirectory directory, VolumeManager volumeManager) {
        mDirectory = directory;
        mVolumeManager = volumeManager;

        // This runs inside the constructor, before any subclass constructor body. initVolume
        // therefore cannot rely on subclass fields, which is why FileCacheStorage calls
        // setVolumeManager itself afterwards.
        initialize();
    }

    /**
     * Initialize resources for processing
     */
    private void initialize() {
        initResources();
        mVolumeManager.initVolume(mDirectory);
    }

    /**
     * Initialize resources for processing
     */
    private void initResources() {
        mRequester = new Requester<T>();
        mOnFileStoringListenerList = new LinkedList<OnFileStoringListener<T>>();
        mRequester.setOnResultListener(this);
    }

    /**
     * call each callback defined by {@link OnFileStoringListener}
     */
    @Override
    public void onRequestCompleted(T result, Request<T> request) {
        // The cast holds because every request this class submits is a FileStorageRequest.
        FileStorageRequest<T> fileRequest = (FileStorageRequest<T>) request;
        switch (fileRequest.getType()) {
        case GET_FILE:
            for (OnFileStoringListener<T> listener : mOnFileStoringListenerList ) {
                listener.onGetFileCompleted(fileRequest.getDirectoryName(), fileRequest.getFileName(),
                        fileRequest.getResult());
            }
        break;
        case PUT_FILE:
            for (OnFileStoringListener<T> listener : mOnFileStoringListenerList ) {
                listener.onPutFileCompleted(fileRequest.getDirectoryName(), fileRequest.getFileName(),
                        fileRequest.getResult());
            }
        break;
        case REMOVE_FILE:
            for (OnFileStoringListener<T> listener : mOnFileStoringListenerList ) {
                listener.onFileRemoved(fileRequest.getDirectoryName(), fileRequest.getFileName());
            }
        break;
        case CLEAR:
            for (OnFileStoringListener<T> listener : mOnFileStoringListenerList ) {
                listener.onFileStorageCleared(fileRequest.getDirectoryName());
            }
        break;
        default:
            // Cancel types are never submitted as work, so they end up here if they complete.
            StackLog.w(TAG, MessageFormat.format("Received invalid request: type: {0}, subDirectoryName: {1}, fileName: {2}.",
                    fileRequest.getType(), fileRequest.getDirectoryName(), fileRequest.getFileName()));
        }
    }

    /**
     * call each callback defined by {@link OnFileStoringListener}
     */
    @Override
    public void onRequestCancelled(Request<T> request) {
        // The cast holds because only FileStorageRequest instances are submitted.
        FileStorageRequest<T> fileRequest = (FileStorageRequest<T>) request;
        switch (fileRequest.getType()) {
            case GET_FILE:
            case CANCEL_GETTING_FILE:
                for (OnFileStoringListener<T> listener : mOnFileStoringListenerList ) {
                    listener.onGetFileCancelled(fileRequest.getDirectoryName(), fileRequest.getFileName(),
                            fileRequest.getResult());
                }
            break;
            case PUT_FILE:
            case CANCEL_PUTTING_FILE:
                for (OnFileStoringListener<T> listener : mOnFileStoringListenerList ) {
                    listener.onPutFileCancelled(fileRequest.getDirectoryName(), fileRequest.getFileName(),
                            fileRequest.getResult());
                }
            break;
            default:
                StackLog.w(TAG, MessageFormat.format("Received invalid request: type: {0}, subDirectoryName: {1}, fileName: {2}.",
                fileRequest.getType(), fileRequest.getDirectoryName(), fileRequest.getFileName()));
        break;
        }
    }

    /**
     * call each callback defined by {@link OnFileStoringListener}
     */
    @Override
    public void onRequestFailed(Throwable error, Request<T> request) {
        FileStorageRequest<T> fileRequest = (FileStorageRequest<T>) request;
        for (OnFileStoringListener<T> listener : mOnFileStoringListenerList ) {
            listener.onFileStoringFailed(fileRequest.getDirectoryName(), fileRequest.getFileName(),
                    error);
        }
    }

    /**
     * get the file in a directory
     */
    public void requestToGetFile(final String directoryName, final String fileName) {
        final FileStorageRequestType type = FileStorageRequestType.GET_FILE;

        //Do nothing is executed if there is the key that is the same
        if (findPendingRequest(type, directoryName, fileName) == null) {
            FileStorageRequest<T> request = new FileStorageRequest<T>(type, directoryName, fileName) {

                @Override
                public T call() throws Exception {

                    return processToGetFile(directoryName, fileName);
                }
            };
            mRequester.request(request);
        }
    }

    /**
     * gets a file in a directory
     */
    public void requestToGetFile(String fileName) {
        // "" here and null in the other overloads are treated alike, giving the same tag and the
        // same file.
        requestToGetFile("", fileName);
    }

    /**
     * put the file to a directory
     */
    public void requestToPutFile(final String subDirectoryName, final String fileName, final T item) {
        final FileStorageRequestType type = FileStorageRequestType.PUT_FILE;
        if (findPendingRequest(type, subDirectoryName, fileName) == null) {
            FileStorageRequest<T> request = new FileStorageRequest<T>(type, subDirectoryName, fileName) {

                @Override
                public T call() throws Exception {
                    processToPutFile(subDirectoryName, fileName, item);
                    // The item is returned so that onPutFileCompleted receives what was written.
                    return item;
                }
            };
            mRequester.request(request);
        }

    }

    /**
     * puts a file to a directory
     */
    public void requestToPutFile(String fileName, T item) {
        requestToPutFile(null, fileName, item);
    }

    /**
     * Cancel getting a file
     */
    public void requestToCancelGettingFile(final String subDirectoryName, final String fileName) {
            FileStorageRequestType cancelType = FileStorageRequestType.CANCEL_GETTING_FILE;
            //Do nothing if there is the request that is executing canceling
            if ( findPendingRequest(cancelType, subDirectoryName, fileName) == null ) {
                // Only a request that is still pending can be cancelled. With none pending, the
                // call does nothing.
                FileStorageRequest<T> getFileRequest = findPendingRequest(FileStorageRequestType.GET_FILE, subDirectoryName, fileName);
                //cancel getting
                //`onRequestCancelled` is called
                if(getFileRequest != null) {
                    getFileRequest.cancel(true);
                } 
            }

    }

    /**
     * Cancel getting a file
     */
    public void requestToCancelGettingFile(String fileName) {
        requestToCancelGettingFile(null, fileName);
    }

    /**
     * Cancel putting a file
     */
    public void requestToCancelPuttingFile(final String subDirectoryName, final String fileName) {
            if (findPendingRequest(FileStorageRequestType.CANCEL_PUTTING_FILE, subDirectoryName, fileName) == null) {
                FileStorageRequest<T> putFileRequest = findPendingRequest(
                        FileStorageRequestType.PUT_FILE, subDirectoryName, fileName);
                if (putFileRequest != null) {
                    //cancel putting
                    //`onRequestCancelled` is called
                    putFileRequest.cancel(true);
                }
            }
    }

    /**
     * Cancels putting a file
     */
    public void requestToCancelPuttingFile(String fileName) {
        requestToCancelPuttingFile(null, fileName);
    }

    /**
     * removes a file in a directory
     */
    public void requestToRemoveFile(final String subDirectoryName, final String fileName) {
        final FileStorageRequestType type = FileStorageRequestType.REMOVE_FILE;
        if (findPendingRequest(type, subDirectoryName, fileName) == null) {
            FileStorageRequest<T> request = new FileStorageRequest<T>(type, subDirectoryName, fileName) {

                @Override
                public T call() throws Exception {
                    processToRemoveFile(subDirectoryName, fileName);
                    return null;
                }
            };
            mRequester.request(request);
        }
    }

    /**
     * removes a file in a directory
     */
    public void requestToRemoveFile(String fileName) {
        requestToRemoveFile(null, fileName);
    }

    /**
     * clears a directory
     * @param subDirectoryName
     *            name of targeted directory that is subDirectory in a directory ( null means clearing the directory
     *            itself )
     */
    public void requestToClearStorage(final String subDirectoryName) {
        // the tag is made of the type and subDirectoryName, so a pending clear of the same directory is not added again
        final FileStorageRequestType type = FileStorageRequestType.CLEAR;
        // A clear uses an empty file name, so its tag is "CLEAR_sub/" for a sub directory, or
        // "CLEAR_" for the whole directory whether the name is null or "".
        if (findPendingRequest(type, subDirectoryName, "") == null) {
            FileStorageRequest<T> request = new FileStorageRequest<T>(type, subDirectoryName, "") {

                @Override
                public T call() throws Exception {

                    processToClearStorage(subDirectoryName);
                    return null;
                }
            };
            mRequester.request(request);
        }
    }

    /**
     * clears a directory
     */
    public void requestToClearStorage() {
        requestToClearStorage(null);
    }

    /**
     * read the item stored in the file
     */
    abstract protected T processToGetFile(File file);

    /**
     * get a file by calling {@link #processToGetFile(File)} and notify the volume manager of it
     */
    private T processToGetFile(String subDirectoryName, String fileName) throws UnsupportedEncodingException {
        File file = getFileHasEncodedName(subDirectoryName, fileName);
        // The file may not exist. Subclasses decide what to return in that case.
        T result = processToGetFile(file);
        //get the file from the volume
        mVolumeManager.getFileFromVolume(subDirectoryName, file.getName());
        return result;
    }

    /**
     * delete a file regardless of whether it already exists, call {@link #processToPutFile(File, Object)} and put
     * the file to the volume
     * @throws UnsupportedEncodingException
     */
    private void processToPutFile(String subDirectoryName, String fileName, T item) throws IOException,
            UnsupportedEncodingException {
        File file = getFileHasEncodedName(subDirectoryName, fileName);

        // delete a file regardless of whether it exists
        processToRemoveFile(subDirectoryName, fileName);
        // put the item to the file
        processToPutFile(file, item);
        // process to put the file to the volume
        mVolumeManager.putFileToVolume(subDirectoryName, file.getName(), file);

    }

    /**
     * write data of item object T to the file
     * @param file
     *            written data of item object
     * @param item
     *            which has the data for the file
     */
    abstract protected void processToPutFile(File file, T item);

    /**
     * remove the file from the volume and delete it
     * @throws UnsupportedEncodingException
     */
    private void processToRemoveFile(String subDirectoryName, String fileName) throws IOException,
            UnsupportedEncodingException {
        File file = getFileHasEncodedName(subDirectoryName, fileName);

        // remove the file form the volume
        mVolumeManager.removeFileInVolume(subDirectoryName, file.getName());

        //DELETE THE FILE
        if (file.exists() && !file.delete()) {
            throw new IOException("Failed to remove file: " + file.getPath());
        }
    }

    /**
     * deletes the directory
     */
    private void processToClearStorage(String subDirectoryName) {
        // clear the list of files in the volume
        mVolumeManager.clearVolume(subDirectoryName);

        //Clear the directory
        File directory = StringUtils.isEmpty(subDirectoryName)
                ? mDirectory.makeDirectory() 
                : mDirectory.makeSubDirectory(subDirectoryName);
        FileUtils.deleteAllFiles(directory);
    }
    
    /**
     * get a file sub path
     */
    public static String getFileSubPath(String subDirectoryName, String fileName) {
        // Examples: ("sub", "a.png") gives "sub/a.png", (null, "a.png") gives "a.png", and ("sub",
        // "") gives "sub/".
        return (StringUtils.isEmpty(subDirectoryName) ? "" : subDirectoryName + File.separator)
        + (StringUtils.isEmpty(fileName) ? "" : fileName);
    }

    /**
     * get a file has encoded name
     */
    private File getFileHasEncodedName(String subDirectoryName, String fileName) throws UnsupportedEncodingException {
        File file = StringUtils.isEmpty(subDirectoryName)
                ? mDirectory.makeFile(URLEncoder.encode(fileName, "UTF-8"))
                : mDirectory.makeChildFile(subDirectoryName, URLEncoder.encode(fileName, "UTF-8"));
        return file;
    }

    /**
     * find the pending request of a volume
     */
    private FileStorageRequest<T> findPendingRequest(
            FileStorageRequestType type, String subDirectoryName, String fileName) {
        String tag = FileStorageRequest.getRequestTag(type, subDirectoryName, fileName);
        return (FileStorageRequest<T>) mRequester.findPendingRequest(tag);
    }

    /**
     * get the directory
     * @return directory
     */
    public FileDirectory getDirectory() {
        return mDirectory;
    }

    /**
     * set a manager of a volume and initialize the volume
     */
    public void setVolumeManager(VolumeManager volumeManager) {
        // The new manager is initialized from the current directory. The previous manager is left
        // as it was.
        this.mVolumeManager = volumeManager;
        this.mVolumeManager.initVolume(mDirectory);
    }

    /**
     * add a listener of storing a file
     */
    public void addOnFileStoringListener(OnFileStoringListener<T> listener) {
        // A listener already in the list, by equals, is not added twice.
        if ( !mOnFileStoringListenerList.contains(listener) ) {
            mOnFileStoringListenerList.add(listener);
        }
    }

    /**
     * remove a listener of storing a file
     */
    public void removeOnFileStoringListener(OnFileStoringListener<T> listener) {
        mOnFileStoringListenerList.remove(listener);
    }
}
