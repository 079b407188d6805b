package com.google.tagmanager;

/**
 * A rate limit: each call takes one token if there is one.
 */
interface TokenSource {
  boolean tokenAvailable();
}
