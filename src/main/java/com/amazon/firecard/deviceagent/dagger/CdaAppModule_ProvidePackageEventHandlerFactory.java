/*
 * Supplies a PackageEventHandler to Dagger by gathering four dependencies and passing them to the
 * module. Each get() resolves the Context, ProducerDatabaseOpener, ProducersDao and
 * CardDeviceAgentBroadcaster providers, then calls the static providePackageEventHandler with the
 * stored module. That helper invokes the module's method and rejects a null handler through
 * checkNotNullFromProvides. The providers are stored unresolved at construction, so none of them
 * is read until a handler is requested.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;

import com.amazon.firecard.deviceagent.CardDeviceAgentBroadcaster;
import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.producer.ProducersDao;
import com.amazon.firecard.deviceagent.session.PackageEventHandler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CdaAppModule_ProvidePackageEventHandlerFactory implements Factory<PackageEventHandler> {
  private final CdaAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ProducerDatabaseOpener> producerDbOpenerProvider;

  private final Provider<ProducersDao> producersDaoProvider;

  private final Provider<CardDeviceAgentBroadcaster> broadcasterProvider;

  public CdaAppModule_ProvidePackageEventHandlerFactory(CdaAppModule module, Provider<Context> contextProvider, Provider<ProducerDatabaseOpener> producerDbOpenerProvider, Provider<ProducersDao> producersDaoProvider, Provider<CardDeviceAgentBroadcaster> broadcasterProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.producerDbOpenerProvider = producerDbOpenerProvider;
    this.producersDaoProvider = producersDaoProvider;
    this.broadcasterProvider = broadcasterProvider;
  }

  @Override
  public PackageEventHandler get() {
    // Resolves all four providers, in the order of the module method's parameters, on every call;
    // any provider that creates new objects therefore does so again for each handler.
    return providePackageEventHandler(module, contextProvider.get(), producerDbOpenerProvider.get(), producersDaoProvider.get(), broadcasterProvider.get());
  }

  public static CdaAppModule_ProvidePackageEventHandlerFactory create(CdaAppModule module, Provider<Context> contextProvider, Provider<ProducerDatabaseOpener> producerDbOpenerProvider, Provider<ProducersDao> producersDaoProvider, Provider<CardDeviceAgentBroadcaster> broadcasterProvider) {
    return new CdaAppModule_ProvidePackageEventHandlerFactory(module, contextProvider, producerDbOpenerProvider, producersDaoProvider, broadcasterProvider);
  }

  public static PackageEventHandler providePackageEventHandler(CdaAppModule instance, Context context, ProducerDatabaseOpener producerDbOpener, ProducersDao producersDao, CardDeviceAgentBroadcaster broadcaster) {
    // The argument order must match the module method's signature exactly, since the producer
    // database opener and DAO are passed positionally.
    return Preconditions.checkNotNullFromProvides(instance.providePackageEventHandler(context, producerDbOpener, producersDao, broadcaster));
  }
}
