package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Base template holding a type, a skill icon and a token. TrafficDetailsTemplate extends it and
 * calls its equals and hashCode first.
 */
public class Template {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.Template");

    private String type;

    private Image skillIcon;

    private String token;

    /**
     * No-argument constructor. Every field starts as null.
     */
    public Template() {
    }

    public Image getSkillIcon() {
        return skillIcon;
    }

    public void setSkillIcon(Image skillIcon) {
        this.skillIcon = skillIcon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Auto generated implementation of hash.
     * Calculation of the hash is based on class type and member fields.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal templates hash alike.
        return Helper.hash(classNameHashCode, skillIcon, type, token);
    }

    /**
     * Auto generated implementation of equals.
     * Comparison is recursively based on class type and member fields.
     * @param obj The object to compare
     * @return True if the object are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // Accepts subclass instances too and compares only these three fields.
        if (!(obj instanceof Template)) return false;
        Template other = (Template)obj;
        return (Helper.equals(this.skillIcon, other.skillIcon) &&
            Helper.equals(this.type, other.type) &&
            Helper.equals(this.token, other.token));
    }
}
