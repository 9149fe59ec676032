package com.amazon.firecard.view.progress;

/**
 * Progress texts of an item without progress: both are empty.
 */
public class ParsedNullProgress implements ParsedProgress {

    @Override
    public String parsePlaybackString() {
        return "";
    }

    @Override
    public String parseContentDescription() {
        return "";
    }
}
