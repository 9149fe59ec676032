/*
 * Supplies CardsDatabaseHelper instances for dependency injection. Each get call pulls a Context
 * and a CardAgentSynchronizer from the two providers and passes them to the helper's constructor,
 * so every call builds a new helper. The static create and newInstance methods let other code
 * build the factory or the helper directly.
 */
package com.amazon.firecard.deviceagent.data;

import android.content.Context;

import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CardsDatabaseHelper_Factory implements Factory<CardsDatabaseHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<CardAgentSynchronizer> synchronizerProvider;

  public CardsDatabaseHelper_Factory(
      Provider<Context> contextProvider, Provider<CardAgentSynchronizer> synchronizerProvider) {
    this.contextProvider = contextProvider;
    this.synchronizerProvider = synchronizerProvider;
  }

  @Override
  public CardsDatabaseHelper get() {
    return newInstance(contextProvider.get(), synchronizerProvider.get());
  }

  public static CardsDatabaseHelper_Factory create(
      Provider<Context> contextProvider, Provider<CardAgentSynchronizer> synchronizerProvider) {
    return new CardsDatabaseHelper_Factory(contextProvider, synchronizerProvider);
  }

  public static CardsDatabaseHelper newInstance(
      Context context, CardAgentSynchronizer synchronizer) {
    return new CardsDatabaseHelper(context, synchronizer);
  }
}
