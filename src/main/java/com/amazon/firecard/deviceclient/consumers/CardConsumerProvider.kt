package com.amazon.firecard.deviceclient.consumers

import com.amazon.firecard.consumerapi.model.v2.CardConsumer

/**
 * Interface for getting a CardConsumer out of the provider
 */
interface CardConsumerProvider {

    /**
     * Method for getting CardConsumerState
     *
     * @return the current [CardConsumerState] of the [CardConsumerProvider]
     */
    fun getCardConsumerState(): CardConsumerState

    /**
     * A load ends in either onLoaded with the consumer or onTimeout.
     */
    interface ProviderCallBack {
        fun onLoaded(cardConsumer: CardConsumer)
        fun onTimeout()
    }

    companion object {
        /**
         * Name passed to getSystemService to look up the provider.
         */
        const val SERVICE_NAME = "CardConsumerProvider"
    }
}
