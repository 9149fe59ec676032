/*
 * Dagger factory for SharedPreferenceManager. get() takes a Context from its provider and passes
 * it, with the module, to the static provideSharedPreferenceManager, which calls the module's
 * method of the same name.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;

import com.amazon.firecard.deviceagent.session.SharedPreferenceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CdaAppModule_ProvideSharedPreferenceManagerFactory implements Factory<SharedPreferenceManager> {
  private final CdaAppModule module;

  private final Provider<Context> contextProvider;

  public CdaAppModule_ProvideSharedPreferenceManagerFactory(CdaAppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferenceManager get() {
    // The Context is resolved on each call, so every get() builds through the module again with
    // whatever Context the provider returns.
    return provideSharedPreferenceManager(module, contextProvider.get());
  }

  public static CdaAppModule_ProvideSharedPreferenceManagerFactory create(CdaAppModule module, Provider<Context> contextProvider) {
    return new CdaAppModule_ProvideSharedPreferenceManagerFactory(module, contextProvider);
  }

  public static SharedPreferenceManager provideSharedPreferenceManager(CdaAppModule instance, Context context) {
    // A null from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPreferenceManager(context));
  }
}
