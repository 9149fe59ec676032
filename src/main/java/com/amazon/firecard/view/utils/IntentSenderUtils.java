package com.amazon.firecard.view.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Utility class for sending intents safely
 */
public final class IntentSenderUtils {
    private static final String TAG = FireLog.getTag(IntentSenderUtils.class);

    /**
     * Static helpers only; not meant to be instantiated.
     */
    private IntentSenderUtils() {}

    /**
     * Safely sends a broadcast of the specific intent
     * If sending the Intent fails in any way, this will catch and log the exception whilst preventing
     * it from crashing the host application.
     *
     * @param context The context to use to broadcast the intent
     * @param intent The intent to broadcast
     * @param permission The permission receivers must hold, or {@code null} for none
     */
    public static void safeSendBroadcast(Context context, Intent intent, String permission) {
        // Catching Throwable swallows Errors as well as Exceptions. The caller gets no signal that
        // the call failed.
        try {
           // With no permission, any registered receiver may get the broadcast.
           if (permission == null) {
               context.sendBroadcast(intent);
           } else {
               context.sendBroadcast(intent, permission);
           }
        } catch (Throwable t) {
            // If ERROR logging is off, the failure leaves no trace at all.
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Cannot send broadcast " + intent, t);
            }
        }
    }

    /**
     * Safely starts an activity with the specific intent
     * If sending the Intent fails in any way, this will catch and log the exception whilst preventing
     * it from crashing the host application.
     *
     * @param context The context to use to start the activity
     * @param intent The intent of the activity to start
     */
    public static void safeStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Throwable t) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Cannot start activity " + intent, t);
            }
        }
    }

    /**
     * Safely starts a background service
     * If sending the Intent fails in any way, this will catch and log the exception whilst preventing
     * it from crashing the host application.
     *
     * @param context The context to use to start the service
     * @param intent The intent of the service to start
     */
    public static void safeStartServiceInForeground(Context context, Intent intent) {
        try {
            // This uses Context.startService, not startForegroundService. Any failure is only
            // logged.
            context.startService(intent);
        } catch (Throwable t) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Cannot start service " + intent, t);
            }
        }
    }


    /**
     * Safely starts a foreground service
     * If starting the service fails in any way, this will catch and log the exception whilst preventing
     * it from crashing the host application.
     *
     * @param context The context to use to start the service
     * @param intent The intent of the service to start
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void safeStartForegroundService(Context context, Intent intent) {
        // TargetApi only silences lint. Below API 26 this method is absent at runtime, and the
        // resulting NoSuchMethodError is caught and logged like any other failure.
        try {
            context.startForegroundService(intent);
        } catch (Throwable t) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Cannot start service " + intent, t);
            }
        }
    }
}
