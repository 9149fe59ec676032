/*
 * Dagger factory for ProducerRefreshService, which the module assembles from four collaborators: a
 * ProducerDatabaseOpener, a ProducersDao, a CardDeviceAgentBroadcaster and a MetricReporter. The
 * constructor and create() take the same five arguments and only store them, so nothing is
 * resolved until get() runs. get() resolves the four providers in that order on every call. It
 * forwards the results with the module to the static provideProducerRefreshService, which calls
 * the module and turns a null result into a NullPointerException.
 */
package com.amazon.firecard.deviceagent.dagger;

import com.amazon.firecard.deviceagent.CardDeviceAgentBroadcaster;
import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducersDao;
import com.amazon.firecard.deviceagent.service.ProducerRefreshService;
import com.amazon.firemetrics.MetricReporter;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CdaAppModule_ProvideProducerRefreshServiceFactory implements Factory<ProducerRefreshService> {
  private final CdaAppModule module;

  private final Provider<ProducerDatabaseOpener> producerDatabaseOpenerProvider;

  private final Provider<ProducersDao> producersDaoProvider;

  private final Provider<CardDeviceAgentBroadcaster> broadcasterProvider;

  /**
   * The reporter passed to the module as its minervaMetricReporter argument; get() resolves it
   * last.
   */
  private final Provider<MetricReporter> minervaMetricReporterProvider;

  public CdaAppModule_ProvideProducerRefreshServiceFactory(CdaAppModule module, Provider<ProducerDatabaseOpener> producerDatabaseOpenerProvider, Provider<ProducersDao> producersDaoProvider, Provider<CardDeviceAgentBroadcaster> broadcasterProvider, Provider<MetricReporter> minervaMetricReporterProvider) {
    this.module = module;
    this.producerDatabaseOpenerProvider = producerDatabaseOpenerProvider;
    this.producersDaoProvider = producersDaoProvider;
    this.broadcasterProvider = broadcasterProvider;
    this.minervaMetricReporterProvider = minervaMetricReporterProvider;
  }

  @Override
  public ProducerRefreshService get() {
    // The argument order must match the static helper's parameters. The providers are resolved
    // left to right, so a provider that throws stops the later ones from being asked.
    return provideProducerRefreshService(module, producerDatabaseOpenerProvider.get(), producersDaoProvider.get(), broadcasterProvider.get(), minervaMetricReporterProvider.get());
  }

  public static CdaAppModule_ProvideProducerRefreshServiceFactory create(CdaAppModule module, Provider<ProducerDatabaseOpener> producerDatabaseOpenerProvider, Provider<ProducersDao> producersDaoProvider, Provider<CardDeviceAgentBroadcaster> broadcasterProvider, Provider<MetricReporter> minervaMetricReporterProvider) {
    return new CdaAppModule_ProvideProducerRefreshServiceFactory(module, producerDatabaseOpenerProvider, producersDaoProvider, broadcasterProvider, minervaMetricReporterProvider);
  }

  public static ProducerRefreshService provideProducerRefreshService(CdaAppModule instance, ProducerDatabaseOpener producerDatabaseOpener, ProducersDao producersDao, CardDeviceAgentBroadcaster broadcaster, MetricReporter minervaMetricReporter) {
    return Preconditions.checkNotNullFromProvides(instance.provideProducerRefreshService(producerDatabaseOpener, producersDao, broadcaster, minervaMetricReporter));
  }
}
