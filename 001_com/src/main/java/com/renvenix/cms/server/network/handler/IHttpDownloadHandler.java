package com.renvenix.cms.server.network.handler;

/**
 * Callbacks of a file download, called on the main thread.
 */
public interface IHttpDownloadHandler {

    /**
     * values[0] is the percent done; DownloadFile adds bytes so far, content length, file index
     * and file count.
     */
    void onDownloaded(Integer... values);

    void onDownloadCompleted();

    void onFailure(Exception e);

    void onCancelled(int taskId);
}
