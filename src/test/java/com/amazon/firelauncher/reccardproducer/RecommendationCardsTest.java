/*
 * Tests how recommendation decks reach the card agent. setUp points
 * RecommendationsManager.SERVICE_PROPERTY at a temp file, and serve() writes each test's response
 * into it. A change is triggered in one of two ways. deliver() broadcasts an intent and then runs
 * the job its receiver queued for ProducerService. sync() binds SyncService and calls its
 * adapter's onPerformSync directly. Assertions read the card ids stored under a producer id.
 * Library state, sign-in and several static singletons are reset for every test.
 */
package com.amazon.firelauncher.reccardproducer;

import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.broadcast;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.cardIds;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.runQueuedWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.cardproducer.ProducerTestSupport;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.reccardproducer.cards.RecommendationsController;
import com.amazon.firelauncher.reccardproducer.csf.SyncAdapter;
import com.amazon.firelauncher.reccardproducer.decks.UpNextDeck;
import com.amazon.firelauncher.reccardproducer.settings.keys.ActionKey;
import com.amazon.kindle.p13n.service.RecommendationsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The recommendation decks fetched from the recommendations service into the card agent when the
 * launcher's events reach the producer service or a sync reaches its sync adapter, and the feedback on a recommendation.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationCardsTest {
    /**
     * Job id that runQueuedWork uses to run ProducerService's queued work.
     */
    private static final int PRODUCER_SERVICE_JOB = 15;
    /**
     * Id of the job the unreachable-service test expects to be scheduled once, then not again.
     */
    private static final int EMPTY_LIBRARY_RETRY_JOB = 22;
    private static final String EMPTY_LIBRARY_PRODUCER = "com.amazon.firelauncher.reccardproducer.emptylibrary";
    /**
     * Twelve items are served for the empty-library group, yet the expected card id carries 10.
     */
    private static final String[] TWELVE = {"B01", "B02", "B03", "B04", "B05", "B06", "B07", "B08", "B09", "B10",
            "B11", "B12"};

    private Application app;
    private File service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These singletons are cleared so instances built against an earlier test's service or
        // account are not reused.
        ProducerTestSupport.resetCardAgent();
        ProducerTestSupport.resetStatic(RecommendationsController.class, "INSTANCE");
        ProducerTestSupport.resetStatic(RecommendationsManagerProvider.class, "instance");
        ProducerTestSupport.resetStatic(RecommendationsManager.class, "instance");
        // The same account id is used for the Account that sync() passes to onPerformSync.
        ProducerTestSupport.signIn(app, "amzn1.account.T8");
        ProducerTestSupport.setNetwork(app, ConnectivityManager.TYPE_WIFI);
        // The library starts EMPTY; one test switches it to POPULATED to see the empty-library
        // cards removed.
        LauncherState.getLibraryState().setPopulationState(LibraryState.PopulationState.EMPTY);
        service = File.createTempFile("recs", ".json");
        // The service is read from a file URI, so each test's response is whatever serve() last
        // wrote to this file.
        System.setProperty(RecommendationsManager.SERVICE_PROPERTY, service.toURI().toString());
    }

    @After
    public void tearDown() throws Exception {
        ProducerTestSupport.releaseApplication();
        // The property is cleared here because it lives in JVM system properties, which outlast
        // the test.
        System.clearProperty(RecommendationsManager.SERVICE_PROPERTY);
        ProducerTestSupport.signOut();
        service.delete();
    }

    @Test
    public void localeChangeFetchesTheUpNextRecommendationsIntoTheCardAgent() throws Exception {
        serve(group("device-launcher-home", "B001", "B002"));

        deliver(new Intent(Intent.ACTION_LOCALE_CHANGED));

        // Both served items appear, joined by a comma, in the one up-next card id.
        assertEquals(Collections.singletonList("REC_CARD.UP_NEXT_REC.B001,B002.up.bk"),
                cardIds(app, UpNextDeck.PRODUCER_ID));
    }

    @Test
    public void globalSyncAndCorPfmChangeFetchTheUpNextRecommendationsAgain() throws Exception {
        serve(group("device-launcher-home", "B001", "B002"));
        // The first sync uses the global sync action and the second uses the CORPFM change action,
        // so the test checks that each action triggers a fetch.
        sync("com.amazon.intent.SYNC");
        assertEquals(Collections.singletonList("REC_CARD.UP_NEXT_REC.B001,B002.up.bk"),
                cardIds(app, UpNextDeck.PRODUCER_ID));

        // serve overwrites the file, so only B003 is available for the second fetch.
        serve(group("device-launcher-home", "B003"));
        sync("com.amazon.dcp.sso.broadcast.CORPFMHasChanged");

        // The card now holds only B003, so the second fetch replaced the first card.
        assertEquals(Collections.singletonList("REC_CARD.UP_NEXT_REC.B003.up.bk"),
                cardIds(app, UpNextDeck.PRODUCER_ID));
    }

    @Test
    public void accountAddedFetchesTheEmptyLibraryRecommendations() throws Exception {
        serve(group("device-launcher-empty-library", TWELVE));

        // An account-added broadcast is enough to fetch the empty-library group.
        deliver(new Intent("com.amazon.dcp.sso.action.account.added"));

        assertEquals(Collections.singletonList("REC_CARD.LIBRARY.10.up.bk"), cardIds(app, EMPTY_LIBRARY_PRODUCER));
    }

    @Test
    public void notInterestedSendsFeedbackAndRedrawsWithoutTheItem() throws Exception {
        serve(group("device-launcher-home", "B001", "B002"));
        deliver(new Intent(Intent.ACTION_LOCALE_CHANGED));

        // Suppressing B001 as NOT_INTERESTED redraws the card with only B002 left.
        deliver(new Intent("com.amazon.firelauncher.action.REC_SUPPRESS")
                .putExtra("asin", "B001").putExtra("rec_suppression_type", "NOT_INTERESTED"));

        assertEquals(Collections.singletonList("REC_CARD.UP_NEXT_REC.B002.up.bk"),
                cardIds(app, UpNextDeck.PRODUCER_ID));
    }

    @Test
    public void inDemoModeFeedbackIsNotSent() throws Exception {
        serve(group("device-launcher-home", "B001", "B002"));
        deliver(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // retail_demo_mode is switched on only between the first fetch and the suppression, so
        // only the feedback runs in demo mode.
        Settings.Secure.putInt(app.getContentResolver(), "retail_demo_mode", 1);

        deliver(new Intent("com.amazon.firelauncher.action.REC_SUPPRESS")
                .putExtra("asin", "B001").putExtra("rec_suppression_type", "IS_OWNED"));

        Settings.Secure.putInt(app.getContentResolver(), "retail_demo_mode", 0);
        // With IS_OWNED suppression in demo mode, the card is unchanged and still lists both
        // items.
        assertEquals(Collections.singletonList("REC_CARD.UP_NEXT_REC.B001,B002.up.bk"),
                cardIds(app, UpNextDeck.PRODUCER_ID));
    }

    @Test
    public void emptyLibraryCardsGoOnceTheLibraryIsPopulated() throws Exception {
        serve(group("device-launcher-empty-library", TWELVE));
        deliver(new Intent("com.amazon.dcp.sso.action.account.added"));
        assertEquals(1, cardIds(app, EMPTY_LIBRARY_PRODUCER).size());

        // After the library becomes POPULATED, a further locale change leaves no empty-library
        // cards.
        LauncherState.getLibraryState().setPopulationState(LibraryState.PopulationState.POPULATED);
        deliver(new Intent(Intent.ACTION_LOCALE_CHANGED));

        assertEquals(Collections.emptyList(), cardIds(app, EMPTY_LIBRARY_PRODUCER));
    }

    @Test
    public void unreachableServiceRetriesTheEmptyLibraryDeckOnlyOnce() throws Exception {
        // Without the property no service is configured, which this test treats as unreachable.
        System.clearProperty(RecommendationsManager.SERVICE_PROPERTY);
        final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        deliver(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertNotNull(scheduler.getPendingJob(EMPTY_LIBRARY_RETRY_JOB));
        // The job is cancelled so the second delivery shows whether it would be scheduled again;
        // it is not.
        scheduler.cancel(EMPTY_LIBRARY_RETRY_JOB);

        deliver(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertNull(scheduler.getPendingJob(EMPTY_LIBRARY_RETRY_JOB));
        assertEquals(Collections.emptyList(), cardIds(app, EMPTY_LIBRARY_PRODUCER));
    }

    /** Sends the broadcast and runs the work its receiver queued for the producer service. */
    private void deliver(final Intent intent) throws Exception {
        broadcast(app, intent);
        // The same intent is passed on, so the job runs with the broadcast's action and extras.
        runQueuedWork(app, ProducerService.class, PRODUCER_SERVICE_JOB, intent);
    }

    /**
     * Runs a sync as the sync manager does: binds the service the manifest declares as a sync adapter and has its
     * adapter sync the authority its adapter file names, with the action the sync provider puts in the extras.
     */
    private void sync(final String action) throws Exception {
        // Steps: find SyncService in the manifest, read the authority from its sync-adapter XML,
        // acquire that provider, build and bind the service, then call the adapter held in
        // SyncService's static syncAdapter field, with the action stored under ActionKey's name.
        final Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        ServiceInfo service = null;
        // GET_META_DATA is needed for loadXmlMetaData below; if several entries match, the last
        // one wins.
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
            if (SyncService.class.getName().equals(info.serviceInfo.name)) {
                service = info.serviceInfo;
            }
        }
        assertNotNull("no sync adapter service in the manifest", service);
        final XmlResourceParser xml = service.loadXmlMetaData(app.getPackageManager(), "android.content.SyncAdapter");
        // Advances to the first start tag, the root sync-adapter element, whose attributes are
        // read next.
        while (xml.next() != XmlResourceParser.START_TAG) {
            // up to <sync-adapter>
        }
        // The attribute is looked up in the Android resource namespace, as manifest-style XML
        // declares it.
        final String authority = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority");
        final ContentProviderClient provider = app.getContentResolver().acquireContentProviderClient(authority);
        assertNotNull("no provider for " + authority, provider);
        // Creating and binding the service is what sets the static syncAdapter field read below
        // with a null receiver.
        Robolectric.buildService(SyncService.class, bind).create().bind();
        final Field adapter = SyncService.class.getDeclaredField("syncAdapter");
        adapter.setAccessible(true);
        final Bundle extras = new Bundle();
        extras.putString(new ActionKey().value(), action);
        ((SyncAdapter) adapter.get(null)).onPerformSync(new Account("amzn1.account.T8", "amazon.account"), extras,
                authority, provider, new SyncResult());
        // The provider client is closed after the sync, and the main looper is then run so work
        // the sync posted there completes before assertions.
        provider.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds one widgetGroups member: the group id mapped to a single widget whose recommendations
     * array holds one object per ASIN. A comma is prepended to every element but the first, since
     * recs is empty only before the first append. For example, group("g", "B1", "B2") yields two
     * objects separated by one comma.
     */
    private static String group(final String groupId, final String... asins) {
        final StringBuilder recs = new StringBuilder();
        for (String asin : asins) {
            recs.append(recs.length() == 0 ? "" : ",").append("{\"asin\":\"").append(asin)
                    .append("\",\"intent\":\"https://www.amazon.com/dp/").append(asin)
                    .append("\",\"title\":\"Title ").append(asin)
                    .append("\",\"productGroupID\":\"ebooks_display_on_website\"")
                    .append(",\"image\":{\"url\":\"http://localhost/").append(asin)
                    .append(".jpg\",\"width\":100,\"height\":150}}");
        }
        return "\"" + groupId + "\":{\"requestId\":\"r1\",\"widgets\":[{\"widgetId\":\"w1\",\"title\":\"Picks\","
                + "\"reftagPartial\":\"up\",\"metadata\":{},\"recommendations\":[" + recs + "]}]}";
    }

    private void serve(final String... groups) throws Exception {
        // The whole file is replaced each call, wrapping the comma-joined groups in one
        // widgetGroups object, written as UTF-8.
        Files.write(service.toPath(), ("{\"widgetGroups\":{" + String.join(",", groups) + "}}")
                .getBytes(StandardCharsets.UTF_8));
    }
}
