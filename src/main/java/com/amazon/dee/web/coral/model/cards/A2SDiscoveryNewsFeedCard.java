/*
 * Value object for a card with six optional fields, five text and one CardAction list, with
 * getters, setters, and equals and hashCode built on top of the Card base. Unset fields stay null.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class A2SDiscoveryNewsFeedCard extends Card
{
    /**
     * Class-name hash mixed into hashCode so this type tends not to collide with other card types
     * that hold the same values.
     */
    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.A2SDiscoveryNewsFeedCard");

    private String developerName;

    private String skillName;

    private String categoryName;

    private String skillIconUrl;

    private String source;

    /**
     * The setter stores the given list reference, so later edits to that list change equals and
     * hashCode here.
     */
    private List<CardAction> primaryActions;

    public String getDeveloperName()
    {
        return developerName;
    }

    public void setDeveloperName(String developerName)
    {
        this.developerName = developerName;
    }

    public String getSkillName()
    {
        return skillName;
    }

    public void setSkillName(String skillName)
    {
        this.skillName = skillName;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    public String getSkillIconUrl()
    {
        return skillIconUrl;
    }

    public void setSkillIconUrl(String skillIconUrl)
    {
        this.skillIconUrl = skillIconUrl;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public List<CardAction> getPrimaryActions()
    {
        return primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions)
    {
        this.primaryActions = primaryActions;
    }

    /**
     * Combines super.hashCode, the class-name hash and all six fields, the same fields equals
     * compares, so equal cards hash alike.
     */
    public int hashCode()
    {
        return Helper.hash(
            super.hashCode(),
            classNameHashCode,
            developerName,
            skillName,
            categoryName,
            skillIconUrl,
            source,
            primaryActions);
    }

    public boolean equals(Object object)
    {
        if (!(object instanceof A2SDiscoveryNewsFeedCard))
        {
            return false;
        }
        A2SDiscoveryNewsFeedCard other = (A2SDiscoveryNewsFeedCard) object;

        // Card's own equality must hold before any field here is compared, and evaluation stops at
        // the first mismatch.
        return super.equals(object) &&
                Helper.equals(developerName, other.developerName) &&
                Helper.equals(skillName, other.skillName) &&
                Helper.equals(categoryName, other.categoryName) &&
                Helper.equals(skillIconUrl, other.skillIconUrl) &&
                Helper.equals(source, other.source) &&
                Helper.equals(primaryActions, other.primaryActions);
    }
}
