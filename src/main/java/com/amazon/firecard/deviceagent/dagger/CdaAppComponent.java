/*
 * Declares the singleton-scoped dependency graph built from CdaAppModule. It exposes one getter
 * for the binder and one members-injection method for each class the framework creates itself,
 * such as providers, services and the bootstrap helper. Each inject method fills that object's
 * injected fields.
 */
package com.amazon.firecard.deviceagent.dagger;

import com.amazon.firecard.deviceagent.CardDeviceAgentApplication;
import com.amazon.firecard.deviceagent.CardDeviceAgentBinder;
import com.amazon.firecard.deviceagent.provider.CardProvider;
import com.amazon.firecard.deviceagent.provider.CdaDiagProvider;
import com.amazon.firecard.deviceagent.service.LocalProviderService;
import com.amazon.firecard.deviceagent.service.PackageEventService;
import com.amazon.firecard.deviceagent.session.PackageEventHandler;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = CdaAppModule.class)
public interface CdaAppComponent {
    /**
     * Returns the binder from CdaAppModule's singleton-scoped provide method, so repeated calls on
     * one component give the same binder.
     */
    CardDeviceAgentBinder getCardDeviceAgentBinder();

    /**
     * Injects the fields of the given bootstrap helper and returns that same object;
     * CdaAndroidBootstrap calls this before doBootstrap.
     */
    CdaAndroidBootstrap inject(final CdaAndroidBootstrap bootstrap);
    CardDeviceAgentBinder inject(final CardDeviceAgentBinder binder);
    CardProvider inject(final CardProvider cardProvider);
    CardDeviceAgentApplication.StartupRefreshService inject(final CardDeviceAgentApplication.StartupRefreshService startupRefreshService);
    LocalProviderService inject(final LocalProviderService localProviderService);
    PackageEventHandler inject(final PackageEventHandler packageEventHandler);
    PackageEventService inject(final PackageEventService packageEventService);
    CdaDiagProvider inject(final CdaDiagProvider cdaDiagProvider);
}
