/*
 * Supplies CardDeviceAgentBinder instances to Dagger. Each get() pulls a Context from the injected
 * provider and passes it, with the stored module, to the static provideCdaBinder. That helper
 * calls the module's provideCdaBinder and rejects a null result through checkNotNullFromProvides.
 * The Context is resolved on every get() rather than at construction, so the provider is consulted
 * only when a binder is requested.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;

import com.amazon.firecard.deviceagent.CardDeviceAgentBinder;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CdaAppModule_ProvideCdaBinderFactory implements Factory<CardDeviceAgentBinder> {
  private final CdaAppModule module;

  private final Provider<Context> contextProvider;

  public CdaAppModule_ProvideCdaBinderFactory(CdaAppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CardDeviceAgentBinder get() {
    return provideCdaBinder(module, contextProvider.get());
  }

  public static CdaAppModule_ProvideCdaBinderFactory create(CdaAppModule module, Provider<Context> contextProvider) {
    return new CdaAppModule_ProvideCdaBinderFactory(module, contextProvider);
  }

  public static CardDeviceAgentBinder provideCdaBinder(CdaAppModule instance, Context context) {
    // Fails at once if the module method returns null, rather than handing null to the code being
    // injected.
    return Preconditions.checkNotNullFromProvides(instance.provideCdaBinder(context));
  }
}
