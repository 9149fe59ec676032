/*
 * Dagger-generated members injector that fills CdaDiagProvider's single injected field. It holds
 * one provider, passed in through the constructor or create, and writes the value it yields
 * straight into the providerDaoFacade field.
 */
package com.amazon.firecard.deviceagent.provider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class CdaDiagProvider_MembersInjector implements MembersInjector<CdaDiagProvider> {
    private final Provider<ProviderDaoFacade> providerDaoFacadeProvider;

    public CdaDiagProvider_MembersInjector(Provider<ProviderDaoFacade> providerDaoFacadeProvider) {
        this.providerDaoFacadeProvider = providerDaoFacadeProvider;
    }

    public static MembersInjector<CdaDiagProvider> create(Provider<ProviderDaoFacade> providerDaoFacadeProvider) {
        return new CdaDiagProvider_MembersInjector(providerDaoFacadeProvider);
    }

    @Override
    public void injectMembers(CdaDiagProvider instance) {
        // A fresh get() on every injection.
        injectProviderDaoFacade(instance, providerDaoFacadeProvider.get());
    }

    @InjectedFieldSignature("com.amazon.firecard.deviceagent.provider.CdaDiagProvider.providerDaoFacade")
    public static void injectProviderDaoFacade(CdaDiagProvider instance,
                                               ProviderDaoFacade providerDaoFacade) {
        // Direct field write, so the field must stay visible from this package.
        instance.providerDaoFacade = providerDaoFacade;
    }
}
