/*
 * Tests when the package event service broadcasts REFRESH_CARDS to a producer whose package was
 * replaced, depending on the client and server hashes stored for it. `setUp` bootstraps, waits out
 * the start-up package sync, installs a package that has been granted the card producer
 * permission, and creates the event service and a second `LocalProviderService` whose producer
 * table the tests write. Each test saves hashes through that store, hands a `PACKAGE_REPLACED`
 * intent to `onHandleWork` and counts the REFRESH_CARDS broadcasts addressed to the producer
 * package.
 */
package com.amazon.firecard.deviceagent.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.deviceagent.producer.ProducerSyncState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Producers are asked to refresh (REFRESH_CARDS) when new or when their sync hash is stale. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageEventServiceTest {
    private static final String PRODUCER = "com.example.producer";

    private Application app;
    private PackageEventService service;
    private LocalProviderService store;

    @Before
    public void setUp() throws Exception {
        // Resets the process-wide component and private static bootstrap flag so that
        // `bootstrapIfNeeded` below really bootstraps for this test.
        CdaAppComponentHolder.clearAppComponent();
        final Field bootstrapped = CdaAndroidBootstrap.class.getDeclaredField("bootstrapped");
        bootstrapped.setAccessible(true);
        bootstrapped.setBoolean(null, false);
        app = RuntimeEnvironment.getApplication();
        CdaAndroidBootstrap.bootstrapIfNeeded(app);
        // Shares the start-up sync's lock: returns once that sync has run, or runs it so the start-up one is skipped.
        Robolectric.buildService(LocalProviderService.class).create().get().synchronizer.syncPackagesIfNeeded();

        // The package requests the producer permission with the matching GRANTED flag, which makes
        // it a producer to the agent. It is installed only after the start-up sync has run.
        final PackageInfo producer = new PackageInfo();
        producer.packageName = PRODUCER;
        producer.applicationInfo = new ApplicationInfo();
        producer.applicationInfo.packageName = PRODUCER;
        producer.requestedPermissions = new String[] {"com.amazon.firecard.permission.CARD_PRODUCER"};
        producer.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(producer);

        service = Robolectric.buildService(PackageEventService.class).create().get();
        // Holds the agent's producer table.
        store = Robolectric.buildService(LocalProviderService.class).create().get();
    }

    @Test
    public void updatedProducer_isAskedToRefreshOnlyWhenItsHashIsStale() {
        // Equal hashes (3 and 3) mean the producer is up to date, so the replace event sends
        // nothing.
        saveHashes(3, 3);
        service.onHandleWork(packageEvent(Intent.ACTION_PACKAGE_REPLACED));
        assertEquals(0, refreshBroadcasts());

        // Different hashes (3 and 4) make it stale. Broadcasts accumulate over the test, so the
        // count rises from 0 to 1.
        saveHashes(3, 4);
        service.onHandleWork(packageEvent(Intent.ACTION_PACKAGE_REPLACED));
        assertEquals(1, refreshBroadcasts());
    }

    @Test
    public void hashesSavedAfterTheDatabaseIsRebuilt_areRead() {
        saveHashes(3, 3);
        // Deletes the producer database file. The next save must go into a rebuilt database that
        // the service then reads, or the missing equal hashes would trigger a refresh.
        store.producerDbOpener.deleteDatabaseFile();
        saveHashes(3, 3);
        service.onHandleWork(packageEvent(Intent.ACTION_PACKAGE_REPLACED));
        assertEquals(0, refreshBroadcasts());
    }

    private void saveHashes(final int clientHash, final int serverHash) {
        final ProducerSyncState state = new ProducerSyncState(PRODUCER);
        state.setClientHash(clientHash);
        state.setServerHash(serverHash);
        // Writes the state through the store's producer table helper, so the event service reads
        // the same rows.
        store.producers.saveSyncState(store.producerDbOpener.getWritableDatabase(), state);
    }

    private Intent packageEvent(final String action) {
        return new Intent(action).putExtra(PackageEventService.EXTRA_PACKAGE_NAME, PRODUCER);
    }

    /**
     * Counts REFRESH_CARDS broadcasts targeted at the producer package among every broadcast
     * recorded since the test began.
     */
    private int refreshBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.amazon.firecard.action.REFRESH_CARDS".equals(intent.getAction())
                    && PRODUCER.equals(intent.getPackage())) {
                count++;
            }
        }
        return count;
    }
}
