/*
 * Dagger factory for ProducerDatabaseOpener, which the module builds from a Context and a
 * ProducersDao. get() resolves the Context provider and then the ProducersDao provider, and passes
 * both with the module to the static helper, which calls the module and rejects a null result.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;

import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducersDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CdaAppModule_ProvideProducerDatabaseOpenerFactory implements Factory<ProducerDatabaseOpener> {
  private final CdaAppModule module;

  private final Provider<Context> contextProvider;

  /**
   * Supplies the DAO that the opener receives. Each get() on this factory asks this provider
   * again, so one DAO is shared only if the provider is scoped.
   */
  private final Provider<ProducersDao> producersDaoProvider;

  public CdaAppModule_ProvideProducerDatabaseOpenerFactory(CdaAppModule module, Provider<Context> contextProvider, Provider<ProducersDao> producersDaoProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.producersDaoProvider = producersDaoProvider;
  }

  @Override
  public ProducerDatabaseOpener get() {
    return provideProducerDatabaseOpener(module, contextProvider.get(), producersDaoProvider.get());
  }

  public static CdaAppModule_ProvideProducerDatabaseOpenerFactory create(CdaAppModule module, Provider<Context> contextProvider, Provider<ProducersDao> producersDaoProvider) {
    return new CdaAppModule_ProvideProducerDatabaseOpenerFactory(module, contextProvider, producersDaoProvider);
  }

  public static ProducerDatabaseOpener provideProducerDatabaseOpener(CdaAppModule instance, Context context, ProducersDao producersDao) {
    // Throws NullPointerException if the module's provideProducerDatabaseOpener returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideProducerDatabaseOpener(context, producersDao));
  }
}
