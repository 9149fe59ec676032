/*
 * Dagger-generated members injector that fills the seven injected fields of a CardProvider. It
 * holds one Provider per field, handed in through the constructor or the static create factory.
 * injectMembers asks each provider for a value and writes it through a static per-field setter.
 * The setters assign the fields directly, so those fields on CardProvider must be visible from
 * this package.
 */
package com.amazon.firecard.deviceagent.provider;

import com.amazon.firecard.deviceagent.CardDeviceAgentBroadcaster;
import com.amazon.firecard.deviceagent.cardrankstorage.CardRankStorage;
import com.amazon.firecard.deviceagent.data.CardsDatabaseHelper;
import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducersDao;
import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CardProvider_MembersInjector implements MembersInjector<CardProvider> {
  // One provider per injected field; each field below matches one injectProducersDao-style setter.
  private final Provider<ProducersDao> producersDaoProvider;

  private final Provider<ProducerDatabaseOpener> producerDbOpenerProvider;

  private final Provider<CardsDatabaseHelper> cardsDbOpenerProvider;

  private final Provider<CardAgentSynchronizer> synchronizerProvider;

  private final Provider<ProviderDaoFacade> providerDaoFacadeProvider;

  private final Provider<CardDeviceAgentBroadcaster> broadcasterProvider;

  private final Provider<CardRankStorage> cardRankStorageProvider;

  // Only stores the providers; nothing is requested from them until injectMembers runs.
  public CardProvider_MembersInjector(Provider<ProducersDao> producersDaoProvider,
      Provider<ProducerDatabaseOpener> producerDbOpenerProvider,
      Provider<CardsDatabaseHelper> cardsDbOpenerProvider,
      Provider<CardAgentSynchronizer> synchronizerProvider,
      Provider<ProviderDaoFacade> providerDaoFacadeProvider,
      Provider<CardDeviceAgentBroadcaster> broadcasterProvider,
      Provider<CardRankStorage> cardRankStorageProvider) {
    this.producersDaoProvider = producersDaoProvider;
    this.producerDbOpenerProvider = producerDbOpenerProvider;
    this.cardsDbOpenerProvider = cardsDbOpenerProvider;
    this.synchronizerProvider = synchronizerProvider;
    this.providerDaoFacadeProvider = providerDaoFacadeProvider;
    this.broadcasterProvider = broadcasterProvider;
    this.cardRankStorageProvider = cardRankStorageProvider;
  }

  // Static factory equivalent to the constructor, taking the providers in the same order.
  public static MembersInjector<CardProvider> create(Provider<ProducersDao> producersDaoProvider,
      Provider<ProducerDatabaseOpener> producerDbOpenerProvider,
      Provider<CardsDatabaseHelper> cardsDbOpenerProvider,
      Provider<CardAgentSynchronizer> synchronizerProvider,
      Provider<ProviderDaoFacade> providerDaoFacadeProvider,
      Provider<CardDeviceAgentBroadcaster> broadcasterProvider,
      Provider<CardRankStorage> cardRankStorageProvider) {
    return new CardProvider_MembersInjector(producersDaoProvider, producerDbOpenerProvider, cardsDbOpenerProvider, synchronizerProvider, providerDaoFacadeProvider, broadcasterProvider, cardRankStorageProvider);
  }

  // Calls get() on every provider once per injection, in field order; whether the returned objects
  // are shared between calls is decided by the providers, not here.
  @Override
  public void injectMembers(CardProvider instance) {
    injectProducersDao(instance, producersDaoProvider.get());
    injectProducerDbOpener(instance, producerDbOpenerProvider.get());
    injectCardsDbOpener(instance, cardsDbOpenerProvider.get());
    injectSynchronizer(instance, synchronizerProvider.get());
    injectProviderDaoFacade(instance, providerDaoFacadeProvider.get());
    injectBroadcaster(instance, broadcasterProvider.get());
    injectCardRankStorage(instance, cardRankStorageProvider.get());
  }

  // Annotation names the CardProvider field this setter writes.
  @InjectedFieldSignature("com.amazon.firecard.deviceagent.provider.CardProvider.producersDao")
  public static void injectProducersDao(CardProvider instance, ProducersDao producersDao) {
    // Plain field assignment, with no null check on the value.
    instance.producersDao = producersDao;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.provider.CardProvider.producerDbOpener")
  public static void injectProducerDbOpener(CardProvider instance,
      ProducerDatabaseOpener producerDbOpener) {
    instance.producerDbOpener = producerDbOpener;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.provider.CardProvider.cardsDbOpener")
  public static void injectCardsDbOpener(CardProvider instance, CardsDatabaseHelper cardsDbOpener) {
    instance.cardsDbOpener = cardsDbOpener;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.provider.CardProvider.synchronizer")
  public static void injectSynchronizer(CardProvider instance, CardAgentSynchronizer synchronizer) {
    instance.synchronizer = synchronizer;
  }

  // Same pattern as the setters above, for the facade field.
  @InjectedFieldSignature("com.amazon.firecard.deviceagent.provider.CardProvider.providerDaoFacade")
  public static void injectProviderDaoFacade(CardProvider instance,
      ProviderDaoFacade providerDaoFacade) {
    instance.providerDaoFacade = providerDaoFacade;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.provider.CardProvider.broadcaster")
  public static void injectBroadcaster(CardProvider instance, CardDeviceAgentBroadcaster broadcaster) {
    instance.broadcaster = broadcaster;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.provider.CardProvider.cardRankStorage")
  public static void injectCardRankStorage(CardProvider instance, CardRankStorage cardRankStorage) {
    // Last setter called by injectMembers, so this field is set only after the other six.
    instance.cardRankStorage = cardRankStorage;
  }
}
