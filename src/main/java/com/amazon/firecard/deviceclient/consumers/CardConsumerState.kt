package com.amazon.firecard.deviceclient.consumers

import com.amazon.firecard.consumerapi.model.v2.CardConsumer

/**
 * Sealed interface that captures the possible states of the CardConsumerProvider
 */
sealed interface CardConsumerState {
    /**
     * State for loading
     */
    object Loading : CardConsumerState

    /**
     * State for unregistered
     */
    object Unregistered : CardConsumerState

    /**
     * State for Registered
     *
     * @property cardConsumer the successfully loaded [CardConsumer] instance
     */
    data class Registered(val cardConsumer: CardConsumer) :
        CardConsumerState
}
