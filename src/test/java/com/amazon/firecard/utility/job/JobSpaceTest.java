package com.amazon.firecard.utility.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.InternalJobIntentService;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JobSpaceTest {

    enum Action { SYNC, REFRESH }

    enum Reason { PERIODIC, NO_WIFI }

    enum Target { BOOKS, VIDEOS }

    public static class WorkService extends InternalJobIntentService {
        @Override
        protected void onHandleWork(final Intent intent) {
        }
    }

    public static class OtherService extends InternalJobIntentService {
        @Override
        protected void onHandleWork(final Intent intent) {
        }
    }

    /** Space ids are taken once per process, so each test space gets its own id. */
    private static final class Space extends SimpleJobSpace<Action, Reason, Target> {
        Space(final short spaceId) {
            super(spaceId);
            registerJob((short) 0, Action.SYNC, Reason.PERIODIC);
            registerJob((short) 1, Action.REFRESH, Reason.NO_WIFI, Target.BOOKS, Target.VIDEOS);
            registerJob((short) 2, WorkService.class);
        }

        void register(final short localId, final Action action, final Reason reason) {
            registerJob(localId, action, reason);
        }
    }

    @Test
    public void jobIdsAreUniqueAcrossSpacesAndResolveBack() {
        final Space first = new Space((short) 40);
        final Space second = new Space((short) 41);

        final JobId<Action, Reason, Target> sync = first.getJobId(Action.SYNC, Reason.PERIODIC);
        assertEquals((40 << 16), sync.getId());
        assertEquals((41 << 16), second.getJobId(Action.SYNC, Reason.PERIODIC).getId());
        // Targets are matched as a set, in any order.
        final JobId<Action, Reason, Target> refresh =
                first.getJobId(Action.REFRESH, Reason.NO_WIFI, Target.VIDEOS, Target.BOOKS);
        assertEquals((40 << 16) | 1, refresh.getId());
        assertTrue(refresh.getTargets().contains("BOOKS"));

        assertSame(refresh, first.getJobId(refresh.getId()));
        assertTrue(first.isJobSupported(sync.getId()));
        assertFalse(first.isJobSupported(second.getJobId(Action.SYNC, Reason.PERIODIC).getId()));
        assertEquals(1, first.getJobIds(Action.REFRESH).size());
    }

    @Test
    public void takenSpaceIdsAndLocalIdsAreRefused() {
        final Space space = new Space((short) 42);
        try {
            new Space((short) 42);
            fail("a second space took space id 42");
        } catch (IllegalStateException expected) {
        }
        try {
            space.register((short) 2, Action.SYNC, Reason.NO_WIFI);
            fail("local id 2 was taken twice");
        } catch (IllegalArgumentException expected) {
        }
        try {
            space.getJobId(Action.SYNC, Reason.NO_WIFI);
            fail("an unregistered job was found");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void workIsEnqueuedUnderTheServicesJobId() {
        final Context context = RuntimeEnvironment.getApplication();
        final Space space = new Space((short) 43);

        space.enqueueJobIntentServiceWork(context, new Intent().setClassName(context, WorkService.class.getName()));
        final JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        assertNotNull(scheduler.getPendingJob((43 << 16) | 2));

        try {
            space.enqueueJobIntentServiceWork(context,
                    new Intent().setClassName(context, OtherService.class.getName()));
            fail("work for an unregistered service was enqueued");
        } catch (IllegalArgumentException expected) {
        }
    }
}
