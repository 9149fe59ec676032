/*
 * Writes the cardRankStorage field of an existing ProviderDaoFacade from a Provider. The factory
 * calls the static injectCardRankStorage directly, and injectMembers does the same for objects
 * that were built elsewhere.
 */
package com.amazon.firecard.deviceagent.provider;

import com.amazon.firecard.deviceagent.cardrankstorage.CardRankStorage;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProviderDaoFacade_MembersInjector implements MembersInjector<ProviderDaoFacade> {
  private final Provider<CardRankStorage> cardRankStorageProvider;

  public ProviderDaoFacade_MembersInjector(Provider<CardRankStorage> cardRankStorageProvider) {
    this.cardRankStorageProvider = cardRankStorageProvider;
  }

  public static MembersInjector<ProviderDaoFacade> create(
      Provider<CardRankStorage> cardRankStorageProvider) {
    return new ProviderDaoFacade_MembersInjector(cardRankStorageProvider);
  }

  // Fetches a fresh value from the provider on every call and assigns it, replacing whatever the
  // field held before.
  @Override
  public void injectMembers(ProviderDaoFacade instance) {
    injectCardRankStorage(instance, cardRankStorageProvider.get());
  }

  // Assigns the field directly rather than through a setter, which works only because
  // ProviderDaoFacade keeps cardRankStorage visible inside this package.
  @InjectedFieldSignature("com.amazon.firecard.deviceagent.provider.ProviderDaoFacade.cardRankStorage")
  public static void injectCardRankStorage(ProviderDaoFacade instance,
      CardRankStorage cardRankStorage) {
    instance.cardRankStorage = cardRankStorage;
  }
}
