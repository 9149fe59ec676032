/*
 * Writes assistant usability flags into Settings.Secure without reading anything back. Each setter
 * maps its boolean to an integer, 1 or 0 except for the inverted wake word key, and posts a
 * Runnable that writes one key on the supplied Handler's thread. The write therefore happens after
 * the setter returns. Because DeviceAlexaState passes its own background handler, these writes are
 * serialized with that class's observer callbacks and settings reads.
 */
package com.amazon.firecard.alexastateclient;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

public final class DefaultAlexaUsabilityActions implements AlexaUsabilityActions {
    private final Context context;
    private final Handler handler;

    public DefaultAlexaUsabilityActions(final Context context, final Handler handler) {
        // The application context is kept instead of the caller's, so a pending Runnable does not
        // hold an activity or service context.
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    @Override
    public void setAlexaEnabled(final boolean shouldEnableAlexa) {
        // The boolean is captured by the Runnable, and the write runs later on the handler thread,
        // so a read made right after this call may still see the old value.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Settings.Secure.putInt(
                    context.getContentResolver(),
                    "alexa_enabled",
                    shouldEnableAlexa ? 1 : 0
                );
            }
        });
    }

    @Override
    public void setWakeWordEnabled(final boolean shouldEnableWakeWord) {
        // The privacy mode setting is the inverse of wake word being enabled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The mapping is inverted: true writes WAKEWORD_ENABLED_VALUE (0) and false writes
                // WAKEWORD_DISABLED_VALUE (1). DeviceWakeWordState treats wake word as enabled
                // only when this key reads exactly 0.
                Settings.Secure.putInt(
                    context.getContentResolver(),
                    "alexa_ww_privacy_mode_enabled",
                    shouldEnableWakeWord ?
                        DeviceWakeWordState.WAKEWORD_ENABLED_VALUE :
                        DeviceWakeWordState.WAKEWORD_DISABLED_VALUE
                );
            }
        });
    }

    @Override
    public void setUserActionPerformed(boolean userActionPerformed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // True is stored as 1 and false as 0, matching how DeviceAlexaState reads this
                // key: 0 or absent means false, and any other value means true.
                Settings.Secure.putInt(
                    context.getContentResolver(),
                    "alexa_user_action_performed",
                    userActionPerformed
                        ? 1
                        : 0
                );
            }
        });
    }

    @Override
    public void setAlexaLockScreenEnabled(final boolean isAlexaLockScreenEnabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This uses the same 1/0 encoding as the other setters, written on the handler
                // thread.
                Settings.Secure.putInt(context.getContentResolver(),
                    "a_hf_ls",
                    isAlexaLockScreenEnabled ?
                        1 :
                        0);
            }
        });
    }
}
