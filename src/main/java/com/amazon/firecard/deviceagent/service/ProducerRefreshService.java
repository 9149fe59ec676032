package com.amazon.firecard.deviceagent.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.firecard.deviceagent.CardDeviceAgentBroadcaster;
import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducerSyncState;
import com.amazon.firecard.deviceagent.producer.ProducerUtils;
import com.amazon.firecard.deviceagent.producer.ProducersDao;
import com.amazon.firecard.producer.contract.CardProducerCallback;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.service.DefaultServiceBinder;
import com.amazon.firecard.utility.service.ServiceBinder;
import com.amazon.firecard.utility.service.ServiceCall;
import com.amazon.firecard.utility.service.ServiceConnector;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for checking the state of every producer by comparing its client hash (the one we think it has) with the
 * server hash (the one they report to having). If the two don't match up, we inform the producer that we need them to
 * refresh their data.
 */
public class ProducerRefreshService {
    private static final String TAG = FireLog.getTag(ProducerRefreshService.class);
    private static final ServiceBinder DEFAULT_SERVICE_BINDER = new DefaultServiceBinder();
    /**
     * Wraps the bound binder in the producer's callback interface for getProducerSyncHash.
     */
    private static final ServiceConnector.ServiceFactory<CardProducerCallback> CALLBACK_FACTORY =
            new ServiceConnector.ServiceFactory<CardProducerCallback>() {
                @Override
                public CardProducerCallback getService(final IBinder iBinder) {
                    return CardProducerCallback.Stub.asInterface(iBinder);
                }
            };


    private final ProducerDatabaseOpener dbOpenHelper;
    private final ProducersDao producers;
    private final CardDeviceAgentBroadcaster broadcaster;
    private final MetricReporter minervaMetricReporter;


    public ProducerRefreshService(
            final ProducerDatabaseOpener dbOpenHelper,
            final ProducersDao producers,
            final CardDeviceAgentBroadcaster broadcaster,
            final MetricReporter minervaMetricReporter) {
        this.dbOpenHelper = dbOpenHelper;
        this.producers = producers;
        this.broadcaster = broadcaster;
        this.minervaMetricReporter = minervaMetricReporter;
    }

    /**
     * Loops through producers and compares the CDA's and producer's sync states.
     */
    public void refreshProducers(
            final Context ctx,
            final boolean suppressRefresh,
            final boolean forceAllRefresh,
            final boolean appHasBeenCreated) {
        // With appHasBeenCreated false, the empty map selects no sync states, so this call checks
        // no producer.
        refreshProducers(
                ctx,
                Collections.<String, byte[]>emptyMap(),
                Collections.<String>emptySet(),
                suppressRefresh,
                forceAllRefresh,
                appHasBeenCreated);
    }

    /**
     * Loops through producers and compares the CDA's and producer's sync states.
     *
     * @param ctx The application context.
     * @param producerIdToExpectedHash The expected hashes for producers, may be empty (but not null)
     * @param producersForForcedRefresh Producer IDs of any producers that should be forced to refresh.
     * @param waitForAsyncInit If {@code true}, out-of-sync producers are not refreshed.
     * @param forceAllRefresh If {@code true}, clears the server hash of every checked producer so that it is
     *        refreshed.
     * @param appHasBeenCreated If {@code true}, all stored sync states are checked instead of only those with
     *        expected hashes.
     */
    public void refreshProducers(
            final Context ctx,
            final Map<String, byte[]> producerIdToExpectedHash,
            final Set<String> producersForForcedRefresh,
            final boolean waitForAsyncInit,
            final boolean forceAllRefresh,
            final boolean appHasBeenCreated) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Performing Producer refresh.");
        }

        // One state can be added up to three times in a single pass. All collected states are
        // written together after the loop.
        Set<ProducerSyncState> syncStatesToSave = new HashSet<>();
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        /*
            If the app has not been created, then sync states for expected producers are sufficient.
            If the app has been created, then all sync states from the database are checked.
         */
        List<ProducerSyncState> syncStates = appHasBeenCreated
                ? producers.getAllSyncStates(db)
                : getCurrentSyncStates(producerIdToExpectedHash.keySet(), db);

        // Requery our database
        int lostSyncCount = 0;
        // Forced clears and expected client hashes are applied before the needsSync() check, so
        // they decide whether the producer is refreshed in this same pass.
        for (ProducerSyncState syncState : syncStates) {
            String producerId = syncState.getProducerId();
            // Check for forced updates
            if (forceAllRefresh || (producersForForcedRefresh != null && producersForForcedRefresh.contains(producerId))) {
                syncState.setServerHash((byte[]) null);
                syncStatesToSave.add(syncState);
            }

            // Check for refreshIfNeeded()
            if (producerIdToExpectedHash.containsKey(producerId)) {
                // A key mapped to null, as stored for a stale producer whose hash lookup failed,
                // sets the client hash to null.
                syncState.setClientHash(producerIdToExpectedHash.get(producerId));
                syncStatesToSave.add(syncState);
            }

            // If the data is now out of sync
            if (syncState.needsSync() && !waitForAsyncInit) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Producer out of sync (" + syncState + "). Issuing refresh.");
                }
                // The refresh is broadcast immediately. If a later iteration throws, the save
                // below is never reached, but refreshes already issued have gone out.
                ProducerUtils.refreshProducer(
                        ctx,
                        producerId,
                        broadcaster,
                        syncState.isFirstSync() ? "FIRST_SYNC" : "OUT_OF_SYNC"
                );
                // Marks the state as awaiting the producer's sync. It is persisted with the rest
                // at the end.
                syncState.setWaitingForSync();
                syncStatesToSave.add(syncState);

                // Counts refreshes actually issued. It stays 0 when waitForAsyncInit is set.
                lostSyncCount++;
            }
        }

        // Report how many producers lost sync
        if (lostSyncCount > 0) {
            try {
                // Recorded only when at least one producer was refreshed.
                minervaMetricReporter.record(new EventMetric("COMPONENT_CDA", "PRODUCER_SYNC_LOST", lostSyncCount));
            } catch (MetricsValidationException mve) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
            }
        }

        // Copied into a list because saveSyncStates takes a List.
        producers.saveSyncStates(db, new ArrayList<>(syncStatesToSave));
    }

    /**
     * Refreshes every stored producer unconditionally. Hashes are left unchanged and needsSync()
     * is not consulted.
     */
    public void forceRefreshAllProducers(
            final Context ctx) {
        Set<ProducerSyncState> syncStatesToSave = new HashSet<>();
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        // Requery our database
        int lostSyncCount = 0;
        for (ProducerSyncState syncState : producers.getAllSyncStates(db)) {
            String producerId = syncState.getProducerId();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Forcing refresh for producer: " + " (" + syncState + ").");
            }
            ProducerUtils.refreshProducer(
                    ctx,
                    producerId,
                    broadcaster,
                    syncState.isFirstSync() ? "FIRST_SYNC" : "OUT_OF_SYNC"
            );
            syncState.setWaitingForSync();
            syncStatesToSave.add(syncState);

            lostSyncCount++;
        }

        // Report how many producers lost sync
        if (lostSyncCount > 0) {
            try {
                minervaMetricReporter.record(new EventMetric("COMPONENT_CDA", "PRODUCER_SYNC_LOST", lostSyncCount));
            } catch (MetricsValidationException mve) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
            }
        }

        producers.saveSyncStates(db, new ArrayList<>(syncStatesToSave));
    }

    /**
     * IDs without a stored sync state are dropped, so expected hashes for unknown producers are
     * ignored. The result is never larger than the input.
     */
    private List<ProducerSyncState> getCurrentSyncStates(final Set<String> producerIds, final SQLiteDatabase db) {
        List<ProducerSyncState> states = new ArrayList<>(producerIds.size());

        for (String id : producerIds) {
            ProducerSyncState state = producers.getSyncState(db, id);
            if (state != null) {
                states.add(state);
            }
        }

        return states;
    }

    /**
     * Binds to the producer's callback service and asks for its current hash. Returns null on any
     * service error, and also when the service itself returns null.
     */
    public byte[] getProducerSyncHash(final Context context, final String producerId) {
        ServiceCall.Result result = new ServiceConnector<>(
                context, getCallbackIntent(producerId), 1, false, DEFAULT_SERVICE_BINDER, CALLBACK_FACTORY).execute(
                new ServiceCall<byte[], CardProducerCallback>() {
            @Override
            public byte[] execute(final CardProducerCallback service) throws RemoteException {
                return service.getSyncHash(producerId);
            }
        });

        if (result.error != null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error getting sync hash from " + producerId, result.error);
            }
            return null;
        }

        return (byte[]) result.value;
    }

    private static Intent getCallbackIntent(final String producerId) {
        // The producer ID is used as the package name of the component, so the producer's package
        // must declare this service class.
        return new Intent().setClassName(producerId, "com.amazon.firecard.producer.ProducerCallbackService");
    }
}
