/*
 * Card with seven text fields and one CardAction list, set through setters after construction and
 * null otherwise; equals and hashCode extend the Card base with all eight fields.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class A2SSubscriptionCard extends Card
{
    /**
     * Class-name hash that keeps this type's hash apart from other card types holding the same
     * values.
     */
    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.A2SSubscriptionCard");

    private String event;

    private String developer;

    private String subText;

    /**
     * The setter keeps the caller's list object, so changes made to that list later show up in
     * this card's equality and hash.
     */
    private List<CardAction> primaryActions;

    private String skillTitle;

    private String subTitle;

    private String iconUrl;

    private String utterance;

    public String getEvent()
    {
        return event;
    }

    public void setEvent(String event)
    {
        this.event = event;
    }

    public String getDeveloper()
    {
        return developer;
    }

    public void setDeveloper(String developer)
    {
        this.developer = developer;
    }

    public String getSubText()
    {
        return subText;
    }

    public void setSubText(String subText)
    {
        this.subText = subText;
    }

    public List<CardAction> getPrimaryActions()
    {
        return primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions)
    {
        this.primaryActions = primaryActions;
    }

    public String getSkillTitle()
    {
        return skillTitle;
    }

    public void setSkillTitle(String skillTitle)
    {
        this.skillTitle = skillTitle;
    }

    public String getSubTitle()
    {
        return subTitle;
    }

    public void setSubTitle(String subTitle)
    {
        this.subTitle = subTitle;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public String getUtterance()
    {
        return utterance;
    }

    public void setUtterance(String utterance)
    {
        this.utterance = utterance;
    }

    /**
     * Combines the base hash, the class-name hash and the eight fields that equals compares.
     */
    public int hashCode()
    {
        return Helper.hash(
            super.hashCode(),
            classNameHashCode,
            event,
            developer,
            subText,
            primaryActions,
            skillTitle,
            subTitle,
            iconUrl,
            utterance);
    }

    public boolean equals(Object object)
    {
        // instanceof is false for null and for unrelated types, so both return false before any
        // field is read.
        if (!(object instanceof A2SSubscriptionCard))
        {
            return false;
        }
        A2SSubscriptionCard other = (A2SSubscriptionCard) object;

        return super.equals(object) &&
                Helper.equals(event, other.event) &&
                Helper.equals(developer, other.developer) &&
                Helper.equals(subText, other.subText) &&
                Helper.equals(primaryActions, other.primaryActions) &&
                Helper.equals(skillTitle, other.skillTitle) &&
                Helper.equals(subTitle, other.subTitle) &&
                Helper.equals(iconUrl, other.iconUrl) &&
                Helper.equals(utterance, other.utterance);
    }
}
