/*
 * Keeps the producer sync-state table and the producers' content in step with app installs,
 * updates and removals. Each public handler opens the writable database from the opener and looks
 * up the package's ProducerSyncState through the DAO. It then records and refreshes a new
 * producer, refreshes one whose state needs sync, or deletes a producer's content and sync state.
 * The injected synchronizer is the shared recovery path: any exception inside a handler's try
 * block marks packages unsynced before it is logged or passed to RuntimeUtils.warnOrDie, so a
 * later sync can repair the table.
 */
package com.amazon.firecard.deviceagent.session;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.deviceagent.CardDeviceAgentBroadcaster;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducerSyncState;
import com.amazon.firecard.deviceagent.producer.ProducerUtils;
import com.amazon.firecard.deviceagent.producer.ProducersDao;
import com.amazon.firecard.deviceagent.utils.ProducerPackageHelper;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import javax.inject.Inject;

public final class PackageEventHandler {
    private static final String TAG = FireLog.getTag(PackageEventHandler.class);

    private final Context context;
    private final ProducerDatabaseOpener dbOpenHelper;
    private final ProducersDao producers;
    @Inject
    CardAgentSynchronizer synchronizer;
    private final CardDeviceAgentBroadcaster broadcaster;
    private final ProducerPackageHelper producerPackageHelper;

    public PackageEventHandler(final Context context,
                               final ProducerDatabaseOpener dbOpenHelper,
                               final ProducersDao producers,
                               final CardDeviceAgentBroadcaster broadcaster) {
        this.dbOpenHelper = dbOpenHelper;
        this.producers = producers;
        this.broadcaster = broadcaster;
        this.context = context;
        this.producerPackageHelper = new ProducerPackageHelper(context);
        // Runs after all final fields are assigned; without it the synchronizer stays null and the
        // error paths in the handlers would themselves throw.
        CdaAppComponentHolder.getAppComponent().inject(this);
    }

    /**
     * Acts only when the package is a producer with no stored sync state, through
     * handlePotentialNewProducer. Disk I/O and disk-full errors are only logged. Other exceptions
     * are logged if the opener reports them as rebuild-worthy, and otherwise handed to warnOrDie.
     */
    public void handlePackageAdd(final PackageManager pm, final String packageName) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Attempting to add package: " + RuntimeUtils.obscure(packageName));
        }

        // In case of any errors, mark packages unsynced so the next CDA sync recovers.
        try {
            handlePotentialNewProducer(dbOpenHelper.getWritableDatabase(), pm, packageName);
        } catch (final SQLiteDiskIOException | SQLiteFullException ex) {
            synchronizer.markPackagesUnsynced();
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Package add failed.", ex);
            }
        } catch (final Exception ex) {
            synchronizer.markPackagesUnsynced();
            if (dbOpenHelper.handleDbRebuildWorthyException(ex)) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Package add failed.", ex);
                }
            } else {
                RuntimeUtils.warnOrDie(TAG, "Package add failed.", ex);
            }
        }
    }

    /**
     * Picks one of four outcomes from the stored sync state. With no state stored, the package is
     * treated as possibly new. With a state stored and isProducer now false, the producer is
     * deleted. With a state stored and needsSync() true, it is refreshed with reason PKG_UPDATE.
     * Otherwise nothing happens. Example: a tracked package that stops being a producer after an
     * update reaches deleteProducer, and its content and sync state are removed.
     */
    public void handlePackageUpdate(final PackageManager pm, final String packageName) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Attempting to update package: " + RuntimeUtils.obscure(packageName));
        }

        // In case of any errors, mark packages unsynced so the next CDA sync recovers.
        try {
            final SQLiteDatabase writableDb = dbOpenHelper.getWritableDatabase();
            final ProducerSyncState syncState = producers.getSyncState(writableDb, packageName);
            if (syncState == null) {
                // Not known yet: the package may have become a producer with this update.
                handlePotentialNewProducer(writableDb, pm, packageName);
            } else if (! ProducerUtils.isProducer(packageName, pm)) {
                // if the package is updated for some reason and it stopped being a producer
                deleteProducer(writableDb, packageName);
            } else if (syncState.needsSync()) {
                ProducerUtils.refreshProducer(context, syncState.getProducerId(), broadcaster, "PKG_UPDATE");
            }
        } catch (final SQLiteDiskIOException | SQLiteFullException ex) {
            synchronizer.markPackagesUnsynced();
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Package update failed.", ex);
            }
        } catch (final Exception ex) {
            synchronizer.markPackagesUnsynced();
            if (dbOpenHelper.handleDbRebuildWorthyException(ex)) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Package update failed.", ex);
                }
            } else {
                RuntimeUtils.warnOrDie(TAG, "Package update failed.", ex);
            }
        }
    }

    /**
     * Does nothing unless the package is a producer and has no sync state, so a repeated add for
     * the same package saves and refreshes it only once. The new ProducerSyncState is saved before
     * refreshProducer runs, so if the refresh throws, the row already exists and the caller marks
     * packages unsynced.
     */
    private void handlePotentialNewProducer(final SQLiteDatabase writableDb,
                                            final PackageManager pm,
                                            final String packageName) {
        if (ProducerUtils.isProducer(packageName, pm)) {
            final ProducerSyncState syncState = producers.getSyncState(writableDb, packageName);
            if (null == syncState) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Refresh new producer " + packageName);
                }

                producers.saveSyncState(writableDb, new ProducerSyncState(packageName));
                ProducerUtils.refreshProducer(context, packageName, broadcaster, "NEW_PRODUCER");
            }
        }
    }

    /**
     * Unlike the other handlers, uses the context's own PackageManager instead of one passed in.
     */
    public void handlePackageRemoval(final String packageName) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Attempting to remove package: " + RuntimeUtils.obscure(packageName));
        }

        // Packages not treated as removed (e.g. hidden apps) keep their CDA data.
        if (!producerPackageHelper.isPackageTreatedAsRemoved(context.getPackageManager(), packageName)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Keep CDA data for a hidden app: " + RuntimeUtils.obscure(packageName));
            }
            return;
        }

        // In case of any errors, mark packages unsynced so the next CDA sync recovers.
        try {
            final SQLiteDatabase writableDb = dbOpenHelper.getWritableDatabase();
            final ProducerSyncState syncState = producers.getSyncState(writableDb, packageName);
            // A missing sync state means the package was never tracked, and the call ends without
            // doing anything.
            if (syncState != null) {
                // Deletion here is keyed by the stored producer id rather than by the package
                // name.
                deleteProducer(writableDb, syncState.getProducerId());
            }
        } catch (final SQLiteDiskIOException | SQLiteFullException ex) {
            synchronizer.markPackagesUnsynced();
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Package removal failed.", ex);
            }
        } catch (final Exception ex) {
            synchronizer.markPackagesUnsynced();
            if (dbOpenHelper.handleDbRebuildWorthyException(ex)) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Package removal failed.", ex);
                }
            } else {
                RuntimeUtils.warnOrDie(TAG, "Package removal failed.", ex);
            }
        }
    }

    /**
     * Deletes the producer's content through the content resolver first, then its sync state. If
     * the resolver delete throws, the sync-state row is kept and the calling handler's catch marks
     * packages unsynced.
     */
    private void deleteProducer(final SQLiteDatabase writableDb, final String producerId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Producer removed " + producerId);
        }

        context.getContentResolver().delete(UriHelper.createUriForProducer(producerId), null, null);
        producers.deleteSyncState(writableDb, producerId);
    }
}
