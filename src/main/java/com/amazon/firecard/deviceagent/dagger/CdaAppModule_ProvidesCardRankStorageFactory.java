/*
 * Wraps CdaAppModule.providesCardRankStorage() as a Dagger Factory. Both get() and the static
 * method call the module on every request, and a null return fails with a NullPointerException
 * from checkNotNullFromProvides.
 */
package com.amazon.firecard.deviceagent.dagger;

import com.amazon.firecard.deviceagent.cardrankstorage.CardRankStorage;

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
public final class CdaAppModule_ProvidesCardRankStorageFactory implements Factory<CardRankStorage> {
  private final CdaAppModule module;

  public CdaAppModule_ProvidesCardRankStorageFactory(CdaAppModule module) {
    this.module = module;
  }

  @Override
  public CardRankStorage get() {
    return providesCardRankStorage(module);
  }

  public static CdaAppModule_ProvidesCardRankStorageFactory create(CdaAppModule module) {
    return new CdaAppModule_ProvidesCardRankStorageFactory(module);
  }

  // The component calls this static form directly each time it needs card rank storage, so whether
  // those callers share one object depends entirely on the module method.
  public static CardRankStorage providesCardRankStorage(CdaAppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesCardRankStorage());
  }
}
