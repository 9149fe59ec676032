/*
 * Picks between two hands-free Alexa page sets and tracks whether the tutorial has been completed.
 * Both page sets are built up front; getPages calls getModeIdentifier each time, which checks
 * whether the wake word works with the screen off, so the choice follows the current Alexa state.
 * Completion is an integer preference that counts as done once it reaches 2.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amazon.firecard.alexastateclient.AlexaState;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.services.MapCache;

/**
 * Chooses which hands-free version of the Alexa tutorial should be displayed.
 */
class AlexaComboTutorialMode implements TutorialMode<Page> {
    private static final String TAG = FireLog.getTag(AlexaComboTutorialMode.class);

    private final Context context;
    private final SettingHolder<Integer> completionPref;
    private final AlexaState alexaState;
    private final TutorialPageSet<Page> comboPageSet;
    private final TutorialPageSet<Page> slComboPageSet;

    AlexaComboTutorialMode(final Context context,
                           final AlexaState alexaState,
                           final MapCache mapCache,
                           final Handler soundHandler) {
        this.context = context;
        // The holder falls back to 0 when the preference is unset, and 0 reads as not completed.
        this.completionPref =
            LauncherPrefHolder
                .createIntHolder(
                    context,
                    TutorialType.ALEXA_TUTORIAL.getCompletedSharedPrefName(),
                    0);
        this.alexaState = alexaState;
        this.comboPageSet = new AlexaComboTutorialPageSet(mapCache, soundHandler);
        this.slComboPageSet = new AlexaSlComboTutorialPageSet(mapCache, soundHandler);
    }

    @Override
    public Identifier getModeIdentifier() {
        final Identifier identifier;

        // choose the SL combo mode if the device cannot run Alexa with the screen off
        if (!alexaState.getWakeWord().supportedWhenScreenOff()) {
            identifier = Identifier.ALEXA_SL_COMBO;
        } else {
            identifier = Identifier.ALEXA_COMBO;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, " - selected mode: " + identifier);
        }
        return identifier;
    }

    @Override
    public TutorialPageSet<Page> getPages() {
        final Identifier identifier = getModeIdentifier();

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "getPages - mode: " + identifier);
        }

        // getModeIdentifier yields only ALEXA_COMBO or ALEXA_SL_COMBO, so the throw is reached
        // only if it starts returning another identifier.
        switch (identifier) {
            case ALEXA_COMBO:
                return comboPageSet;
            case ALEXA_SL_COMBO:
                return slComboPageSet;
            default:
                throw new IllegalStateException(
                        String.format("Mode %s is not expected", identifier));
        }
    }

    @Override
    public boolean isCompleted() {
        int completedValue = completionPref.getValue();

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "isCompleted(): " + completedValue);
        }

        // Any stored value of 2 or more counts as completed: 0 or 1 returns false, while 2 or 3
        // returns true.
        return completedValue >= 2;
    }

    @Override
    public void recordCompleted() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "recordCompleted()");
        }

        // Writes exactly 2, the lowest value isCompleted accepts, so calling it again changes
        // nothing.
        completionPref.putValue(2);
    }
}
