package com.amazon.firelauncher.cardproducer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firecard.utility.ConcurrentCache;
import com.amazon.firecard.utility.PhoenixModules;
import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firecard.utility.account.MapAccess;
import com.amazon.firecard.utility.account.MapAccessProvider;
import com.amazon.identity.auth.device.api.MapStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the producer tests share: broadcasts delivered as Android delivers them, the queued work a
 * receiver enqueued run by its service, and the cards that reached the card agent's CardProvider.
 */
public final class ProducerTestSupport {
    private ProducerTestSupport() {
    }

    /** Sends the broadcast to the receivers the manifest registers for it and lets them run. */
    public static void broadcast(final Context context, final Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that work for the service is queued with the job scheduler under the given job id,
     * then hands the intent to the service's onHandleWork as JobIntentService does.
     */
    public static void runQueuedWork(final Context context, final Class<? extends Service> service, final int jobId,
                                     final Intent work) throws Exception {
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        final JobInfo job = scheduler.getPendingJob(jobId);
        assertNotNull("no work queued under job id " + jobId, job);
        assertTrue(service.getName().equals(job.getService().getClassName()));
        scheduler.cancel(jobId);
        handle(service, work.setClassName(context, service.getName()));
    }

    /** Runs the intent through the service's onHandleWork on a created service. */
    public static void handle(final Class<? extends Service> service, final Intent work) throws Exception {
        final Service instance = Robolectric.buildService(service).create().get();
        Method onHandleWork = null;
        for (Class<?> type = service; onHandleWork == null; type = type.getSuperclass()) {
            try {
                onHandleWork = type.getDeclaredMethod("onHandleWork", Intent.class);
            } catch (NoSuchMethodException e) {
                // declared further up
            }
        }
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(instance, work);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<JobInfo> pendingJobs(final Context context, final Class<?> service) {
        final List<JobInfo> jobs = new ArrayList<>();
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (service.getName().equals(job.getService().getClassName())) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    public static void setNetwork(final Context context, final Integer type) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** The ids of the cards the producer holds in the card agent, in rank order. */
    public static List<String> cardIds(final Context context, final String producerId) {
        final List<String> ids = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(UriHelper.createUriForProducer(producerId),
                null, null, null, "rank")) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getString(cursor.getColumnIndexOrThrow("card_id")));
            }
        }
        return ids;
    }

    /** Clears the named static singleton fields so a test starts them on its own application. */
    public static void resetStatic(final Class<?> type, final String... fields) throws Exception {
        for (String name : fields) {
            final Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Signs the account in on a device that has the sign-in library, and drops the account access
     * the application and the process made before the test started.
     */
    public static void signIn(final Context context, final String account) throws Exception {
        // The application's start-up work may still be making its account access on another
        // thread; drop it again until the access in use sees the account.
        for (int attempt = 0; attempt < 20
                && !account.equals(AccountUtils.getMapAccess(context).getAccount()); attempt++) {
            dropAccountAccess(context, account);
            Thread.sleep(attempt * 50L);
        }
        assertTrue("account access without the account", account.equals(AccountUtils.getMapAccess(context).getAccount()));
    }

    /** Signs out and gives the device back its own answer on the sign-in library. */
    public static void signOut() throws Exception {
        MapStandIn.clear();
        final Field override = PhoenixModules.class.getDeclaredField("isEnabledOverride");
        override.setAccessible(true);
        override.set(PhoenixModules.MAP, null);
        resetStatic(MapAccessProvider.class, "mapAccess");
    }

    private static void dropAccountAccess(final Context context, final String account) throws Exception {
        MapStandIn.setAccount(account);
        PhoenixModules.MAP.setEnabledOverride(true);
        resetStatic(MapAccessProvider.class, "mapAccess");
        final Object app = context.getApplicationContext();
        final Field components = app.getClass().getDeclaredField("mComponents");
        components.setAccessible(true);
        final Field cache = ConcurrentCache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(components.get(app))).remove(MapAccess.class);
        final Field appAccess = app.getClass().getDeclaredField("mapAccess");
        appAccess.setAccessible(true);
        appAccess.set(app, null);
    }

    /**
     * The launcher's application sets the cloud card client's configuration once per process, and a
     * second application in the same process is refused; each test lets the next one start its own.
     */
    public static void releaseApplication() throws Exception {
        resetStatic(FireCardServiceClientConfiguration.class, "instance");
        forgetWorkEnqueuers();
    }

    /** Queued work keeps the job scheduler of the application that first queued it. */
    private static void forgetWorkEnqueuers() throws Exception {
        final Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** The card agent keeps its component per process; each test boots it on its own application. */
    public static void resetCardAgent() throws Exception {
        forgetWorkEnqueuers();
        CdaAppComponentHolder.clearAppComponent();
        final Field bootstrapped = CdaAndroidBootstrap.class.getDeclaredField("bootstrapped");
        bootstrapped.setAccessible(true);
        bootstrapped.setBoolean(null, false);
    }
}
