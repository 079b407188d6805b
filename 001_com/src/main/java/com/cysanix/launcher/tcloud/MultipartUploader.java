/*
 * Streams a multipart/form-data POST over HttpURLConnection, writing each part into the request
 * body as soon as it is added. Calls must run in order: the constructor opens the connection and
 * body stream, addFormField and addFilePart append parts, and then one of execute or finish writes
 * the closing delimiter and closes the body. execute hands the connection back for the caller to
 * read, while finish requires HTTP 200 and returns the reply as lines.
 */
package com.cysanix.launcher.tcloud;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MultipartUploader {
    /**
     * Each part opens with "--" plus this value, and the body closes with "--" plus it plus "--".
     */
    private final String boundary;

    /**
     * Autoflush fires only on println, printf and format, so every group of appends is followed by
     * an explicit flush to keep text ahead of raw file bytes.
     */
    private PrintWriter writer;
    private OutputStream outputStream;
    private HttpURLConnection connection;
    private String charset;

    /**
     * getOutputStream is called last because it starts the request, so the method and headers must
     * be set before it; connection errors surface from this constructor.
     */
    public MultipartUploader(String requestURL,
                             String charset) throws IOException {
        this.charset = charset;

        boundary = "--alexsboundry--";
         URL url = new URL(requestURL);
        connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true); // indicates POST method
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary + "");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("User-Agent", "CodeJava Agent");
        outputStream = connection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }


    public void addFormField(String name, String value) {
    	writer.append(("--" + boundary)).append("\r\n");
    	writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
    	writer.append("Content-Type: text/plain; charset=" + charset).append(
                "\r\n");
    	writer.append("\r\n");
    	writer.append(value).append("\r\n");
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile)
            throws IOException {
        String fileName = uploadFile.getName();

        writer.append(("--" + boundary)).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\""
                + fieldName + "\"; filename=\"" + fileName + "\"")
                .append("\r\n");
        // A name ending in .png, for example, maps to image/png; a name the JDK's file-name map
        // does not know gives null and falls back to octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        writer.append("Content-Type: "
                + contentType).append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n");
        // This flush is required because the file bytes below bypass the writer, so any buffered
        // header text would otherwise land after them.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        writer.append("\r\n");
        writer.flush();
    }

    /**
     * Writes a "name: value" line into the body at the current position; it sets no header on the
     * connection itself.
     */
    public void addHeaderField(String name, String value) {
        writer.append(name + ": " + value).append("\r\n");
        writer.flush();
    }

    /**
     * Closing the writer also closes outputStream; the caller reads the status and disconnects.
     */
    public HttpURLConnection execute() throws IOException {
        writer.append("--" + boundary + "--").append("\r\n");
        writer.close();
        return connection;
    }

    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<String>();

        writer.append("--" + boundary + "--").append("\r\n");
        writer.close();

        // checks server's status code first
        int status = connection.getResponseCode();
        // Any status other than 200, including 201, disconnects and throws.
        if (status != HttpURLConnection.HTTP_OK) {
            String message = connection.getResponseMessage();
            connection.disconnect();
            throw new IOException("Server returned non-OK status: " + status + " " + message);
        }

        // No charset is passed here, so the reply is decoded with the platform default, not the
        // charset field.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                connection.getInputStream()));
        String line = null;
        while ((line = reader.readLine()) != null) {
            response.add(line);
        }
        reader.close();
        connection.disconnect();
        return response;
    }
}
