package com.amazon.firelauncher.templatedatasources

import com.amazon.firelauncher.network.NetworkState
import com.amazon.firelauncher.target.data.repository.entity.LauncherCloudCard
import com.amazon.firelauncher.target.data.repository.entity.SimpleLauncherCloudCard

/**
 * A CardTransformerConfig will provide all the [CardTransformer]s for
 * a specific target.
 */
interface CardTransformerConfig {

    /**
     * Gets the [CardTransformer] for the eligible targetId and the provided [NetworkState].
     *
     * @param targetId The target ID.
     * @param networkState The NetworkState representing the current network connectivity.
     * @return The list of eligible card transformers.
     */
    fun getCardTransformers(targetId: String, networkState: NetworkState?): List<CardTransformer>

    /**
     * Unlike getCardTransformers, this takes no NetworkState.
     */
    fun getAllTransformerCardIds(targetId: String): List<String>

    /**
     * Return the placeholder cards for the all the ids that we have not found in untransformedCards.
     * @param targetId the target that we are querying for
     * @param untransformedCards the cards that they synced up. These can be cards that the FLE does not have handlers for.
     * @return the synthesized placeholder cards for this target
     */
    fun generateMissingPlaceholderCards(targetId: String, untransformedCards: List<LauncherCloudCard>): List<SimpleLauncherCloudCard>

}
