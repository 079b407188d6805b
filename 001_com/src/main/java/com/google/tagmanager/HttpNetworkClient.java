/*
 * NetworkClient built on Apache HttpClient: a GET returns the response body stream, and a POST
 * sends a byte body and ignores the returned stream. Status 200 yields the entity content, 404
 * throws FileNotFoundException, and any other status throws IOException naming the code. Each
 * request creates a new client with 20-second connect and socket timeouts. A GET keeps its client
 * in a field so close can shut it down after the caller reads the stream, while a POST shuts down
 * its own client in a finally block.
 */
package com.google.tagmanager;

import com.google.android.gms.common.util.VisibleForTesting;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class HttpNetworkClient implements NetworkClient {
  private HttpClient client;

  @Override
  public InputStream getInputStream(String url)
      throws IOException {
    // The field is overwritten on each call, so close shuts down only the client from the most
    // recent GET.
    client = createHttpClient();
    HttpGet request = new HttpGet(url);
    HttpResponse response = client.execute(request);
    return readResponse(client, response);
  }

  @Override
  public void sendPostRequest(String url, byte[] postBody)
      throws IOException {
    HttpClient httpClient = createHttpClient();
    try {
      HttpPost request = createPostRequest(url, postBody);
      HttpResponse response = httpClient.execute(request);
      readResponse(httpClient, response);
    } finally {
      // Runs even when execute or the status check throws, so the connection manager is released
      // on failure too.
      shutdownClient(httpClient);
    }
  }

  @VisibleForTesting
  HttpPost createPostRequest(String url, byte[] postBody) {
    HttpPost request = new HttpPost(url);
    ByteArrayEntity postBodyEntity = new ByteArrayEntity(postBody);
    request.setEntity(postBodyEntity);
    return request;
  }

  @Override
  public void close() {
    shutdownClient(this.client);
  }

  /**
   * Does nothing when close is called before any GET or when the client has no connection manager.
   */
  private void shutdownClient(HttpClient httpClient) {
    if ((httpClient != null) &&
        (httpClient.getConnectionManager() != null)) {
      httpClient.getConnectionManager().shutdown();
    }
  }

  private InputStream readResponse(HttpClient httpClient, HttpResponse response)
      throws IOException {
    int statusCode = response.getStatusLine().getStatusCode();
    if (statusCode == 200) {
      Logger2.v("Success response");
      InputStream inputStream = response.getEntity()
          .getContent();
      return inputStream;
    }
    String resultString = "Bad response: " + statusCode;
    if (statusCode == 404) {
      throw new FileNotFoundException(resultString);
    }
    throw new IOException(resultString);
  }

  @VisibleForTesting
  HttpClient createHttpClient() {
    BasicHttpParams params = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(params, 20000);
    HttpConnectionParams.setSoTimeout(params, 20000);
    DefaultHttpClient httpClient = new DefaultHttpClient(params);
    return httpClient;
  }
}
