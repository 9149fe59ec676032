/*
 * Wraps CdaAppModule.provideThreadPool() as a Dagger Factory. Both get() and the static method
 * call the module on every request, because this class keeps no cached instance. A null result
 * fails with a NullPointerException from checkNotNullFromProvides.
 */
package com.amazon.firecard.deviceagent.dagger;

import com.amazon.firecard.deviceagent.utils.ThreadPool;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class CdaAppModule_ProvideThreadPoolFactory implements Factory<ThreadPool> {
  private final CdaAppModule module;

  public CdaAppModule_ProvideThreadPoolFactory(CdaAppModule module) {
    this.module = module;
  }

  @Override
  public ThreadPool get() {
    return provideThreadPool(module);
  }

  public static CdaAppModule_ProvideThreadPoolFactory create(CdaAppModule module) {
    return new CdaAppModule_ProvideThreadPoolFactory(module);
  }

  // This needs no factory instance, and get() is only the instance form of the same call, so the
  // two behave identically.
  public static ThreadPool provideThreadPool(CdaAppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideThreadPool());
  }
}
