/*
 * Fills the two @Inject fields of StartupRefreshService from providers. The class is built with
 * one provider per field, either through the constructor or through create. injectMembers then
 * asks each provider for a value and passes it to a static setter, which assigns the field
 * directly. The static setters can also be called on their own with values the caller already
 * holds.
 */
package com.amazon.firecard.deviceagent;

import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;
import com.amazon.firecard.deviceagent.session.SharedPreferenceManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CardDeviceAgentApplication_StartupRefreshService_MembersInjector implements MembersInjector<CardDeviceAgentApplication.StartupRefreshService> {
  private final Provider<CardAgentSynchronizer> synchronizerProvider;

  private final Provider<SharedPreferenceManager> prefManagerProvider;

  public CardDeviceAgentApplication_StartupRefreshService_MembersInjector(
      Provider<CardAgentSynchronizer> synchronizerProvider,
      Provider<SharedPreferenceManager> prefManagerProvider) {
    this.synchronizerProvider = synchronizerProvider;
    this.prefManagerProvider = prefManagerProvider;
  }

  public static MembersInjector<CardDeviceAgentApplication.StartupRefreshService> create(
      Provider<CardAgentSynchronizer> synchronizerProvider,
      Provider<SharedPreferenceManager> prefManagerProvider) {
    // Same result as calling the constructor with the two providers.
    return new CardDeviceAgentApplication_StartupRefreshService_MembersInjector(synchronizerProvider, prefManagerProvider);
  }

  @Override
  public void injectMembers(CardDeviceAgentApplication.StartupRefreshService instance) {
    // The synchronizer is set first, then the pref manager; each provider's get() runs once per
    // injectMembers call.
    injectSynchronizer(instance, synchronizerProvider.get());
    injectPrefManager(instance, prefManagerProvider.get());
  }

  /**
   * Records the fully qualified field that this setter writes.
   */
  @InjectedFieldSignature("com.amazon.firecard.deviceagent.CardDeviceAgentApplication.StartupRefreshService.synchronizer")
  public static void injectSynchronizer(CardDeviceAgentApplication.StartupRefreshService instance,
      CardAgentSynchronizer synchronizer) {
    // Direct assignment works because the field has package access and this class is in the same
    // package.
    instance.synchronizer = synchronizer;
  }

  @InjectedFieldSignature("com.amazon.firecard.deviceagent.CardDeviceAgentApplication.StartupRefreshService.prefManager")
  public static void injectPrefManager(CardDeviceAgentApplication.StartupRefreshService instance,
      SharedPreferenceManager prefManager) {
    instance.prefManager = prefManager;
  }
}
