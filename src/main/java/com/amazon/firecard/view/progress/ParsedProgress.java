package com.amazon.firecard.view.progress;

/**
 * The texts shown and spoken for the progress of a playback item.
 */
public interface ParsedProgress {

    /**
     * @return The text shown beside the item, e.g. "1 hr, 20 min" or "42%"
     */
    String parsePlaybackString();

    /**
     * @return The text read out by accessibility services
     */
    String parseContentDescription();
}
