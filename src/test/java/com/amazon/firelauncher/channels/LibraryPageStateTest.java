package com.amazon.firelauncher.channels;

import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.amazon.firecard.Card;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.template.LauncherEmptyBuilderFactory;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.Compression;
import com.amazon.firelauncher.CardDataSourceProvider;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.rearrange.LibraryRearrangeOrderManager;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.LauncherTestCards;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The Library page. A package holding the Library producer permission becomes a saved
 * section; its section card moves the page from loading to populated;
 * the Downloaded filter and hiding the section take its cards off the page.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPageStateTest {
    private static final String PRODUCER = "com.example.books";

    private LauncherApp app;
    private CardConsumerClient client;
    private LibraryState state;

    @Before
    public void setUp() throws Exception {
        app = LauncherTestCards.startCardAgent();
        LauncherTestCards.signIn(app, "library-account");
        // Library producers are looked at once the app suppression settings (COR/PFM, remote settings) are in.
        final java.lang.reflect.Field suppression = LauncherApp.class.getDeclaredField("appSuppressionSettingsCache");
        suppression.setAccessible(true);
        suppression.set(app, null);
        idleUntil(() -> app.getAppSuppressionSettingsCache().isInitialized());
        LauncherTestCards.setStatic(LibraryState.LibraryStatePrefs.class, "sharedPreferences", null);
        // The registry the app made at its start watches the settings from before the sign-in.
        LauncherTestCards.setStatic(LibrarySectionRegistry.class, "instance", null);
        // As on a first start: no sections saved yet (the app's own start saved none).
        app.getSharedPreferences("library_section_prefs", 0).edit().clear().commit();
        client = LauncherTestCards.consumerClient(app);
    }

    @After
    public void tearDown() throws Exception {
        if (state != null) {
            state.tearDown();
        }
        client.tearDown();
        LauncherTestCards.tearDown();
    }

    private static Card sectionCard(final String producerId, final String cardId, final Boolean online)
            throws Exception {
        final String json = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                new LauncherEmptyBuilderFactory().getEmptyHeaderFooterTemplate(96,
                        new TextItem.Builder("Books").build(), new TextItem.Builder("more").build()).build()));
        final Map<String, Object> extras = new HashMap<>();
        extras.put("com.amazon.firelauncher.extra.REQUIRES_CONNECTION", online);
        return new Card.Builder(producerId, cardId, "LIBRARY", Compression.compress(json), 1)
                .isAggregate(true).withExtras(extras).build();
    }

    @Test
    public void accountCacheChangeForTheSameAccountKeepsAPopulatedLibrary() throws Exception {
        // As left by an earlier start: the Library was populated for the signed-in account.
        LibraryState.LibraryStatePrefs.getSharedPreferences(app).edit()
                .putString("shared_pref_account_id_key", "library-account")
                .putString("library_population_state_key", "POPULATED").commit();
        final DataSource<LauncherCard> cards = CardDataSourceProvider.getDataSource("LIBRARY",
                ContentChannels.LIBRARY.getComparator(), ContentChannels.LIBRARY.getCardLimit(), client,
                LauncherState.getLauncherCardFactory(), app);
        state = LibraryState.create(app, cards);
        assertEquals(LibraryState.PopulationState.POPULATED, state.getCurrentPopulationState());

        // The account cache reports a change (say of COR/PFM) while the account stays the same.
        state.registrationChangeListener.onChanged(app.getMapCache());
        assertEquals(LibraryState.PopulationState.POPULATED, state.getCurrentPopulationState());
    }

    @Test
    public void producerSectionIsFoundPopulatesThePageAndIsFilteredOrHidden() throws Exception {
        final PackageInfo producer = new PackageInfo();
        producer.packageName = PRODUCER;
        producer.applicationInfo = new ApplicationInfo();
        producer.applicationInfo.packageName = PRODUCER;
        producer.applicationInfo.name = "Books";
        producer.requestedPermissions = LibrarySectionRegistry.PERMISSIONS;
        producer.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(producer);

        final LibrarySectionRegistry registry = LibrarySectionRegistry.getInstance(app, client);
        final LibrarySectionRegistry unblocked = LibrarySectionRegistry.getUnblockedLibrarySectionRegistry(registry);
        idleUntil(() -> unblocked.getProducers().contains(PRODUCER));
        // The section is saved for the next start.
        idleUntil(() -> app.getSharedPreferences("library_section_prefs", 0)
                .getStringSet("library_sections", null) != null);
        final java.util.Set<String> saved = app.getSharedPreferences("library_section_prefs", 0)
                .getStringSet("library_sections", null);
        assertEquals(1, saved.size());
        assertEquals(PRODUCER, SectionJsonBuilder.parseToSectionInfo(saved.iterator().next()).getProducerId());
        final DataSource<LauncherCard> cards = CardDataSourceProvider.getDataSource("LIBRARY",
                ContentChannels.LIBRARY.getComparator(), ContentChannels.LIBRARY.getCardLimit(), client,
                LauncherState.getLauncherCardFactory(), app);
        state = LibraryState.create(app, cards);
        assertEquals(LibraryState.PopulationState.LOADING_NO_CONTENT_RECEIVED, state.getCurrentPopulationState());
        idleUntil(() -> state.totalSectionCount == 1);

        final CardProducerClient books = CardProducerClient.create(app, PRODUCER);
        books.push(Arrays.asList(sectionCard(PRODUCER, "books", true),
                LauncherTestCards.card(PRODUCER, "b1", Targets.getChildTarget("LIBRARY", PRODUCER, "books"), 1,
                        null, LauncherTestCards.item("b1"))));
        cards.refreshItems();
        final DataSource<LauncherCard> page = state.getDataSource();
        idleUntil(() -> state.getCurrentPopulationState() == LibraryState.PopulationState.POPULATED);
        idleUntil(() -> page.getCount() == 1);
        assertEquals("books", page.getItem(0).getCardId());
        // The state is kept for the next start.
        idleUntil(() -> LibraryState.getLastKnownPopulationState(app) == LibraryState.PopulationState.POPULATED);

        // Downloaded only: the section needs a connection, so it leaves the page; All brings it back.
        state.setContentFilter(LibraryState.DOWNLOADED);
        idleUntil(() -> page.getCount() == 0);
        state.setContentFilter(LibraryState.ALL);
        idleUntil(() -> page.getCount() == 1);

        // Hiding the producer's section takes it off the page.
        LibraryRearrangeOrderManager.getInstance(app).saveHiddenSections(
                Collections.singletonList(registry.getLibrarySection(PRODUCER, null)));
        idleUntil(() -> page.getCount() == 0);
    }
}
