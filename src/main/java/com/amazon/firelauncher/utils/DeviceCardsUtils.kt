/*
 * Holds three string constants used as child card identifiers, each built as "FOR_YOU_" followed
 * by a package name, an underscore and an activity class name.
 */
package com.amazon.firelauncher.utils

class DeviceCardsUtils {
    companion object {
        const val KINDLE_CHILD_CARD_ID = "FOR_YOU_com.amazon.kindle_com.amazon.kindle.TabletStartActivity"

        const val AUDIBLE_CHILD_CARD_ID = "FOR_YOU_com.audible.application.kindle_com.audible.application.SplashScreen"

        const val MUSIC_CHILD_CARD_ID = "FOR_YOU_com.amazon.mp3_com.amazon.mp3.client.activity.LauncherActivity"
    }
}
