package com.amazon.firelauncher.reccardproducer.csf;

import android.accounts.Account;
import android.app.Application;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.WeblabClient;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.reccardproducer.cards.RecommendationsController;
import com.amazon.firelauncher.reccardproducer.settings.keys.ActionKey;

import java.util.Objects;

public final class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = FireLog.getTag(SyncAdapter.class);
    private final WeblabController weblabController;

    public SyncAdapter(Application application) {
        // The false argument turns off auto-initialization of the sync adapter.
        super(application.getApplicationContext(), false);
        if (!(application instanceof WeblabClient)) {
            RuntimeUtils.warnOrDie(TAG, "Application is not a weblab client.");
            // If warnOrDie does not end the process, weblabController stays null, and that null is
            // what RecommendationsController.getInstance receives.
            weblabController = null;
        } else {
            this.weblabController = ((WeblabClient) application).getWeblabController();
        }
    }

    /**
     * Performs a "Sync" for the action stored under {@link ActionKey} in the extras.
     * Recommendations are pruned first if needed, then:
     * - "com.amazon.intent.SYNC": handled as a regular sync.
     * - "com.amazon.dcp.sso.broadcast.CORPFMHasChanged": handled as a CORPFM change.
     * If the sync is interrupted, it is aborted; other exceptions are rethrown.
     * @param account : not used.
     * @param extras: holds the action under {@link ActionKey}.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {


        try {
            // A missing extra gives null. That case is only logged: no controller is fetched and
            // nothing is pruned.
            String actionString = extras.getString(new ActionKey().value());
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("SyncAdapter.onPerformSync action: %s", Objects.toString(actionString)));
            }
            if (actionString != null) {
                RecommendationsController controller = RecommendationsController.getInstance(getContext(), weblabController);

                // Pruning runs for any non-null action, even one that matches neither of the
                // actions below.
                controller.pruneRecommendationsIfNeeded();
                if (actionString.equals("com.amazon.intent.SYNC")) {
                    controller.handleSync();
                } else if (actionString.equals("com.amazon.dcp.sso.broadcast.CORPFMHasChanged")) {
                    controller.handleCORPFMChange();
                }
            }
        } catch (Exception e){
            // Abort quietly if an InterruptedException is anywhere in the cause chain
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof InterruptedException) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "InterruptedException while handling sync, aborting", cause);
                    }
                    return;
                }
            }
            // This compiles without a throws clause because the try block throws only unchecked
            // exceptions. Java's precise-rethrow rule therefore treats e as unchecked, and it
            // reaches the caller unchanged.
            throw e;
        }
    }

    /**
     * Uses the same lookup as onPerformSync, passing this adapter's weblabController, which may be
     * null.
     */
    public RecommendationsController getController() {
        return RecommendationsController.getInstance(getContext(), weblabController);
    }

}
