/*
 * Reconciles the stored producer sync states with the producers the package manager reports as
 * installed. syncPackages first walks every stored sync state, deletes content through the content
 * resolver for each producer whose package is no longer installed, and removes those rows in one
 * batch. It then creates a fresh sync state for each installed producer that has no row yet. Both
 * passes share one writable database from the opener.
 */
package com.amazon.firecard.deviceagent.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducerSyncState;
import com.amazon.firecard.deviceagent.producer.ProducersDao;
import com.amazon.firecard.deviceagent.utils.ProducerPackageHelper;
import com.amazon.firecard.producer.contract.ProducerIdUtils;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Responsible for keeping the local producer sync states in sync with the package manager. Deletes local data
 * associated with any producers that are no longer on the device.
 */
public class PackageSyncService {
    private static final String TAG = FireLog.getTag(PackageSyncService.class);

    private final PackageManager packageManager;
    private final String packageName;

    private final ContentResolver contentResolver;
    private final ProducersDao producers;
    private final ProducerDatabaseOpener producerDbOpener;
    private final ProducerPackageHelper producerPackageHelper;

    /**
     * Set only inside syncPackages and cleared in its finally block, so an exception cannot leave
     * it stuck true.
     */
    private boolean isSyncing = false;

    /**
     * Takes each collaborator directly; the public constructor derives them from a Context.
     */
    PackageSyncService(
            final String packageName,
            final PackageManager packageManager,
            final ContentResolver contentResolver,
            final ProducerDatabaseOpener producerDbOpener,
            final ProducersDao producers,
            final ProducerPackageHelper producerPackageHelper) {
        this.packageName = packageName;
        this.packageManager = packageManager;
        this.contentResolver = contentResolver;
        this.producerDbOpener = producerDbOpener;
        this.producers = producers;
        this.producerPackageHelper = producerPackageHelper;
    }

    public PackageSyncService(
            final Context context,
            final ProducerDatabaseOpener producerDbOpener,
            final ProducersDao producers) {
        this(
                context.getPackageName(),
                context.getPackageManager(),
                context.getContentResolver(),
                producerDbOpener,
                producers,
                new ProducerPackageHelper(context));
    }

    /**
     * Synchronizes the stored producer sync states with the package manager. Also responsible for deleting any data
     * associated with uninstalled producers.
     */
    public void syncPackages() {
        // We can safely ignore incoming requests if one is already in progress
        if (isSyncing) {
            return;
        }

        isSyncing = true;

        try {
            List<String> staleProducerIds = new ArrayList<>();
            List<ProducerSyncState> producersToInsert = new ArrayList<>();

            // Read once before either pass, so the removal and insertion passes use the same
            // snapshot.
            Set<String> installedProducers = producerPackageHelper.getInstalledProducers(packageManager);

            // Remove uninstalled producers
            final SQLiteDatabase db = producerDbOpener.getWritableDatabase();
            for (ProducerSyncState syncState : producers.getAllSyncStates(db)) {
                String producerId = syncState.getProducerId();

                // A row without a producer id cannot be mapped to a package, so it is skipped and
                // left in the table.
                if (producerId == null) {
                    continue;
                }

                // The installed set is checked by package name, so the producer id is mapped to
                // its package first; this local shadows the field of the same name.
                String packageName = ProducerIdUtils.packageForProducer(producerId);

                if (!installedProducers.contains(packageName)) {
                    // The producer's content is deleted here, while its sync-state row is removed
                    // later in the batch after the loop.
                    contentResolver.delete(UriHelper.createUriForProducer(producerId), null, null);
                    staleProducerIds.add(producerId);
                }
            }
            producers.deleteSyncStates(db, staleProducerIds);

            // Insert new producers
            for (String producerId : installedProducers) {
                // Only installed producers with no stored row get a new state, so existing hashes
                // survive a resync; with installed {a, b} and only a stored, one state is inserted
                // for b.
                if (producers.getSyncState(db, producerId) == null) {
                    producersToInsert.add(new ProducerSyncState(producerId));
                }
            }
            producers.saveSyncStates(db, producersToInsert);
        } finally {
            isSyncing = false;
        }
    }
}
