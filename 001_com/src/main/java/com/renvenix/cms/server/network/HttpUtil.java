package com.renvenix.cms.server.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class HttpUtil {

    /**
     * Opens the given URL, encoding its last path segment, and retries up to five times.
     * The caller must close the returned stream.
     * @param urlPath
     * @return the opened stream, or null on failure
     */
    public static InputStream getInputStreamFromURL(String urlPath) {
        if (urlPath == null) {
            return null;
        }
        String trimmedPath = urlPath.trim();
        InputStream resultStream = null;
        int retryCount = 5;
        URL url = null;
        // Retries follow at once with no delay, and the first opened stream ends the loop.
        for (int retry = 0; retry < retryCount; retry++) {
            InputStream is = null;
            try {
                // encoding url path
                int lastSlash = trimmedPath.lastIndexOf("/");
                String basicContentPath = trimmedPath.substring(0, lastSlash);
                String encContentName = URLEncoder.encode(trimmedPath.substring(lastSlash + 1), "utf-8").replace("+", "%20");
                url = new URL(basicContentPath + "/" + encContentName);

                //get http connection
                URLConnection conn =  url.openConnection();
                // Asks the server not to keep the connection alive after this response.
                conn.setRequestProperty("Connection", "close");
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(10000);
                is = new FlushedInputStream(conn.getInputStream());

                resultStream = is;
            } catch (UnsupportedEncodingException e) {
                // retry
            } catch (MalformedURLException e) {
                // retry
            } catch (IOException e) {
                // retry
            } catch (RuntimeException e) {
                // retry
            }
            if (resultStream != null) {
                break;
            }
        }
        return resultStream;
    }
}
