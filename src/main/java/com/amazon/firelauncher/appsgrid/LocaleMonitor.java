/*
 * Notifies registered listeners when the system locale changes, relying on Monitor to keep the
 * ACTION_LOCALE_CHANGED registration active only while at least one listener exists.
 */
package com.amazon.firelauncher.appsgrid;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.Collections;
import java.util.List;

public class LocaleMonitor extends Monitor<LocaleMonitor.Listener> {

    private static final String TAG = FireLog.getTag(LocaleMonitor.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (FireLog.isLoggable(TAG, Log.INFO)){ FireLog.i(TAG, "onReceive: " + intent.getAction()); }
        // Runs on Monitor's shared background handler thread, so listeners are called off the main
        // thread, in HashSet order.
        for (final Listener listener : listeners) {
            listener.onLocaleChanged();
        }
    }

    @Override
    protected List<IntentFilter> getIntentFilters() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        return Collections.singletonList(filter);
    }

    public interface Listener {
        void onLocaleChanged();
    }
}
