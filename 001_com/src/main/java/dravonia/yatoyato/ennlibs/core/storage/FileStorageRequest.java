package dravonia.yatoyato.ennlibs.core.storage;

import dravonia.yatoyato.ennlibs.core.request.Request;
import dravonia.yatoyato.ennlibs.core.util.StringUtils;

import java.io.File;

/**
 * Request of storage for the file
 */
abstract public class FileStorageRequest<T> extends Request<T> {
    private static final String TAG = FileStorageRequest.class.getSimpleName();
    
    /**
     * the directory name of a request
     */
    private String mDirectoryName;

    /**
     * the file name of a request
     */
    private String mFileName;
    
    /**
     * the time to be launched
     */
    private long mStartMillis;

    /**
     * the type of a file request
     */
    private FileStorageRequestType mType;
    
    /**
     * the list of usable request type
     */
    public static enum FileStorageRequestType {
        GET_FILE, PUT_FILE, CANCEL_GETTING_FILE, CANCEL_PUTTING_FILE, 
        REMOVE_FILE, CLEAR;
    };

    /**
     * constructor
     * @param type
     *            the type of a file request
     * @param fileName
     */
    public FileStorageRequest(FileStorageRequestType type, String fileName) {
        // Files made with this constructor sit directly in the managed directory.
        this(type, "", fileName);
    }
    
    /**
     * Constructor
     * @param type
     *            the type of a file request
     * @param subDirectoryName
     *            the name of a subDirectory
     * @param fileName
     */
    public FileStorageRequest(FileStorageRequestType type, String subDirectoryName, String fileName) {
        // The tag is built from the raw name. null and "" give the same tag, so they count as one
        // request for deduplication.
        super(getRequestTag(type, subDirectoryName, fileName));
        mType = type;
        // A null sub directory is stored as "", so getDirectoryName never returns null.
        mDirectoryName = StringUtils.isEmpty(subDirectoryName) ? "" : subDirectoryName;
        mFileName = fileName;
        // The time is taken when the request is created, not when it starts running.
        mStartMillis = System.currentTimeMillis();
    }
    
    @Override
    public String toString() {
        return getKey();
    }

    @Override
    public String getTag() {
        // This is recomputed from the stored fields. The result equals the tag passed to super
        // because "" and null give the same subPath.
        return getRequestTag(mType, mDirectoryName, mFileName);
    }
    
    /**
     * get the tag of a file request
     */
    public static String getRequestTag(FileStorageRequestType type, String subDirectoryName, String fileName) {
        String subPath = StringUtils.isEmpty(subDirectoryName) ? "" : subDirectoryName + File.separator;
        // Example: "GET_FILE_sub/a.png". The tag carries no time, so it names the same operation
        // on the same file.
        return String.format("%s_%s%s", type.toString(), subPath, fileName);
    }
    
    /**
     * get the tag of a file request
     */
    public static String getRequestTag(FileStorageRequestType type, String fileName) {
        return getRequestTag(type, null, fileName);
    }
    
    /**
     * gets the key of a file request, which includes its start time
     */
    public String getKey() {
        String subDirectory = StringUtils.isEmpty(mDirectoryName) ? "" : mDirectoryName + File.separator;
        // Example: "PUT_FILE_1234_sub/a.png". Two requests for the same file created in the same
        // millisecond get equal keys.
        return String.format("%s_%d_%s%s", mType.toString(), mStartMillis, subDirectory, mFileName);
    }
    
    /**
     * get the type of a file request
     */
    public FileStorageRequestType getType() {
        return mType;
    }
    
    /**
     * get the time when a file request was launched
     */
    public long getStartMillis() {
        return mStartMillis;
    }

    /**
     * get the name of a directory file request
     */
    public String getDirectoryName() {
        return mDirectoryName;
    }
    
    /**
     * gets the name of a file request
     */
    public String getFileName() {
        return mFileName;
    }
}
