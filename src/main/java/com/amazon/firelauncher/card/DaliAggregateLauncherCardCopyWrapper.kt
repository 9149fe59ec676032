/*
 * Adapts an aggregate launcher card copy into a SimpleLauncherCard whose card id is rewritten per
 * target and whose single template comes from extractTemplates. The constructor taking an
 * AggregateLauncherCardCopy builds that template and stores the copy's child snapshots. The other
 * two constructors rebuild or reuse these values from an existing card, and copy and
 * copyWithUpdatedTarget go through them. The snapshots let filterItems and
 * findLauncherCardSnapshotFromTemplate link items of the first template back to child cards by
 * comparing hash codes.
 */
package com.amazon.firelauncher.card

import androidx.annotation.VisibleForTesting
import com.amazon.firecard.template.BaseItemTemplate
import com.amazon.firecard.template.Item
import com.amazon.firecard.template.Template
import com.amazon.firecard.template.utils.ValidationException
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.domain.AggregateTabCardPresenter
import com.amazon.firelauncher.domain.filter.ItemFilterableCard
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCardCopy
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCardCopy.LauncherCardSnapshot
import com.amazon.firelauncher.templatedatasources.DaliHeaderAggregateCardTemplateWrapper
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.firelauncher.templatedatasources.SimpleLauncherCard
import com.amazon.firelauncher.templatedatasources.WrapperAggregateCardTemplate
import com.amazon.firelauncher.templatedatasources.WrapperHeaderAggregateCardTemplate

class DaliAggregateLauncherCardCopyWrapper : SimpleLauncherCard, ItemFilterableCard {
  private val cardIdOverride: String
  @VisibleForTesting internal val childCardSnapshots: List<LauncherCardSnapshot>

  constructor(
    aggregateLauncherCardCopy: AggregateLauncherCardCopy,
    targetId: String,
    headerOverride: String,
    modifiedExtras: Map<String, Any>
  ) : super(
    aggregateLauncherCardCopy.cardId,
    aggregateLauncherCardCopy.producerId,
    aggregateLauncherCardCopy.uniqueId,
    aggregateLauncherCardCopy.groupId,
    aggregateLauncherCardCopy.createTime,
    targetId,
    modifiedExtras,
    aggregateLauncherCardCopy.cardOrder,
    aggregateLauncherCardCopy.isAggregate,
    aggregateLauncherCardCopy.isSyncable,
    extractTemplates(aggregateLauncherCardCopy, headerOverride),
    aggregateLauncherCardCopy.requiredConnectionStatus,
    aggregateLauncherCardCopy.isRecommendationCard
  ) {
    // Derived from the source card id together with targetId, so getCardId and getUniqueId report
    // this override instead of the copy's own card id.
    cardIdOverride =
      AggregateTabCardPresenter.getAggregateTabCardCardIdOverride(
        aggregateLauncherCardCopy.cardId,
        targetId)
    childCardSnapshots = aggregateLauncherCardCopy.childCardSnapshots
  }

  constructor(
    card: SimpleLauncherCard,
    childCardSnapshots: List<LauncherCardSnapshot>
  ) : super(card) {
    // Recomputed from the card's own target, so after copyWithUpdatedTarget the id follows the new
    // target.
    cardIdOverride =
      AggregateTabCardPresenter.getAggregateTabCardCardIdOverride(
        card.cardId,
        card.target)
    this.childCardSnapshots = childCardSnapshots
  }

  constructor(
    other: DaliAggregateLauncherCardCopyWrapper
  ) : super(other) {
    // Takes the other wrapper's override and the same snapshot list reference without recomputing
    // them.
    cardIdOverride = other.cardIdOverride
    childCardSnapshots = other.childCardSnapshots
  }

  override fun getCardId(): String {
    return cardIdOverride
  }

  override fun getUniqueId(): String {
    return producerId + cardIdOverride
  }

  override fun copy(): LauncherCard {
    return DaliAggregateLauncherCardCopyWrapper(this)
  }

  override fun copyWithUpdatedTarget(target: String): LauncherCard {
    // The superclass copy must be a SimpleLauncherCard for the cast below; the child snapshots are
    // carried over unchanged.
    val card: LauncherCard =
      super.copyWithUpdatedTarget(target)
    return DaliAggregateLauncherCardCopyWrapper(
        card as SimpleLauncherCard,
        childCardSnapshots
    )
  }

  override fun removeItem(item: Item): Boolean {
    return getFirstTemplate().removeItem(item)
  }

  override fun filterItems(
    filterKey: String,
    filterValue: String
  ): List<Item> {
    val filteredItems: MutableList<Item> = ArrayList()
    for (launcherCardSnapshot in childCardSnapshots) {
      // A snapshot matches when its extra under filterKey is a String equal to filterValue or a
      // List containing it, so both "drama" and ["drama", "comedy"] match filterItems("genre",
      // "drama"); each match adds the first template's items whose hash code equals the snapshot's
      // templateHashCode.
      val extrasObject = launcherCardSnapshot.extras[filterKey]
      if ((extrasObject is String && extrasObject == filterValue) ||
        (extrasObject is List<*>) &&
        extrasObject.contains(filterValue)
      ) {
        // Keep only the items of the populated card whose hash code matches
        // the templateHashCode of the card snapshot.
        filteredItems.addAll(
          ((firstTemplate as WrapperAggregateCardTemplate).items)
            .filter {
              it.hashCode() == launcherCardSnapshot.templateHashCode }
            .toList()
        )
      }
    }
    return filteredItems
  }

  override fun getItems(): List<Item> {
    // Any first template that is not a WrapperAggregateCardTemplate is cast to BaseItemTemplate.
    return if (firstTemplate is WrapperAggregateCardTemplate) {
      (firstTemplate as WrapperAggregateCardTemplate).items
    } else {
      (firstTemplate as BaseItemTemplate<*>).items
    }
  }

  fun findLauncherCardSnapshotFromTemplate(template: Template): LauncherCardSnapshot? {
    // Returns the first snapshot whose templateHashCode equals the template's hash code, or null
    // when none does.
    val templateHashCode = template.hashCode()
    for (launcherCardSnapshot in childCardSnapshots) {
      if (templateHashCode == launcherCardSnapshot.templateHashCode) {
        return launcherCardSnapshot
      }
    }
    return null
  }

  companion object {
    private val TAG: String = FireLog.getTag(DaliAggregateLauncherCardCopyWrapper::class.java)

    /**
     * When set through setTemplateOverride, extractTemplates returns it in place of the
     * DaliHeaderAggregateCardTemplateWrapper it would otherwise build.
     */
    @VisibleForTesting private var testTemplateOverride: WrapperHeaderAggregateCardTemplate? = null

    private fun extractTemplates(
      aggregateLauncherCardCopy: AggregateLauncherCardCopy,
      headerOverride: String
    ): List<Template?> {
      var templateWrapper: WrapperHeaderAggregateCardTemplate? = null
      // COMBINED_ITEMS keeps its first template as is, with no header override.
      if ("COMBINED_ITEMS" == aggregateLauncherCardCopy.cardId) {
        return listOf(
          aggregateLauncherCardCopy.firstTemplate)
      } else if ("CONTINUE" == aggregateLauncherCardCopy.cardId) {
        // For CONTINUE the header template is the first item of the aggregate template; an empty
        // template or another item type leaves templateWrapper null.
        val aggregateTemplate = aggregateLauncherCardCopy.firstTemplate
        if (aggregateTemplate is WrapperAggregateCardTemplate
          && aggregateTemplate.items.isNotEmpty()
        ) {
          val item = aggregateTemplate.items[0]
          if (item is WrapperHeaderAggregateCardTemplate) {
            templateWrapper = item
          }
        }
      } else if (aggregateLauncherCardCopy.firstTemplate is WrapperHeaderAggregateCardTemplate) {
        templateWrapper =
            aggregateLauncherCardCopy.firstTemplate as WrapperHeaderAggregateCardTemplate
      }
      if (templateWrapper != null) {
        try {
          // If this throws, the assignment below is skipped and the unwrapped template is returned
          // after the warning.
          templateWrapper.setHeaderLinesOverride(headerOverride)
          templateWrapper =
            if (testTemplateOverride != null) {
              testTemplateOverride
            } else {
              DaliHeaderAggregateCardTemplateWrapper(templateWrapper)
            }
        } catch (e: ValidationException) {
          RuntimeUtils.warnOrDie(
            TAG,
            "Not able to override header for " +
                aggregateLauncherCardCopy.cardId)
        }
      }
      // The list has one entry, which is null when no header template was found.
      return listOf(templateWrapper)
    }

    fun setTemplateOverride(override: WrapperHeaderAggregateCardTemplate) {
      testTemplateOverride = override
    }
  }
}
