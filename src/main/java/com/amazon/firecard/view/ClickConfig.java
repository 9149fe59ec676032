package com.amazon.firecard.view;

/**
 * Interaction constants utilized by view layers.
 *
 * - @SCRIM_TIMEOUT: scrim timeout in milliseconds.
 */
public final class ClickConfig {
  /**
   * 5000 ms, which is five seconds.
   */
  public static final long SCRIM_TIMEOUT = 5000L;

  private ClickConfig() {}
}
