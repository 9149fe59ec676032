package com.amazon.firelauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.tutorial.TutorialType;
import com.amazon.firelauncher.utils.Utils;

/**
 * Tracks whether the registered account is a new user of this device: an account registered before
 * the device finished its first-use experience (the welcome tutorial).
 */
public class NewUserTracker {
    private static final String TAG = FireLog.getTag(NewUserTracker.class);

    static final String NEW_USER_ACCOUNT_KEY = "NEW_USER_ACCOUNT_ID";

    private static NewUserTracker instance;

    private final Context context;

    public static synchronized NewUserTracker getInstance(final Context context) {
        if (instance == null) {
            instance = new NewUserTracker(context.getApplicationContext());
        }
        return instance;
    }

    NewUserTracker(final Context context) {
        this.context = context;
    }

    /**
     * @return true if the given account was registered as a new user on this device.
     */
    public static boolean isNewUser(final Context context, final String accountId) {
        return accountId != null && accountId.equals(getInstance(context).getNewUserAccountId());
    }

    /**
     * Marks the registered account of {@code mapCache} as a new user if the device has not yet
     * completed its first-use experience and no account was marked before.
     */
    public void setNewUser(final MapCache mapCache) {
        final String accountId = mapCache.getAccountId();
        if (accountId == null || isFtueComplete() || getNewUserAccountId() != null) {
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Registered account is a new user");
        }
        Utils.commitPreferenceEdit(getPreferences().edit().putString(NEW_USER_ACCOUNT_KEY, accountId));
    }

    /**
     * @return true once the welcome tutorial, the device's first-use experience, is completed.
     */
    public boolean isFtueComplete() {
        return LauncherPreferenceManager.getRestorableSharedPreferences(context)
                .getBoolean(TutorialType.JIT_TUTORIAL.getCompletedSharedPrefName(), false);
    }

    private String getNewUserAccountId() {
        return getPreferences().getString(NEW_USER_ACCOUNT_KEY, null);
    }

    private SharedPreferences getPreferences() {
        return LauncherPreferenceManager.getNonRestorableSharedPreferences(context);
    }
}
