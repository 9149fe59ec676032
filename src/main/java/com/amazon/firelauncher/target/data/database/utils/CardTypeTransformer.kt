/*
 * Turns cloud cards into database rows and launcher-facing cards, and turns stored rows back into
 * launcher cards. The insert and update conversions both compute an absolute expiry from the
 * card's caching policy at the moment of conversion. They also pack boolean metadata into an
 * integer flags field through the private convertToCardFlags. Launcher cards read that metadata
 * back with CardFlag.IsRecommendationFlag, whether the source is a stored row or a fresh
 * CloudCard, so both paths decode flags the same way. No state is kept apart from one shared
 * serialization helper, so the methods can be called in any order.
 */
package com.amazon.firelauncher.target.data.database.utils

import com.amazon.firecard.consumer.util.TimeProvider
import com.amazon.firecard.consumerapi.model.v2.CloudCard
import com.amazon.firelauncher.target.data.database.SerializedTemplateWrapper
import com.amazon.firelauncher.target.data.database.entity.DbCloudCard
import com.amazon.firelauncher.target.data.database.entity.DbCloudCardUpdate
import com.amazon.firelauncher.target.data.repository.entity.SimpleLauncherCloudCard
import com.amazon.firelauncher.utils.CardFlag
import com.amazon.firelauncher.utils.CardUtils
import com.amazon.firelauncher.utils.ExceptionHandlingSerializationHelper

/**
 * Transformation related util methods for card types, and class construction.
 */
class CardTypeTransformer {
    /**
     * Every conversion lives in the companion, so callers use them as static functions on
     * CardTypeTransformer without creating an instance.
     */
    companion object {
        /**
         * One helper instance is reused by all calls, and only cloudCardToLauncherCloudCard uses
         * it, to parse presentation data into templates.
         */
        private val serializationHelper = ExceptionHandlingSerializationHelper()

        /**
         * Converts a [CloudCard] to [DbCloudCard].
         */
        fun cloudCardToDbCloudCard(cloudCard: CloudCard): DbCloudCard {

            //calculate expiry timestamp
            val expiresAt: Long? = cloudCard.cachingPolicy()?.let {
                // The TTL is added as-is to the current millisecond time. For example, a time of
                // 1,000,000 with a ttl of 60,000 gives an expiry of 1,060,000. Without a caching
                // policy the expiry stays null.
                TimeProvider.getCurrentTimeMillis() + it.ttl().toLong()
            }

            // Templates are not parsed here: the raw presentation data, even if null, is wrapped
            // as the single list element. Flags hold the bit-packed boolean metadata.
            return DbCloudCard(
                cardId = cloudCard.cardId(),
                producerId = cloudCard.producerId(),
                targetId = cloudCard.target(),
                rank = cloudCard.rank(),
                cardType = cloudCard.cardType(),
                extras = cloudCard.extras(),
                templates = listOf(SerializedTemplateWrapper(cloudCard.presentationData())),
                presentationVersion = cloudCard.presentationVersion(),
                expiry = expiresAt,
                invalidationContext = cloudCard.cachingPolicy()?.invalidationContexts(),
                onDeviceCardId = cloudCard.placeholderInfo()?.onDeviceCardId(),
                onDeviceProducerId = cloudCard.placeholderInfo()?.onDeviceProducerId(),
                requiredConnectionStatus = cloudCard.requiredConnectionStatus(),
                flags = convertToCardFlags(cloudCard)
            )
        }

        /**
         * Converts a [DbCloudCard] read from Target DB to [SimpleLauncherCloudCard].
         */
        fun dbCloudCardToLauncherCloudCard(dbCloudCard: DbCloudCard) : SimpleLauncherCloudCard {
            // A null templates column becomes an empty list. The recommendation value is unpacked
            // from the stored flags, reversing what convertToCardFlags packed on insert.
            return SimpleLauncherCloudCard(
                cardId = dbCloudCard.cardId,
                producerId = dbCloudCard.producerId,
                target = dbCloudCard.targetId,
                rank = dbCloudCard.rank,
                cardType = dbCloudCard.cardType,
                templates = dbCloudCard.templates ?: emptyList(),
                extras = CardUtils.transformCloudCardExtras(dbCloudCard.extras),
                onDeviceCardId = dbCloudCard.onDeviceCardId,
                onDeviceProducerId = dbCloudCard.onDeviceProducerId,
                requiredConnectionStatus = dbCloudCard.requiredConnectionStatus,
                isRecommendationCard = CardFlag.IsRecommendationFlag.getBooleanFromBitField(dbCloudCard.flags))
        }

        /**
         * Converts a [CloudCard] to [SimpleLauncherCloudCard].
         */
        fun cloudCardToLauncherCloudCard(cloudCard: CloudCard) : SimpleLauncherCloudCard {
            // Builds the same launcher card without a database round trip. It packs the flags and
            // then unpacks them, so isRecommendationCard follows the same bit rule as cards read
            // from the database.
            return SimpleLauncherCloudCard(
                cardId = cloudCard.cardId(),
                producerId = cloudCard.producerId(),
                target = cloudCard.target(),
                rank = cloudCard.rank(),
                cardType = cloudCard.cardType(),
                templates = cloudCard.presentationData()?.let {
                    // Presentation data is parsed into templates here. A null presentation value,
                    // or a null result from the helper, falls back to an empty list.
                    serializationHelper.readTemplates(it)
                } ?: emptyList(),
                extras = CardUtils.transformCloudCardExtras(cloudCard.extras()),
                onDeviceCardId = cloudCard.placeholderInfo()?.onDeviceCardId(),
                onDeviceProducerId = cloudCard.placeholderInfo()?.onDeviceProducerId(),
                requiredConnectionStatus = cloudCard.requiredConnectionStatus(),
                isRecommendationCard = CardFlag.IsRecommendationFlag.getBooleanFromBitField(convertToCardFlags(cloudCard))
            )
        }

        /**
         * Converts a [CloudCard] to [DbCloudCardUpdate].
         */
        fun cloudCardToDbCloudCardUpdate(cloudCard: CloudCard): DbCloudCardUpdate {

            //calculate expiry timestamp
            val expiresAt: Long? = cloudCard.cachingPolicy()?.let {
                // The expiry is recomputed from the current time on each update, so each update
                // gives the card a new expiry measured from the moment of conversion.
                TimeProvider.getCurrentTimeMillis() + it.ttl().toLong()
            }

            // Holds the same fields as cloudCardToDbCloudCard except rank, which this update type
            // does not carry.
            return DbCloudCardUpdate(
                cardId = cloudCard.cardId(),
                producerId = cloudCard.producerId(),
                targetId = cloudCard.target(),
                cardType = cloudCard.cardType(),
                extras = cloudCard.extras(),
                templates = listOf(SerializedTemplateWrapper(cloudCard.presentationData())),
                presentationVersion = cloudCard.presentationVersion(),
                expiry = expiresAt,
                invalidationContext = cloudCard.cachingPolicy()?.invalidationContexts(),
                onDeviceCardId = cloudCard.placeholderInfo()?.onDeviceCardId(),
                onDeviceProducerId = cloudCard.placeholderInfo()?.onDeviceProducerId(),
                requiredConnectionStatus = cloudCard.requiredConnectionStatus(),
                flags = convertToCardFlags(cloudCard)
            )
        }

        /**
         * Converts boolean metadata to bit-packed flags for storage in the database.
         * @param card The CloudCard to convert
         * @return Bit field value representing all card flags
         */
        private fun convertToCardFlags(card: CloudCard): Int {
            // Define all boolean metadata fields and their corresponding flag objects
            val booleanFields = listOf(
                Pair(CardFlag.IsRecommendationFlag, card.isRecommendationCard())
            )

            // Convert each boolean field to its bit field representation
            return booleanFields.fold(0) { result, (flag, value) ->
                result or flag.convertBooleanToBitField(value)
            }
        }
    }
}
