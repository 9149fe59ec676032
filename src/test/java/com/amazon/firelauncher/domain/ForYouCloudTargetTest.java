/*
 * Tests a For You tab served by a local consumer-API server. setUp points the card client at that
 * server, signs an account in and rebuilds the context repository. The test then drives the
 * refresh use case and reads the tab back through the get-target use case. The static helpers
 * (await, loadedContext, loadDeviceFeeds, cloudCard, refresh) and the two constants are imported
 * by the failure and filter-search tests, so changing them changes those tests too.
 */
package com.amazon.firelauncher.domain;

import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.firecard.consumerapi.LocalConsumerApiServer;
import com.amazon.firecard.consumerapi.model.v2.CachingPolicy;
import com.amazon.firecard.consumerapi.model.v2.CardType;
import com.amazon.firecard.consumerapi.model.v2.CloudCard;
import com.amazon.firecard.deviceclient.clients.ConsumerApiRequestFactory;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.LauncherImageBuilderFactory;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firelauncher.BuildConfig;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.consumercontextv2.ConsumerContext;
import com.amazon.firelauncher.consumercontextv2.ContextState;
import com.amazon.firelauncher.consumercontextv2.SettingsContext;
import com.amazon.firelauncher.domain.filter.Reason;
import com.amazon.firelauncher.sis.SisRequest;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.firelauncher.ui.TabViewModelFactory;
import com.amazon.identity.auth.device.api.MapStandIn;
import com.amazon.identity.auth.device.api.TokenKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * A For You tab from the cloud. The tab's target is fetched from the cloud card service and
 * kept in the store; it is fetched again only once its cards have expired; it answers None before
 * it is fetched, Present with its cards, and Filtered (with the reason) when recommendations are
 * off.
 */
@RunWith(RobolectricTestRunner.class)
public class ForYouCloudTargetTest {
    /**
     * The customer attributes and the access token set in setUp are keyed by this account, and
     * signIn uses the same id, so the context repository reports it as the registered account.
     */
    static final String ACCOUNT = "amzn1.account.foryou";
    static final String TAB = "FOR_YOU_ALL";

    /**
     * A new server for each test. Its endpoint goes into the property the consumer-API request
     * factory reads, and tearDown closes it.
     */
    private LocalConsumerApiServer server;
    private LauncherApp app;

    @Before
    public void setUp() throws Exception {
        server = new LocalConsumerApiServer();
        System.setProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY, server.endpoint());
        // The ad-system host is the local machine, where nothing answers, as offline.
        System.setProperty(SisRequest.HOST_PROPERTY, "127.0.0.1");
        // COR and PFM become the account context's country of residence and preferred marketplace,
        // as the consumer context test asserts.
        MapStandIn.setCustomerAttribute(ACCOUNT, "COR", "US");
        MapStandIn.setCustomerAttribute(ACCOUNT, "PFM", "ATVPDKIKX0DER");
        // The token is stored under the access-token key for this app's package, so cloud calls
        // made as the launcher find a token for the account.
        MapStandIn.setToken(ACCOUNT, TokenKeys.getAccessTokenKeyForPackage(BuildConfig.APPLICATION_ID), "Atna|token");
        app = LauncherTestCards.startCardAgent();
        LauncherTestCards.signIn(app, ACCOUNT);
        // This must come after signIn. The repository follows the account cache it was built with,
        // so clearing it makes the next use build one for the signed-in account.
        com.amazon.firelauncher.consumercontextv2.ConsumerContextTest.resetRepository(app);
    }

    /**
     * Clears both properties and every stored account attribute and token, so the next setUp
     * starts from nothing and no test sees another test's server endpoint.
     */
    @After
    public void tearDown() throws Exception {
        System.clearProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY);
        System.clearProperty(SisRequest.HOST_PROPERTY);
        MapStandIn.clear();
        server.close();
        LauncherTestCards.tearDown();
    }

    /** The launcher loads its on-device card feeds when it starts; cloud tabs merge them in. */
    static void loadDeviceFeeds() {
        // Refreshes every channel data source and then the library source. Tests call this before
        // asking for a target.
        for (com.amazon.firelauncher.templatedatasources.DataSource<LauncherCard> feed
                : LauncherState.getChannelDataSources().values()) {
            feed.refreshItems();
        }
        LauncherState.getLibraryState().getFylLibraryDataSource().refreshItems();
    }

    /** Runs the coroutine on its own thread while the main looper keeps going, as on a device. */
    @SuppressWarnings("unchecked")
    static <T> T await(final Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        // A new single-thread executor for each call. The finally block shuts it down even when
        // the coroutine throws or the wait fails.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            final Future<T> result = executor.submit(
                    () -> (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block));
            // The main looper is idled until the future is done, so work the flow posts to the
            // main thread still runs. get then returns the value, or rethrows the coroutine's
            // failure wrapped in an ExecutionException.
            idleUntil(result::isDone);
            return result.get();
        } finally {
            executor.shutdownNow();
        }
    }

    @SuppressWarnings("unchecked")
    static ConsumerContext loadedContext() throws Exception {
        // The predicate skips any state that is not Loaded, so the cast below holds and callers
        // always get a complete context.
        final ContextState<ConsumerContext> state = await((scope, c) -> FlowKt.first(
                LauncherState.getDefaultContextRepository().getContext(),
                (value, c2) -> value instanceof ContextState.Loaded, c));
        return ((ContextState.Loaded<ConsumerContext>) state).getContext();
    }

    /**
     * Same as the five-argument form with null extras.
     */
    static CloudCard cloudCard(final String target, final String cardId, final int rank, final long ttl)
            throws Exception {
        return cloudCard(target, cardId, rank, ttl, null);
    }

    static CloudCard cloudCard(final String target, final String cardId, final int rank, final long ttl,
            final java.util.Map<String, String> extras) throws Exception {
        // The image URL, item id and header text are all built from cardId. The presentation data
        // is a one-element list of image-header templates serialized to a string.
        final ImageItem item = new ImageItem.Builder("https://img/" + cardId + ".png", cardId).withId(cardId).build();
        final String templates = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                new LauncherImageBuilderFactory().getImageHeaderTemplate(27, Collections.singletonList(item),
                        new TextItem.Builder(cardId).build()).build()));
        // The ttl in the caching policy decides expiry. 1L makes the cards stale almost at once,
        // and 3_600_000L keeps them fresh for an hour.
        return CloudCard.builder().producerId("com.example.cloudcards").cardId(cardId).target(target).rank(rank)
                .cardType(CardType.REGULAR).presentationData(templates)
                .cachingPolicy(CachingPolicy.builder().ttl(ttl).build()).extras(extras).build();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<RefreshState> refresh(final ConsumerContext context, final String refreshId) throws Exception {
        final Flow<RefreshState> states = TabViewModelFactory.Companion.getRefreshTargetUseCase()
                .invoke(new RefreshTargetUseCaseInput(context, Collections.singletonList(TAB), refreshId));
        return await((scope, c) -> FlowKt.toList(states, new ArrayList<RefreshState>(), (Continuation) c));
    }

    /**
     * A minimum card count of 0 and no filter selection, so the result depends only on the stored
     * cards and the given context.
     */
    private static GetTargetUseCase.Result target(final ConsumerContext context) throws Exception {
        final Flow<GetTargetUseCase.Result> results = TabViewModelFactory.Companion.getGetTargetUseCase().invoke(TAB,
                TabViewModelFactory.Companion.getTabFilterProviders(),
                TabViewModelFactory.Companion.getTargetDataProcessors(), context, 0, null);
        return await((scope, c) -> FlowKt.first(results, c));
    }

    /**
     * Keeps the cards' order, so assertions check the rank order the tab shows.
     */
    private static List<String> cardIds(final List<LauncherCard> cards) {
        final List<String> ids = new ArrayList<>();
        for (LauncherCard card : cards) {
            ids.add(card.getCardId());
        }
        return ids;
    }

    @Test
    public void tabIsFetchedStoredRefreshedWhenExpiredAndFiltered() throws Exception {
        final ConsumerContext context = loadedContext();
        loadDeviceFeeds();
        // Before any refresh there is no stored target, so the tab answers None with false.
        assertEquals(new GetTargetUseCase.Result.None(TAB, false), target(context));

        // Cards that expire at once: the first refresh fetches them, the next one fetches again.
        server.putCloudCards(TAB, Arrays.asList(cloudCard(TAB, "c1", 1, 1L), cloudCard(TAB, "c2", 2, 1L)));
        // As the asserts read it, a refresh emits Started first, then Triggered or Skipped, then
        // Complete with its success flag at index 2.
        List<RefreshState> states = refresh(context, "r1");
        assertEquals(RefreshState.Started.INSTANCE, states.get(0));
        assertTrue(states.toString(), states.get(2) instanceof RefreshState.Complete
                && ((RefreshState.Complete) states.get(2)).getRefreshSuccess());

        final GetTargetUseCase.Result present = target(context);
        assertTrue(present.toString(), present instanceof GetTargetUseCase.Result.Present);
        assertEquals(Arrays.asList("c1", "c2"),
                cardIds(((GetTargetUseCase.Result.Present) present).getLauncherTarget().getCards()));

        // The 20 ms pause makes sure the 1 ms ttl has passed before r2, so r2 sees expired cards;
        // without it r2 could be Skipped.
        Thread.sleep(20);
        // The expired cards come back from the cloud in a new order, now for an hour.
        server.putCloudCards(TAB, Arrays.asList(cloudCard(TAB, "c2", 1, 3_600_000L),
                cloudCard(TAB, "c1", 2, 3_600_000L)));
        states = refresh(context, "r2");
        // Triggered because the stored cards had expired, so the new hour-long cards are fetched.
        assertTrue(states.toString(), states.get(1) instanceof RefreshState.Triggered);
        assertTrue(states.toString(), ((RefreshState.Complete) states.get(2)).getRefreshSuccess());
        // Now nothing has expired: no cloud call.
        states = refresh(context, "r3");
        // Skipped: the cards stored by r2 are fresh for an hour, so r3 makes no cloud call and the
        // server is not asked.
        assertTrue(states.toString(), states.get(1) instanceof RefreshState.Skipped);
        final GetTargetUseCase.Result refreshed = target(context);
        // c2 now has rank 1 and c1 rank 2, so the order follows the ranks from the latest fetch,
        // not the first one.
        assertEquals(Arrays.asList("c2", "c1"),
                cardIds(((GetTargetUseCase.Result.Present) refreshed).getLauncherTarget().getCards()));

        // With recommendations off the tab answers Filtered, saying why.
        final ConsumerContext noRecommendations = new ConsumerContext(context.getAccountContext(),
                context.getDeviceContext(), context.getLocaleContext(), context.getRecencyContext(),
                context.getAdsContext(), new SettingsContext(false), context.getParentalControlContext(),
                context.getAlexaContext());
        // Only the settings context differs from the loaded one, so the Filtered result is caused
        // by recommendations being off alone.
        final GetTargetUseCase.Result filtered = target(noRecommendations);
        assertTrue(filtered.toString(), filtered instanceof GetTargetUseCase.Result.Filtered);
        assertEquals(Reason.RECOMMENDATION_DISABLED, ((GetTargetUseCase.Result.Filtered) filtered).getReason());
    }
}
