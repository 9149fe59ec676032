package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.CardOrder;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.utils.Copyable;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An representation of the cards as seen by stream producers and consumers.
 */
public interface LauncherCard extends Copyable, Comparable<LauncherCard> {

    /**
     * @return a copy of this card
     */
    @Override
    LauncherCard copy();

    /**
     * Gets the card id of this card.
     *
     * @return the card id
     */
    String getCardId();

    /**
     * Gets the producer id of this card.
     *
     * @return the producer id
     */
    String getProducerId();

    /**
     * Get the target this card is displayed on.
     *
     * @return the target id.
     */
    String getTarget();

    /**
     * @return a unique id for this card
     */
    String getUniqueId();

    /**
     * @return the first template in the card
     */
    Template getFirstTemplate();

    /**
     * @return a list of data templates for this card
     */
    List<? extends Template> getTemplates();

    /**
     * @return extra data as a string keyed map
     */
    Map<String, Object> getExtras();

    /**
     * gets specific extra data as an object
     *
     * @param key the extra key
     * @return the value of the extra data
     */
    Object getExtra(String key);

    /**
     * creates an up dated card with a different target
     *
     * @param newTarget the new target
     * @return an updated card with this target
     */
    LauncherCard copyWithUpdatedTarget(String newTarget);

    /**
     * Gets the group id of this card.
     * @return the group id.
     */
    String getGroupId();

    /**
     * @return whether this card is syncable
     */
    boolean isSyncable();

    /**
     * @return the required connection status of this card
     */
    String getRequiredConnectionStatus();

    /**
     * @return whether or not this card is an aggregate card
     */
    boolean isAggregate();

    /**
     * @return the order of this card
     */
    CardOrder getCardOrder();

    /**
     * @return the creation time of this card
     */
    Date getCreateTime();

    /**
     * updates the card's template(s) with the provided list of templates.
     *
     * @param newTemplates the list of new templates to apply to this card
     * @return a single card with updated templates
     */
    LauncherCard copyWithNewTemplates(List<Template> newTemplates);

    /**
     * returns whether the card is a recommendation card
     *
     * @return whether the card is a recommendation card
     */
    boolean isRecommendationCard();

    /**
     * Called to tear down the card to clean up resources, if needed. Should be invoked before card is
     * discarded.
     */
    void tearDown();
}
