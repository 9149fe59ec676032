/*
 * Builds the card device agent's object graph from a single CdaAppModule. Builder.build() requires
 * the module and calls the private constructor, which runs initialize() to chain module factories
 * into providers wrapped in DoubleCheck. Each of those bindings is therefore created at most once
 * per component, on its first get(). The inject methods then fill fields of objects that Android
 * constructs itself, reading from those shared providers. ProviderDaoFacade, the comparator and
 * card rank storage are requested afresh on every use.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.amazon.firecard.deviceagent.CardDeviceAgentApplication;
import com.amazon.firecard.deviceagent.CardDeviceAgentApplication_StartupRefreshService_MembersInjector;
import com.amazon.firecard.deviceagent.CardDeviceAgentBinder;
import com.amazon.firecard.deviceagent.CardDeviceAgentBroadcaster;
import com.amazon.firecard.deviceagent.card.CardParser;
import com.amazon.firecard.deviceagent.data.CardsDao;
import com.amazon.firecard.deviceagent.data.CardsDatabaseHelper;
import com.amazon.firecard.deviceagent.data.GroupsDao;
import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducersDao;
import com.amazon.firecard.deviceagent.provider.CardProvider;
import com.amazon.firecard.deviceagent.provider.CardProvider_MembersInjector;
import com.amazon.firecard.deviceagent.provider.CdaDiagProvider;
import com.amazon.firecard.deviceagent.provider.CdaDiagProvider_MembersInjector;
import com.amazon.firecard.deviceagent.provider.ProviderDaoFacade;
import com.amazon.firecard.deviceagent.provider.ProviderDaoFacade_Factory;
import com.amazon.firecard.deviceagent.provider.ProviderDaoFacade_MembersInjector;
import com.amazon.firecard.deviceagent.service.LocalProviderService;
import com.amazon.firecard.deviceagent.service.LocalProviderService_MembersInjector;
import com.amazon.firecard.deviceagent.service.PackageEventService;
import com.amazon.firecard.deviceagent.service.PackageEventService_MembersInjector;
import com.amazon.firecard.deviceagent.service.PackageSyncService;
import com.amazon.firecard.deviceagent.service.ProducerRefreshService;
import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;
import com.amazon.firecard.deviceagent.session.PackageEventHandler;
import com.amazon.firecard.deviceagent.session.PackageEventHandler_MembersInjector;
import com.amazon.firecard.deviceagent.session.SharedPreferenceManager;
import com.amazon.firemetrics.MetricReporter;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class DaggerCdaAppComponent implements CdaAppComponent {
  // The module is kept for the bindings that have no provider field: the nonignorable-update
  // comparator and card rank storage. Both are fetched straight from the module at each use site.
  private final CdaAppModule cdaAppModule;

  // Most factories in initialize() take this provider, so every binding that needs a Context
  // receives the same cached object.
  private Provider<Context> provideApplicationContextProvider;

  private final DaggerCdaAppComponent cdaAppComponent;

  private Provider<SharedPreferenceManager> provideSharedPreferenceManagerProvider;

  private Provider<ProducersDao> provideProducersDaoProvider;

  private Provider<ProducerDatabaseOpener> provideProducerDatabaseOpenerProvider;

  private Provider<PackageSyncService> providePackageSyncServiceProvider;

  private Provider<CardDeviceAgentBroadcaster> providePinochleBroadcasterProvider;

  private Provider<MetricReporter> provideMetricReporterProvider;

  private Provider<ProducerRefreshService> provideProducerRefreshServiceProvider;

  private Provider<CardAgentSynchronizer> provideRefreshSynchronizerProvider;

  private Provider<CardsDao> provideCardsDAOProvider;

  private Provider<CardsDatabaseHelper> provideCardDatabaseHelperProvider;

  private Provider<GroupsDao> provideGroupsDAOProvider;

  private Provider<WifiManager> providesWifiManagerProvider;

  private Provider<CardParser> provideCardParserProvider;

  private Provider<PackageEventHandler> providePackageEventHandlerProvider;

  private Provider<CardDeviceAgentBinder> provideCdaBinderProvider;

  // Only Builder.build() reaches this constructor, and it has already rejected a missing module.
  // initialize() must finish here, because every inject method reads provider fields that are null
  // until it runs.
  private DaggerCdaAppComponent(CdaAppModule cdaAppModuleParam) {
    this.cdaAppModule = cdaAppModuleParam;
    this.cdaAppComponent = this;
    initialize(cdaAppModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Returns a new facade on every call, so CardProvider and CdaDiagProvider each hold a separate
  // one. Its DAOs, helper, metrics, preferences and WifiManager are still the shared cached
  // instances. Card rank storage is requested from the module twice per facade: once for the
  // constructor and again in injectProviderDaoFacade.
  private ProviderDaoFacade providerDaoFacade() {
    return injectProviderDaoFacade(ProviderDaoFacade_Factory.newInstance(provideCardsDAOProvider.get(), provideGroupsDAOProvider.get(), provideMetricReporterProvider.get(), CdaAppModule_ProvideNonignorableUpdateComparatorFactory.provideNonignorableUpdateComparator(cdaAppModule), provideCardDatabaseHelperProvider.get(), provideSharedPreferenceManagerProvider.get(), providesWifiManagerProvider.get(), CdaAppModule_ProvidesCardRankStorageFactory.providesCardRankStorage(cdaAppModule)));
  }

  // The assignments are ordered so that each provider field is set before a later factory receives
  // it. A factory stores the reference it is given at creation, so passing a field before its
  // assignment would leave that factory holding null.
  @SuppressWarnings("unchecked")
  private void initialize(final CdaAppModule cdaAppModuleParam) {
    // DoubleCheck.provider memoizes under a lock. The first get() invokes the module factory, and
    // every later get(), from any thread, returns that same object.
    this.provideApplicationContextProvider = DoubleCheck.provider(CdaAppModule_ProvideApplicationContextFactory.create(cdaAppModuleParam));
    this.provideSharedPreferenceManagerProvider = DoubleCheck.provider(CdaAppModule_ProvideSharedPreferenceManagerFactory.create(cdaAppModuleParam, provideApplicationContextProvider));
    this.provideProducersDaoProvider = DoubleCheck.provider(CdaAppModule_ProvideProducersDaoFactory.create(cdaAppModuleParam));
    this.provideProducerDatabaseOpenerProvider = DoubleCheck.provider(CdaAppModule_ProvideProducerDatabaseOpenerFactory.create(cdaAppModuleParam, provideApplicationContextProvider, provideProducersDaoProvider));
    // The package sync service depends on the context, the producer database opener and the
    // producers DAO, so all three providers must already exist.
    this.providePackageSyncServiceProvider = DoubleCheck.provider(CdaAppModule_ProvidePackageSyncServiceFactory.create(cdaAppModuleParam, provideApplicationContextProvider, provideProducerDatabaseOpenerProvider, provideProducersDaoProvider));
    this.providePinochleBroadcasterProvider = DoubleCheck.provider(CdaAppModule_ProvidePinochleBroadcasterFactory.create(cdaAppModuleParam, provideApplicationContextProvider));
    this.provideMetricReporterProvider = DoubleCheck.provider(CdaAppModule_ProvideMetricReporterFactory.create(cdaAppModuleParam, provideApplicationContextProvider));
    this.provideProducerRefreshServiceProvider = DoubleCheck.provider(CdaAppModule_ProvideProducerRefreshServiceFactory.create(cdaAppModuleParam, provideProducerDatabaseOpenerProvider, provideProducersDaoProvider, providePinochleBroadcasterProvider, provideMetricReporterProvider));
    // The synchronizer needs the sync and producer refresh services, which is why they are wired
    // first. The first get() on this provider constructs that whole chain: context, opener,
    // producers DAO, broadcaster, metric reporter and both services.
    this.provideRefreshSynchronizerProvider = DoubleCheck.provider(CdaAppModule_ProvideRefreshSynchronizerFactory.create(cdaAppModuleParam, provideApplicationContextProvider, provideProducerDatabaseOpenerProvider, providePackageSyncServiceProvider, provideProducerRefreshServiceProvider));
    this.provideCardsDAOProvider = DoubleCheck.provider(CdaAppModule_ProvideCardsDAOFactory.create(cdaAppModuleParam));
    // The card database helper depends on the synchronizer, so fetching the helper first also
    // builds the synchronizer and its dependencies.
    this.provideCardDatabaseHelperProvider = DoubleCheck.provider(CdaAppModule_ProvideCardDatabaseHelperFactory.create(cdaAppModuleParam, provideApplicationContextProvider, provideRefreshSynchronizerProvider));
    this.provideGroupsDAOProvider = DoubleCheck.provider(CdaAppModule_ProvideGroupsDAOFactory.create(cdaAppModuleParam));
    this.providesWifiManagerProvider = DoubleCheck.provider(CdaAppModule_ProvidesWifiManagerFactory.create(cdaAppModuleParam, provideApplicationContextProvider));
    this.provideCardParserProvider = DoubleCheck.provider(CdaAppModule_ProvideCardParserFactory.create(cdaAppModuleParam));
    // This provider is read only through the Lazy handed to PackageEventService, so the handler is
    // not built until that service first asks for it.
    this.providePackageEventHandlerProvider = DoubleCheck.provider(CdaAppModule_ProvidePackageEventHandlerFactory.create(cdaAppModuleParam, provideApplicationContextProvider, provideProducerDatabaseOpenerProvider, provideProducersDaoProvider, providePinochleBroadcasterProvider));
    this.provideCdaBinderProvider = DoubleCheck.provider(CdaAppModule_ProvideCdaBinderFactory.create(cdaAppModuleParam, provideApplicationContextProvider));
  }

  // Each inject method fills the given object's injectable members and returns that same instance,
  // so callers may chain the call or ignore its result.
  @Override
  public CdaAndroidBootstrap inject(CdaAndroidBootstrap bootstrap) {
    return injectCdaAndroidBootstrap(bootstrap);
  }

  @Override
  public CardDeviceAgentApplication.StartupRefreshService inject(
      CardDeviceAgentApplication.StartupRefreshService refreshService) {
    return injectStartupRefreshService(refreshService);
  }

  @Override
  public CardProvider inject(CardProvider provider) {
    return injectCardProvider(provider);
  }

  @Override
  public LocalProviderService inject(LocalProviderService service) {
    return injectLocalProviderService(service);
  }

  @Override
  public PackageEventHandler inject(PackageEventHandler handler) {
    return injectPackageEventHandler(handler);
  }

  @Override
  public PackageEventService inject(PackageEventService service) {
    return injectPackageEventService(service);
  }

  @Override
  public CdaDiagProvider inject(CdaDiagProvider provider) {
    return injectCdaDiagProvider(provider);
  }

  // The binder gets no members set and is returned unchanged.
  @Override
  public CardDeviceAgentBinder inject(CardDeviceAgentBinder binder) {
    return binder;
  }

  // The first call creates the binder through the module, and every later call returns that same
  // instance.
  @Override
  public CardDeviceAgentBinder getCardDeviceAgentBinder() {
    return provideCdaBinderProvider.get();
  }

  // Members are assigned in this order, but nothing depends on it. The synchronizer and the cards
  // database helper resolve to the same cached objects whichever is fetched first.
  private CdaAndroidBootstrap injectCdaAndroidBootstrap(CdaAndroidBootstrap instance) {
    CdaAndroidBootstrap_MembersInjector.injectContext(instance, provideApplicationContextProvider.get());
    CdaAndroidBootstrap_MembersInjector.injectPreferences(instance, provideSharedPreferenceManagerProvider.get());
    CdaAndroidBootstrap_MembersInjector.injectSynchronizer(instance, provideRefreshSynchronizerProvider.get());
    CdaAndroidBootstrap_MembersInjector.injectCardsDao(instance, provideCardsDAOProvider.get());
    CdaAndroidBootstrap_MembersInjector.injectCardsDbOpener(instance, provideCardDatabaseHelperProvider.get());
    return instance;
  }

  private CardDeviceAgentApplication.StartupRefreshService injectStartupRefreshService(
      CardDeviceAgentApplication.StartupRefreshService instance) {
    // This is the same synchronizer and preference manager that the bootstrap and providers
    // receive, because both come from cached providers.
    CardDeviceAgentApplication_StartupRefreshService_MembersInjector.injectSynchronizer(instance, provideRefreshSynchronizerProvider.get());
    CardDeviceAgentApplication_StartupRefreshService_MembersInjector.injectPrefManager(instance, provideSharedPreferenceManagerProvider.get());
    return instance;
  }

  private ProviderDaoFacade injectProviderDaoFacade(ProviderDaoFacade instance) {
    // This overwrites the rank storage the constructor already received with another result of the
    // module method. The two are the same object only if the module returns one.
    ProviderDaoFacade_MembersInjector.injectCardRankStorage(instance, CdaAppModule_ProvidesCardRankStorageFactory.providesCardRankStorage(cdaAppModule));
    return instance;
  }

  // Every CardProvider injected gets a freshly built ProviderDaoFacade. All its other members are
  // shared singletons, apart from card rank storage, which is fetched again from the module.
  private CardProvider injectCardProvider(CardProvider instance) {
    CardProvider_MembersInjector.injectProducersDao(instance, provideProducersDaoProvider.get());
    CardProvider_MembersInjector.injectProducerDbOpener(instance, provideProducerDatabaseOpenerProvider.get());
    CardProvider_MembersInjector.injectCardsDbOpener(instance, provideCardDatabaseHelperProvider.get());
    CardProvider_MembersInjector.injectSynchronizer(instance, provideRefreshSynchronizerProvider.get());
    CardProvider_MembersInjector.injectProviderDaoFacade(instance, providerDaoFacade());
    CardProvider_MembersInjector.injectBroadcaster(instance, providePinochleBroadcasterProvider.get());
    CardProvider_MembersInjector.injectCardRankStorage(instance, CdaAppModule_ProvidesCardRankStorageFactory.providesCardRankStorage(cdaAppModule));
    return instance;
  }

  private LocalProviderService injectLocalProviderService(LocalProviderService instance) {
    LocalProviderService_MembersInjector.injectSynchronizer(instance, provideRefreshSynchronizerProvider.get());
    LocalProviderService_MembersInjector.injectProducerDbOpener(instance, provideProducerDatabaseOpenerProvider.get());
    LocalProviderService_MembersInjector.injectProducers(instance, provideProducersDaoProvider.get());
    LocalProviderService_MembersInjector.injectParser(instance, provideCardParserProvider.get());
    return instance;
  }

  private PackageEventHandler injectPackageEventHandler(PackageEventHandler instance) {
    PackageEventHandler_MembersInjector.injectSynchronizer(instance, provideRefreshSynchronizerProvider.get());
    return instance;
  }

  private PackageEventService injectPackageEventService(PackageEventService instance) {
    // DoubleCheck.lazy defers the first get() on the handler provider until the service calls
    // Lazy.get(), and it then memoizes the result. Because the underlying provider is also cached,
    // every service instance ends up with the same handler.
    PackageEventService_MembersInjector.injectPackageEventHandler(instance, DoubleCheck.lazy(providePackageEventHandlerProvider));
    return instance;
  }

  private CdaDiagProvider injectCdaDiagProvider(CdaDiagProvider instance) {
    // The diag provider gets its own new facade, separate from any CardProvider's.
    CdaDiagProvider_MembersInjector.injectProviderDaoFacade(instance, providerDaoFacade());
    return instance;
  }

  // The only way to obtain a component. The module is mandatory and no other input is accepted.
  public static final class Builder {
    private CdaAppModule cdaAppModule;

    private Builder() {
    }

    public Builder cdaAppModule(CdaAppModule cdaAppModule) {
      // A null argument is rejected immediately with a NullPointerException, not deferred to
      // build().
      this.cdaAppModule = Preconditions.checkNotNull(cdaAppModule);
      return this;
    }

    public CdaAppComponent build() {
      // This throws IllegalStateException if cdaAppModule() was never called. Each build() creates
      // an independent component, so two builds from the same module produce two separate sets of
      // cached singletons.
      Preconditions.checkBuilderRequirement(cdaAppModule, CdaAppModule.class);
      return new DaggerCdaAppComponent(cdaAppModule);
    }
  }
}
