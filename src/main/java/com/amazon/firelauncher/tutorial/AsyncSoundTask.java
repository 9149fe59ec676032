package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

/*
 * Tutorial task that plays an Alexa sound file and optionally prepares and schedules further tasks
 * to run after the playback of the sound file.
 */
class AsyncSoundTask extends SoundTask {
    /**
     * Null only if null is passed explicitly as the varargs array, which the checks below guard.
     */
    private TutorialTask[] postExecutionTasks = null;

    /**
     * Constructor that accepts a Handler, a raw resource file id, and any number of tasks to start after,
     * but not blocking on, the completion of the sound file.
     *
     * @param handler      the Handler that will play the sound file
     * @param rawSoundId   the Android raw resource file id with the audio to play
     * @param postTasks    any tasks to run after the sound file played to completion
     */
    AsyncSoundTask(final Handler handler, final int rawSoundId, final TutorialTask... postTasks) {
        super(handler, rawSoundId);
        this.postExecutionTasks = postTasks;
    }

    /**
     * Constructor that accepts a Handler and a raw resource file id.
     *
     * @param handler      the Handler that will play the sound file
     * @param rawSoundId   the Android raw resource file id with the audio to play
     */
    AsyncSoundTask(final Handler handler, final int rawSoundId) {
        // Passes an empty array, so the loops run zero times.
        this(handler, rawSoundId, new TutorialTask[] {});
    }

    @Override
    public long prepare(final Context context, final long startTime, final boolean isPlaySounds, final View rootView) {
        // With sounds off, neither the sound nor the post tasks are prepared, and this task adds
        // no time.
        if (!isPlaySounds) {
            return 0;
        }

        // prepare sound and set duration
        long duration = super.prepare(context, startTime, isPlaySounds, rootView);

        // Post tasks are chained from the sound's end, each starting where the previous one's
        // returned time ends. Start 1000, sound 3000 and posts of 500 and 200 put them at 4000 and
        // 4500.
        long endTime = startTime + getSoundDuration();

        // prepare any tasks to be run after the sound file
        if (postExecutionTasks != null) {
            for (TutorialTask task : postExecutionTasks) {
                endTime += task.prepare(context, endTime, isPlaySounds, rootView);
            }
        }

        // Post-task time is not added to the returned value, so callers do not wait for it.
        return duration;
    }

    @Override
    public void schedule() {
        super.schedule();

        // schedule any post execution tasks
        if (postExecutionTasks != null) {
            for (TutorialTask task : postExecutionTasks) {
                task.schedule();
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (postExecutionTasks != null) {
            for (TutorialTask task : postExecutionTasks) {
                task.stop();
            }
        }
    }

    @Override
    void onAudioFocusLost() {
        super.onAudioFocusLost();
        if (postExecutionTasks != null) {
            for (TutorialTask task : postExecutionTasks) {
                task.onAudioFocusLost();
            }
        }
    }

    @Override
    long getBlockingDuration(final MediaPlayer soundPlayer) {
        return 0L;  // Do not block for a duration
    }
}
