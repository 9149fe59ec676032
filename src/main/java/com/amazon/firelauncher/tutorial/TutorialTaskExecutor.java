package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class responsible for executing tasks on a screen
 * Each screen could have multiple tasks (any animations/sound/delay)
 * Things should be run in this order:
 * 1. Register audio focus
 * 2. Prepare the tasks yet call scheduling functions. This would make sure the task are ready
 * before actually running them. Since some preparation work maybe required to run in background
 * 3. Schedule the task. They would start executing
 *
 * Tasks could be paused/stopped by the executor, if tutorial was stopped because user
 * navigated to the next screen before the current screen could finish all tasks.
 * The executor is responsible for unregister the audio focus listener.
 */
class TutorialTaskExecutor {
    /**
     * The {@link com.amazon.firelauncher.tutorial.TutorialTaskProvider} provider builds and
     * preloads a tasks for a single screen.
     * This maybe done by passing the context and play sound flag to this function.
     */
    private final TutorialTaskProvider tutorialTaskProvider;

    // Execution of this block should always be in the UI thread.
    private List<TutorialTask> tasks;

    // Indicates whether the tasks have been prepared, so stopping before that is skipped
    private boolean tasksPrepared = false;

    /**
     * Set in prepareAndScheduleTasks and used to abandon focus in stopAnimationExecution.
     */
    private AudioManager audioManager;

    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Every kind of loss, including transient and duckable loss, is forwarded to each
            // task; focus gains are ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                for (TutorialTask task : tasks) {
                    task.onAudioFocusLost();
                }
            }
        }
    };

    /**
     * {@link TutorialTaskExecutor} c'tor
     *
     * @param tutorialTaskProvider a object that can generate a task
     */
    TutorialTaskExecutor(final TutorialTaskProvider tutorialTaskProvider) {
        this.tutorialTaskProvider = tutorialTaskProvider;
    }

    /**
     * Creates a task executor whose provider prepares no tasks.
     */
    TutorialTaskExecutor() {
        // This provider returns an empty array, so prepare and stop run with no tasks but still
        // request and abandon audio focus.
        this.tutorialTaskProvider = new TutorialTaskProvider() {
            @Override
            public TutorialTask[] prepare(Context context, boolean playSound, View containerView) {
                return new TutorialTask[] {};
            }
        };
    }

    /**
     * Calls this when need to prepare and schedule the tasks
     * The {@link com.amazon.firelauncher.tutorial.TutorialTaskProvider#prepare} will be called
     * @param context      Current parent activity context
     * @param playSound    A prepared mark that check if sound is required when run this screen of animation
     * @param containerView The pageView that animation should run in
     */
    void prepareAndScheduleTasks(final Context context, boolean playSound, final View containerView) {
        // Register AudioFocus
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested before the tasks are built so the playSound value given to the
        // provider reflects whether focus was granted.
        int result =  audioManager.requestAudioFocus(audioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        //If audio focus not granted, set playSound to false
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
            playSound = false;

        tasks = new ArrayList<>(Arrays.asList(tutorialTaskProvider.prepare(context, playSound, containerView)));
        // Set before scheduling, so a stop from this point on stops these tasks.
        tasksPrepared = true;
        for(final TutorialTask task : tasks) {
            task.schedule();
        }
    }

    /**
     * Stops the execution of the current screen animation.
     *  It will iterate through all tasks and stop them.
     */
    void stopAnimationExecution() {
        // Before the first prepare, tasks and audioManager are still null; returning here avoids
        // dereferencing them.
        if (!tasksPrepared) {
            return;
        }
        for (TutorialTask task : tasks) {
            task.stop();
        }
        // tasksPrepared stays true, so a repeated stop finds an empty list but still abandons
        // focus.
        tasks.clear();
        audioManager.abandonAudioFocus(audioFocusChangeListener);
    }
}
