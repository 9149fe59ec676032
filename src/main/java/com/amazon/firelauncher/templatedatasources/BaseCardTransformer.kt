/*
 * Turns the sourced card whose id matches cardId into a launcher card for a requested target,
 * optionally converting its templates to templateOverrideId and replacing the header text of its
 * first template. toCard finds the card, constructUnprocessedCard retargets it, applies the
 * template override and then the header override, and wraps the result so getTarget returns the
 * requested target; an optional processor runs last. headerOverride is mutable state:
 * updateResources reloads it from headerOverrideResId, and constructUnprocessedCard reads it on
 * every call. Placeholder cards are built only when producerId and rank are both set.
 */
package com.amazon.firelauncher.templatedatasources

import android.content.Context
import android.util.Log

import com.amazon.firecard.template.BaseHeaderTemplate
import com.amazon.firecard.template.BaseItemTemplate
import com.amazon.firecard.template.Item
import com.amazon.firecard.template.Template
import com.amazon.firecard.template.utils.ProcessingException
import com.amazon.firecard.template.utils.ValidationException
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.view.foryoulibrary.FylFilters
import com.amazon.firelauncher.target.data.repository.CardProcessor
import com.amazon.firelauncher.target.data.repository.entity.SimpleLauncherCloudCard
import com.amazon.firelauncher.target.data.repository.fyl.ResourceUpdater

/** Transforms a LauncherCard that we get from sources outside the launcher to a LauncherCard in FLE.
 */
open class BaseCardTransformer(
    val cardId: String, // id of the card
    private var headerOverride: String? = null, // override the header with this if not null
    private val templateOverrideId: Int? = null,
    internal val availableFilterTypes: List<FylFilters.FilterType> = listOf(), // filters that this card is available in
    private val producerId: String? = null,
    private val rank: Long? = null,
    private val connection: String? = null,
    private val headerOverrideResId: Int? = null): CardTransformer, ResourceUpdater {

    /**
     * A constructor for when [headerOverrideResId] needs to change with locale changes.
     */
    constructor(cardId: String,
                context: Context,
                headerOverrideResId: Int? = null,
                templateOverrideId: Int? = null,
                availableFilterTypes: List<FylFilters.FilterType> = listOf(),
                producerId: String? = null,
                rank: Long? = null,
                connection: String? = null) : this(
        cardId,
        headerOverrideResId?.let { context.getString(it) },
        templateOverrideId,
        availableFilterTypes,
        producerId,
        rank,
        connection,
        headerOverrideResId
    )

    /**
     * Forces getTarget to return targetId, whatever the wrapped card reports.
     */
    private class LauncherCardWithOverridenTarget(wrappedCard: LauncherCard, private val targetId: String
    ) : DecoratedLauncherCard(wrappedCard) {
        override fun getTarget(): String {
            return targetId
        }
    }

    override fun cardId() : String {
        return cardId
    }

    override fun toCard(sourcedCards: List<LauncherCard>,
                        targetId: String,
                        processor: CardProcessor?,
                        type: FylFilters.FilterType?): LauncherCard? {
        // A null type skips filtering. With an empty availableFilterTypes list, any non-null type
        // returns null.
        if (type != null && !availableFilterTypes.contains(type)) {
            return null
        }
        // Only the first card with a matching id is used, and later duplicates are ignored.
        for(card in sourcedCards) {
            if(cardId == card.cardId) {
                val resultCard = constructUnprocessedCard(card, targetId)
                // The processor's result is returned as is, including null.
                return if (processor != null) processor.processCard(resultCard) else resultCard
            }
        }
        return null
    }

    /**
     * Generates a synthetic card for use as a placeholder in the UI when the underlying card
     * is missing from the dynamic card feed.
     */
    override fun generatePlaceholderCard(target: String): SimpleLauncherCloudCard? {
        // A placeholder can only be made when both the producer id and the rank are configured.
        if (producerId == null || rank == null) {
            return null
        }
        val group = "PLACEHOLDER"
        // When connection was not configured, the placeholder requires "Offline".
        return SimpleLauncherCloudCard(cardId, producerId, target, rank, group, listOf(), null, cardId, producerId, connection ?: "Offline", false)
    }

    override fun getRelevantSourcedCardIds(): List<String> {
        return listOf(cardId)
    }

    /**
     * Returns true only when the reloaded string differs from the current header. It returns false
     * when there is no resource id or the text is unchanged.
     */
    override fun updateResources(targetId: String, activityContext: Context): Boolean {
        if (headerOverrideResId == null) {
            return false
        }

        val newHeaderOverride = activityContext.getResources().getString(headerOverrideResId)
        if (headerOverride != newHeaderOverride) {
            headerOverride = newHeaderOverride

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Updated resources for card: $cardId")
            }

            return true
        }

        return false
    }

    /*
     * Has logic to figure out how to construct a card given the specific types that we have and return it
     */
    private fun constructUnprocessedCard(card: LauncherCard, targetId: String): LauncherCard {
        var innerCard: LauncherCard = card.copyWithUpdatedTarget(targetId)
        // The continue-card path converts only the first template, against an aggregate built from
        // the original card. It then rebuilds the card with this transformer's cardId and the new
        // target, so the retargeted copy from the line above is discarded.
        if (templateOverrideId != null && isContinueCard(card.firstTemplate.templateId)) {
            try {
                val template = TemplateTransformations.convert(
                    card.firstTemplate, SimpleAggregateLauncherCard.create(
                        SimpleLauncherItemCard.create(card), StaticDataSource()
                    ), templateOverrideId)
                innerCard = SimpleLauncherCard(
                    cardId(),
                    card.producerId,
                    card.uniqueId,
                    card.groupId,
                    card.createTime,
                    targetId,
                    card.extras,
                    card.cardOrder,
                    card.isAggregate,
                    card.isSyncable,
                    listOf<Template>(template),
                    card.requiredConnectionStatus,
                    card.isRecommendationCard
                )
            } catch (e: ValidationException) {
                // Wrapping the exception means callers of either override path handle only
                // ProcessingException.
                throw ProcessingException(e)
            }

        } else if (templateOverrideId != null) {
            // Every other card with an override has all of its templates converted.
            innerCard = overrideTemplates(innerCard, templateOverrideId)
        }
        // The local copy allows a smart cast and keeps one value even if updateResources changes
        // the property meanwhile.
        val headerOverride = headerOverride
        if (headerOverride != null) {
            val firstTemplate = innerCard.firstTemplate
            val newTemplate = constructNewTemplate(firstTemplate, headerOverride)
            // If the first template is neither header type, the override is skipped. If it
            // succeeds, the card keeps only the wrapped first template and drops the rest.
            if (newTemplate != null) {
                return LauncherCardWithOverridenTarget(innerCard.copyWithNewTemplates(listOf(newTemplate)), targetId)
            }
        }
        // The card is wrapped even when nothing was overridden, so the target is always the
        // requested one.
        return LauncherCardWithOverridenTarget(innerCard, targetId)
    }

    @Throws(ValidationException::class)
    private fun constructNewTemplate(template: Template, headerLinesOverride: String): Template? {
        var retval : BaseItemTemplate<*>? = null
        // BaseHeaderTemplate is checked first, so a template matching both types gets the first
        // wrapper.
        if (template is BaseHeaderTemplate<*>) {
            retval = WrapperBaseHeaderTemplate(template as BaseHeaderTemplate<Item>)
            retval.setHeaderLinesOverride(headerLinesOverride)
        } else if (template is WrapperHeaderAggregateCardTemplate) {
            retval = DaliHeaderAggregateCardTemplateWrapper(template)
            retval.setHeaderLinesOverride(headerLinesOverride)
        }
        return retval
    }

    @Throws(ProcessingException::class)
    fun overrideTemplates(card: LauncherCard, templateOverrideId: Int): LauncherCard {
        // The list is presized to the template count and keeps the original order. The first
        // failed conversion aborts the whole card.
        val newTemplates = ArrayList<Template>(card.templates.size)
        for (template in card.templates) {
            try {
                val newTemplate = TemplateTransformations.convert(template, card, templateOverrideId)
                newTemplates.add(newTemplate)
            } catch (e: ValidationException) {
                throw ProcessingException(e)
            }

        }
        return card.copyWithNewTemplates(newTemplates)
    }

    // 88 is the template id of the continue card
    private fun isContinueCard(i: Int): Boolean {
        return i == 88
    }

    companion object {

        /**
         * This logging tag is shared by every instance and used only by updateResources.
         */
        private val TAG = FireLog.getTag(BaseCardTransformer::class.java)
    }
}
