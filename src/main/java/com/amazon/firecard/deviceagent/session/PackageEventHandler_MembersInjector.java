/*
 * Dagger-generated injector that fills PackageEventHandler's synchronizer field, drawing a
 * CardAgentSynchronizer from its provider each time injectMembers runs.
 */
package com.amazon.firecard.deviceagent.session;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class PackageEventHandler_MembersInjector implements MembersInjector<PackageEventHandler> {
  private final Provider<CardAgentSynchronizer> synchronizerProvider;

  public PackageEventHandler_MembersInjector(Provider<CardAgentSynchronizer> synchronizerProvider) {
    this.synchronizerProvider = synchronizerProvider;
  }

  public static MembersInjector<PackageEventHandler> create(
      Provider<CardAgentSynchronizer> synchronizerProvider) {
    return new PackageEventHandler_MembersInjector(synchronizerProvider);
  }

  @Override
  public void injectMembers(PackageEventHandler instance) {
    injectSynchronizer(instance, synchronizerProvider.get());
  }

  /**
   * Writes the field directly, which requires synchronizer to be non-private in
   * PackageEventHandler; it can also be called with an instance and synchronizer supplied from
   * elsewhere.
   */
  @InjectedFieldSignature("com.amazon.firecard.deviceagent.session.PackageEventHandler.synchronizer")
  public static void injectSynchronizer(PackageEventHandler instance,
      CardAgentSynchronizer synchronizer) {
    instance.synchronizer = synchronizer;
  }
}
