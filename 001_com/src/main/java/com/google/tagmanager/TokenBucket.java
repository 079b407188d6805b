/*
 * Rate limiter that starts full with maxTokens and refills fractionally at one token per
 * refillIntervalMillis. Each tokenAvailable call takes one token if at least one is present.
 */
package com.google.tagmanager;

class TokenBucket implements TokenSource {
  private final Object lock = new Object();
  private final int maxTokens;
  private final long refillIntervalMillis;
  private double tokens;
  private long lastRefillTime;

  /**
   * Token bucket algorithm.
   */
  public TokenBucket(int maxTokens, long refillIntervalMillis) {
    this.maxTokens = maxTokens;
    this.tokens = this.maxTokens;
    this.refillIntervalMillis = refillIntervalMillis;
  }

  public TokenBucket() {
    this(60, 2000);
  }

  @Override
  public boolean tokenAvailable() {
    synchronized(lock) {
      long currentTime = System.currentTimeMillis();
      if (tokens < maxTokens) {
        // With the default 60 tokens and 2000 ms, 5000 ms since the last call adds 2.5 tokens,
        // capped at 60.
        double tokensToAdd = (double) (currentTime - lastRefillTime) / refillIntervalMillis;
        if (tokensToAdd > 0) {
          tokens = Math.min(maxTokens, tokens + tokensToAdd);
        }
      }
      // Updated on every call, even when full, so time spent full earns no extra tokens.
      lastRefillTime = currentTime;

      if (tokens >= 1.0) {
        tokens -= 1.0;
        return true;
      } else {
        Logger2.w("No more tokens available.");
        return false;
      }
    }
  }
}
