/*
 * Dagger factory that exposes the platform WifiManager, which the module's providesWifiManager
 * obtains from the Context its provider supplies. get() resolves that Context and forwards it
 * through the static helper.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;
import android.net.wifi.WifiManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CdaAppModule_ProvidesWifiManagerFactory implements Factory<WifiManager> {
  private final CdaAppModule module;

  private final Provider<Context> contextProvider;

  public CdaAppModule_ProvidesWifiManagerFactory(CdaAppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public WifiManager get() {
    return providesWifiManager(module, contextProvider.get());
  }

  public static CdaAppModule_ProvidesWifiManagerFactory create(CdaAppModule module, Provider<Context> contextProvider) {
    return new CdaAppModule_ProvidesWifiManagerFactory(module, contextProvider);
  }

  public static WifiManager providesWifiManager(CdaAppModule instance, Context context) {
    // checkNotNullFromProvides turns a null WifiManager from the module into a
    // NullPointerException at injection time, rather than a failure later at use.
    return Preconditions.checkNotNullFromProvides(instance.providesWifiManager(context));
  }
}
