/*
 * Value object for a card with four boolean flags, four strings and two CardAction lists, read and
 * written through getters and setters. Cards are compared and hashed field by field on top of the
 * Card base. The boolean fields read false and the others null until they are set.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class A2SEnableSkillCard extends Card
{
    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.A2SEnableSkillCard");

    /**
     * The field name already starts with is, so the boolean getter becomes isIsSmartHome;
     * isContent, isAccountLinkingNeeded and isPermissionNeeded follow the same pattern.
     */
    private boolean isSmartHome;

    /**
     * Secondary and primary actions are separate lists and both count toward equality, so two
     * cards whose lists are swapped are not equal.
     */
    private List<CardAction> secondaryActions;

    private String examplePhrase;

    private List<CardAction> primaryActions;

    private String skillIconUrl;

    private String skillName;

    private String developerName;

    private boolean isContent;

    private boolean isAccountLinkingNeeded;

    private boolean isPermissionNeeded;

    /**
     * Returns false when never set, because a primitive boolean field starts false, so the card
     * cannot tell an unset flag from a false one.
     */
    public boolean isIsSmartHome()
    {
        return isSmartHome;
    }

    public void setIsSmartHome(boolean isSmartHome)
    {
        this.isSmartHome = isSmartHome;
    }

    public List<CardAction> getSecondaryActions()
    {
        return secondaryActions;
    }

    public void setSecondaryActions(List<CardAction> secondaryActions)
    {
        this.secondaryActions = secondaryActions;
    }

    public String getExamplePhrase()
    {
        return examplePhrase;
    }

    public void setExamplePhrase(String examplePhrase)
    {
        this.examplePhrase = examplePhrase;
    }

    public List<CardAction> getPrimaryActions()
    {
        return primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions)
    {
        this.primaryActions = primaryActions;
    }

    public String getSkillIconUrl()
    {
        return skillIconUrl;
    }

    public void setSkillIconUrl(String skillIconUrl)
    {
        this.skillIconUrl = skillIconUrl;
    }

    public String getSkillName()
    {
        return skillName;
    }

    public void setSkillName(String skillName)
    {
        this.skillName = skillName;
    }

    public String getDeveloperName()
    {
        return developerName;
    }

    public void setDeveloperName(String developerName)
    {
        this.developerName = developerName;
    }

    public boolean isIsContent()
    {
        return isContent;
    }

    public void setIsContent(boolean isContent)
    {
        this.isContent = isContent;
    }

    public boolean isIsAccountLinkingNeeded()
    {
        return isAccountLinkingNeeded;
    }

    public void setIsAccountLinkingNeeded(boolean isAccountLinkingNeeded)
    {
        this.isAccountLinkingNeeded = isAccountLinkingNeeded;
    }

    public boolean isIsPermissionNeeded()
    {
        return isPermissionNeeded;
    }

    public void setIsPermissionNeeded(boolean isPermissionNeeded)
    {
        this.isPermissionNeeded = isPermissionNeeded;
    }

    /**
     * Hashes the base, the class-name hash and all ten fields, the same fields equals compares,
     * which keeps equal cards at equal hashes.
     */
    public int hashCode()
    {
        return Helper.hash(
            super.hashCode(),
            classNameHashCode,
            isSmartHome,
            secondaryActions,
            examplePhrase,
            primaryActions,
            skillIconUrl,
            skillName,
            developerName,
            isContent,
            isAccountLinkingNeeded,
            isPermissionNeeded);
    }

    public boolean equals(Object object)
    {
        if (!(object instanceof A2SEnableSkillCard))
        {
            return false;
        }
        A2SEnableSkillCard other = (A2SEnableSkillCard) object;

        // The base Card comparison runs first; each flag and field after it must then match, and
        // the chain ends at the first difference.
        return super.equals(object) &&
                Helper.equals(isSmartHome, other.isSmartHome) &&
                Helper.equals(secondaryActions, other.secondaryActions) &&
                Helper.equals(examplePhrase, other.examplePhrase) &&
                Helper.equals(primaryActions, other.primaryActions) &&
                Helper.equals(skillIconUrl, other.skillIconUrl) &&
                Helper.equals(skillName, other.skillName) &&
                Helper.equals(developerName, other.developerName) &&
                Helper.equals(isContent, other.isContent) &&
                Helper.equals(isAccountLinkingNeeded, other.isAccountLinkingNeeded) &&
                Helper.equals(isPermissionNeeded, other.isPermissionNeeded);
    }
}
