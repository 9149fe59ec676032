/*
 * Card carrying a CardAction list, a consent-context string and one nested A2SSkill; equals and
 * hashCode extend the Card base with these three fields.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class A2SGrantParentalApprovalCard extends Card
{
    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.A2SGrantParentalApprovalCard");

    private List<CardAction> primaryActions;

    private String childConsentContext;

    /**
     * A2SSkill overrides equals and hashCode with field-by-field versions, so this nested value is
     * compared by content rather than by which object it is.
     */
    private A2SSkill skill;

    public List<CardAction> getPrimaryActions()
    {
        return primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions)
    {
        this.primaryActions = primaryActions;
    }

    public String getChildConsentContext()
    {
        return childConsentContext;
    }

    public void setChildConsentContext(String childConsentContext)
    {
        this.childConsentContext = childConsentContext;
    }

    public A2SSkill getSkill()
    {
        return skill;
    }

    public void setSkill(A2SSkill skill)
    {
        this.skill = skill;
    }

    /**
     * All three fields are combined with the base hash and the class-name hash, matching the
     * fields equals checks.
     */
    public int hashCode()
    {
        return Helper.hash(
            super.hashCode(),
            classNameHashCode,
            primaryActions,
            childConsentContext,
            skill);
    }

    public boolean equals(Object object)
    {
        if (!(object instanceof A2SGrantParentalApprovalCard))
        {
            return false;
        }
        A2SGrantParentalApprovalCard other = (A2SGrantParentalApprovalCard) object;

        return super.equals(object) &&
                Helper.equals(primaryActions, other.primaryActions) &&
                Helper.equals(childConsentContext, other.childConsentContext) &&
                Helper.equals(skill, other.skill);
    }
}
