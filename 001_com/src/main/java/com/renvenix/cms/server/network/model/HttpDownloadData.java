package com.renvenix.cms.server.network.model;

/**
 * A file download: the url to read and the local path to write.
 */
public class HttpDownloadData {

    private String url = null;
    private String path = null;

    public HttpDownloadData(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
