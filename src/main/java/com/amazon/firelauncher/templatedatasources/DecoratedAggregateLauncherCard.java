/*
 * Base decorator for aggregate launcher cards. The data-source side (items, filters, listeners,
 * tearDown) comes from DecoratedDataSource, and every card-level getter, copy method, compareTo
 * and aggregation-listener call is forwarded here to the same wrapped aggregate. Subclasses
 * override only the calls they change.
 */
package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.CardOrder;
import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;

import java.util.Date;
import java.util.List;
import java.util.Map;

abstract class DecoratedAggregateLauncherCard extends DecoratedDataSource<LauncherCard> implements AggregateLauncherCard {

    /**
     * Hides the superclass's protected field of the same name. Both refer to the constructor's
     * argument, but this one keeps the AggregateLauncherCard type so card methods can be called
     * without a cast.
     */
    private final AggregateLauncherCard decorated;

    DecoratedAggregateLauncherCard(AggregateLauncherCard aggregate) {
        // The superclass rejects a null aggregate with a NullPointerException before this field is
        // assigned.
        super(aggregate);
        this.decorated = aggregate;
    }

    @Override
    public BaseItemTemplate<? extends Item> getFirstTemplate() {
        return decorated.getFirstTemplate();
    }

    @Override
    public String getCardId() {
        return decorated.getCardId();
    }

    @Override
    public List<BaseItemTemplate<? extends Item>> getTemplates() {
        return decorated.getTemplates();
    }

    @Override
    public String getProducerId() {
        return decorated.getProducerId();
    }

    @Override
    public String getUniqueId() {
        return decorated.getUniqueId();
    }

    @Override
    public String getGroupId() {
        return decorated.getGroupId();
    }

    @Override
    public Date getCreateTime() {
        return decorated.getCreateTime();
    }

    @Override
    public String getTarget() {
        return decorated.getTarget();
    }

    @Override
    public Object getExtra(String key) {
        return decorated.getExtra(key);
    }

    @Override
    public Map<String, Object> getExtras() {
        return decorated.getExtras();
    }

    @Override
    public CardOrder getCardOrder() {
        return decorated.getCardOrder();
    }

    @Override
    public boolean isAggregate() {
        return decorated.isAggregate();
    }

    @Override
    public boolean isSyncable() {
        return decorated.isSyncable();
    }

    @Override
    public boolean isRecommendationCard() {
        return decorated.isRecommendationCard();
    }

    @Override
    public String getRequiredConnectionStatus() {
        return decorated.getRequiredConnectionStatus();
    }

    /**
     * Returns the wrapped card's copy, so the copy is not wrapped in this decorator, and a
     * subclass's overrides do not carry over unless it overrides the copy methods too.
     */
    @Override
    public LauncherCard copy() {
        return decorated.copy();
    }

    @Override
    public LauncherCard copyWithNewTemplates(List<Template> newTemplates) {
        return decorated.copyWithNewTemplates(newTemplates);
    }

    @Override
    public LauncherCard copyWithUpdatedTarget(String newTarget) {
        return decorated.copyWithUpdatedTarget(newTarget);
    }

    @Override
    public int compareTo(LauncherCard launcherCard) {
        return decorated.compareTo(launcherCard);
    }

    /**
     * This overload takes an AggregationListener and is separate from the DataSourceListener
     * overload inherited from DecoratedDataSource; both end up on the wrapped aggregate.
     */
    @Override
    public void registerListener(AggregationListener listener) {
        decorated.registerListener(listener);
    }

    @Override
    public void unregisterListener(AggregationListener listener) {
        decorated.unregisterListener(listener);
    }
}
