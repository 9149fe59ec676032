/*
 * Supplies CardsDao instances to Dagger by delegating each get() to provideCardsDAO on the
 * CdaAppModule held since construction. The static helper wraps that call in
 * checkNotNullFromProvides, so a null from the module fails immediately instead of spreading.
 * Nothing is cached here, so each get() calls the module again.
 */
package com.amazon.firecard.deviceagent.dagger;

import com.amazon.firecard.deviceagent.data.CardsDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CdaAppModule_ProvideCardsDAOFactory implements Factory<CardsDao> {
  private final CdaAppModule module;

  public CdaAppModule_ProvideCardsDAOFactory(CdaAppModule module) {
    this.module = module;
  }

  @Override
  public CardsDao get() {
    return provideCardsDAO(module);
  }

  public static CdaAppModule_ProvideCardsDAOFactory create(CdaAppModule module) {
    return new CdaAppModule_ProvideCardsDAOFactory(module);
  }

  /**
   * Static so that callers can invoke the module method with the same null check without creating
   * a factory instance.
   */
  public static CardsDao provideCardsDAO(CdaAppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCardsDAO());
  }
}
