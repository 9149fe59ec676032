/*
 * Fills the four @Inject fields of LocalProviderService from providers given at construction. This
 * sets the synchronizer, database opener, producers DAO and card parser before the service
 * validates or handles producer messages. create and the constructor only store the providers, and
 * nothing is fetched until injectMembers runs. injectMembers takes one value from each provider
 * and passes it to the matching static setter. The setters assign package-private fields directly,
 * which is why this type lives in the service's package.
 */
package com.amazon.firecard.deviceagent.service;

import com.amazon.firecard.deviceagent.card.CardParser;
import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducersDao;
import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class LocalProviderService_MembersInjector implements MembersInjector<LocalProviderService> {
  private final Provider<CardAgentSynchronizer> synchronizerProvider;

  private final Provider<ProducerDatabaseOpener> producerDbOpenerProvider;

  private final Provider<ProducersDao> producersProvider;

  private final Provider<CardParser> parserProvider;

  public LocalProviderService_MembersInjector(Provider<CardAgentSynchronizer> synchronizerProvider,
      Provider<ProducerDatabaseOpener> producerDbOpenerProvider,
      Provider<ProducersDao> producersProvider, Provider<CardParser> parserProvider) {
    this.synchronizerProvider = synchronizerProvider;
    this.producerDbOpenerProvider = producerDbOpenerProvider;
    this.producersProvider = producersProvider;
    this.parserProvider = parserProvider;
  }

  public static MembersInjector<LocalProviderService> create(
      Provider<CardAgentSynchronizer> synchronizerProvider,
      Provider<ProducerDatabaseOpener> producerDbOpenerProvider,
      Provider<ProducersDao> producersProvider, Provider<CardParser> parserProvider) {
    return new LocalProviderService_MembersInjector(synchronizerProvider, producerDbOpenerProvider, producersProvider, parserProvider);
  }

  @Override
  public void injectMembers(LocalProviderService instance) {
    // The order matches the field declarations. Every provider is called again for each service
    // instance injected, and whether it returns the same objects depends on how that provider is
    // bound.
    injectSynchronizer(instance, synchronizerProvider.get());
    injectProducerDbOpener(instance, producerDbOpenerProvider.get());
    injectProducers(instance, producersProvider.get());
    injectParser(instance, parserProvider.get());
  }

  /**
   * Callable on its own to set just this field. The annotation names the LocalProviderService
   * field it writes, and the other three setters follow the same pattern.
   */
  @InjectedFieldSignature("com.amazon.firecard.deviceagent.service.LocalProviderService.synchronizer")
  public static void injectSynchronizer(LocalProviderService instance,
      CardAgentSynchronizer synchronizer) {
    instance.synchronizer = synchronizer;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.service.LocalProviderService.producerDbOpener")
  public static void injectProducerDbOpener(LocalProviderService instance,
      ProducerDatabaseOpener producerDbOpener) {
    instance.producerDbOpener = producerDbOpener;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.service.LocalProviderService.producers")
  public static void injectProducers(LocalProviderService instance, ProducersDao producers) {
    instance.producers = producers;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.service.LocalProviderService.parser")
  public static void injectParser(LocalProviderService instance, CardParser parser) {
    instance.parser = parser;
  }
}
