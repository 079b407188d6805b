package com.google.tagmanager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches resources and posts hits over HTTP.
 */
interface NetworkClient {
  InputStream getInputStream(String url) throws IOException;

  void sendPostRequest(String url, byte[] postBody) throws IOException;

  void close();
}
