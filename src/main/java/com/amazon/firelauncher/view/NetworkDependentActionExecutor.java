/*
 * Wraps another ActionExecutor and intercepts NetworkDependentAction. Other actions go straight to
 * the wrapped executor. A network-dependent action runs its base action through the wrapped
 * executor only when the app's NetworkState reports a connection; otherwise the system Wi-Fi
 * settings screen opens instead.
 */
package com.amazon.firelauncher.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.NetworkDependentAction;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.actions.DefaultActionExecutor;
import com.amazon.firecard.view.utils.IntentSenderUtils;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.utils.ActionExecutorWrapper;

/**
 * An ActionExecutor wrapper that supports generic NetworkDependentActions
 */
public class NetworkDependentActionExecutor extends ActionExecutorWrapper {

    private static final String TAG = FireLog.getTag(NetworkDependentActionExecutor.class);

    public NetworkDependentActionExecutor(ActionExecutor wrappedExecutor) {
        super(wrappedExecutor);
    }

    @Override
    public void doExecute(Context context, Action action, Template template, Item item) {
        if (!(action instanceof NetworkDependentAction)) {
            super.doExecute(context, action, template, item);
            return;
        }

        // The application context must be a LauncherApp, or this cast throws ClassCastException.
        // NetworkState is fetched on each execution, so the check reflects the connection at that
        // moment.
        NetworkState networkState = ((LauncherApp) context.getApplicationContext()).getNetworkState();

        if (networkState.isConnected()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Wifi is connected, executing base action");
            }

            // If connected, delegate to base action
            super.doExecute(context, ((NetworkDependentAction) action).getBaseAction(), template, item);
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Wifi is not connected, launching wifi settings instead of executing action");
            }

            // Otherwise, start wifi settings activity
            Intent intent = new Intent()
                    .setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity"));

            // Uses the same start flags as DefaultActionExecutor, so the settings screen starts
            // like any other activity launched by an action.
            intent.setFlags(DefaultActionExecutor.ACTIVITY_START_FLAGS);
            // The requested action itself is dropped in this branch; nothing reruns it after the
            // user connects.
            IntentSenderUtils.safeStartActivity(context, intent);
        }
    }
}
