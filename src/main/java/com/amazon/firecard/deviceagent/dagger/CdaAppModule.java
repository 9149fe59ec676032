/*
 * Supplies the app's dependencies for CdaAppComponent. Most provide methods are singleton-scoped,
 * so each object is built once per component and shared. Context, ProducerDatabaseOpener,
 * ProducersDao, the broadcaster and the synchronizer flow as parameters into the services that
 * need them. The two comparators and the Handler are unscoped and are built fresh for each
 * injection. The rank storage is unscoped but always returns its own process-wide instance.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.amazon.firecard.MarshaledCard;
import com.amazon.firecard.deviceagent.CardDeviceAgentBinder;
import com.amazon.firecard.deviceagent.CardDeviceAgentBroadcaster;
import com.amazon.firecard.deviceagent.card.CardParser;
import com.amazon.firecard.deviceagent.card.MarshaledCardUpdateSuppressor;
import com.amazon.firecard.deviceagent.card.NonignorableUpdateComparator;
import com.amazon.firecard.deviceagent.cardrankstorage.CardRankStorage;
import com.amazon.firecard.deviceagent.cardrankstorage.SharedPreferencesCardRankStorage;
import com.amazon.firecard.deviceagent.data.CardsDao;
import com.amazon.firecard.deviceagent.data.CardsDatabaseHelper;
import com.amazon.firecard.deviceagent.data.GroupsDao;
import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducersDao;
import com.amazon.firecard.deviceagent.service.PackageSyncService;
import com.amazon.firecard.deviceagent.service.ProducerRefreshService;
import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;
import com.amazon.firecard.deviceagent.session.PackageEventHandler;
import com.amazon.firecard.deviceagent.session.SharedPreferenceManager;
import com.amazon.firecard.deviceagent.utils.ThreadPool;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

import dagger.Provides;

import java.util.Comparator;

import javax.inject.Singleton;

/**
 * Module that provides the Dependency Injection functionality for the application.
 */
@dagger.Module
public class CdaAppModule {

    /**
     * Holds the application context, taken in the constructor, so that long-lived singletons never
     * keep a shorter-lived caller context.
     */
    private final Context context;

    public CdaAppModule(final Context context) {
        // Whatever context the caller passes, only its application context is stored.
        this.context = context.getApplicationContext();
    }

    @Provides
    @Singleton
    public Context provideApplicationContext() {
        // Returns the stored application context, which is what every Context parameter below
        // receives.
        return context;
    }

    @Provides
    @Singleton
    public ThreadPool provideThreadPool() {
        // Singleton-scoped, so the whole graph shares one thread pool.
        return new ThreadPool.ThreadPoolImpl();
    }

    @Provides
    @Singleton
    public CardsDatabaseHelper provideCardDatabaseHelper(@NonNull final Context context,
                                                         @NonNull final CardAgentSynchronizer synchronizer) {
        // The card database helper needs the synchronizer, which in turn is built from the
        // producer opener and two services below. The graph resolves that chain before this call.
        return new CardsDatabaseHelper(context, synchronizer);
    }

    @Provides
    @Singleton
    public ProducerDatabaseOpener provideProducerDatabaseOpener(@NonNull final Context context,
                                                                @NonNull final ProducersDao producersDao) {
        // The producer opener gets the shared ProducersDao singleton.
        return new ProducerDatabaseOpener(context, producersDao);
    }

    /**
     * Unscoped: each injection point gets a new MarshaledCardUpdateSuppressor.
     */
    @Provides
    public Comparator<MarshaledCard> provideMarshaledCardUpdateSuppressor() {
        return new MarshaledCardUpdateSuppressor();
    }

    @Provides
    public Comparator<ContentValues> provideNonignorableUpdateComparator() {
        // Unscoped like the one above, so a new comparator is made per injection.
        return new NonignorableUpdateComparator();
    }

    @Provides
    @Singleton
    public MetricReporter provideMetricReporter(@NonNull final Context context) {
        // Delegates to MetricReporterProvider with the application context. Scoping keeps the
        // first result for the component.
        return MetricReporterProvider.getMetricReporter(context);
    }

    @Provides
    @Singleton
    public CardsDao provideCardsDAO() {
        // The DAO singletons take no arguments, so the same instance serves every database helper
        // that receives them.
        return new CardsDao();
    }

    @Provides
    @Singleton
    public GroupsDao provideGroupsDAO() {
        return new GroupsDao();
    }

    @Provides
    @Singleton
    public ProducersDao provideProducersDao() {
        return new ProducersDao();
    }

    @Provides
    @Singleton
    public SharedPreferenceManager provideSharedPreferenceManager(@NonNull final Context context) {
        // One SharedPreferenceManager per component; CdaAndroidBootstrap reads its version-code
        // and expiry flags from it.
        return new SharedPreferenceManager(context);
    }

    @Provides
    @Singleton
    public PackageSyncService providePackageSyncService(@NonNull final Context context,
                                                          @NonNull final ProducerDatabaseOpener producerDatabaseOpener,
                                                          @NonNull final ProducersDao producersDao) {
        // Built from the shared producer opener and DAO, so package sync and producer refresh work
        // on the same producer database.
        return new PackageSyncService(context, producerDatabaseOpener, producersDao);
    }

    @Provides
    @Singleton
    public ProducerRefreshService provideProducerRefreshService(@NonNull final ProducerDatabaseOpener producerDatabaseOpener,
                                                                @NonNull final ProducersDao producersDao,
                                                                @NonNull final CardDeviceAgentBroadcaster broadcaster,
                                                                @NonNull final MetricReporter minervaMetricReporter) {
        // Receives the shared broadcaster and the scoped MetricReporter.
        return new ProducerRefreshService(producerDatabaseOpener, producersDao, broadcaster, minervaMetricReporter);
    }

    @Provides
    @Singleton
    public CardAgentSynchronizer provideRefreshSynchronizer(@NonNull final Context context,
                                                            @NonNull final ProducerDatabaseOpener producerDatabaseOpener,
                                                            @NonNull final PackageSyncService packageSyncService,
                                                            @NonNull final ProducerRefreshService producerRefreshService) {

        // The method name aside, this builds the CardAgentSynchronizer that CdaAndroidBootstrap
        // uses for its startup package sync.
        return new CardAgentSynchronizer(context, producerDatabaseOpener, packageSyncService, producerRefreshService);
    }

    @Provides
    @Singleton
    public PackageEventHandler providePackageEventHandler(@NonNull final Context context,
                                                          @NonNull final ProducerDatabaseOpener producerDbOpener,
                                                          @NonNull final ProducersDao producersDao,
                                                          @NonNull final CardDeviceAgentBroadcaster broadcaster) {
        // Shares the producer opener, DAO and broadcaster with the services above.
        return new PackageEventHandler(context, producerDbOpener, producersDao, broadcaster);
    }

    @Provides
    @Singleton
    public CardDeviceAgentBroadcaster providePinochleBroadcaster(@NonNull final Context context) {
        // The method name aside, this builds the CardDeviceAgentBroadcaster.
        return new CardDeviceAgentBroadcaster(context);
    }

    @Provides
    @Singleton
    public ConnectivityManager provideConnectivityManager(@NonNull final Context context) {
        // getSystemService returns Object, hence the cast. The value is kept for the component.
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Provides
    @Singleton
    public CardDeviceAgentBinder provideCdaBinder(@NonNull final Context context) {
        // The binder that CdaAppComponent also exposes through its getter.
        return new CardDeviceAgentBinder(context);
    }

    @Provides
    @Singleton
    public CardParser provideCardParser() {
        return new CardParser();
    }

    @Provides
    @Singleton
    public WifiManager providesWifiManager(@NonNull final Context context) {
        // Looked up through the application context again, even though the injected context is
        // already one.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Provides
    public Handler provideHandler() {
        // Create a handler thread
        HandlerThread handlerThread = new HandlerThread("CDA" + System.currentTimeMillis());

        // Start the thread
        handlerThread.start();

        // Create a handler on the thread's looper
        return new Handler(handlerThread.getLooper());
    }

    @Provides
    public CardRankStorage providesCardRankStorage() {
        // Unscoped, but getInstance returns one process-wide storage. It is built from this
        // module's application context on first use.
        return SharedPreferencesCardRankStorage.getInstance(context);
    }
}
