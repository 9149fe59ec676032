package com.amazon.firelauncher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.firecard.Card;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firecard.deviceclient.clients.ConsumerApiRequestFactory;
import com.amazon.firecard.consumerapi.LocalConsumerApiServer;
import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.LauncherDescriptiveBuilderFactory;
import com.amazon.firecard.template.LauncherEmptyBuilderFactory;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.Compression;
import com.amazon.firelauncher.cardlist.LibraryFragment;
import com.amazon.firelauncher.channels.LibrarySectionRegistry;
import com.amazon.firelauncher.download.DownloadDataManager;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.sis.SisRequest;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MinervaMetricReporter;
import com.amazon.identity.auth.device.api.MapStandIn;
import com.amazon.identity.auth.device.api.TokenKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Card click and impression metrics (survey p3a, "Card and page metrics: impressions, clicks"), on the home
 * screen started from the HOME intent, signed in, with the Library producer's section (a section card and its row
 * cards, as in {@link LibraryPageTest}): a tap on a book of a row reports the card's click (engagement metric) and the
 * page's user action; when the home screen goes to the background, the rows that were on screen are reported as
 * card impressions and a row the collapsed section hides is not. The events are observed where the metrics client
 * stand-in logs them (tag MinervaClient).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CardClickAndImpressionMetricsTest {
    private static final String ACCOUNT = "amzn1.account.METRICS";
    private static final String PRODUCER = "com.example.books";
    private static final String SECTION = "my-books";

    /**
     * Local card service whose endpoint is published through a system property before the activity
     * starts; closed in tearDown.
     */
    private LocalConsumerApiServer cardService;
    /**
     * Kept so a test can drive the lifecycle later, as the background test does with pause and
     * stop.
     */
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    @Before
    public void startHome() throws Exception {
        // Cached static instances would outlive an earlier test in the same JVM; nulling them
        // makes this test's application build new ones, and sentMetrics reads the handler of the
        // reporter the launcher obtains afterwards.
        setStatic(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
        setStatic(MinervaMetricReporter.class, "instance", null);
        final PackageManager packageManager =
                ((Context) ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext()).getPackageManager();
        // Signed in, as the launcher is after set-up (see LauncherStart).
        shadowOf(packageManager).addSystemSharedLibraryName("com.fireos.sdk.mapclientlib");
        // The device offers the metrics service as a system library.
        shadowOf(packageManager).addSystemSharedLibraryName("com.fireos.sdk.minerva");
        // Cleared first so no account or token from an earlier test is still present.
        MapStandIn.clear();
        MapStandIn.setAccount(ACCOUNT);
        MapStandIn.setCustomerAttribute(ACCOUNT, "COR", "US");
        MapStandIn.setCustomerAttribute(ACCOUNT, "PFM", "ATVPDKIKX0DER");
        // The token is stored under the access-token key for the launcher's own application id.
        MapStandIn.setToken(ACCOUNT, TokenKeys.getAccessTokenKeyForPackage(BuildConfig.APPLICATION_ID), "token");
        cardService = new LocalConsumerApiServer();
        // Set before the activity is built, so clients configured at start-up use the local server
        // and the loopback host.
        System.setProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY, cardService.endpoint());
        System.setProperty(SisRequest.HOST_PROPERTY, "127.0.0.1");
        // The Library producer: a package holding the Library producer permission.
        final PackageInfo producer = new PackageInfo();
        producer.packageName = PRODUCER;
        producer.applicationInfo = new ApplicationInfo();
        producer.applicationInfo.packageName = PRODUCER;
        producer.applicationInfo.nonLocalizedLabel = "Books";
        // Requesting the registry's permissions with a granted flag is what the test relies on to
        // make this package a Library producer.
        producer.requestedPermissions = LibrarySectionRegistry.PERMISSIONS;
        producer.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(packageManager).installPackage(producer);

        final Application app = RuntimeEnvironment.getApplication();
        LauncherTestCards.putDownloadService();
        // Resolving HOME and naming the resolved component starts the same activity class the
        // system would pick for the HOME intent.
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        home.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        // setup runs the activity through create, start and resume before settle drains the main
        // looper.
        controller = Robolectric.buildActivity(Launcher.class, home).setup();
        launcher = controller.get();
        settle();
    }

    @After
    public void tearDown() throws Exception {
        MapStandIn.clear();
        System.clearProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY);
        System.clearProperty(SisRequest.HOST_PROPERTY);
        cardService.close();
        // Nulled last, after the server is closed, so the next test's application configures the
        // cloud client again.
        setStatic(FireCardServiceClientConfiguration.class, "instance", null);
        setStatic(DownloadDataManager.class, "instance", null);
    }

    @Test
    public void clickOnABookReportsTheCardClickAndTheUserAction() throws Exception {
        showLibrarySection();
        // Clearing the log here keeps events from start-up and page navigation out of the list the
        // asserts search.
        ShadowLog.clear();

        View book = find(libraryView(), "The Hobbit");
        // The found text view sits inside the book item; climbing parents reaches the first view
        // with a click listener, and performClick returns true only when a listener ran.
        while (!book.hasOnClickListeners()) {
            book = (View) book.getParent();
        }
        assertTrue(book.performClick());

        final List<String> sent = sentMetrics();
        // TemplateId=99 is the template id rowCard uses, and ItemPosition=0 is the row's only
        // book.
        assertNotNull(sent.toString(), find(sent, "Metric=Card Click", "Page=LIBRARY", "CardId=row-1",
                "CardProducerId=" + PRODUCER, "TemplateId=99", "ItemPosition=0", "CardIndex=0"));
        assertNotNull(sent.toString(), find(sent, "component=Library", "action=OPEN"));
        // A click alone must not send impressions; those are expected only when the screen goes to
        // the background.
        assertNull(sent.toString(), find(sent, "Metric=Card Impression"));
    }

    @Test
    public void rowsSeenAreReportedAsImpressionsWhenTheHomeScreenGoesToTheBackground() throws Exception {
        showLibrarySection();
        ShadowLog.clear();

        // Pause then stop moves the activity to the background; settle runs the work the lifecycle
        // callbacks post.
        controller.pause().stop();
        settle();

        // The collapsed section shows its first row only: that row is reported, the hidden one is not.
        final List<String> sent = sentMetrics();
        assertNotNull(sent.toString(), find(sent, "Metric=Card Impression", "Page=LIBRARY", "CardId=row-1",
                "CardProducerId=" + PRODUCER, "TemplateId=99", "ItemPosition=0"));
        // row-2 was never drawn because the section is collapsed, so no impression may name it.
        assertNull(sent.toString(), find(sent, "Metric=Card Impression", "CardId=row-2"));
    }

    /** The Library page with the producer's section of two rows, collapsed to its first row. */
    private void showLibrarySection() throws Exception {
        final MagazineController magazine = launcher.getMagazineController();
        // The page is switched to and settled before cards arrive, so its view exists when the
        // rows are bound.
        magazine.goToPage(magazine.getPageIndex("LIBRARY"));
        settle();
        final CardProducerClient books = CardProducerClient.create(launcher, PRODUCER);
        // The section card goes out in its own push before the rows that target it; the rows'
        // ranks 1 and 2 order them.
        books.push(Collections.singletonList(sectionCard()));
        books.push(Arrays.asList(rowCard("row-1", 1, "Current", "The Hobbit"), rowCard("row-2", 2, "Finished", "Dune")));
        // The view find requires a width above zero, so this waits until the row is laid out, not
        // just inflated.
        waitFor(() -> find(libraryView(), "The Hobbit") != null);
        settle();
        // Confirms the collapsed state both tests depend on: only the first row is drawn.
        assertNull(find(libraryView(), "Dune"));
    }

    /**
     * Returns the first message containing every part, or null; for example, parts "Metric=Card
     * Click" and "CardId=row-1" skip an impression for row-1 and match the click line.
     */
    private static String find(final List<String> metrics, final String... parts) {
        for (final String metric : metrics) {
            boolean all = true;
            for (final String part : parts) {
                all &= metric.contains(part);
            }
            if (all) {
                return metric;
            }
        }
        return null;
    }

    /** Sent metric events, after the reporter's thread has handed them to the metrics client. */
    private List<String> sentMetrics() throws Exception {
        // The reporter hands events to a background handler read here by reflection; idling its
        // looper for one second of the shadow clock runs the posted work, so the metrics client
        // has logged them.
        final MinervaMetricReporter reporter = (MinervaMetricReporter) MetricReporterProvider.getMetricReporter(launcher);
        final Field handler = MinervaMetricReporter.class.getDeclaredField("backgroundHandler");
        handler.setAccessible(true);
        shadowOf(((Handler) handler.get(reporter)).getLooper()).idleFor(Duration.ofSeconds(1));
        final List<String> sent = new ArrayList<>();
        // Only messages under the metrics client's tag count as sent events.
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("MinervaClient")) {
            sent.add(item.msg);
        }
        return sent;
    }

    private static Card sectionCard() throws Exception {
        final String json = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                new LauncherEmptyBuilderFactory().getEmptyHeaderFooterTemplate(96,
                        new TextItem.Builder("My books").build(), new TextItem.Builder("All books").build()).build()));
        // Aggregate card on the LIBRARY target holding a header-footer template with id 96; its id
        // is the section the rows point at.
        return new Card.Builder(PRODUCER, SECTION, "LIBRARY", Compression.compress(json), 1).isAggregate(true).build();
    }

    private static Card rowCard(final String cardId, final int rank, final String header, final String title)
            throws Exception {
        // Each book's primary action opens an activity in the producer's package, giving the
        // tapped item a click handler.
        final AndroidIntentAction open = new AndroidIntentAction.Builder("com.example.books.OPEN",
                AndroidIntentAction.LaunchMode.ACTIVITY, "Open").withPackage(PRODUCER).build();
        final List<DescriptiveImageItem> items = Collections.singletonList(new DescriptiveImageItem.Builder(
                "https://127.0.0.1/" + cardId + ".png", title, title).withId(cardId + "-book")
                .withPrimaryAction(open).build());
        final String json = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                new LauncherDescriptiveBuilderFactory.HeaderTailActionTemplateBuilder(99, items,
                        new TextItem.Builder(header).build()).build()));
        // The child target places the row inside this producer's section of the Library page
        // rather than directly on the page.
        return new Card.Builder(PRODUCER, cardId, Targets.getChildTarget("LIBRARY", PRODUCER, SECTION),
                Compression.compress(json), rank).build();
    }

    private View libraryView() {
        // Returns the first Library fragment's view and fails the test with an AssertionError when
        // none is attached.
        for (final Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LibraryFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Library page");
    }

    private static View find(final View view, final String text) {
        // Depth-first search; a zero-width view is skipped as not drawn, and contentEquals
        // compares the text content of any CharSequence, spans included.
        if (view instanceof TextView && view.getWidth() > 0 && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, bounded, while the card agent and the page work on their threads. */
    private static void waitFor(final Callable<Boolean> condition) throws Exception {
        // At most 120 rounds of 250 ms on the main looper plus 50 ms of real sleep, for 30 s of
        // looper time and at least 6 s of real time; the final assert fails if the condition never
        // held.
        for (int i = 0; i < 120 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.call());
    }

    private static void settle() {
        // Bounded: the launcher runs endless animations.
        for (int i = 0; i < 6; i++) {
            // Six rounds advance the main looper by 3 seconds in total.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the target works because the field is static.
        field.set(null, value);
    }
}
