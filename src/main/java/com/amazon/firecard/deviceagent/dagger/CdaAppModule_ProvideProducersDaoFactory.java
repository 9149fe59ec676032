/*
 * Dagger factory for ProducersDao. The module builds the DAO with no dependencies, so the factory
 * holds only the module, and get() calls the static helper, which rejects a null result with a
 * NullPointerException.
 */
package com.amazon.firecard.deviceagent.dagger;

import com.amazon.firecard.deviceagent.producer.ProducersDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CdaAppModule_ProvideProducersDaoFactory implements Factory<ProducersDao> {
  private final CdaAppModule module;

  public CdaAppModule_ProvideProducersDaoFactory(CdaAppModule module) {
    this.module = module;
  }

  @Override
  public ProducersDao get() {
    // Each get() calls the module again; this factory keeps no instance.
    return provideProducersDao(module);
  }

  public static CdaAppModule_ProvideProducersDaoFactory create(CdaAppModule module) {
    return new CdaAppModule_ProvideProducersDaoFactory(module);
  }

  public static ProducersDao provideProducersDao(CdaAppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideProducersDao());
  }
}
