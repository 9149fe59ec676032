/*
 * Supplies a PackageSyncService to Dagger by resolving a Context, a ProducerDatabaseOpener and a
 * ProducersDao from their providers on each get(). It hands these, with the stored module, to the
 * static providePackageSyncService. That helper calls the module's method and rejects a null
 * service through checkNotNullFromProvides. As with the other factories, nothing is cached here,
 * so repeated get() calls reach the module each time.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;

import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducersDao;
import com.amazon.firecard.deviceagent.service.PackageSyncService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CdaAppModule_ProvidePackageSyncServiceFactory implements Factory<PackageSyncService> {
  private final CdaAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ProducerDatabaseOpener> producerDatabaseOpenerProvider;

  private final Provider<ProducersDao> producersDaoProvider;

  public CdaAppModule_ProvidePackageSyncServiceFactory(CdaAppModule module, Provider<Context> contextProvider, Provider<ProducerDatabaseOpener> producerDatabaseOpenerProvider, Provider<ProducersDao> producersDaoProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.producerDatabaseOpenerProvider = producerDatabaseOpenerProvider;
    this.producersDaoProvider = producersDaoProvider;
  }

  @Override
  public PackageSyncService get() {
    // All three providers are read here rather than in the constructor, so their objects are
    // created only when a service is actually requested.
    return providePackageSyncService(module, contextProvider.get(), producerDatabaseOpenerProvider.get(), producersDaoProvider.get());
  }

  public static CdaAppModule_ProvidePackageSyncServiceFactory create(CdaAppModule module, Provider<Context> contextProvider, Provider<ProducerDatabaseOpener> producerDatabaseOpenerProvider, Provider<ProducersDao> producersDaoProvider) {
    return new CdaAppModule_ProvidePackageSyncServiceFactory(module, contextProvider, producerDatabaseOpenerProvider, producersDaoProvider);
  }

  public static PackageSyncService providePackageSyncService(CdaAppModule instance, Context context, ProducerDatabaseOpener producerDatabaseOpener, ProducersDao producersDao) {
    return Preconditions.checkNotNullFromProvides(instance.providePackageSyncService(context, producerDatabaseOpener, producersDao));
  }
}
