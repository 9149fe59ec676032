/*
 * Maps a channel name to a store identifier string: most names pass through unchanged, VIDEOS
 * becomes VIDEO, MUSIC becomes MP3, and any other name yields NO_MATCH.
 */
package com.amazon.firelauncher.reccardproducer.settings.keys;

public final class StoreSuppressionKey implements Key {
    private final String channel;

    public StoreSuppressionKey(String channel) {
        this.channel = channel;
    }

    @Override public String value() {
        // A switch on a String throws NullPointerException when channel is null, so a null channel
        // fails here and does not yield NO_MATCH.
        switch (channel) {
            case "APPSTORE":
                return "APPSTORE";
            case "BOOKS":
                return "BOOKS";
            case "AUDIOBOOKS":
                return "AUDIOBOOKS";
            case "NEWSSTAND":
                return "NEWSSTAND";
            case "VIDEOS":
                return "VIDEO";
            case "MUSIC":
                return "MP3";
            case "GAMES":
                return "GAMES";
            case "SHOP":
                return "SHOP";
            default:
                return "NO_MATCH";
        }
    }

}
