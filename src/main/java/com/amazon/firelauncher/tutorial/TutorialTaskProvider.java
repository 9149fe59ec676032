package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.View;

/**
 * <p>
 * Each Tutorial, Tutorial Mode, and Screens could have different animations/delays/sound to be executed
 * on each screen.
 * </p>
 * <p>
 * Conventions:
 * - Each screen should belong to a single executor
 * - Each screen manages its own Task
 * - Each screen should prepare (create and preload) its Tasks
 * - Each screen should schedule and stop its Task with the help of the executor
 * </p>
 */

public interface TutorialTaskProvider {

    /**
     * Each prepare call should build all the {@link TutorialTask}s for one screen.
     *
     * @param context      the current context
     * @param shouldPlaySound boolean variable whether we play sound for animations of a page
     * @param tutorialPageView current tutorial page view
     * @return the list of the tasks that are in use
     */
    TutorialTask[] prepare(final Context context, final boolean shouldPlaySound,
                           final View tutorialPageView);

}
