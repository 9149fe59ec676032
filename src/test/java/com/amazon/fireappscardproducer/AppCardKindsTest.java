/*
 * Drives the app card producer end to end under Robolectric, against a fake app-store locker
 * provider and the shadow package manager. setUp signs in, registers Locker and installs four
 * apps: two store apps with locker rows, one plain app and one flagged as a system app. The test
 * sends an apps-added broadcast and then a usage broadcast. After each broadcast it runs the
 * matching service's queued job, then compares the card ids in the card agent, less test copies,
 * with an expected set that only grows.
 */
package com.amazon.fireappscardproducer;

import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.broadcast;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.cardIds;
import static com.amazon.firelauncher.cardproducer.ProducerTestSupport.runQueuedWork;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.amazon.fireappscardproducer.service.LauncherNotificationProducerService;
import com.amazon.fireappscardproducer.service.SystemNotificationProducerService;
import com.amazon.firelauncher.cardproducer.ProducerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The app card kinds beside the Up Next card of a side-loaded app: the games and apps library cards and the
 * downloaded apps and games sections for apps the app store installed, and, once an app is used, its recent-app card,
 * the card of a supported app not yet used, and the Up Next card of a used system app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCardKindsTest {
    private static final String PRODUCER = "com.amazon.firelauncher.fireappscardproducer";
    /**
     * Job ids handed to runQueuedWork together with a service class, so that each broadcast is
     * followed by the queued work of the service that handles it.
     */
    private static final int SYSTEM_NOTIFICATION_JOB = 1000;
    private static final int LAUNCHER_NOTIFICATION_JOB = 2000;
    /**
     * Used both to sign in and as directed_id on every entitlement row, so the store rows belong
     * to the signed-in account.
     */
    private static final String ACCOUNT = "amzn1.account.APPS";
    /**
     * Each app is a package name and launcher activity pair. The card id helpers join the two,
     * e.g. GAME gives UP_NEXT_RECENT_com.example.game_com.example.game.Play.
     */
    private static final String[] GAME = {"com.example.game", "com.example.game.Play"};
    private static final String[] VIDEO = {"com.example.video", "com.example.video.Home"};
    private static final String[] KINDLE = {"com.amazon.kindle", "com.amazon.kindle.TabletStartActivity"};
    private static final String[] CLOCK = {"com.example.clock", "com.example.clock.Main"};

    /** The app store's locker, as the store's content provider answers it. */
    public static final class Locker extends ContentProvider {
        /**
         * Package-private so that installFromStore can insert rows straight into the database,
         * because the provider's own insert returns null and stores nothing.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so each provider instance starts with
            // empty tables.
            db = SQLiteDatabase.create(null);
            // Each table is named after the last path segment of the URIs it is read through,
            // because query uses that segment as the table name.
            db.execSQL("CREATE TABLE entitlements (asin TEXT, package_name TEXT, last_access_date INTEGER,"
                    + " state TEXT, directed_id TEXT)");
            db.execSQL("CREATE TABLE apps (asin TEXT, app_name TEXT, content_type TEXT, is_installed INTEGER,"
                    + " is_compatible INTEGER, installed_version INTEGER, latest_version INTEGER, package_name TEXT)");
            db.execSQL("CREATE TABLE origins (asin TEXT, origin_id TEXT, origin_type TEXT)");
            db.execSQL("CREATE TABLE app_icons (asin TEXT, preview_icon TEXT, thumbnail_icon TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Maps the URI to a table by its last path segment, e.g. a URI ending in /apps reads
            // the apps table. Projection, selection, arguments and sort order are passed through
            // unchanged, with no grouping.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes through the resolver are no-ops; the test fills the tables through db directly.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private Locker locker;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears cards from an earlier test and signs in ACCOUNT before any app is installed.
        ProducerTestSupport.resetCardAgent();
        ProducerTestSupport.signIn(app, ACCOUNT);
        // Registers Locker under this authority so content URIs with it reach the in-memory
        // locker. setupContentProvider also runs onCreate, so the tables exist before
        // installFromStore writes to them.
        locker = Robolectric.setupContentProvider(Locker.class, "com.amazon.venezia.locker-com.amazon.venezia");
        installFromStore(GAME, "B0GAME", "game");
        installFromStore(VIDEO, "B0VIDEO", "VideoService");
        // KINDLE gets no locker rows and no flags, so only the package manager knows it; CLOCK is
        // flagged FLAG_SYSTEM.
        install(KINDLE, 0);
        install(CLOCK, ApplicationInfo.FLAG_SYSTEM);
    }

    @After
    public void tearDown() throws Exception {
        // Releases the application and signs out so the next test's setUp starts from a signed-out
        // state.
        ProducerTestSupport.releaseApplication();
        ProducerTestSupport.signOut();
    }

    @Test
    public void storeAppsFillTheLibraryCardsAndUsedAppsTheRecentAppCards() throws Exception {
        // Builds the package-to-activity map that the apps-added broadcast carries, with one entry
        // per installed app.
        final HashMap<String, String> apps = new HashMap<>();
        for (String[] added : new String[][]{GAME, VIDEO, KINDLE, CLOCK}) {
            apps.put(added[0], added[1]);
        }
        final Intent added = new Intent("com.amazon.firelauncher.appmanager.APPS_ADDED")
                .putExtra("package_activity_names", apps);
        // The broadcast is sent and then the launcher notification service's queued work is run
        // for the same intent, so the cards exist before the assertion reads them.
        broadcast(app, added);
        runQueuedWork(app, LauncherNotificationProducerService.class, LAUNCHER_NOTIFICATION_JOB, added);

        // the store's game and video app fill the library cards and their sections; the unused system app has no card
        final Set<String> cards = new HashSet<>(Arrays.asList("GAMESAPPS", "APPSGAMES",
                "library-games-downloaded", "library-apps-downloaded",
                upNext(GAME), upNext(VIDEO), upNext(KINDLE)));
        assertEquals(cards, withoutTestCopies());

        // A recency notification naming CLOCK marks it as used. It is handled by the system
        // notification service, not the launcher one.
        final Intent used = new Intent("com.amazon.action.PACKAGE_RECENCY_NOTIFICATION")
                .putExtra("packageName", CLOCK[0]);
        broadcast(app, used);
        runQueuedWork(app, SystemNotificationProducerService.class, SYSTEM_NOTIFICATION_JOB, used);

        // the used system app gets its recent-app and Up Next cards, the unused supported reading app its recent-app card
        cards.addAll(Arrays.asList(forYou(CLOCK), upNext(CLOCK), forYou(KINDLE)));
        // cards still holds the first step's ids, so this exact-set check also fails if the usage
        // step removed any earlier card.
        assertEquals(cards, withoutTestCopies());
    }

    /** The cards in the card agent, less the copies a debuggable build sends to the test producer's target. */
    private Set<String> withoutTestCopies() {
        final Set<String> ids = new HashSet<>(cardIds(app, PRODUCER));
        // Drops every id ending in -test, so the expected sets hold whether or not the build sends
        // test copies.
        ids.removeIf(id -> id.endsWith("-test"));
        return ids;
    }

    /**
     * E.g. CLOCK gives UP_NEXT_RECENT_com.example.clock_com.example.clock.Main.
     */
    private static String upNext(final String[] appId) {
        return "UP_NEXT_RECENT_" + appId[0] + "_" + appId[1];
    }

    /**
     * Same join as upNext with a FOR_YOU_ prefix, used for recent-app card ids.
     */
    private static String forYou(final String[] appId) {
        return "FOR_YOU_" + appId[0] + "_" + appId[1];
    }

    /**
     * Installs the package, records the store as its installer and adds two locker rows that share
     * asin and package name: an AVAILABLE entitlement owned by ACCOUNT, and an installed,
     * compatible apps row. The apps row has installed_version equal to latest_version (both 1), so
     * no update is pending.
     */
    private void installFromStore(final String[] appId, final String asin, final String contentType) {
        install(appId, 0);
        app.getPackageManager().setInstallerPackageName(appId[0], "com.amazon.venezia");
        final ContentValues entitlement = new ContentValues();
        entitlement.put("asin", asin);
        entitlement.put("package_name", appId[0]);
        entitlement.put("last_access_date", 1000L);
        entitlement.put("state", "AVAILABLE");
        entitlement.put("directed_id", ACCOUNT);
        locker.db.insert("entitlements", null, entitlement);
        final ContentValues storeApp = new ContentValues();
        storeApp.put("asin", asin);
        storeApp.put("app_name", appId[0]);
        storeApp.put("content_type", contentType);
        storeApp.put("is_installed", 1);
        storeApp.put("is_compatible", 1);
        storeApp.put("installed_version", 1L);
        storeApp.put("latest_version", 1L);
        storeApp.put("package_name", appId[0]);
        locker.db.insert("apps", null, storeApp);
    }

    /**
     * Installs a package with the given ApplicationInfo flags and gives its activity a
     * MAIN/LAUNCHER filter, so it resolves as a launchable app.
     */
    private void install(final String[] appId, final int flags) {
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = appId[0];
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = appId[0];
        packageInfo.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        final ComponentName component = new ComponentName(appId[0], appId[1]);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
