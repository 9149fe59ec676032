package com.amazon.firelauncher.restrictions;

import com.amazon.firelauncher.network.NetworkState;

/**
 * Reports restricted while the network is not connected. init() must run before isRestricted(),
 * which dereferences networkState. Listeners are ignored, so callers must poll to see connectivity
 * changes.
 */
public class ConnectivityRestrictionProvider implements RestrictionProvider {
    private static final ConnectivityRestrictionProvider INSTANCE = new ConnectivityRestrictionProvider();

    /**
     * Get the shared ConnectivityRestrictionProvider.
     * @return A ConnectivityRestrictionProvider that (when initialized via {@link #init(NetworkState)}) reports content as restricted while not connected.
     */
    synchronized public static ConnectivityRestrictionProvider getInstance() {
        return INSTANCE;
    }

    private NetworkState networkState;

    public void init(NetworkState networkStateSource) {
        this.networkState = networkStateSource;
    }

    private ConnectivityRestrictionProvider() {}

    @Override
    public void useMockRestrictionsProvider(final Boolean useMocks) {
        // No op
    }

    @Override
    public void registerListener(final RestrictionChangeListener restrictionChangeListener) {
        // No op
    }

    @Override
    public void unregisterListener(final RestrictionChangeListener restrictionChangeListener) {
        // No op
    }

    @Override
    public boolean isRestricted() {
        return !networkState.isConnected();
    }
}
