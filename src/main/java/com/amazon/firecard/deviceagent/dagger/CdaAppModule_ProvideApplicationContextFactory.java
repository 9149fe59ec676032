/*
 * Exposes the module's application context through the Provider interface. get() delegates to the
 * static provideApplicationContext, which checks the module's result against null before returning
 * it.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CdaAppModule_ProvideApplicationContextFactory implements Factory<Context> {
  private final CdaAppModule module;

  public CdaAppModule_ProvideApplicationContextFactory(CdaAppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideApplicationContext(module);
  }

  public static CdaAppModule_ProvideApplicationContextFactory create(CdaAppModule module) {
    return new CdaAppModule_ProvideApplicationContextFactory(module);
  }

  public static Context provideApplicationContext(CdaAppModule instance) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideApplicationContext());
  }
}
