package com.amazon.firelauncher.consumercontextv2;

import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.amazon.firecard.alexastateclient.DeviceAlexaState;

import com.amazon.firecard.consumerapi.model.v2.CardConsumer;
import com.amazon.firecard.deviceclient.consumers.CardConsumerState;
import com.amazon.firecard.deviceclient.consumers.CardConsumerUtils;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.sis.SisRequest;
import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.identity.auth.device.api.MapStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

/**
 * The consumer context. The app gathers account, device, locale, recency, ads, settings,
 * parental control and Alexa contexts into one, saves it, and hands it as the card consumer of its
 * cloud calls; a changed setting gives a new context.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumerContextTest {
    private static final String ACCOUNT = "amzn1.account.context";

    @After
    public void tearDown() throws Exception {
        MapStandIn.clear();
        System.clearProperty(SisRequest.HOST_PROPERTY);
        LauncherTestCards.tearDown();
    }

    /**
     * Starts what the launcher's first activity starts. The repository follows the account cache it
     * was made with; the sign-in gave the app a new one, so the next use builds the repository
     * again, as at a start with an account.
     */
    public static void resetRepository(final LauncherApp app) throws Exception {
        // What the launcher's first activity starts: among them the parental control, app and
        // package restriction managers the parental control context waits for.
        final java.lang.reflect.Method start = LauncherApp.class.getDeclaredMethod("registerApplicationListeners");
        start.setAccessible(true);
        start.invoke(app);
        LauncherTestCards.setStatic(DefaultContextRepositoryHolder.class, "defaultContextRepository", null);
        final java.lang.reflect.Field provider = LauncherApp.class.getDeclaredField("cardConsumerProvider");
        provider.setAccessible(true);
        provider.set(app, null);
    }

    @SuppressWarnings("unchecked")
    private static ConsumerContext loaded(final DefaultContextRepository repo) throws Exception {
        final ContextState<ConsumerContext> state = (ContextState<ConsumerContext>) BuildersKt.runBlocking(
                EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.first(repo.getContext(),
                        (value, c) -> value instanceof ContextState.Loaded, continuation));
        return ((ContextState.Loaded<ConsumerContext>) state).getContext();
    }

    private static LauncherApp signedInApp() throws Exception {
        System.setProperty(SisRequest.HOST_PROPERTY, "127.0.0.1");
        MapStandIn.setCustomerAttribute(ACCOUNT, "COR", "US");
        MapStandIn.setCustomerAttribute(ACCOUNT, "PFM", "ATVPDKIKX0DER");
        final LauncherApp app = LauncherTestCards.startCardAgent();
        LauncherTestCards.signIn(app, ACCOUNT);
        return app;
    }

    @Test
    public void contextIsGatheredSavedAndGivenToCloudCalls() throws Exception {
        final LauncherApp app = signedInApp();
        resetRepository(app);

        // The provider of the app's cloud calls is the launcher's context repository.
        final DefaultContextRepository repo =
                (DefaultContextRepository) CardConsumerUtils.INSTANCE.getCardConsumerProvider(app);
        idleUntil(() -> repo.getCardConsumerState() instanceof CardConsumerState.Registered);

        final ConsumerContext context = loaded(repo);
        assertEquals(new AccountContext.Registered(ACCOUNT, "US", "ATVPDKIKX0DER"), context.getAccountContext());
        assertEquals(Locale.getDefault().toLanguageTag(), context.getLocaleContext().getLocale());
        assertTrue(context.getSettingsContext().isRecommendationEnabled());

        final CardConsumer consumer =
                ((CardConsumerState.Registered) repo.getCardConsumerState()).getCardConsumer();
        assertEquals("US", consumer.accountContext().countryOfResidence());
        assertEquals("ATVPDKIKX0DER", consumer.accountContext().preferredMarketplace());

        // The context is saved for the next start.
        final SharedPreferences saved = app.getSharedPreferences("consumer_context", 0);
        idleUntil(() -> ACCOUNT.equals(saved.getString(AccountContext.ACCOUNT_ID_KEY, null)));

        // Turning recommendations off in the launcher settings gives a new context.
        LauncherPreferenceManager.getRestorableSharedPreferences(app).edit()
                .putBoolean("pref_recommendations", false).commit();
        idleUntil(() -> !loaded(repo).getSettingsContext().isRecommendationEnabled());
    }

    @Test
    public void alexaTurnedOffByTheUserIsReportedOff() throws Exception {
        final LauncherApp app = signedInApp();
        // The device has Alexa, and the user turned it off (bit 0 of the availability value).
        Settings.Secure.putInt(app.getContentResolver(), "alexa_availability", 1);
        resetRepository(app);
        idleUntil(() -> DeviceAlexaState.getInstance().isSupported());

        final DefaultContextRepository repo =
                (DefaultContextRepository) CardConsumerUtils.INSTANCE.getCardConsumerProvider(app);
        idleUntil(() -> repo.getCardConsumerState() instanceof CardConsumerState.Registered);

        final AlexaContext alexa = loaded(repo).getAlexaContext();
        assertTrue(alexa.isSupported());
        assertFalse(alexa.isEnabled());
    }
}
