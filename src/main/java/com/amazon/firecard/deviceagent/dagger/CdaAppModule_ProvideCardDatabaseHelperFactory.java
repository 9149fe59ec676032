/*
 * Builds a CardsDatabaseHelper by calling the module's provide method with the context and
 * synchronizer, both pulled from providers when get() is called. The static
 * provideCardDatabaseHelper holds the call plus a null check, so it can be used without a factory
 * instance.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;

import com.amazon.firecard.deviceagent.data.CardsDatabaseHelper;
import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CdaAppModule_ProvideCardDatabaseHelperFactory implements Factory<CardsDatabaseHelper> {
  private final CdaAppModule module;

  /**
   * Kept as providers, so the context and synchronizer are resolved only when get() runs, not when
   * the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<CardAgentSynchronizer> synchronizerProvider;

  public CdaAppModule_ProvideCardDatabaseHelperFactory(CdaAppModule module,
      Provider<Context> contextProvider, Provider<CardAgentSynchronizer> synchronizerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.synchronizerProvider = synchronizerProvider;
  }

  @Override
  public CardsDatabaseHelper get() {
    // Resolves the context first and then the synchronizer, then hands both to the static helper.
    return provideCardDatabaseHelper(module, contextProvider.get(), synchronizerProvider.get());
  }

  public static CdaAppModule_ProvideCardDatabaseHelperFactory create(CdaAppModule module,
      Provider<Context> contextProvider, Provider<CardAgentSynchronizer> synchronizerProvider) {
    return new CdaAppModule_ProvideCardDatabaseHelperFactory(module, contextProvider, synchronizerProvider);
  }

  public static CardsDatabaseHelper provideCardDatabaseHelper(CdaAppModule instance,
      Context context, CardAgentSynchronizer synchronizer) {
    // A null result from the module makes checkNotNullFromProvides throw instead of returning.
    return Preconditions.checkNotNullFromProvides(instance.provideCardDatabaseHelper(context, synchronizer));
  }
}
