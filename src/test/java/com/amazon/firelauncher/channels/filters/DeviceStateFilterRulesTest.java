package com.amazon.firelauncher.channels.filters;

import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.card;
import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.idleUntil;
import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.item;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.amazon.firelauncher.DemoModeManager;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.network.DefaultNetworkState;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionManager;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The For You page's card filters that follow the device's state. Parental controls hide
 * the cards flagged to hide under them, demo mode the cards flagged to hide in demo mode, and the
 * connection the cards that need the other state (online or offline); every other card shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateFilterRulesTest {

    private final AtomicInteger changes = new AtomicInteger();
    private final FilterSetChangeListener listener = changes::incrementAndGet;
    private LauncherApp app;
    private FilteringStrategy forYou;

    @Before
    public void setUp() throws Exception {
        app = LauncherTestCards.startCardAgent();
        forYou = ContentChannels.FOR_YOU.getFilteringStrategy();
        forYou.registerListener(listener);
        // The demo flag is observed once per process, on the first test's application: observe this one's.
        final java.lang.reflect.Field demoManager = DemoModeManager.class.getDeclaredField("demoManager");
        demoManager.setAccessible(true);
        demoManager.set(DemoModeManager.getInstance(), null);
    }

    @After
    public void tearDown() throws Exception {
        forYou.unregisterListener(listener);
        LauncherTestCards.tearDown();
    }

    private LauncherCard launcherCard(final String id, final String extra, final Object value) throws Exception {
        final Map<String, Object> extras = new HashMap<>();
        // The device has no account: the page shows the cards meant for such a device.
        extras.put("REGISTRATION_STATE", "DEREGISTERED_ONLY");
        if (extra != null) {
            extras.put(extra, value);
        }
        return SimpleLauncherCard.create(card("producer", id, "FOR_YOU", 1, extras, item(id)),
                MetricReporterProvider.getMetricReporter(app));
    }

    /** The ids of the cards the For You page's filters let through. */
    private List<String> shown(final LauncherCard... cards) {
        final List<String> shown = new ArrayList<>();
        final java.util.Set<Filterable.Filter<LauncherCard>> filters = forYou.getCardFilters(app);
        for (LauncherCard card : cards) {
            boolean allowed = true;
            for (Filterable.Filter<LauncherCard> filter : filters) {
                allowed &= filter.shouldAllow(card);
            }
            if (allowed) {
                shown.add(card.getCardId());
            }
        }
        return shown;
    }

    @Test
    public void parentalControlsHideTheCardsFlaggedForThem() throws Exception {
        final String flag = "HIDE_ON_PARENTAL_CONTROLS_UNCONDITIONALLY";
        final LauncherCard[] cards = {launcherCard("flagged", flag, true), launcherCard("unflagged", flag, false),
                launcherCard("plain", null, null)};
        Settings.Secure.putInt(app.getContentResolver(), "parental_control", 0);
        ParentalControlsRestrictionManager.getInstance().startReceiving(app);
        idleUntil(() -> shown(cards).size() == 3);

        // Parental controls are turned on; the settings app says so by broadcast.
        changes.set(0);
        Settings.Secure.putInt(app.getContentResolver(), "parental_control", 1);
        app.sendBroadcast(new Intent("com.amazon.settings.PARENTAL_CONTROLS_ENABLED"));
        idleUntil(() -> changes.get() > 0);
        assertEquals(Arrays.asList("unflagged", "plain"), shown(cards));
    }

    @Test
    public void demoModeHidesTheCardsFlaggedForIt() throws Exception {
        final String flag = "HIDE_IN_DEMO_MODE";
        final LauncherCard[] cards = {launcherCard("flagged", flag, "true"), launcherCard("unflagged", flag, "false"),
                launcherCard("plain", null, null)};
        Settings.Secure.putInt(app.getContentResolver(), "retail_demo_mode", 0);
        DemoModeManager.getInstance().startReceiving(app);
        idleUntil(() -> Boolean.FALSE.equals(DemoModeManager.getInstance().isDemo()));
        assertEquals(3, shown(cards).size());

        // The shop puts the device into demo mode.
        changes.set(0);
        Settings.Secure.putInt(app.getContentResolver(), "retail_demo_mode", 1);
        idleUntil(() -> changes.get() > 0);
        assertEquals(Arrays.asList("unflagged", "plain"), shown(cards));
    }

    @Test
    public void connectionHidesTheCardsThatNeedTheOtherState() throws Exception {
        final String requires = "com.amazon.firelauncher.extra.REQUIRES_CONNECTION";
        final LauncherCard[] cards = {launcherCard("online", requires, true), launcherCard("offline", requires, false),
                launcherCard("either", null, null)};
        idleUntil(() -> app.getNetworkState().isConnected());
        assertEquals(Arrays.asList("online", "either"), shown(cards));

        // The network goes away; the system says so by broadcast to the launcher's network state.
        final Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        idleUntil(() -> shadowOf(app).getReceiversForIntent(change).stream()
                .anyMatch(r -> r.getClass().getName().startsWith(DefaultNetworkState.class.getName())));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        idleUntil(() -> !app.getNetworkState().isConnected());
        assertEquals(Arrays.asList("offline", "either"), shown(cards));
    }
}
