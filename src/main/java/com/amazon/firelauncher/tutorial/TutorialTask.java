package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.View;

/**
 * <p>
 * The TutorialTask class abstracts how each "Task" done on Tutorial Screen is prepared (prepare)
 * scheduled (schedule) and stopped (stop) in runtime.
 * </p>
 * <p>
 * A single task could consist of e.g. an animation, a sound, a delay etc.
 * </p>
 * <p>
 * To use TutorialTask, create a child Class and implement the abstract functions.
 * </p>
 */
public abstract class TutorialTask {
    // Flag for subclasses to mark a task as ready for scheduling
    protected boolean isReady;

    /**
     * To start the execution of the {@link TutorialTask}.
     * Anything could take time should be in schedule(), e.g. A animation, a delay etc.
     * If a task does not need to happen after other tasks, it may not need a schedule() call.
     */
    abstract void schedule();

    /**
     * To stop any the execution of any background task that's been scheduled to run.
     * e.g. a repeating animation (start next animation), a Handler.postDelayed() level delay.
     * This function could be called either when executor is being stopped (whole page navigated).
     */
    abstract void stop();

    /**
     * Prepare the task for scheduling preloading operation.
     * e.g. pre loading an animation, pre loading a delay etc.
     * This function should run somewhat quickly or be in a background thread so
     * it doesn't hurt UX.
     * The isReady flag in prepared could be used for a task depends on the other preparedTasks
     * @param context      The parent activity context
     * @param delay        Delay before start action after prepared
     * @param playSound    Flag indicating if sound should be played in TutorialAction
     * @param containerView The pageView that animation appears in
     * @return A delay in ms, likely be used to put on top of next Task's delay for final delay
     * This delay could ideally continue to the next screen's first Task, or the repeat Task
     */
    abstract long prepare(final Context context, final long delay, final boolean playSound, final View containerView);

    /**
     * when a tutorial task lost audio focus
     */
    abstract void onAudioFocusLost();

}
