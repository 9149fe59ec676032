/*
 * Builds the dependency graph once per process, injects this helper's fields from it, and then
 * starts the startup work. That work is a synchronous check for a version-code upgrade, which
 * broadcasts and records the new code, then a background package sync, and, unless a stored flag
 * says it has already been done, a background transaction that deletes insider cards with null
 * expiry. bootstrapIfNeeded is synchronized on the class and guarded by a static flag, so only the
 * first call in a process does any of this.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.firecard.deviceagent.data.CardsDao;
import com.amazon.firecard.deviceagent.data.CardsDatabaseHelper;
import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;
import com.amazon.firecard.deviceagent.session.SharedPreferenceManager;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import javax.inject.Inject;

/**
 * Helper which performs all Service / Broadcast Receiver level framework bootstrapping
 * for Card Device Agent.
 */
public final class CdaAndroidBootstrap {
    private static final String TAG = FireLog.getTag(CdaAndroidBootstrap.class);
    /**
     * Set at the end of doBootstrap, after the background tasks are scheduled, not after they
     * finish.
     */
    private static volatile boolean bootstrapped = false;

    @Inject SharedPreferenceManager preferences;
    @Inject CardAgentSynchronizer synchronizer;
    @Inject CardsDao cardsDao;
    @Inject CardsDatabaseHelper cardsDbOpener;
    @Inject Context context;

    /**
     * Bootstrap Card Device Agent if it hasn't been bootstrapped in this process environment.
     *
     * @param context The context to bootstrap with.
     */
    public static synchronized void bootstrapIfNeeded(final Context context) {
        if (bootstrapped) {
            return;
        }

        // CdaAppComponentHolder keeps a component that is already set, so if one exists, the newly
        // built component is dropped and the existing one is used for injection below.
        CdaAppComponentHolder.setAppComponent(DaggerCdaAppComponent.builder()
                                                      .cdaAppModule(new CdaAppModule(context))
                                                      .build());

        CdaAndroidBootstrap bootstrap = new CdaAndroidBootstrap();
        // The fields must be injected before doBootstrap, because every step there reads them.
        CdaAppComponentHolder.getAppComponent().inject(bootstrap);

        bootstrap.doBootstrap();
    }

    private void doBootstrap() {
        // Runs on the calling thread before any background work is scheduled.
        detectAppVersionCodeChange();

        // run an initial package sync in the background
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A false return from the sync is treated as a failure and only logged. Nothing
                // retries it here.
                if (!synchronizer.syncPackagesIfNeeded() && FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Initial package sync failed");
                }
            }
        });

        // The flag persists across processes, so once the cleanup has succeeded it is skipped on
        // every later bootstrap.
        if (!preferences.isExpiryUpdateBootstrapped()) {
            bootstrapCardsWithExpiryUpdate();
        }

        bootstrapped = true;
    }

    /**
     * If we haven't yet bootstrapped the database for the expiry update, do it now.
     */
    private void bootstrapCardsWithExpiryUpdate() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Bootstrapping cards with expiry update...");
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final long startTime = System.currentTimeMillis();
                // The database is opened inside the background task, so the caller's thread does
                // not wait on it.
                final SQLiteDatabase db = cardsDbOpener.getWritableDatabase();

                try {
                    db.beginTransaction();

                    // Only a true result marks the transaction successful and sets the flag.
                    // Otherwise endTransaction rolls back and the flag stays unset, so the cleanup
                    // runs again on the next process bootstrap.
                    if (cardsDao.deleteNullExpiryInsiderCards(db)) {
                        db.setTransactionSuccessful();
                        preferences.setExpiryUpdateBootstrapped();

                        final long elapsedTime = System.currentTimeMillis() - startTime;

                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, "Card expiry update bootstrap completed successfully. Elapsed time to complete: "
                                    + elapsedTime);
                        }
                    }
                } finally {
                    // In finally so the transaction is closed even if the delete throws.
                    db.endTransaction();
                }
            }
        });
    }

    /**
     * On process bootstrap, detect if a previously sent
     * version code has been updated by package upgrade.
     */
    private void detectAppVersionCodeChange() {
        int priorVersionCode = preferences.getLastRecordedCdaVersionCode();
        Integer currentAppVersionCode = RuntimeUtils.getAppVersionCode(context);

        // A null current code skips everything. Only a strict increase counts: prior 5 and current
        // 6 broadcasts and records 6, while current 5 or 4 does nothing.
        if (currentAppVersionCode != null && currentAppVersionCode > priorVersionCode) {
            // The broadcast goes out before the new code is recorded.
            notifyVersionCodeUpgrade();
            preferences.recordedCdaVersionCode(currentAppVersionCode);
        }
    }

    private void notifyVersionCodeUpgrade() {
        final Intent updatedIntent = new Intent("com.amazon.pinochle.deviceagent.action.VERSION_UPGRADE");
        // Only receivers holding the CARD_CONSUMER permission receive the broadcast.
        context.sendBroadcast(updatedIntent, "com.amazon.firecard.permission.CARD_CONSUMER");
    }

    /**
     * Private, so instances are made only inside bootstrapIfNeeded.
     */
    private CdaAndroidBootstrap() { }
}
