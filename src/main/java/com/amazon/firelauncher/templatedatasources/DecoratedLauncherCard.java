/*
 * Base decorator for a single launcher card. It keeps another LauncherCard and forwards every
 * LauncherCard call to it, so a subclass can replace a few results, such as the templates, while
 * the rest come from the original card.
 */
package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.CardOrder;
import com.amazon.firecard.template.Template;

import java.util.Date;
import java.util.List;
import java.util.Map;

abstract class DecoratedLauncherCard implements LauncherCard {

    private final LauncherCard card;

    /**
     * Unlike DecoratedDataSource, this constructor has no null check; a null card is only noticed
     * when a forwarded call throws a NullPointerException.
     */
    DecoratedLauncherCard(LauncherCard card) {
        this.card = card;
    }

    @Override
    public String getCardId() {
        return card.getCardId();
    }

    @Override
    public String getProducerId() {
        return card.getProducerId();
    }

    @Override
    public String getUniqueId() {
        return card.getUniqueId();
    }

    @Override
    public String getGroupId() {
        return card.getGroupId();
    }

    @Override
    public Date getCreateTime() {
        return card.getCreateTime();
    }

    @Override
    public String getTarget() {
        return card.getTarget();
    }

    @Override
    public Object getExtra(String key) {
        return card.getExtra(key);
    }

    @Override
    public Map<String, Object> getExtras() {
        return card.getExtras();
    }

    /**
     * getFirstTemplate and getTemplates are forwarded separately, so a subclass that replaces the
     * templates must override both, as TemplateOverrideLauncherCard in DefaultLauncherCardFactory
     * does.
     */
    @Override
    public Template getFirstTemplate() {
        return card.getFirstTemplate();
    }

    @Override
    public List<? extends Template> getTemplates() {
        return card.getTemplates();
    }

    @Override
    public CardOrder getCardOrder() {
        return card.getCardOrder();
    }

    @Override
    public boolean isAggregate() {
        return card.isAggregate();
    }

    @Override
    public boolean isSyncable() {
        return card.isSyncable();
    }

    @Override
    public String getRequiredConnectionStatus() {
        return card.getRequiredConnectionStatus();
    }

    @Override
    public boolean isRecommendationCard() {
        return card.isRecommendationCard();
    }

    /**
     * Returns the wrapped card's copy without this decorator. A subclass that must survive copying
     * overrides copy and re-wraps the result, as TemplateOverrideLauncherCard does. The copyWith
     * methods below likewise return undecorated cards.
     */
    @Override
    public LauncherCard copy() {
        return card.copy();
    }

    @Override
    public LauncherCard copyWithNewTemplates(List<Template> newTemplates) {
        return card.copyWithNewTemplates(newTemplates);
    }

    @Override
    public LauncherCard copyWithUpdatedTarget(String newTarget) {
        return card.copyWithUpdatedTarget(newTarget);
    }

    @Override
    public void tearDown() {
        card.tearDown();
    }

    @Override
    public int compareTo(LauncherCard launcherCard) {
        return card.compareTo(launcherCard);
    }
}
