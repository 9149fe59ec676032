/*
 * Turns the system's low-storage broadcast into background work. The receiver checks the action,
 * builds an explicit intent for LowStorageService in this package, copies the broadcast into it
 * and enqueues it through JobServices. The service checks the action again and waits for the
 * LauncherSicsCache instance to be ready. Only when that cache is a DiskCache does it call trim(1)
 * on it.
 */
package com.amazon.firelauncher.images.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.InternalJobIntentService;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.images.LauncherSicsCache;
import com.amazon.firelauncher.services.JobServices;

import java.util.concurrent.TimeoutException;

public final class LowStorageReceiver extends BroadcastReceiver {

    private static final String TAG = FireLog.getTag(LowStorageReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction())) {
            RuntimeUtils.warnOrDie(TAG, String.format("Received broadcast Intent with unknown action: %s", intent));
            return;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Received low storage broadcast. Trimming cache.");
        }

        final Intent delivery = new Intent();
        delivery.setClassName(context.getPackageName(), LowStorageService.class.getName());
        // fillIn with no flags copies only fields still unset here, so the action comes from the
        // broadcast while the class name set above stays.
        delivery.fillIn(intent, 0);
        JobServices.getInstance().enqueueWork(context, delivery);
    }

    public static final class LowStorageService extends InternalJobIntentService {

        @Override
        protected void onHandleWork(final Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                RuntimeUtils.warnOrDie(TAG, "Received intent with null action");
                return;
            } else if (!Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
                RuntimeUtils.warnOrDie(
                        TAG,
                        String.format("Received intent with incorrect action: %s", intent));
                return;
            }

            try {
                // awaitReady blocks this worker thread. A timeout or interrupt is reported below
                // and no trim happens.
                final LauncherSicsCache cache = LauncherSicsCache.getInstance(getApplicationContext()).awaitReady();
                if (cache instanceof DiskCache) {
                    ((DiskCache)cache).trim(1);
                }
            } catch (final TimeoutException | InterruptedException e) {
                RuntimeUtils.warnOrDie(TAG, "Error waiting for SICS cache", e);
            }
        }
    }
}
