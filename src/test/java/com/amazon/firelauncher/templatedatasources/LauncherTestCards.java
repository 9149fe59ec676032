package com.amazon.firelauncher.templatedatasources;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.firecard.Card;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.deviceagent.provider.CardProvider;
import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firecard.remotesettings.DefaultOnlyRemoteSettings;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.LauncherImageBuilderFactory;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.ConcurrentCache;
import com.amazon.firecard.utility.PhoenixModules;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.identity.auth.device.api.MapStandIn;
import com.amazon.firecard.utility.account.MapAccessProvider;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.LauncherPreferences;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.services.PrioritizedRunnable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Test fixture: the manifest's launcher application with the card agent (CardProvider) in place,
 * and cards built the way producers build them (gzip-compressed templates).
 */
public final class LauncherTestCards {

    private LauncherTestCards() {
    }

    /** Puts in the device's download service, which the home screen tells to stop reporting when it pauses. */
    public static void putDownloadService() {
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("amazon_download", java.lang.reflect.Proxy.newProxyInstance(
                LauncherTestCards.class.getClassLoader(), new Class<?>[] {IAmazonDownloadManager.class}, (proxy, method, args) -> null));
    }

    /** Puts the card agent in place for the launcher application Robolectric created. */
    public static LauncherApp startCardAgent() throws Exception {
        CdaAppComponentHolder.clearAppComponent();
        setStatic(CdaAndroidBootstrap.class, "bootstrapped", false);
        setStatic(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
        final LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), app.getPackageName());
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        Robolectric.setupContentProvider(CardProvider.class, "com.amazon.firecard.deviceagent.provider")
                .setRemoteSettings(new DefaultOnlyRemoteSettings());
        return app;
    }

    /** Signs the device in to an account and waits until the launcher's account cache has it. */
    public static void signIn(final LauncherApp app, final String accountId) throws Exception {
        // The app's start-up task builds the launcher state, and with it an account cache, on the background
        // executor; still running when the cache is replaced below, it would store its signed-out cache over the new one.
        final CountDownLatch startUpDone = new CountDownLatch(1);
        BackgroundExecutor.getInstance().execute(new PrioritizedRunnable() {
            @Override
            public void run() {
                startUpDone.countDown();
            }

            @Override
            public int getPriority() {
                return 1; // after every task queued so far
            }
        });
        idleUntil(() -> startUpDone.getCount() == 0);
        MapStandIn.setAccount(accountId);
        PhoenixModules.MAP.setEnabledOverride(true);
        // The account access was set up when the app started, before the sign-in library was there.
        setStatic(MapAccessProvider.class, "mapAccess", null);
        setStatic(LauncherApp.class, "mapCache", null);
        final Field mapAccess = LauncherApp.class.getDeclaredField("mapAccess");
        mapAccess.setAccessible(true);
        mapAccess.set(app, null);
        final Field components = LauncherApp.class.getDeclaredField("mComponents");
        components.setAccessible(true);
        ((ConcurrentCache<?, ?>) components.get(app)).clear();
        // Signing in is picked up at once, not after the start-up delay.
        LauncherPreferences.getCacheSharedPreferences(app).edit().putBoolean("delay_MAP_update", false).commit();
        app.getMapCache().update();
        idleUntil(() -> accountId.equals(app.getMapCache().getAccountId()));
    }

    /**
     * A card agent client built as the launcher state builds its own. The launcher state keeps its
     * clients for the process, bound to the first test's application, so each test makes its own.
     */
    public static CardConsumerClient consumerClient(final LauncherApp app) {
        return CardConsumerClient.createClient(app, true);
    }

    /** The launcher configures the cloud client once per process; lets the next test's app do it again. */
    public static void tearDown() throws Exception {
        setStatic(FireCardServiceClientConfiguration.class, "instance", null);
    }

    public static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static ImageItem item(final String id) throws Exception {
        return new ImageItem.Builder("https://img/" + id + ".png", "content " + id).withId(id).build();
    }

    public static ImageItem adItem(final String id) throws Exception {
        return new ImageItem.Builder("https://img/" + id + ".png", "ad " + id).withId(id)
                .withMetricReportingInfo(new MetricReportingInfo.Builder("slot-" + id, "imp-" + id).build())
                .build();
    }

    /** A card of one image-header template (id 27) holding the items. */
    public static Card card(final String producerId, final String cardId, final String target, final int rank,
                            final Map<String, Object> extras, final ImageItem... items) throws Exception {
        final List<ImageItem> list = new ArrayList<>();
        Collections.addAll(list, items);
        final String json = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                new LauncherImageBuilderFactory().getImageHeaderTemplate(27, list, new TextItem.Builder(cardId).build())
                        .build()));
        final Card.Builder builder = new Card.Builder(producerId, cardId, target, Compression.compress(json), rank);
        if (extras != null) {
            builder.withExtras(extras);
        }
        return builder.build();
    }

    /** Runs the main looper until the condition holds (the card agent answers on its own threads). */
    public static void idleUntil(final Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
