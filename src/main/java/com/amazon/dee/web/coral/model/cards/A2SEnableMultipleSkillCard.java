/*
 * Card holding a list of A2SSkill entries and an entity string; equals and hashCode add both
 * fields to the Card base, and A2SSkill has its own field-by-field equals and hashCode.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class A2SEnableMultipleSkillCard extends Card
{
    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.A2SEnableMultipleSkillCard");

    private List<A2SSkill> skills;

    private String entity;

    public List<A2SSkill> getSkills()
    {
        return skills;
    }

    public void setSkills(List<A2SSkill> skills)
    {
        this.skills = skills;
    }

    public String getEntity()
    {
        return entity;
    }

    public void setEntity(String entity)
    {
        this.entity = entity;
    }

    /**
     * Both fields join the base hash and the class-name hash, which is the same set of fields
     * equals checks.
     */
    public int hashCode()
    {
        return Helper.hash(
            super.hashCode(),
            classNameHashCode,
            skills,
            entity);
    }

    public boolean equals(Object object)
    {
        if (!(object instanceof A2SEnableMultipleSkillCard))
        {
            return false;
        }
        A2SEnableMultipleSkillCard other = (A2SEnableMultipleSkillCard) object;

        return super.equals(object) &&
                Helper.equals(skills, other.skills) &&
                Helper.equals(entity, other.entity);
    }
}
