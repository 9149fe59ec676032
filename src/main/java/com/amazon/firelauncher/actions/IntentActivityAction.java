/*
 * Launches an activity from its intent, first adding the activity start flags shared with
 * DefaultActionExecutor. Any failure is caught and logged at error level instead of thrown, so a
 * missing activity does not reach the caller.
 */
package com.amazon.firelauncher.actions;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.actions.DefaultActionExecutor;

public final class IntentActivityAction extends IntentAction {
    private static final String TAG = FireLog.getTag(IntentActivityAction.class);
    /**
     * Constructs a new {@link IntentActivityAction}.
     *
     * @param intent the {@link Intent} sent to perform this action.
     */
    public IntentActivityAction(Intent intent) {
        super(intent);
    }

    @Override
    protected void sendIntent(final Context context, final Intent intent) {
        try {
            // addFlags ORs the flags into the stored intent, so repeated executions leave the same
            // flags set.
            intent.addFlags(DefaultActionExecutor.ACTIVITY_START_FLAGS);
            context.startActivity(intent);
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Could not start Activity with Intent " + intent, e);
            }
        }
    }
}
