/*
 * Dagger factory for CardAgentSynchronizer, which the module's provideRefreshSynchronizer builds
 * from a Context, a ProducerDatabaseOpener, a PackageSyncService and a ProducerRefreshService. The
 * constructor and create() only store the module and the four providers. On each call, get()
 * resolves the providers in declaration order and passes them to the static helper, which calls
 * the module and throws NullPointerException on a null result. The ProducerRefreshService factory
 * also takes a ProducerDatabaseOpener provider, so whether both objects get the same opener
 * depends on how that provider is scoped.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;

import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.service.PackageSyncService;
import com.amazon.firecard.deviceagent.service.ProducerRefreshService;
import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CdaAppModule_ProvideRefreshSynchronizerFactory implements Factory<CardAgentSynchronizer> {
  private final CdaAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ProducerDatabaseOpener> producerDatabaseOpenerProvider;

  private final Provider<PackageSyncService> packageSyncServiceProvider;

  private final Provider<ProducerRefreshService> producerRefreshServiceProvider;

  public CdaAppModule_ProvideRefreshSynchronizerFactory(CdaAppModule module, Provider<Context> contextProvider, Provider<ProducerDatabaseOpener> producerDatabaseOpenerProvider, Provider<PackageSyncService> packageSyncServiceProvider, Provider<ProducerRefreshService> producerRefreshServiceProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.producerDatabaseOpenerProvider = producerDatabaseOpenerProvider;
    this.packageSyncServiceProvider = packageSyncServiceProvider;
    this.producerRefreshServiceProvider = producerRefreshServiceProvider;
  }

  @Override
  public CardAgentSynchronizer get() {
    // The providers are asked left to right, so the Context comes first and the
    // ProducerRefreshService last. An exception from any of them aborts before the module is
    // called.
    return provideRefreshSynchronizer(module, contextProvider.get(), producerDatabaseOpenerProvider.get(), packageSyncServiceProvider.get(), producerRefreshServiceProvider.get());
  }

  public static CdaAppModule_ProvideRefreshSynchronizerFactory create(CdaAppModule module, Provider<Context> contextProvider, Provider<ProducerDatabaseOpener> producerDatabaseOpenerProvider, Provider<PackageSyncService> packageSyncServiceProvider, Provider<ProducerRefreshService> producerRefreshServiceProvider) {
    return new CdaAppModule_ProvideRefreshSynchronizerFactory(module, contextProvider, producerDatabaseOpenerProvider, packageSyncServiceProvider, producerRefreshServiceProvider);
  }

  public static CardAgentSynchronizer provideRefreshSynchronizer(CdaAppModule instance, Context context, ProducerDatabaseOpener producerDatabaseOpener, PackageSyncService packageSyncService, ProducerRefreshService producerRefreshService) {
    return Preconditions.checkNotNullFromProvides(instance.provideRefreshSynchronizer(context, producerDatabaseOpener, packageSyncService, producerRefreshService));
  }
}
