package com.amazon.alexa.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class TabletAlexaExperienceHelper {
    /**
     * Checks whether or not the separate Gemini APK is installed.
     *
     * @param context current context to get access to package manager
     * @return boolean of whether to enable the Alexa app experience or not
     */
    public static boolean isAlexaAppExperienceEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the package exists matters. Finding it means the separate Gemini app is
            // installed, so this experience is turned off.
            pm.getPackageInfo("com.amazon.alexa.multimodal.gemini", PackageManager.GET_ACTIVITIES);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            // If gemini is not installed, the Alexa Experience should be enabled.
            return true;
        }
    }
}
