/*
 * A tutorial task that writes the Alexa wake-word temporary-disable secure setting, either after a
 * delay on a Handler or at once when the task is stopped. prepare arms the task only when sound is
 * allowed, storing the delay and building the runnable. schedule then posts it, and stop removes
 * any pending post and runs it synchronously, so the setting is applied even if the delay never
 * elapsed. When prepare was skipped or called without sound, schedule and stop do nothing.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.amazon.firecard.utility.FireLog;

/**
 * Task for enabling or disabling the wake word.
 */
public class WakeWordTask extends TutorialTask {
    private static final String TAG = FireLog.getTag(WakeWordTask.class);

    private final Handler handler;
    private final boolean shouldEnable;
    /**
     * True only between a prepare call with sound allowed and the next stop. It guards both
     * schedule and stop.
     */
    private boolean isReady;
    private long delay;
    private WakeWordRunnable runnable;

    WakeWordTask(final Handler handler, final boolean shouldEnable) {
        this.handler = handler;
        this.shouldEnable = shouldEnable;
    }

    // Returns the suggested offset, which is always 0
    @Override
    long prepare(final Context context, final long delay, final boolean shouldPlaySound,
            final View pageView) {
        // With sound off, the task stays unarmed, so the wake-word setting is never written.
        if (!shouldPlaySound) {
            return 0;
        }

        this.delay = delay;
        this.runnable = new WakeWordRunnable(context, shouldEnable);
        isReady = true;
        return 0;
    }

    @Override
    void schedule() {
        if (isReady) {
            handler.postDelayed(runnable, delay);
        }
    }

    @Override
    void stop() {
        if (isReady) {
            // The pending post is removed before running directly, so the setting is written here
            // once. If the post has already fired, this writes the same value a second time.
            handler.removeCallbacks(runnable);
            runnable.run();
            runnable = null;
        }
        // Clearing the flag makes a repeated stop, or a schedule after stop, do nothing until
        // prepare is called again.
        isReady = false;
    }

    @Override
    void onAudioFocusLost() {
        // Ignore focus gain or loss
    }

    static class WakeWordRunnable implements Runnable {
        private final boolean enable;
        private final Context context;

        public WakeWordRunnable(final Context context, final boolean enable) {
            this.enable = enable;
            this.context = context;
        }

        @Override
        public void run() {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Setting wake word detector state to :" + enable);
            }

            // ww_tmp_disable 1 = enable, 0 = disable
            Settings.Secure.putInt(context.getContentResolver(), "alexa_ww_tmp_disable",
                    enable ? 1 : 0);

            try {
                // The value is read back to check the write. For example, enable=true followed by
                // a read of 1 logs success. The result is only logged.
                final int wwState =
                        Settings.Secure.getInt(context.getContentResolver(),
                                "alexa_ww_tmp_disable");
                final boolean isUpdateSuccessful = enable ? wwState == 1 : wwState == 0;
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, isUpdateSuccessful
                            ? "Was able to change WW detector state successfully to " + enable
                            : "Unable to change the WW detector state to " + enable);
                }
            } catch (final Settings.SettingNotFoundException e) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Alexa Secure settings not found " + e.getLocalizedMessage());
                }
            }
        }
    }
}
