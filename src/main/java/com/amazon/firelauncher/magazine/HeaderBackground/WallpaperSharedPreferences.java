/*
 * Stores the current wallpaper ID and its extracted color in one private SharedPreferences file,
 * through a process-wide instance built on first request. Writes use commit, so each setter blocks
 * until the value is written.
 */
package com.amazon.firelauncher.magazine.HeaderBackground;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class handles the storage and retrieval of information relevant to display wallpapers.
 * This includes: the ID of the current wallpaper, and the ExtractedColor calculated from the current wallpaper.
 */
public class WallpaperSharedPreferences {
    private static WallpaperSharedPreferences INSTANCE = null;

    private static final String PREFER_NAME = "com.amazon.firelauncher.WALLPAPER_SHARED_PREFS";

    private static final String CURRENT_WALLPAPER_ID_KEY = "com.amazon.firelauncher.wallpaper_id";
    private static final String WALLPAPER_EXTRACTED_COLOR_KEY = "com.amazon.firelauncher.wallpaper_extracted_color";

    private final SharedPreferences sharedPreferences;

    /**
     * Synchronized so two threads cannot build two instances. The context passed on the first call
     * is the one used from then on, and later contexts are ignored.
     */
    public synchronized static WallpaperSharedPreferences getInstance(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = new WallpaperSharedPreferences(context);
        }

        return INSTANCE;
    }

    private WallpaperSharedPreferences(final Context context) {
        sharedPreferences = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    public int getWallpaperId() {
        // Returns 0 when no ID has been stored.
        return sharedPreferences.getInt(CURRENT_WALLPAPER_ID_KEY, 0);
    }

    public void updateWallpaperId(final int wallpaperId) {
        sharedPreferences.edit().putInt(CURRENT_WALLPAPER_ID_KEY, wallpaperId).commit();
    }

    public ExtractedColorResults getWallpaperExtractedColor() {
        // contains separates a stored color from no color, since a stored 0 and the 0 default
        // would otherwise look the same.
        if (sharedPreferences.contains(WALLPAPER_EXTRACTED_COLOR_KEY)) {
            return new ExtractedColorResults(true, sharedPreferences.getInt(WALLPAPER_EXTRACTED_COLOR_KEY, 0));
        } else {
            return new ExtractedColorResults(false, 0);
        }
    }

    public void setWallpaperExtractedColor(final int extractedColor) {
        sharedPreferences.edit().putInt(WALLPAPER_EXTRACTED_COLOR_KEY, extractedColor).commit();
    }

    /**
     * Holds the stored extracted color together with whether a color was stored at all.
     */
    public class ExtractedColorResults {
        /**
         * False means nothing was stored and color is just 0.
         */
        public final boolean colorWasSet;
        public final int color;

        public ExtractedColorResults(final boolean colorWasSet, final int color){
            this.colorWasSet = colorWasSet;
            this.color = color;
        }
    }
}
