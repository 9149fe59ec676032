/*
 * Queued work handler that refreshes SIS state. Four triggers lead to the same two SisManager
 * calls: a refresh request, an advertising id change, an ads opt-out change and an account being
 * added. Those calls are a device info update followed by OAuth registration. The shared
 * SisManager is fetched in onCreate, so it is set before any work is handled.
 */
package com.amazon.firelauncher.sis;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.InternalJobIntentService;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

public class SisUpdateService extends InternalJobIntentService {
    private static final String TAG = FireLog.getTag(SisUpdateService.class);

    public static final String SIS_REFRESH_ACTION = "com.amazon.firelauncher.action.SIS_REFRESH";
    public static final String IFA_CHANGE_ACTION = "com.amazon.firelauncher.action.IFA_CHANGE";
    public static final String ADS_OPT_OUT_STATE_CHANGE_ACTION = "com.amazon.firelauncher.action.ADS_OPT_OUT_STATE_CHANGE";

    public static final String ACCOUNT_ADDED_INTENT_ACTION = "com.amazon.dcp.sso.action.account.added";

    private SisManager sisManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched with the application context rather than the service itself.
        sisManager = SisManager.getInstance(getApplicationContext());
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        // Every listed action runs the same path; any other action is reported through warnOrDie
        // and performs no update.
        switch(action) {
            case IFA_CHANGE_ACTION:
                // Fall through
            case SIS_REFRESH_ACTION:
                // Fall through
            case ADS_OPT_OUT_STATE_CHANGE_ACTION:
                // Fall through
            case ACCOUNT_ADDED_INTENT_ACTION:
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format(
                            "Start SIS update job for intent " + action));
                }

                // Device info is updated first and OAuth registration runs after it, for every
                // accepted action.
                sisManager.updateDevInfo();
                sisManager.registerOAuth();
                break;
            default:
                RuntimeUtils.warnOrDie(TAG, String.format("Intent action not supported: " + action));
        }
    }
}
