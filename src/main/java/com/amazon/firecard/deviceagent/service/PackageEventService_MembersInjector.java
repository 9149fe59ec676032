/*
 * Supplies PackageEventService with its PackageEventHandler as a Lazy wrapper around a provider
 * held from construction, so injecting the service does not yet build the handler.
 */
package com.amazon.firecard.deviceagent.service;

import com.amazon.firecard.deviceagent.session.PackageEventHandler;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class PackageEventService_MembersInjector implements MembersInjector<PackageEventService> {
  private final Provider<PackageEventHandler> packageEventHandlerProvider;

  public PackageEventService_MembersInjector(
      Provider<PackageEventHandler> packageEventHandlerProvider) {
    this.packageEventHandlerProvider = packageEventHandlerProvider;
  }

  public static MembersInjector<PackageEventService> create(
      Provider<PackageEventHandler> packageEventHandlerProvider) {
    return new PackageEventService_MembersInjector(packageEventHandlerProvider);
  }

  @Override
  public void injectMembers(PackageEventService instance) {
    // DoubleCheck.lazy calls the provider at most once, on the first get(), and then returns that
    // same handler for every later get() on this service instance. A new wrapper is made per
    // injectMembers call.
    injectPackageEventHandler(instance, DoubleCheck.lazy(packageEventHandlerProvider));
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.service.PackageEventService.packageEventHandler")
  public static void injectPackageEventHandler(PackageEventService instance,
      Lazy<PackageEventHandler> packageEventHandler) {
    instance.packageEventHandler = packageEventHandler;
  }
}
