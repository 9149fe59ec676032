/*
 * Plain value for one skill entry, used inside the multi-skill and parental-approval cards. It has
 * nine fields with getters and setters, and equals and hashCode cover all of them. Unlike the card
 * classes it extends only Object.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class A2SSkill 
{
    /**
     * Class-name hash mixed into hashCode so an A2SSkill and another type with matching values are
     * less likely to share a hash.
     */
    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.A2SSkill");

    private String skillAsin;

    /**
     * Primitive, so it reads false until set, while fullStarCount beside it is held as text rather
     * than as a number.
     */
    private boolean hasHalfStar;

    private String skillIconUrl;

    /**
     * Counts are kept as String, so nothing here parses them or checks that they hold digits or a
     * non-negative value.
     */
    private String totalReviewCount;

    private String fullStarCount;

    private String examplePhrase;

    private String shortDescription;

    private String skillName;

    private String developerName;

    public String getSkillAsin()
    {
        return skillAsin;
    }

    public void setSkillAsin(String skillAsin)
    {
        this.skillAsin = skillAsin;
    }

    public boolean isHasHalfStar()
    {
        return hasHalfStar;
    }

    public void setHasHalfStar(boolean hasHalfStar)
    {
        this.hasHalfStar = hasHalfStar;
    }

    public String getSkillIconUrl()
    {
        return skillIconUrl;
    }

    public void setSkillIconUrl(String skillIconUrl)
    {
        this.skillIconUrl = skillIconUrl;
    }

    public String getTotalReviewCount()
    {
        return totalReviewCount;
    }

    public void setTotalReviewCount(String totalReviewCount)
    {
        this.totalReviewCount = totalReviewCount;
    }

    public String getFullStarCount()
    {
        return fullStarCount;
    }

    public void setFullStarCount(String fullStarCount)
    {
        this.fullStarCount = fullStarCount;
    }

    public String getExamplePhrase()
    {
        return examplePhrase;
    }

    public void setExamplePhrase(String examplePhrase)
    {
        this.examplePhrase = examplePhrase;
    }

    public String getShortDescription()
    {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription)
    {
        this.shortDescription = shortDescription;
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

    /**
     * Leaves out super.hashCode, because Object's hash depends on identity and would give equal
     * skills different hashes; only the class-name hash and the nine fields are combined.
     */
    public int hashCode()
    {
        return Helper.hash(
            classNameHashCode,
            skillAsin,
            hasHalfStar,
            skillIconUrl,
            totalReviewCount,
            fullStarCount,
            examplePhrase,
            shortDescription,
            skillName,
            developerName);
    }

    public boolean equals(Object object)
    {
        if (!(object instanceof A2SSkill))
        {
            return false;
        }
        A2SSkill other = (A2SSkill) object;

        // Skips super.equals for the same reason, since Object.equals compares identity; equality
        // rests only on the nine fields, the same ones hashCode uses.
        return Helper.equals(skillAsin, other.skillAsin) &&
                Helper.equals(hasHalfStar, other.hasHalfStar) &&
                Helper.equals(skillIconUrl, other.skillIconUrl) &&
                Helper.equals(totalReviewCount, other.totalReviewCount) &&
                Helper.equals(fullStarCount, other.fullStarCount) &&
                Helper.equals(examplePhrase, other.examplePhrase) &&
                Helper.equals(shortDescription, other.shortDescription) &&
                Helper.equals(skillName, other.skillName) &&
                Helper.equals(developerName, other.developerName);
    }
}
