/*
 * NetworkClient built on HttpURLConnection with 20-second read and connect timeouts. A GET keeps
 * its connection in a field and returns the response stream, leaving close to disconnect after
 * reading. A POST writes the body and disconnects in a finally block. Status 200 returns the input
 * stream, 404 throws FileNotFoundException, and other codes throw IOException naming the code.
 */
package com.google.tagmanager;

import com.google.android.gms.common.util.VisibleForTesting;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class UrlConnectionNetworkClient implements NetworkClient {
  private HttpURLConnection connection;

  @Override
  public InputStream getInputStream(String url)
      throws IOException {
    this.connection = openConnection(url);
    return readResponse(this.connection);
  }

  @Override
  public void sendPostRequest(String url, byte[] postBody)
      throws IOException {
    HttpURLConnection connection = openConnection(url);
    try {
      // Content-Length, the method and doOutput are set before connect, since request settings
      // cannot change once the connection is made.
      connection.setRequestProperty("Content-Length",
          Integer.toString(postBody.length));
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.connect();
      OutputStream os = connection.getOutputStream();
      // The output stream is closed even if the write fails. The response is read afterward so
      // that a non-200 status surfaces as an exception.
      try {
        os.write(postBody);
        os.flush();
      } finally {
        os.close();
      }
      readResponse(connection);
    } finally {
      disconnect(connection);
    }
  }

  private InputStream readResponse(HttpURLConnection connection)
      throws IOException {
    int statusCode = connection.getResponseCode();
    if (statusCode == 200) {
      InputStream inputStream = connection.getInputStream();
      return inputStream;
    }
    String message = "Bad response: " + statusCode;

    if (statusCode == 404) {
      throw new FileNotFoundException(message);
    }
    throw new IOException(message);
  }

  @Override
  public void close() {
    disconnect(this.connection);
  }

  private void disconnect(HttpURLConnection connection) {
    if (connection != null) {
      connection.disconnect();
    }
  }

  @VisibleForTesting
  HttpURLConnection openConnection(String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url)
        .openConnection();
    connection.setReadTimeout(20000);
    connection.setConnectTimeout(20000);
    return connection;
  }
}
