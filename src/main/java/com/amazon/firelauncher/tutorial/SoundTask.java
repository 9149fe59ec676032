package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

/**
 * Task to just play the sound, after a configured delay. The blocking duration reported to the
 * scheduler is decided by subclasses.
 */
public abstract class SoundTask extends TutorialTask {

    private static final String TAG = FireLog.getTag(SoundTask.class);
    private final Object synchronizeObject = new Object();
    /**
     * Stays null until prepare runs with sound on; schedule does nothing without it.
     */
    private Runnable runnable = null;

    private final long startDelay;
    private long delay;
    // The MediaPlayer is used by a runnable posted to the handler, which may run after the task is
    // stopped and the player has been released.
    private volatile MediaPlayer mediaPlayer;
    private final int voiceResId;
    private Handler handler;

    /**
     * Constructor
     *
     * @param startDelay the delay before starting the sound
     */
    SoundTask(final long startDelay, final Handler handler,
                      final int voiceResId) {
        this.startDelay = startDelay;
        this.voiceResId = voiceResId;
        this.handler = handler;
        this.mediaPlayer = null;
        this.isReady = false;
    }

    /**
     * Constructor set default start delay to zero
     *
     * @param handler {@link Handler} to be used for delay between sound start
     * @param voiceResId sound resource id
     */
    SoundTask(final Handler handler, final int voiceResId) {
        this(0, handler, voiceResId);
    }

    /**
     * @return blocking duration of the sound
     */
    @Override
    public long prepare(final Context context, final long cumulativeDelay,
                  final boolean playSound, final View parentView) {
        if (!playSound) {
            // With sound off nothing is prepared: isReady stays false and nothing blocks.
            return 0;
        }
        // create returns null when the player cannot be made; the runnable and getBlockingDuration
        // allow for that.
        this.mediaPlayer = MediaPlayer.create(context, voiceResId);
        // The total delay combines the start delay and the delay imposed by the previous task
        this.delay = startDelay + cumulativeDelay;
        this.isReady = true;

        this.runnable = new Runnable() {
            @Override
            public void run() {
                // Synchronize with stop(), which may release the player.
                synchronized (synchronizeObject) {
                    if (SoundTask.this.mediaPlayer != null) {
                        SoundTask.this.mediaPlayer.start();
                    }
                }
            }
        };
        return getBlockingDuration(mediaPlayer);
    }

    @Override
    public void schedule() {
        if (runnable != null) {
            // Runs on the handler's thread after the combined delay.
            handler.postDelayed(runnable, delay);
        }
    }

    @Override
    public void stop() {
        if (!isReady) {
            return;
        }

        // Same lock as the runnable's start, so a player released here is never started
        // afterwards.
        synchronized (synchronizeObject) {
            if (mediaPlayer != null) {
                // Release the player to free its resources.
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }
        // The runnable is kept. A later schedule reposts it, and it then finds the player null and
        // does nothing.
        isReady = false;
    }

    @Override
    void onAudioFocusLost() {
        if (!isReady) {
            return;
        }

        synchronized (synchronizeObject) {
            if (mediaPlayer != null) {
                // Pauses and cancels any pending start, but keeps the player and stays ready;
                // nothing here resumes playback.
                mediaPlayer.pause();
            }

            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }
    }

    protected int getSoundDuration() {
        if (!isReady) {
            // Calls before prepare or after stop are reported as misuse and yield 0.
            RuntimeUtils.warnOrDie(TAG, "This method should be called only when the animation is in ready state");
            return 0;
        }
        return (mediaPlayer != null) ? mediaPlayer.getDuration() : 0;
    }
    /**
     * Subclasses decide how long the scheduler waits. The player may be null.
     */
    abstract long getBlockingDuration(MediaPlayer mediaPlayer);
}
