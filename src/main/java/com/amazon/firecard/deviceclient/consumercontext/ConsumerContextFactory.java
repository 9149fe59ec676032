/*
 * Registers one ContextProvider per ConsumerContextType and hands out contexts on demand, either
 * one type at a time or all types at once. The create method wires the device, account-location
 * and locale providers into an insertion-ordered map. Each getContext call asks the chosen
 * provider to build its context at that moment; nothing is cached here. No method in this class
 * changes the map after construction.
 */
package com.amazon.firecard.deviceclient.consumercontext;

import android.content.Context;

import com.amazon.firecard.consumerapi.model.v1.ConsumerContext;
import com.amazon.firecard.deviceclient.clients.ClientConfiguration;
import com.amazon.firecard.deviceclient.state.AccountInfo;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConsumerContextFactory {

    public enum ConsumerContextType {
        DEVICE,
        ACCOUNT_LOCATION,
        LOCALE
    }

    /**
     * Keyed by context type. A type that is absent from this map makes getContext throw.
     */
    final private Map<ConsumerContextType, ContextProvider> contextProviders;

    public static ConsumerContextFactory create(
            final Context context,
            final ClientConfiguration configuration,
            final AccountInfo accountInfo) {

        final Map<ConsumerContextType, ContextProvider> contextProviders =
                new LinkedHashMap<>();

        contextProviders.put(
                ConsumerContextType.DEVICE,
                new DeviceContextProvider(context, configuration));

        contextProviders.put(
                ConsumerContextType.ACCOUNT_LOCATION,
                new AccountLocationContextProvider(accountInfo));

        contextProviders.put(
                ConsumerContextType.LOCALE,
                new LocaleContextProvider());

        return new ConsumerContextFactory(contextProviders);
    }

    /**
     * Package-private, so code in this package can inject its own provider map. The map is stored
     * as given and is not copied.
     */
    ConsumerContextFactory(final Map<ConsumerContextType, ContextProvider> contextProviders) {
        this.contextProviders = contextProviders;
    }

    public ConsumerContext getContext(final ConsumerContextType contextType) {
        final ContextProvider contextProvider = contextProviders.get(contextType);
        // Only reached for a null type or for a map passed to the constructor without that type,
        // because create registers all three enum values.
        if (contextProvider == null) {
            throw new IllegalArgumentException(
                    String.format("Context type %s is not expected", contextType));
        }
        return contextProvider.getContext();
    }

    /**
     * Return a set of the contexts of all consumer context providers.
     *
     * @return set of all consumer contexts
     */
    public Set<ConsumerContext> getAllContexts() {
        // Sized to the provider count. Because this is a set, two providers that return equal
        // contexts collapse into one element, and the map's order is not kept.
        Set<ConsumerContext> allConsumerContext = new HashSet<>(contextProviders.size());
        for (ContextProvider consumerContextProvider : contextProviders.values()) {
            allConsumerContext.add(consumerContextProvider.getContext());
        }
        return allConsumerContext;
    }
}
