package com.amazon.firecard.template;

/**
 * What selecting a {@link PlayBackItem} does to its content.
 */
public enum PlayBackControl {
    LAUNCH,
    PAUSE,
    PLAY
}
