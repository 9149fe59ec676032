/*
 * Holds a card, built on Card, that carries one A2SSkill and a list of primary CardAction entries,
 * and compares by value over those two fields plus every field Card compares.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class A2STopSkillMoreInfoCard extends Card {

    /**
     * Hash of the fully qualified class name, computed once at class load and mixed into hashCode
     * alongside the field values.
     */
    private static final int classNameHashCode = Helper.hash(
            "com.amazon.dee.web.coral.model.cards.A2STopSkillMoreInfoCard");


    private A2SSkill skill;

    private List<CardAction> primaryActions;

    public A2SSkill getSkill() {
        return skill;
    }

    public void setSkill(A2SSkill skill) {
        this.skill = skill;
    }

    public List<CardAction> getPrimaryActions() {
        return primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions) {
        this.primaryActions = primaryActions;
    }

    @Override
    public int hashCode() {
        // Combines the Card hash, the class-name constant, then skill and primaryActions; a field
        // added to equals belongs here too, or equal cards could hash apart.
        return Helper.hash(
                super.hashCode(), classNameHashCode, skill, primaryActions);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof A2STopSkillMoreInfoCard)) {
            return false;
        }
        A2STopSkillMoreInfoCard other = (A2STopSkillMoreInfoCard)object;
        // The inherited Card fields are checked first, and && stops at the first mismatch, so
        // skill and the action list are compared only when those already match.
        return super.equals((Card)other) &&
            Helper.equals(this.skill, other.skill) &&
            Helper.equals(this.primaryActions, other.primaryActions);
    }
}
