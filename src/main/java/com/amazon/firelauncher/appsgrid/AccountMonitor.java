/*
 * Supplies one intent filter that matches both the account-added and account-removed broadcasts.
 * Each received broadcast is logged at info level and then handed, unchanged, to every registered
 * listener. The listeners collection is inherited, not declared here.
 */
package com.amazon.firelauncher.appsgrid;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.Collections;
import java.util.List;

/**
 * Monitors system status broadcasts related to account activities.
 */
public class AccountMonitor extends Monitor<AccountMonitor.Listener> {
    private static final String TAG = FireLog.getTag(AccountMonitor.class);

    @Override
    protected List<IntentFilter> getIntentFilters() {
        IntentFilter filter = new IntentFilter();
        // Both actions are on one filter, so a single match rule covers either event.
        filter.addAction("com.amazon.dcp.sso.action.account.added");
        filter.addAction("com.amazon.dcp.sso.action.account.removed");

        return Collections.singletonList(filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onReceive: " + intent.getAction());
        }

        // Listeners get the raw intent, so they must read its action to tell an addition from a
        // removal.
        for (Listener listener : listeners) {
            listener.onAccountChanged(intent);
        }
    }

    public interface Listener {
        /** Called whenever an account change is detected (i.e. addition or removal). */
        void onAccountChanged(Intent intent);
    }
}
