/*
 * Handles sync requests by reading an "__action" extra and, when it names the account-removed
 * action, clearing the For You recency data. The For You recency manager comes from the
 * constructor or, if none was given, is fetched from LauncherState on the first sync and kept for
 * later syncs.
 */
package com.amazon.firelauncher;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.recency.ForYouRecencyManager;
import com.amazon.firelauncher.recency.UpNextRecencyManager;

public class RecencySyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = FireLog.getTag(RecencySyncAdapter.class);

    private ForYouRecencyManager forYouRecencyManager = null;
    private UpNextRecencyManager upNextRecencyManager = null;

    public RecencySyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs,
            ForYouRecencyManager forYouRecencyManager, UpNextRecencyManager upNextRecencyManager) {
        super(context, autoInitialize, allowParallelSyncs);
        this.forYouRecencyManager = forYouRecencyManager;
    }

    public RecencySyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        this(context, autoInitialize, allowParallelSyncs, null, null);
    }

    @Override
    public void onPerformSync(Account account, final Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {

        // getString gives null when the extra is absent; the equals check below puts the constant
        // first, so a null action just skips the clear.
        String action = extras.getString("__action");

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Sync performed with action: %s", action));
        }

        // The lookup runs only while no manager is held, so a failure here is tried again on the
        // next sync rather than remembered.
        if (forYouRecencyManager == null) {
            try {
                this.forYouRecencyManager = LauncherState.getForYouRecencyManager();
            } catch (Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Unable to get recency manager", e);
                }
                // Without a manager there is nothing to clear, so the sync ends here after
                // logging.
                return;
            }
        }

        if ("com.amazon.dcp.sso.action.account.removed".equals(action)) {

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Clearing Recency Manager shared prefs");
            }

            forYouRecencyManager.clearRecency();
        }
    }
}
