package com.amazon.firecard.deviceclient.cards

import android.util.Log
import com.amazon.firecard.Card
import com.amazon.firecard.CardValidationException
import com.amazon.firecard.consumerapi.model.v2.CloudCard
import com.amazon.firecard.utility.FireLog
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream

/**
 * A utility object containing functions that help convert Cloud Cards to CDA Cards
 */
object CloudCardUtils {
    private val TAG = FireLog.getTag(CloudCardUtils::class.java)

    /**
     * Convert a list of Cloud Cards to CDA Cards. Due to a variety of issues, SDK may not be able
     * to convert a Cloud Card.
     *
     * @see Card.Builder
     *
     * @param cloudCardList   a list of {@code CloudCard} to be converted
     * @return a list of converted CDA {@code Cards},
     *         or an empty list if no cloud cards are given or if no cards were able to be converted
     */
    @JvmStatic
    @Throws(IOException::class)
    fun convertToCdaCards(cloudCardList: List<CloudCard>?): List<Card> {
        if (cloudCardList.isNullOrEmpty()) {
            return listOf()
        }
        return cloudCardList.mapNotNull { cloudCard ->
            if (cloudCard.cardType() == "PLACEHOLDER") {
                // Cards typed PLACEHOLDER are dropped from the result rather than converted.
                return@mapNotNull null
            }
            try {
                val cdaCardBuilder = Card.Builder(
                    cloudCard.producerId(),
                    cloudCard.cardId(),
                    cloudCard.target(),
                    encodeAndGzipString(cloudCard.presentationData()),
                    cloudCard.rank().toInt()
                )
                        .withProducerSource(Card.ProducerSource.CLOUD)
                        .withInstanceId(cloudCard.instanceId())
                        .withExtras(cloudCard.extras() as Map<String, Any>?)
                        .withCreateTime(cloudCard.createTime())

                // Optional fields are set only when present, so the builder keeps its own defaults
                // for absent values.
                cloudCard.presentationVersion()?.also { cdaCardBuilder.withPresentationVersion(it) }
                cloudCard.cachingPolicy()?.also { policy ->
                    cdaCardBuilder.withCachingPolicy(
                        com.amazon.firecard.CachingPolicy.Builder(policy.ttl().toLong())
                            .withInvalidationContexts(policy.invalidationContexts())
                            .build()
                    )
                }
                return@mapNotNull cdaCardBuilder.build()
            } catch (e: CardValidationException) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Validation error, skip converting card. cardId: ${cloudCard.cardId()}", e)
                }
                // Only a validation failure skips just this card; any other exception, such as an
                // IOException from gzip, escapes and aborts the whole list.
                return@mapNotNull null
            }
        }
    }

    /**
     * Returns null for null input; otherwise the string's UTF-8 bytes, gzipped. The input length
     * is only an initial size for both buffers.
     */
    private fun encodeAndGzipString(input: String?): ByteArray? {
        if (input == null) return null
        val rawString = input.toByteArray()
        val initialCapacity = rawString.size
        val gzippedBytes = ByteArrayOutputStream(initialCapacity)
        // Closing the stream through use writes the gzip trailer, so the bytes must be read only
        // after this block.
        GZIPOutputStream(gzippedBytes, maxOf(initialCapacity, 1)).use {
            it.write(rawString)
        }
        return gzippedBytes.toByteArray()
    }
}
