/*
 * Fills CdaAndroidBootstrap's five injected fields from providers. injectMembers calls each
 * provider once, in a fixed order starting with the context, and passes each value to a static
 * setter that writes the field directly. The setters can also be called on their own. Direct
 * writes work because the target fields are package-private and this class sits in the same
 * package.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;

import com.amazon.firecard.deviceagent.data.CardsDao;
import com.amazon.firecard.deviceagent.data.CardsDatabaseHelper;
import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;
import com.amazon.firecard.deviceagent.session.SharedPreferenceManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CdaAndroidBootstrap_MembersInjector implements MembersInjector<CdaAndroidBootstrap> {
  /**
   * The providers are kept rather than their values, so each injectMembers call gets whatever the
   * providers return at that moment.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferenceManager> preferencesProvider;

  private final Provider<CardAgentSynchronizer> synchronizerProvider;

  private final Provider<CardsDao> cardsDaoProvider;

  private final Provider<CardsDatabaseHelper> cardsDbOpenerProvider;

  public CdaAndroidBootstrap_MembersInjector(Provider<Context> contextProvider,
      Provider<SharedPreferenceManager> preferencesProvider,
      Provider<CardAgentSynchronizer> synchronizerProvider,
      Provider<CardsDao> cardsDaoProvider, Provider<CardsDatabaseHelper> cardsDbOpenerProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.synchronizerProvider = synchronizerProvider;
    this.cardsDaoProvider = cardsDaoProvider;
    this.cardsDbOpenerProvider = cardsDbOpenerProvider;
  }

  /**
   * Static factory that simply forwards the five providers to the constructor.
   */
  public static MembersInjector<CdaAndroidBootstrap> create(Provider<Context> contextProvider,
      Provider<SharedPreferenceManager> preferencesProvider,
      Provider<CardAgentSynchronizer> synchronizerProvider,
      Provider<CardsDao> cardsDaoProvider, Provider<CardsDatabaseHelper> cardsDbOpenerProvider) {
    return new CdaAndroidBootstrap_MembersInjector(contextProvider, preferencesProvider, synchronizerProvider, cardsDaoProvider, cardsDbOpenerProvider);
  }

  @Override
  public void injectMembers(CdaAndroidBootstrap instance) {
    // Each get() is evaluated just before its field is assigned, in the order shown.
    injectContext(instance, contextProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectSynchronizer(instance, synchronizerProvider.get());
    injectCardsDao(instance, cardsDaoProvider.get());
    injectCardsDbOpener(instance, cardsDbOpenerProvider.get());
  }

  /**
   * The annotation names the exact field that this setter writes.
   */
  @InjectedFieldSignature("com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap.context")
  public static void injectContext(CdaAndroidBootstrap instance, Context context) {
    // A plain field assignment with no null check, so a null from the provider is stored as is.
    instance.context = context;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap.preferences")
  public static void injectPreferences(CdaAndroidBootstrap instance,
      SharedPreferenceManager preferences) {
    instance.preferences = preferences;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap.synchronizer")
  public static void injectSynchronizer(CdaAndroidBootstrap instance,
      CardAgentSynchronizer synchronizer) {
    instance.synchronizer = synchronizer;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap.cardsDao")
  public static void injectCardsDao(CdaAndroidBootstrap instance, CardsDao cardsDao) {
    instance.cardsDao = cardsDao;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap.cardsDbOpener")
  public static void injectCardsDbOpener(CdaAndroidBootstrap instance,
      CardsDatabaseHelper cardsDbOpener) {
    instance.cardsDbOpener = cardsDbOpener;
  }
}
