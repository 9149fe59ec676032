/*
 * Dagger factory for CardDeviceAgentBroadcaster. get() takes a Context from its provider and hands
 * it, with the module, to the static providePinochleBroadcaster, which calls the module's method
 * of the same name.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;

import com.amazon.firecard.deviceagent.CardDeviceAgentBroadcaster;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CdaAppModule_ProvidePinochleBroadcasterFactory implements Factory<CardDeviceAgentBroadcaster> {
  private final CdaAppModule module;

  private final Provider<Context> contextProvider;

  public CdaAppModule_ProvidePinochleBroadcasterFactory(CdaAppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CardDeviceAgentBroadcaster get() {
    // The Context is fetched from the provider on every call, so that provider's scoping decides
    // whether one Context is shared.
    return providePinochleBroadcaster(module, contextProvider.get());
  }

  public static CdaAppModule_ProvidePinochleBroadcasterFactory create(CdaAppModule module, Provider<Context> contextProvider) {
    return new CdaAppModule_ProvidePinochleBroadcasterFactory(module, contextProvider);
  }

  public static CardDeviceAgentBroadcaster providePinochleBroadcaster(CdaAppModule instance, Context context) {
    // A null from the module becomes a NullPointerException here instead of reaching the injected
    // class.
    return Preconditions.checkNotNullFromProvides(instance.providePinochleBroadcaster(context));
  }
}
