package com.amazon.firecard.deviceagent.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * A producer package the agent does not know yet is asked to refresh (REFRESH_CARDS) when it is
 * installed. The agent's start-up package sync runs in the background and records every installed producer, so the
 * producer is installed only after that sync is done; otherwise the sync may record it first and the install is
 * taken for a repeat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewProducerPackageTest {
    private static final String PRODUCER = "com.example.producer";

    private Application app;
    private PackageEventService service;

    @Before
    public void setUp() throws Exception {
        CdaAppComponentHolder.clearAppComponent();
        final Field bootstrapped = CdaAndroidBootstrap.class.getDeclaredField("bootstrapped");
        bootstrapped.setAccessible(true);
        bootstrapped.setBoolean(null, false);
        app = RuntimeEnvironment.getApplication();
        CdaAndroidBootstrap.bootstrapIfNeeded(app);
        // Shares the start-up sync's lock: returns once that sync has run, or runs it so the start-up one is skipped.
        Robolectric.buildService(LocalProviderService.class).create().get().synchronizer.syncPackagesIfNeeded();

        final PackageInfo producer = new PackageInfo();
        producer.packageName = PRODUCER;
        producer.applicationInfo = new ApplicationInfo();
        producer.applicationInfo.packageName = PRODUCER;
        producer.requestedPermissions = new String[] {"com.amazon.firecard.permission.CARD_PRODUCER"};
        producer.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(producer);

        service = Robolectric.buildService(PackageEventService.class).create().get();
    }

    @Test
    public void newProducerPackage_isAskedToRefreshOnce() {
        service.onHandleWork(packageEvent(Intent.ACTION_PACKAGE_ADDED));
        assertEquals(1, refreshBroadcasts());

        // A repeated add finds the producer's row and sends nothing more.
        service.onHandleWork(packageEvent(Intent.ACTION_PACKAGE_ADDED));
        assertEquals(1, refreshBroadcasts());
    }

    private Intent packageEvent(final String action) {
        return new Intent(action).putExtra(PackageEventService.EXTRA_PACKAGE_NAME, PRODUCER);
    }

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
