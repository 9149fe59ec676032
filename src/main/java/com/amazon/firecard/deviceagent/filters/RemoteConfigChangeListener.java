package com.amazon.firecard.deviceagent.filters;

import com.amazon.firecard.deviceagent.card.RemoteConfigPolicy;

/**
 * Interface for a policy change listener.  Registers interest to receive remote configuration updates.
 */
public interface RemoteConfigChangeListener {

    /**
     * Callback used to notify of remote configuration change.
     *
     * @param policy the changed remote configuration policy
     * @param producerId producer ID
     *
     */
    public void onCardConfigChange(RemoteConfigPolicy policy, String producerId);
}
