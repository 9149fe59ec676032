/*
 * Reports and records completion of the PTT tutorial using two launcher preferences, and exposes
 * the page set that runs it. isCompleted reads both the boolean stored under
 * "ALEXA_TUTORIAL_COMPLETED" and the int named by TutorialType.ALEXA_TUTORIAL. recordCompleted
 * writes only the int.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.services.MapCache;

/**
 * The tutorial counts as completed if either the legacy boolean pref
 * or the newer int completion pref is set.
 */
class AlexaPttTutorialMode implements TutorialMode<Page> {
    private static final String TAG = FireLog.getTag(AlexaPttTutorialMode.class);

    /**
     * Defaults to false and is only read here; this class never writes it.
     */
    private final SettingHolder<Boolean> oldCompletionPref;
    /**
     * Defaults to 0; recordCompleted stores 1, and isCompleted accepts any positive value.
     */
    private final SettingHolder<Integer> completionPref;
    private final TutorialPageSet<Page> pageSet;

    AlexaPttTutorialMode(final Context context,
                         final MapCache mapCache,
                         final Handler handler) {
        this.oldCompletionPref = LauncherPrefHolder.createBoolHolder(context, "ALEXA_TUTORIAL_COMPLETED", false);
        this.completionPref = LauncherPrefHolder.createIntHolder(context, TutorialType.ALEXA_TUTORIAL.getCompletedSharedPrefName(), 0);
        // Built once per mode instance; the handler reaches the pages that play sounds.
        this.pageSet = new AlexaPttTutorialPageSet(mapCache, handler);
    }

    @Override
    public Identifier getModeIdentifier() {
        return Identifier.ALEXA_PTT;
    }

    @Override
    public TutorialPageSet<Page> getPages() {
        return pageSet;
    }

    @Override
    public boolean isCompleted() {
        boolean oldCompleted = oldCompletionPref.getValue();
        int completed = completionPref.getValue();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("isCompleted() - old: %s, new: %s", oldCompleted, completed));
        }
        // Example: boolean false and int 0 give false. After recordCompleted the int is 1, so the
        // result is true while the boolean stays false.
        return oldCompleted || completed > 0;
    }

    @Override
    public void recordCompleted() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "recordCompleted()");
        }
        // Repeated calls just rewrite 1. The boolean pref is left untouched.
        completionPref.putValue(1);
    }
}
