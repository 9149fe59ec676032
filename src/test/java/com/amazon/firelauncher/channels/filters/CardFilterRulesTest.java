/*
 * Checks which For You cards a filtering strategy lets through. Each card is wrapped as a
 * SimpleLauncherCard and run through every filter the strategy returns, and a card shows only if
 * all of them allow it. One test flips the stored recommendations preference and expects the
 * strategy's listener to be told and flagged cards to drop out. The other clears the account so no
 * cards show, then signs in so a plain card shows.
 */
package com.amazon.firelauncher.channels.filters;

import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.card;
import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.item;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.firelauncher.templatedatasources.SimpleLauncherCard;
import com.amazon.firemetrics.MetricReporterProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** The recommendation setting and the device's registration decide which cards may show. */
@RunWith(RobolectricTestRunner.class)
public class CardFilterRulesTest {

    /**
     * Comes from startCardAgent, so each test has its own application with a running card agent.
     */
    private LauncherApp app;

    @Before
    public void setUp() throws Exception {
        app = LauncherTestCards.startCardAgent();
    }

    @After
    public void tearDown() throws Exception {
        LauncherTestCards.tearDown();
    }

    /**
     * extras may be null, so the card is built with no extras at all; every card has producer
     * "producer", target FOR_YOU and one item named after its id.
     */
    private LauncherCard launcherCard(final String id, final Map<String, Object> extras) throws Exception {
        return SimpleLauncherCard.create(card("producer", id, "FOR_YOU", 1, extras, item(id)),
                MetricReporterProvider.getMetricReporter(app));
    }

    /**
     * Stops at the first filter that refuses. An empty filter set allows every card.
     */
    private static boolean allowed(final Set<Filterable.Filter<LauncherCard>> filters, final LauncherCard card) {
        for (Filterable.Filter<LauncherCard> filter : filters) {
            if (!filter.shouldAllow(card)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void recommendationSettingHidesRecommendationCardsAndTellsListeners() throws Exception {
        final Map<String, Object> recExtras = new HashMap<>();
        // The flag is set as the string "true", not as a Boolean.
        recExtras.put("IS_RECOMMENDATION_CARD", "true");
        final LauncherCard rec = launcherCard("rec", recExtras);
        final LauncherCard plain = launcherCard("plain", null);
        final SharedPrefRecommendationFilteringStrategy strategy = new SharedPrefRecommendationFilteringStrategy();
        final AtomicInteger changes = new AtomicInteger();
        // Counts every change notification, so the test can see the preference change reached the
        // strategy.
        strategy.registerListener(changes::incrementAndGet);

        // The preference has not yet been written to false, so the recommendation card still
        // shows.
        assertTrue(allowed(strategy.getCardFilters(app), rec));
        LauncherPreferenceManager.getRestorableSharedPreferences(app).edit().putBoolean("pref_recommendations", false).commit();
        // commit writes at once, but the change callback arrives through the main looper, so it
        // must be idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changes.get() > 0);
        // The filters are asked for again after the change instead of reusing an earlier set.
        assertFalse(allowed(strategy.getCardFilters(app), rec));
        // A card without IS_RECOMMENDATION_CARD is unaffected by the setting.
        assertTrue(allowed(strategy.getCardFilters(app), plain));
    }

    @Test
    public void registrationDecidesBetweenRegisteredAndDeregisteredCards() throws Exception {
        final LauncherCard plain = launcherCard("plain", null);
        final RegistrationFilteringStrategy strategy = new RegistrationFilteringStrategy();
        final LauncherApp launcher = app;
        LauncherTestCards.setStatic(LauncherApp.class, "mapCache", null);
        com.amazon.identity.auth.device.api.MapStandIn.setAccount(null);
        // The plain card has no REGISTRATION_STATE extra and is refused while there is no account.
        assertFalse("an unregistered device shows no account cards", allowed(strategy.getCardFilters(launcher), plain));

        // Once the account is signed in, the same plain card passes every filter.
        LauncherTestCards.signIn(launcher, "amzn1.account.TEST");
        assertTrue(allowed(strategy.getCardFilters(launcher), plain));
    }
}
