/*
 * Implements LauncherCloudCard as an immutable value holding plain fields, with the card's target
 * doubling as its group id. The copy methods build a new instance from the same fields and change
 * only the templates. Ordering and comparison throw instead of answering, so these cards must not
 * be sorted through the card interfaces. It reports itself as neither syncable nor aggregate, and
 * tearDown does nothing.
 */
package com.amazon.firelauncher.target.data.repository.entity

import com.amazon.firecard.CardOrder
import com.amazon.firecard.template.Template
import com.amazon.firelauncher.templatedatasources.LauncherCard
import java.util.Date

data class SimpleLauncherCloudCard(
    private val cardId: String,
    private val producerId: String,
    private val target: String,
    override val rank: Long,
    override val cardType: String,
    private val templates: List<Template>,
    private val extras: Map<String, Any>?,
    override val onDeviceCardId: String?,
    override val onDeviceProducerId: String?,
    private val requiredConnectionStatus: String,
    private val isRecommendationCard: Boolean,
) : LauncherCloudCard {

    /**
     * Null extras become an empty map for getExtras, while getExtra reads the nullable extras
     * directly and returns null for a missing map or key.
     */
    private val extrasMap: Map<String, Any> = extras ?: emptyMap()

    override fun getExtras(): Map<String, Any> = extrasMap

    override fun getCardId(): String = cardId

    override fun getProducerId(): String = producerId

    override fun getTarget(): String = target

    override fun getTemplates(): List<Template> = templates

    override fun getRequiredConnectionStatus(): String = requiredConnectionStatus

    override fun getCreateTime(): Date? = null

    override fun getGroupId(): String = target
    /**
     * Joins the two ids with no separator; for example producerId "p1" and cardId "c2" give
     * "p1c2".
     */
    override fun getUniqueId(): String = producerId + cardId

    /**
     * Always throws IllegalAccessException, as compareTo below also does, so callers must not
     * order these cards.
     */
    override fun getCardOrder(): CardOrder = throw IllegalAccessException("This method shouldn't be called on SimpleLauncherCloudCard")

    override fun getExtra(key: String): Any? = extras?.get(key)

    /**
     * Throws on an empty templates list.
     */
    override fun getFirstTemplate(): Template = templates[0]

    override fun compareTo(card: LauncherCard): Int = throw IllegalAccessException("This method shouldn't be called on SimpleLauncherCloudCard")

    override fun isSyncable(): Boolean = false

    override fun tearDown() {}

    /**
     * Rebuilds the card with a copy of only the first template, so the result holds one template,
     * and an empty templates list makes this throw.
     */
    override fun copy(): LauncherCard =
        SimpleLauncherCloudCard(
            cardId,
            producerId,
            target,
            rank,
            cardType,
            listOf(firstTemplate.copy()),
            extras,
            onDeviceCardId,
            onDeviceProducerId,
            requiredConnectionStatus,
            isRecommendationCard
        )

    /**
     * Keeps every other field and uses the given templates list as passed, without copying it.
     */
    override fun copyWithNewTemplates(templates: List<Template>): LauncherCard =
        SimpleLauncherCloudCard(
            cardId,
            producerId,
            target,
            rank,
            cardType,
            templates,
            extras,
            onDeviceCardId,
            onDeviceProducerId,
            requiredConnectionStatus,
            isRecommendationCard
        )

    override fun copyWithUpdatedTarget(target: String): LauncherCard {
        throw UnsupportedOperationException()
    }

    override fun isRecommendationCard(): Boolean = isRecommendationCard

    override fun isAggregate(): Boolean = false
}
