/*
 * Runs the launcher end to end under Robolectric to check the Library page against a local card
 * service. Setup signs in through the account store, starts a local consumer API server and points
 * the request factory at it, and installs a producer package. Only then is the application created
 * and the launcher started from the resolved HOME intent. The test pushes cards through a producer
 * client and polls the page's visible texts with `waitFor`, because cards arrive on other threads.
 * Teardown clears the account, the system properties, the server and the cloud client
 * configuration.
 */
package com.amazon.firelauncher;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import amazon.fluid.widget.DownloadedToggle;

import com.amazon.firecard.Card;
import com.amazon.firecard.consumerapi.LocalConsumerApiServer;
import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firecard.deviceclient.clients.ConsumerApiRequestFactory;
import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.LauncherDescriptiveBuilderFactory;
import com.amazon.firecard.template.LauncherEmptyBuilderFactory;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.Compression;
import com.amazon.firelauncher.cardlist.LibraryFragment;
import com.amazon.firelauncher.channels.LibrarySectionRegistry;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.rearrange.SectionRearrangeActivity;
import com.amazon.firelauncher.sis.SisRequest;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the home screen started from the HOME intent: the Library page says it is empty
 * while its producer's section holds nothing, then shows the section (collapsed to its first row,
 * expanded by "Show more"); the All/Downloaded toggle changes what shows and the "no downloaded"
 * message shows when nothing is left; the Reorder button starts SectionRearrangeActivity.
 *
 * <p>The input is the one the start ({@link LauncherStart}) would put in for the Library: a signed-in
 * device, the producer package installed before the application starts, and the producer's cards: a
 * section card (template 96, aggregate, target LIBRARY) and its child cards (template 99, target
 * {@code LIBRARY/<producer>:<section card id>}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LibraryPageTest {
    private static final String ACCOUNT = "amzn1.account.LIBRARY";
    /**
     * Must be the same package for the installed producer and the pushing client, and is part of
     * each child card's target.
     */
    private static final String PRODUCER = "com.example.books";
    /**
     * The id of the section card; child cards are routed to it through their target.
     */
    private static final String SECTION = "my-books";

    private LocalConsumerApiServer cardService;
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    @Before
    public void startHome() throws Exception {
        // Cleared before the launcher is built, so the launcher reads preferences from a fresh
        // instance.
        setStatic(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
        // Uses the system context's package manager because `RuntimeEnvironment.getApplication()`
        // would create the lazily loaded application before the producer is installed.
        final PackageManager packageManager =
                ((Context) ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext()).getPackageManager();
        // Signed in, as the launcher is after set-up (see LauncherStart).
        shadowOf(packageManager).addSystemSharedLibraryName("com.fireos.sdk.mapclientlib");
        // Cleared first, so no account from an earlier test remains alongside this one.
        MapStandIn.clear();
        MapStandIn.setAccount(ACCOUNT);
        MapStandIn.setCustomerAttribute(ACCOUNT, "COR", "US");
        MapStandIn.setCustomerAttribute(ACCOUNT, "PFM", "ATVPDKIKX0DER");
        // The access token is stored under the key for the launcher's own application id.
        MapStandIn.setToken(ACCOUNT, TokenKeys.getAccessTokenKeyForPackage(BuildConfig.APPLICATION_ID), "token");
        cardService = new LocalConsumerApiServer();
        // Set before the launcher is built, so its card requests go to the local server.
        System.setProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY, cardService.endpoint());
        System.setProperty(SisRequest.HOST_PROPERTY, "127.0.0.1");
        // The Library producer: a package holding the Library producer permission.
        final PackageInfo producer = new PackageInfo();
        producer.packageName = PRODUCER;
        producer.applicationInfo = new ApplicationInfo();
        producer.applicationInfo.packageName = PRODUCER;
        producer.applicationInfo.nonLocalizedLabel = "Books";
        producer.requestedPermissions = LibrarySectionRegistry.PERMISSIONS;
        producer.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        // Installed before the application exists, matching the class comment's "installed before
        // the application starts".
        shadowOf(packageManager).installPackage(producer);

        // With lazy loading on, this call is what creates the application, after the producer
        // package is in place.
        final Application app = RuntimeEnvironment.getApplication();
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        // Makes the intent explicit with the resolved activity, so it is started as the HOME
        // handler.
        home.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        controller = Robolectric.buildActivity(Launcher.class, home).setup();
        launcher = controller.get();
        settle();
    }

    @After
    public void tearDown() throws Exception {
        MapStandIn.clear();
        System.clearProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY);
        System.clearProperty(SisRequest.HOST_PROPERTY);
        // Closed after the endpoint property is cleared, so nothing later resolves to the stopped
        // server.
        cardService.close();
        setStatic(FireCardServiceClientConfiguration.class, "instance", null);
    }

    @Test
    public void sectionsShowToggleFiltersEmptyMessageAndReorderOpensRearrange() throws Exception {
        final MagazineController magazine = launcher.getMagazineController();
        // Moves to the Library page by its name so the `LibraryFragment` view is laid out and
        // measured; `collectTexts` skips views with zero width.
        magazine.goToPage(magazine.getPageIndex("LIBRARY"));
        settle();

        // The producer's only section holds nothing yet: the Library is empty and says so.
        final CardProducerClient books = CardProducerClient.create(launcher, PRODUCER);
        // Only the section card is pushed; with no child rows the page reports itself empty.
        books.push(Collections.singletonList(sectionCard()));
        final String empty = launcher.getString(R.string.library_empty_message);
        waitFor(() -> texts().contains(empty));

        // Its rows come: the section shows. It needs a connection, so Downloaded leaves nothing.
        books.push(Arrays.asList(rowCard("row-1", "Current", "The Hobbit"),
                rowCard("row-2", "Finished", "Dune")));
        // The section shows collapsed to its first row; "Show more" expands it.
        final String showMore = launcher.getString(com.amazon.firecard.view.R.string.expand_collapse_show_more);
        waitFor(() -> texts().contains("My books") && texts().contains(showMore));
        // Exactly one of the two titles is visible, because the collapsed section shows only its
        // first row and `collectTexts` ignores hidden or zero-width views.
        assertEquals(1, texts().stream().filter(t -> t.equals("Dune") || t.equals("The Hobbit")).count());
        // `performClick` returns true only when a click listener is attached, so this also checks
        // that "Show more" is wired.
        assertTrue(find(libraryView(), showMore).performClick());
        waitFor(() -> texts().contains("Dune") && texts().contains("The Hobbit"));
        assertTrue(texts().containsAll(Arrays.asList("Current", "Finished")));
        assertFalse(texts().contains(empty));
        assertEquals(LibraryState.PopulationState.POPULATED,
                LauncherState.getLibraryState().getCurrentPopulationState());

        final DownloadedToggle toggle = libraryView().findViewById(R.id.downloaded_toggle);
        assertNotNull(toggle);
        // The section card carries the requires-connection extra, so the Downloaded filter removes
        // it and the page shows the no-downloaded message.
        toggle.findViewById(DownloadedToggle.DOWNLOADED_BUTTON_ID).performClick();
        final String noDownloaded = launcher.getString(R.string.no_downloaded_message);
        waitFor(() -> texts().contains(noDownloaded));
        assertFalse(texts().contains("My books"));
        // Switching back to All brings the section back and hides the no-downloaded message.
        toggle.findViewById(DownloadedToggle.ALL_BUTTON_ID).performClick();
        waitFor(() -> texts().contains("My books"));
        assertFalse(texts().contains(noDownloaded));

        // The Reorder button, tapped where its label shows.
        final String reorderLabel = launcher.getString(R.string.rearrange_button_label);
        waitFor(() -> texts().contains(reorderLabel));
        View reorder = find(libraryView(), reorderLabel);
        // The label's `TextView` may not be clickable itself, so this climbs to the nearest
        // clickable ancestor, which is the button.
        while (!reorder.isClickable()) {
            reorder = (View) reorder.getParent();
        }
        assertTrue(reorder.performClick());
        // Robolectric records started intents instead of launching them; the next one must target
        // the rearrange activity.
        final Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SectionRearrangeActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Builds the section card. Its template 96 payload has the header "My books" and the footer
     * "All books", serialized as a one-element list and compressed. It is marked aggregate and
     * flagged as needing a connection, which the Downloaded toggle relies on.
     */
    private static Card sectionCard() throws Exception {
        final String json = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                new LauncherEmptyBuilderFactory().getEmptyHeaderFooterTemplate(96,
                        new TextItem.Builder("My books").build(), new TextItem.Builder("All books").build()).build()));
        return new Card.Builder(PRODUCER, SECTION, "LIBRARY", Compression.compress(json), 1)
                .isAggregate(true).withExtra("com.amazon.firelauncher.extra.REQUIRES_CONNECTION", Boolean.TRUE)
                .build();
    }

    /**
     * Builds one child row. The payload holds one image item whose two text fields are both the
     * title, plus the header text. The card's target comes from `Targets.getChildTarget` so the
     * row lands under the section card.
     */
    private static Card rowCard(final String cardId, final String header, final String title) throws Exception {
        final List<DescriptiveImageItem> items = Collections.singletonList(new DescriptiveImageItem.Builder(
                "https://127.0.0.1/" + cardId + ".png", title, title).build());
        final String json = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                new LauncherDescriptiveBuilderFactory.HeaderTailActionTemplateBuilder(99, items,
                        new TextItem.Builder(header).build()).build()));
        return new Card.Builder(PRODUCER, cardId, Targets.getChildTarget("LIBRARY", PRODUCER, SECTION),
                Compression.compress(json), 1).build();
    }

    /**
     * Returns the view of the first `LibraryFragment` among the launcher's fragments, and fails
     * the test if none has been added.
     */
    private View libraryView() {
        for (final Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LibraryFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Library page");
    }

    /** The texts the Library page shows. */
    private List<String> texts() {
        final List<String> texts = new ArrayList<>();
        collectTexts(libraryView(), texts);
        return texts;
    }

    /**
     * Depth-first search for the first `TextView` whose text equals `text` character by character,
     * comparing any `CharSequence`. Unlike `collectTexts`, it also searches hidden views, and it
     * returns null when nothing matches.
     */
    private static View find(final View view, final String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    /**
     * A view that is not `VISIBLE`, or has zero width, is skipped together with its whole subtree.
     * Texts are trimmed before they are added.
     */
    private static void collectTexts(final View view, final List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText() != null) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs the main looper, bounded, while the card agent and the registry work on their threads. */
    private static void waitFor(final Callable<Boolean> condition) throws Exception {
        // Up to 120 rounds, each advancing the main looper by 250 ms and sleeping 50 ms so
        // background threads can run. That is at most 30 s of looper time and about 6 s of real
        // sleep.
        for (int i = 0; i < 120 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Checks the condition once more, so a condition met only by the last round still passes.
        assertTrue("condition not met in time", condition.call());
    }

    private static void settle() {
        // Bounded: the launcher runs endless animations.
        for (int i = 0; i < 6; i++) {
            // Six rounds of 500 ms give 3 s of looper time, enough for startup work without
            // waiting on endless animations.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Sets a static field by reflection; the null receiver is what makes it static-only.
     */
    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
