/*
 * Tests tab filters against a local consumer-API server. The first test runs the search-card use
 * case for a pill and reads the tab through the get-target use case with a FilterSelection. It
 * then checks that a repeat search is skipped and that clearing the search makes the next one call
 * the cloud. The second test puts the FilterRowView view model in a host fragment inside a
 * Robolectric activity, commits the More filters bottom sheet, and checks the selection after the
 * filter rules have run.
 */
package com.amazon.firelauncher.domain;

import static com.amazon.firelauncher.domain.ForYouCloudTargetTest.ACCOUNT;
import static com.amazon.firelauncher.domain.ForYouCloudTargetTest.TAB;
import static com.amazon.firelauncher.domain.ForYouCloudTargetTest.await;
import static com.amazon.firelauncher.domain.ForYouCloudTargetTest.cloudCard;
import static com.amazon.firelauncher.domain.ForYouCloudTargetTest.loadedContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.amazon.firecard.consumerapi.LocalConsumerApiServer;
import com.amazon.firecard.deviceclient.clients.ConsumerApiRequestFactory;
import com.amazon.firelauncher.BuildConfig;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.consumercontextv2.ConsumerContext;
import com.amazon.firelauncher.sis.SisRequest;
import com.amazon.firelauncher.target.data.repository.entity.FilterType;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.firelauncher.ui.DaliFYViewModelFactory;
import com.amazon.firelauncher.ui.FilterInfo;
import com.amazon.firelauncher.ui.FilterSelection;
import com.amazon.firelauncher.ui.TabFilterSelectionState;
import com.amazon.firelauncher.ui.TabViewModelFactory;
import com.amazon.firelauncher.view.FilterRowView;
import com.amazon.identity.auth.device.api.MapStandIn;
import com.amazon.identity.auth.device.api.TokenKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * Tab filter pills. Selecting a pill searches the cloud for the tab's cards under that
 * filter; the tab then shows the cards found; the same search again is answered from the cache;
 * clearing the search forgets it, so the next one asks the cloud again. Committing the More
 * filters sheet runs the filter rules on its selection before that selection is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class TabFilterSearchTest {
    private LocalConsumerApiServer server;

    @Before
    public void setUp() throws Exception {
        // Same order as in ForYouCloudTargetTest: properties and account data first, then start
        // and signIn, then resetRepository, so the repository is built for the signed-in account.
        server = new LocalConsumerApiServer();
        System.setProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY, server.endpoint());
        System.setProperty(SisRequest.HOST_PROPERTY, "127.0.0.1");
        MapStandIn.setCustomerAttribute(ACCOUNT, "COR", "US");
        MapStandIn.setCustomerAttribute(ACCOUNT, "PFM", "ATVPDKIKX0DER");
        MapStandIn.setToken(ACCOUNT, TokenKeys.getAccessTokenKeyForPackage(BuildConfig.APPLICATION_ID), "Atna|token");
        final LauncherApp app = LauncherTestCards.startCardAgent();
        LauncherTestCards.signIn(app, ACCOUNT);
        com.amazon.firelauncher.consumercontextv2.ConsumerContextTest.resetRepository(app);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY);
        System.clearProperty(SisRequest.HOST_PROPERTY);
        MapStandIn.clear();
        server.close();
        LauncherTestCards.tearDown();
    }

    /**
     * Runs a FILTER_PILL search with id s1 and collects every state in order. The get-target call
     * later passes the same s1 in its FilterSelection to read this search's cards.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<SearchCardState> search(final ConsumerContext context, final Set<FilterInfo> pills)
            throws Exception {
        final Flow<SearchCardState> states = TabViewModelFactory.Companion.getSearchCardUseCase()
                .invoke(TAB, "FILTER_PILL", context, pills, "s1");
        return await((scope, c) -> FlowKt.toList(states, new ArrayList<SearchCardState>(), (Continuation) c));
    }

    @Test
    public void pillSearchShowsFoundCardsIsCachedAndCleared() throws Exception {
        final ConsumerContext context = loadedContext();
        ForYouCloudTargetTest.loadDeviceFeeds();
        server.putCloudCards(TAB, Collections.singletonList(cloudCard(TAB, "c1", 1, 3_600_000L)));
        // A first refresh gives the tab stored card c1 before searching. The server's list for TAB
        // is then replaced by the cards the search should find.
        ForYouCloudTargetTest.refresh(context, "r1");

        // FilterInfo takes the item id and then the category id, as FREE with COST shows in the
        // second test.
        final Set<FilterInfo> watch = Collections.singleton(new FilterInfo("WATCH", "CONTENT_TYPE"));
        // The service finds the tab's cards that are in the pill's filter item.
        final java.util.Map<String, String> inWatch = Collections.singletonMap("CONTENT_TYPE", "WATCH");
        // Each found card's extras carry the pill's category and item, CONTENT_TYPE mapped to
        // WATCH.
        server.putCloudCards(TAB, Arrays.asList(cloudCard(TAB, "found1", 1, 3_600_000L, inWatch),
                cloudCard(TAB, "found2", 2, 3_600_000L, inWatch)));
        // A first search makes exactly three states: Started, Triggered and Completed(true).
        assertEquals(Arrays.asList(SearchCardState.Started.INSTANCE, SearchCardState.Triggered.INSTANCE,
                new SearchCardState.Completed(true)), search(context, watch));

        // The tab under the pill shows the cards found.
        final Flow<GetTargetUseCase.Result> results = TabViewModelFactory.Companion.getGetTargetUseCase().invoke(TAB,
                TabViewModelFactory.Companion.getTabFilterProviders(),
                TabViewModelFactory.Companion.getTargetDataProcessors(), context, 0,
                new FilterSelection(watch, Collections.<FilterInfo>emptySet(), "s1"));
        // The pill selection goes in the first set of FilterSelection, with an empty second set.
        final GetTargetUseCase.Result shown = await((scope, c) -> FlowKt.first(results, c));
        assertTrue(shown.toString(), shown instanceof GetTargetUseCase.Result.Present);
        final List<String> ids = new ArrayList<>();
        for (LauncherCard card : ((GetTargetUseCase.Result.Present) shown).getLauncherTarget().getCards()) {
            ids.add(card.getCardId());
        }
        // The found cards replace c1 in the tab and keep their rank order.
        assertEquals(Arrays.asList("found1", "found2"), ids);

        // The same pill again: the cards found are still fresh.
        assertTrue(search(context, watch).get(1) instanceof SearchCardState.Skipped);

        // Clearing the search forgets the cards, so the pill asks the cloud again.
        DaliFYViewModelFactory.Companion.getClearSearchCardUseCase().invoke();
        // Index 1 is the state that says whether the cloud was called. It is Triggered again
        // because clearing dropped the cached search.
        assertEquals(SearchCardState.Triggered.INSTANCE, search(context, watch).get(1));
    }

    @Test
    public void committingTheMoreFiltersSheetAppliesRulesToTheNewSelection() throws Exception {
        // The host fragment is added with commitNow so it is attached before ViewModelProvider
        // scopes the model to it and before its child fragment manager shows the sheet.
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Fragment host = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        final FilterRowView.ViewModel model = new ViewModelProvider(host).get(FilterRowView.ViewModel.class);
        model.initialize(activity.getApplicationContext());
        model.setTabFilterSelectionState(new TabFilterSelectionState(TAB));
        // Three categories, one item each. WATCH is GENERATIVE, while FREE and COMEDY are
        // REDUCTIVE, and COMEDY is the item the rule later drops.
        model.setCategories(Arrays.asList(
                new FilterRowView.FilterCategory("CONTENT_TYPE", "Type", false, Collections.singletonList(
                        new FilterRowView.FilterItem("WATCH", "Watch", FilterType.GENERATIVE, false, true))),
                new FilterRowView.FilterCategory("COST", "Cost", true, Collections.singletonList(
                        new FilterRowView.FilterItem("FREE", "Free", FilterType.REDUCTIVE, false, true))),
                new FilterRowView.FilterCategory("GENRE", "Genre", true, Collections.singletonList(
                        new FilterRowView.FilterItem("COMEDY", "Comedy", FilterType.REDUCTIVE, true, true)))));
        // Free goes with no genre.
        model.setFilterRules(Collections.singletonList(new FilterRowView.FilterCategoryRule.IncompatibleFilterCategoryRule(
                Collections.singletonList("FREE"), 0, Collections.singletonList("GENRE"))));

        // In the More sheet the user picks Free (the sheet edits its copies) and commits.
        model.setDialogCategories(model.snapshotDialogCategories(model.getCategories()));
        // Only the snapshot copies change here. The model's categories are left alone until the
        // commit button is clicked.
        model.getDialogCategories().get(0).get(0).setSelected(true);
        final FilterRowView.FilterBottomSheetDialog sheet = new FilterRowView.FilterBottomSheetDialog();
        sheet.showNow(host.getChildFragmentManager(), "FILTER_ROW_DIALOG");
        // Commits, then idles the main looper so work posted by the click finishes before the
        // state is read.
        sheet.requireView().findViewById(R.id.filter_dialog_commit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The rule drops Comedy before the selection goes out.
        assertEquals(new FilterSelection(Collections.<FilterInfo>emptySet(),
                Collections.singleton(new FilterInfo("FREE", "COST")), null),
                model.getTabFilterSelectionState().getFilterSelection());
    }
}
