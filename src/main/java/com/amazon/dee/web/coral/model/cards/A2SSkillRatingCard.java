/*
 * Card for a skill entry with icon URL, action list, name, submission id, star value, developer
 * and asin fields. Getters and setters expose them, and equals and hashCode add all seven to the
 * Card base.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class A2SSkillRatingCard extends Card
{
    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.A2SSkillRatingCard");

    private String iconURL;

    private List<CardAction> primaryActions;

    private String skillName;

    private String submissionID;

    /**
     * Integer rather than int, so an unset rating is null, and unboxing a null getStars result
     * into an int throws NullPointerException.
     */
    private Integer stars;

    private String developer;

    private String asin;

    public String getIconURL()
    {
        return iconURL;
    }

    public void setIconURL(String iconURL)
    {
        this.iconURL = iconURL;
    }

    public List<CardAction> getPrimaryActions()
    {
        return primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions)
    {
        this.primaryActions = primaryActions;
    }

    public String getSkillName()
    {
        return skillName;
    }

    public void setSkillName(String skillName)
    {
        this.skillName = skillName;
    }

    public String getSubmissionID()
    {
        return submissionID;
    }

    public void setSubmissionID(String submissionID)
    {
        this.submissionID = submissionID;
    }

    public Integer getStars()
    {
        return stars;
    }

    public void setStars(Integer stars)
    {
        this.stars = stars;
    }

    public String getDeveloper()
    {
        return developer;
    }

    public void setDeveloper(String developer)
    {
        this.developer = developer;
    }

    public String getAsin()
    {
        return asin;
    }

    public void setAsin(String asin)
    {
        this.asin = asin;
    }

    /**
     * All seven fields are combined with the base hash and the class-name hash, the same fields
     * equals checks, so equal cards hash alike.
     */
    public int hashCode()
    {
        return Helper.hash(
            super.hashCode(),
            classNameHashCode,
            iconURL,
            primaryActions,
            skillName,
            submissionID,
            stars,
            developer,
            asin);
    }

    public boolean equals(Object object)
    {
        if (!(object instanceof A2SSkillRatingCard))
        {
            return false;
        }
        A2SSkillRatingCard other = (A2SSkillRatingCard) object;

        // The Card base must match first; the fields are then checked in turn, stopping at the
        // first difference.
        return super.equals(object) &&
                Helper.equals(iconURL, other.iconURL) &&
                Helper.equals(primaryActions, other.primaryActions) &&
                Helper.equals(skillName, other.skillName) &&
                Helper.equals(submissionID, other.submissionID) &&
                Helper.equals(stars, other.stars) &&
                Helper.equals(developer, other.developer) &&
                Helper.equals(asin, other.asin);
    }
}
