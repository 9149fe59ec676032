/*
 * Chooses between a PTT version and a combo version of the tutorial on every call: when the Alexa
 * wake word is supported, each method delegates to the combo version, and otherwise to the PTT
 * version. Both versions are built up front, and both are given the handler and map cache.
 * Completion is also tied to the externally triggered tutorial setting.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amazon.firecard.alexastateclient.AlexaState;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.services.MapCache;

class AlexaTutorialMode implements TutorialMode<Page> {
    private static final String TAG = FireLog.getTag(AlexaTutorialMode.class);
    private final TutorialMode<Page> pttVersion;
    private final TutorialMode<Page> wwVersion;
    private final AlexaState alexaState;
    private final TutorialMode.ExternallyTriggeredTutorialSetting externallyTriggeredSetting;

    AlexaTutorialMode(Context context, AlexaState alexaState, MapCache mapCache, Handler mainThreadHandler) {
        this.alexaState = alexaState;
        this.pttVersion = new AlexaPttTutorialMode(context, mapCache, mainThreadHandler);
        this.wwVersion = new AlexaComboTutorialMode(context, alexaState, mapCache, mainThreadHandler);
        this.externallyTriggeredSetting = TutorialMode.ExternallyTriggeredTutorialSetting.getInstance(context);
    }

    @Override
    public TutorialMode.Identifier getModeIdentifier() {
        return this.getSupportedVersion().getModeIdentifier();
    }

    @Override
    public TutorialPageSet<Page> getPages() {
        return this.getSupportedVersion().getPages();
    }

    @Override
    public boolean isCompleted() {
        // For example, with the setting off, a version that was never completed still gives true;
        // with the setting on, only a completed version gives true.
        boolean tutorialCompleted = this.getSupportedVersion().isCompleted();
        boolean triggeredTutorialEnabled = this.externallyTriggeredSetting.isEnabled();

        // Only counts as not completed when externally triggered and the supported version
        // has not been completed yet.
        boolean completed = true;
        if (triggeredTutorialEnabled && !tutorialCompleted) {
            completed = false;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("isCompleted() - isCompleted: %s, triggered: %s", tutorialCompleted, triggeredTutorialEnabled));
        }
        return completed;
    }

    @Override
    public void recordCompleted() {
        this.getSupportedVersion().recordCompleted();
    }

    private TutorialMode<Page> getSupportedVersion() {
        // Wake word support is checked on every call, so pages, identifier and completion can come
        // from different versions if that support changes between calls.
        return this.alexaState.getWakeWord().isSupported() ? this.wwVersion : this.pttVersion;
    }
}
