package com.amazon.firelauncher.tutorial;

import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Sound task that blocks the scheduler for its start delay plus the length of the sound.
 */
public class SyncSoundTask extends SoundTask {
    /**
     * Kept here because SoundTask's copy is private.
     */
    private final long startDelay;

    /**
     * Constructor
     *
     * @param startDelay the delay before starting the sound
     */
    SyncSoundTask(final long startDelay, final Handler handler,
                  final int voiceResId) {
        super(startDelay, handler, voiceResId);
        this.startDelay = startDelay;
    }

    @Override
    long getBlockingDuration(final MediaPlayer mediaPlayer) {
        // A null player blocks 0 and ignores startDelay. Example: 300 ms delay with a 2000 ms clip
        // blocks 2300 ms.
        return (mediaPlayer == null) ? 0 : (startDelay + mediaPlayer.getDuration());
    }
}
