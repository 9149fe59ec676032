/*
 * Broadcast receiver that switches the launcher into edit mode through the shared controller from
 * LauncherState, for any intent delivered to it; the intent's action and extras are never checked.
 */
package com.amazon.firelauncher.appsgrid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherState;

public class StartEditModeReceiver extends BroadcastReceiver {
    private static final String TAG = FireLog.getTag(StartEditModeReceiver.class);
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(FireLog.isLoggable(TAG,Log.INFO)) {
            FireLog.i(TAG,"In onReceive of StartEditModeReceiver");
        }
        //start edit mode
        LauncherState.getEditModeController().startEditMode();
    }
}
