package com.amazon.firelauncher.domain;

import static com.amazon.firelauncher.domain.ForYouCloudTargetTest.ACCOUNT;
import static com.amazon.firelauncher.domain.ForYouCloudTargetTest.TAB;
import static com.amazon.firelauncher.domain.ForYouCloudTargetTest.await;
import static com.amazon.firelauncher.domain.ForYouCloudTargetTest.cloudCard;
import static com.amazon.firelauncher.domain.ForYouCloudTargetTest.loadDeviceFeeds;
import static com.amazon.firelauncher.domain.ForYouCloudTargetTest.loadedContext;
import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.amazon.firecard.consumerapi.LocalConsumerApiServer;
import com.amazon.firecard.consumerapi.model.v2.CloudCard;
import com.amazon.firecard.deviceclient.clients.ConsumerApiRequestFactory;
import com.amazon.firelauncher.BuildConfig;
import com.amazon.firelauncher.DemoModeManager;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.consumercontextv2.ConsumerContext;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.domain.error.ErrorReason;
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

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * For You tabs from cloud targets, the paths besides success: when the cloud card service
 * does not answer, the tab reports its Error result, not an empty success; and in demo mode or under
 * parental controls the tab drops the cloud cards flagged to hide then, saying why.
 */
@RunWith(RobolectricTestRunner.class)
public class ForYouCloudTabFailureTest {
    private static final String FAILING_TAB = "FOR_YOU_WATCH";
    private static final String PARENTAL_TAB = "FOR_YOU_READ";

    private LocalConsumerApiServer server;
    private LauncherApp app;

    @Before
    public void setUp() throws Exception {
        server = new LocalConsumerApiServer();
        System.setProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY, server.endpoint());
        System.setProperty(SisRequest.HOST_PROPERTY, "127.0.0.1");
        MapStandIn.setCustomerAttribute(ACCOUNT, "COR", "US");
        MapStandIn.setCustomerAttribute(ACCOUNT, "PFM", "ATVPDKIKX0DER");
        MapStandIn.setToken(ACCOUNT, TokenKeys.getAccessTokenKeyForPackage(BuildConfig.APPLICATION_ID), "Atna|token");
        app = LauncherTestCards.startCardAgent();
        LauncherTestCards.signIn(app, ACCOUNT);
        // The demo flag is observed once per process, on the first test's application: observe this one's.
        final java.lang.reflect.Field demoManager = DemoModeManager.class.getDeclaredField("demoManager");
        demoManager.setAccessible(true);
        demoManager.set(DemoModeManager.getInstance(), null);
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

    /** The tab as its view model asks for it: with the minimum card count a tab needs. */
    private static GetTargetUseCase.Result tab(final String tab, final ConsumerContext context) throws Exception {
        final Flow<GetTargetUseCase.Result> results = TabViewModelFactory.Companion.getGetTargetUseCase().invoke(tab,
                TabViewModelFactory.Companion.getTabFilterProviders(),
                TabViewModelFactory.Companion.getTargetDataProcessors(), context,
                BuildTypeBasedDebugSettings.getInstance().getDaliTabMinimumRequiredCards(), null);
        return await((scope, c) -> FlowKt.first(results, c));
    }

    @Test
    public void tabReportsErrorWhenTheCloudServiceDoesNotAnswer() throws Exception {
        final ConsumerContext context = loadedContext();
        loadDeviceFeeds();
        // The service goes away: nothing answers at its address any more.
        server.close();

        // A tab of its own: the stored targets outlive a test method.
        final Flow<RefreshState> refresh = TabViewModelFactory.Companion.getRefreshTargetUseCase()
                .invoke(new RefreshTargetUseCaseInput(context, Collections.singletonList(FAILING_TAB), "r-fail"));
        final RefreshState last = await((scope, c) -> FlowKt.last(refresh, c));
        assertTrue(last.toString(), last instanceof RefreshState.Complete && !((RefreshState.Complete) last).getRefreshSuccess());

        final GetTargetUseCase.Result result = tab(FAILING_TAB, context);
        assertTrue(result.toString(), result instanceof GetTargetUseCase.Result.Error);
        assertEquals(ErrorReason.PROVIDER_FAILURE, ((GetTargetUseCase.Result.Error) result).getReason());
    }

    @Test
    public void demoModeDropsTheCloudCardsFlaggedToHideInDemoMode() throws Exception {
        putFlaggedAndShownCards(TAB, "HIDE_IN_DEMO_MODE", "r-demo");

        // The shop sets the device into demo mode; the launcher's context follows.
        Settings.Secure.putInt(app.getContentResolver(), "retail_demo_mode", 1);
        idleUntil(() -> Boolean.TRUE.equals(DemoModeManager.getInstance().isDemo())
                && loadedContext().getDeviceContext().isDemoMode());

        assertEquals(Collections.singletonList("shown"), shownCards(TAB, Reason.DEMO_MODE_ONLY));
    }

    @Test
    public void parentalControlsDropTheCloudCardsFlaggedToHideUnderThem() throws Exception {
        putFlaggedAndShownCards(PARENTAL_TAB, "HIDE_ON_PARENTAL_CONTROLS_UNCONDITIONALLY", "r-pc");

        // Parental controls are turned on; the settings app says so by broadcast.
        Settings.Secure.putInt(app.getContentResolver(), "parental_control", 1);
        app.sendBroadcast(new Intent("com.amazon.settings.PARENTAL_CONTROLS_ENABLED"));
        idleUntil(() -> loadedContext().getParentalControlContext().isEnabled());

        assertEquals(Collections.singletonList("shown"), shownCards(PARENTAL_TAB, Reason.PARENTAL_CONTROLS_RESTRICTION));
    }

    /**
     * The service holds a card flagged with the extra (as the string "true") and one without for the tab, which
     * loads both (a tab per test: the stored targets outlive a test method).
     */
    private void putFlaggedAndShownCards(final String tab, final String flag, final String refreshId)
            throws Exception {
        final CloudCard plain = cloudCard(tab, "hidden", 1, 3_600_000L);
        final CloudCard flagged = CloudCard.builder().producerId(plain.producerId()).cardId(plain.cardId())
                .target(tab).rank(plain.rank()).cardType(plain.cardType()).presentationData(plain.presentationData())
                .cachingPolicy(plain.cachingPolicy())
                .extras(Collections.singletonMap(flag, "true")).build();
        server.putCloudCards(tab, Arrays.asList(flagged, cloudCard(tab, "shown", 2, 3_600_000L)));
        loadDeviceFeeds();
        final Flow<RefreshState> refresh = TabViewModelFactory.Companion.getRefreshTargetUseCase()
                .invoke(new RefreshTargetUseCaseInput(loadedContext(), Collections.singletonList(tab), refreshId));
        final RefreshState last = await((scope, c) -> FlowKt.last(refresh, c));
        assertTrue(last.toString(), ((RefreshState.Complete) last).getRefreshSuccess());
    }

    /** The ids of the cards the tab shows, once it reports them filtered for the reason. */
    private static List<String> shownCards(final String tab, final Reason reason) throws Exception {
        final GetTargetUseCase.Result result = tab(tab, loadedContext());
        assertTrue(result.toString(), result instanceof GetTargetUseCase.Result.Filtered);
        assertEquals(reason, ((GetTargetUseCase.Result.Filtered) result).getReason());
        final List<String> shown = new ArrayList<>();
        for (LauncherCard card : ((GetTargetUseCase.Result.Filtered) result).getLauncherTarget().getCards()) {
            shown.add(card.getCardId());
        }
        return shown;
    }
}
