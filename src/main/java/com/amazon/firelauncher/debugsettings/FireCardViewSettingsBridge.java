/*
 * Copies selected launcher debug settings into the static fields and setters of
 * com.amazon.firecard.view.DebugSettings. connect registers a single receiver on each available
 * bridged setting and pushes each current value once. After that, each broadcast the receiver gets
 * is turned back into a setting and passed to updateSetting. updateSetting uses the incoming
 * setting only to pick a branch and reads the value to copy from BuildTypeBasedDebugSettings.
 * Nothing in this class resets the connected flag, so only the first connect call registers
 * anything.
 */
package com.amazon.firelauncher.debugsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Mirrors launcher debug settings into the DebugSettings used by the FireCardLibrary.
 */
public class FireCardViewSettingsBridge {
    private static final String TAG = FireLog.getTag(FireCardViewSettingsBridge.class);
    /**
     * Built once when the class initializes. An entry is null when BuildTypeBasedDebugSettings
     * returns no setting for that name, and connect skips it. This list decides which settings get
     * a receiver and an initial push, while updateSetting has one branch for each of these sixteen
     * names. A name added here without a matching branch would be registered but never copied.
     */
    private static final DebugSetting[] BRIDGED_SETTINGS = new DebugSetting[]{
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("HERO_SHOVELER_ROTATION_PERIOD"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("HERO_SHOVELER_EXTRA_DELAY"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("HERO_SHOVELER_ROTATE_WHEN_SCROLLED_OFF"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("HERO_SHOVELER_AUTO_ROTATE_ENABLED"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("HERO_SHOVELER_ALWAYS_TAKE_OVERSCROLL"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("HERO_SHOVELER_NEVER_TAKE_OVERSCROLL"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_SHOW_DEBUG_INFO"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_IMAGE_BUFFER"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("USE_CUSTOM_CAROUSEL_OVERSCROLL_COLOR"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_OVERSCROLL_GLOW_ALPHA"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_OVERSCROLL_GLOW_RED"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_OVERSCROLL_GLOW_GREEN"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_OVERSCROLL_GLOW_BLUE"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_OVERSCROLL_GLOW_OFFSET"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("EDITORIAL_CAROUSEL_LEFT_TRANSLATION_DISTANCE"),
            BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("EDITORIAL_CAROUSEL_FADING_FACTOR"),
    };

    /**
     * Set to true only after the loop has registered and pushed every non-null setting; nothing
     * here sets it back to false.
     */
    private static boolean connected = false;

    /**
     * Connect to the Debug Settings for FireCardView.
     *
     * @param context Context that will be used to receive broadcasts to connect
     */
    public static void connect(final Context context) {
        // Repeat calls return here, so a different context passed in later gets no receivers.
        if (connected) {
            return;
        }
        // One receiver instance serves every bridged setting; its context parameter shadows the
        // outer one and goes unused.
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The intent decides which setting changed; a null result is dropped by the null
                // check in updateSetting.
                final DebugSetting updatedDebugSetting = BuildTypeBasedDebugSettings.getInstance().fromBroadcastIntent(intent);
                updateSetting(updatedDebugSetting);
            }
        };

        // Register for meaningful settings
        for (final DebugSetting setting : BRIDGED_SETTINGS) {
            if (setting == null) {
                // The setting is skipped either way; the message is only logged when DEBUG is
                // loggable for TAG.
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Skipping null setting");
                }
                continue;
            }
            // The receiver is already in place by the time the current value is copied on the next
            // line.
            setting.registerReceiver(context, broadcastReceiver);
            // Pushes the value held now, so FireCard's copy matches the launcher's before any
            // change broadcast arrives; for example, a stored rotation period reaches
            // HERO_SHOVELER.rotationPeriod at connect time.
            updateSetting(setting);
        }

        connected = true;
    }

    /**
     * Translates a setting from the DebugSettingsLibrary into the FireCardLibrary DebugSettings
     * @param launcherSetting the setting from the DebugSettingsLibrary to be mapped
     */
    static void updateSetting(final DebugSetting launcherSetting) {
        // Each branch looks its setting up by name and compares with equals. A setting that
        // matches no branch is ignored, and so is a null one from a broadcast naming no known
        // setting. A name this build type lacks looks up null and matches nothing. Branch order
        // has no effect, since each name appears once.
        if (launcherSetting == null) {
            return;
        }
        if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("HERO_SHOVELER_ROTATION_PERIOD"))) {
            // launcherSetting only identifies which setting changed; the copied value comes from
            // the matching getter on BuildTypeBasedDebugSettings, so the name in each condition
            // and the getter in its body must refer to the same setting.
            com.amazon.firecard.view.DebugSettings.HERO_SHOVELER.rotationPeriod = BuildTypeBasedDebugSettings.getInstance().getHeroShovelerRotationPeriod();
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("HERO_SHOVELER_EXTRA_DELAY"))) {
            com.amazon.firecard.view.DebugSettings.HERO_SHOVELER.extraDelay = BuildTypeBasedDebugSettings.getInstance().getHeroShovelerExtraDelay();
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("HERO_SHOVELER_ROTATE_WHEN_SCROLLED_OFF"))) {
            com.amazon.firecard.view.DebugSettings.HERO_SHOVELER.rotateWhenScrolledOff = BuildTypeBasedDebugSettings.getInstance().getHeroShovelerRotateWhenScrolledOff();
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("HERO_SHOVELER_AUTO_ROTATE_ENABLED"))) {
            com.amazon.firecard.view.DebugSettings.HERO_SHOVELER.autoRotateEnabled = BuildTypeBasedDebugSettings.getInstance().heroShovelerAutoRotateEnabled();
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("HERO_SHOVELER_ALWAYS_TAKE_OVERSCROLL"))) {
            // The always-take and never-take overscroll flags are copied independently; this
            // method does nothing to keep both from being true.
            com.amazon.firecard.view.DebugSettings.HERO_SHOVELER.alwaysTakeOverscroll = BuildTypeBasedDebugSettings.getInstance().heroShovelerAlwaysTakeOverscroll();
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("HERO_SHOVELER_NEVER_TAKE_OVERSCROLL"))) {
            com.amazon.firecard.view.DebugSettings.HERO_SHOVELER.neverTakeOverscroll = BuildTypeBasedDebugSettings.getInstance().heroShovelerNeverTakeOverscroll();
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_SHOW_DEBUG_INFO"))) {
            com.amazon.firecard.view.DebugSettings.CAROUSELS.showDebugInfo = BuildTypeBasedDebugSettings.getInstance().shouldShowCarouselDebugInfo();
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_IMAGE_BUFFER"))) {
            com.amazon.firecard.view.DebugSettings.CAROUSELS.imageBuffer = BuildTypeBasedDebugSettings.getInstance().getCarouselImageBuffer();
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("USE_CUSTOM_CAROUSEL_OVERSCROLL_COLOR"))) {
            // From here on, carousel values go through setter methods on CAROUSELS rather than
            // direct field writes.
            com.amazon.firecard.view.DebugSettings.CAROUSELS.setShouldUseCustomOverscrollColor(BuildTypeBasedDebugSettings.getInstance().shouldUseCustomCarouselOverscrollColor());
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_OVERSCROLL_GLOW_ALPHA"))) {
            // Each color channel is its own setting, so one broadcast updates one channel;
            // changing all four channels means four separate passes through this method.
            com.amazon.firecard.view.DebugSettings.CAROUSELS.setOverscrollGlowAlpha(BuildTypeBasedDebugSettings.getInstance().getCarouselOverscrollGlowAlpha());
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_OVERSCROLL_GLOW_RED"))) {
            com.amazon.firecard.view.DebugSettings.CAROUSELS.setOverscrollGlowRed(BuildTypeBasedDebugSettings.getInstance().getCarouselOverscrollGlowRed());
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_OVERSCROLL_GLOW_GREEN"))) {
            com.amazon.firecard.view.DebugSettings.CAROUSELS.setOverscrollGlowGreen(BuildTypeBasedDebugSettings.getInstance().getCarouselOverscrollGlowGreen());
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_OVERSCROLL_GLOW_BLUE"))) {
            com.amazon.firecard.view.DebugSettings.CAROUSELS.setOverscrollGlowBlue(BuildTypeBasedDebugSettings.getInstance().getCarouselOverscrollGlowBlue());
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("CAROUSEL_OVERSCROLL_GLOW_OFFSET"))) {
            com.amazon.firecard.view.DebugSettings.CAROUSELS.setOverscrollGlowOffset(BuildTypeBasedDebugSettings.getInstance().getCarouselOverscrollGlowOffset());
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("EDITORIAL_CAROUSEL_FADING_FACTOR"))) {
            com.amazon.firecard.view.DebugSettings.CAROUSELS.setEditorialCarouselFadingFactor(BuildTypeBasedDebugSettings.getInstance().getEditorialCarouselFadingFactor());
        } else if (launcherSetting.equals(BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("EDITORIAL_CAROUSEL_LEFT_TRANSLATION_DISTANCE"))) {
            com.amazon.firecard.view.DebugSettings.CAROUSELS.setEditorialCarouselLeftTranslationDistance(BuildTypeBasedDebugSettings.getInstance().getEditorialCarouselLeftTranslationDistance());
        }
    }
}
