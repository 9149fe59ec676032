/*
 * Tracks a retry count and a timeout that grows by the backoff multiplier on each retry, up to
 * maxNumRetries. The no-argument constructor uses the defaults: a 2500 ms timeout, one retry and a
 * multiplier of 1.
 */
package com.amazon.firelauncher.metrics.viewability;

public class RetryPolicy {
  /**
   * The default timeout in milliseconds
   */
  public static final int DEFAULT_TIMEOUT_MS = 2500;

  /**
   * The default number of retries
   */
  public static final int DEFAULT_MAX_RETRIES = 1;

  /**
   * The default backoff multiplier
   */
  public static final float DEFAULT_BACKOFF_MULT = 1f;

  private int currentTimeoutMs;
  private int currentRetryCount = 0;
  private final int maxNumRetries;
  private final float backoffMultiplier;


  public RetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
    this.currentTimeoutMs = initialTimeoutMs;
    this.maxNumRetries = maxNumRetries;
    this.backoffMultiplier = backoffMultiplier;
  }


  public RetryPolicy() {
    this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
  }


  public float getBackoffMultiplier() {
    return backoffMultiplier;
  }


  public int getCurrentTimeout() {
    return currentTimeoutMs;
  }


  public void incrementRetry() {

    // Once the limit is reached, further calls change neither the count nor the timeout. With
    // maxNumRetries of 0, nothing ever changes.
    if (!hasAttemptRemaining()) {
      return;
    }

    currentRetryCount++;
    // The timeout grows by timeout × multiplier, and the cast drops any fraction. 2500 with
    // multiplier 1 becomes 5000, and with 0.5 it becomes 3750.
    currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
  }


  public boolean hasAttemptRemaining() {
    return currentRetryCount < maxNumRetries;
  }

  public int getCurrentRetryCount() {
    return currentRetryCount;
  }
}
