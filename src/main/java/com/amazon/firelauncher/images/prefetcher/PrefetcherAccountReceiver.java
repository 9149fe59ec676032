/*
 * Turns account broadcasts into a reset of the prefetch "disabled once" flag. An account-added
 * action stores the current time as the clear time, and an account-removed action stores 0. A null
 * action or any other action is passed to RuntimeUtils.warnOrDie with a message naming it.
 */
package com.amazon.firelauncher.images.prefetcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

/**
 * Receives broadcast intent when account added or account removed, such that we could re-enable prefetch
 * once after account adding.
 */
public final class PrefetcherAccountReceiver extends BroadcastReceiver {
    private static final String TAG = FireLog.getTag(PrefetcherAccountReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Received intent: " + action);
        }
        // Null is checked first so it gets its own message instead of falling into the
        // unknown-action branch.
        if (action == null) {
            RuntimeUtils.warnOrDie(TAG, "Received null Intent action");
        } else if ("com.amazon.dcp.sso.action.account.added".equals(action)) {
            // The current wall-clock time in milliseconds is recorded as the moment the flag was
            // cleared.
            PrefetcherUtils.clearDisabledOnceFlag(context, System.currentTimeMillis());
        } else if ("com.amazon.dcp.sso.action.account.removed".equals(action)) {
            PrefetcherUtils.clearDisabledOnceFlag(context, 0);
        } else {
            RuntimeUtils.warnOrDie(TAG, String.format("Received unknown intent action: %s", action));
        }
    }
}
