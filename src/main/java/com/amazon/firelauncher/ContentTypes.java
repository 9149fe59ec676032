/*
 * String keys naming content types, where each value equals its constant's name. The class has
 * only constants and is never instantiated.
 */
package com.amazon.firelauncher;

public final class ContentTypes {

    public static final String CONTENT_TYPE_APPS = "CONTENT_TYPE_APPS";
    public static final String CONTENT_TYPE_GAMES = "CONTENT_TYPE_GAMES";
    public static final String CONTENT_TYPE_GAMES_APPS = "CONTENT_TYPE_GAMES_APPS";
    public static final String CONTENT_TYPE_BOOKS = "CONTENT_TYPE_BOOKS";
    public static final String CONTENT_TYPE_AUDIOBOOK = "CONTENT_TYPE_AUDIOBOOK";
    public static final String CONTENT_TYPE_MUSIC = "CONTENT_TYPE_MUSIC";
    public static final String CONTENT_TYPE_VIDEO = "CONTENT_TYPE_VIDEO";
    public static final String CONTENT_TYPE_NEWSSTAND = "CONTENT_TYPE_NEWSSTAND";
    public static final String CONTENT_TYPE_NEWS = "CONTENT_TYPE_NEWS";
    public static final String CONTENT_TYPE_ALEXA = "CONTENT_TYPE_ALEXA";
    public static final String CONTENT_TYPE_PHOTOS = "CONTENT_TYPE_PHOTOS";
    public static final String CONTENT_TYPE_DOCS = "CONTENT_TYPE_DOCS";
    public static final String CONTENT_TYPE_SHOP = "CONTENT_TYPE_SHOP";
    public static final String CONTENT_TYPE_WEATHER = "CONTENT_TYPE_WEATHER";
    public static final String CONTENT_TYPE_WEB = "CONTENT_TYPE_WEB";

    /**
     * The private constructor leaves the class serving only as a namespace for these keys.
     */
    private ContentTypes() {
    }
}
