/*
 * Holds what a skill-permissions card shows and offers: the skill's name, icon URL and vendor, a
 * device name, an action string, and lists of permission scopes, device permission scopes and
 * account settings. It also holds separate primary and secondary CardAction lists. It extends Card
 * directly rather than StandardCard. Each property is a plain setter and getter that store and
 * return references as given. hashCode and equals extend the Card versions with all ten fields and
 * a class-name hash.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class SkillPermissionsCard extends Card {
    public SkillPermissionsCard() {
    }

    /**
     * Kept apart from devicePermissionScopes, and equals and hashCode treat the two lists as
     * separate fields.
     */
    private List<String> permissionScopes;
    private String deviceName;
    private String skillIconUrl;
    private String vendorName;
    private List<String> devicePermissionScopes;
    /**
     * Primary and secondary actions are separate fields. The same action placed in the other list
     * makes a card that differs for equals.
     */
    private List<CardAction> secondaryActions;
    private List<String> accountSettings;
    /**
     * A single string, separate from the two CardAction lists; nothing here links them.
     */
    private String action;
    private String skillName;
    private List<CardAction> primaryActions;
    private static final int classNameHashCode;

    public List<String> getPermissionScopes() {
        return this.permissionScopes;
    }

    public void setPermissionScopes(List<String> permissionScopes) {
        this.permissionScopes = permissionScopes;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSkillIconUrl() {
        return this.skillIconUrl;
    }

    public void setSkillIconUrl(String skillIconUrl) {
        this.skillIconUrl = skillIconUrl;
    }

    public String getVendorName() {
        return this.vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public List<String> getDevicePermissionScopes() {
        return this.devicePermissionScopes;
    }

    public void setDevicePermissionScopes(List<String> devicePermissionScopes) {
        this.devicePermissionScopes = devicePermissionScopes;
    }

    public List<CardAction> getSecondaryActions() {
        return this.secondaryActions;
    }

    public void setSecondaryActions(List<CardAction> secondaryActions) {
        this.secondaryActions = secondaryActions;
    }

    public List<String> getAccountSettings() {
        return this.accountSettings;
    }

    public void setAccountSettings(List<String> accountSettings) {
        this.accountSettings = accountSettings;
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSkillName() {
        return this.skillName;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public List<CardAction> getPrimaryActions() {
        return this.primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions) {
        this.primaryActions = primaryActions;
    }

    /**
     * Passes the Card hash, the class-name hash and the ten fields to Helper.hash in declaration
     * order. Any mutation, including changes to a stored list, changes that input.
     */
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, this.permissionScopes, this.deviceName, this.skillIconUrl, this.vendorName, this.devicePermissionScopes, this.secondaryActions, this.accountSettings, this.action, this.skillName, this.primaryActions);
    }

    /**
     * Returns false for null and non-SkillPermissionsCard objects. Otherwise it needs Card
     * equality and then each of the ten fields through Helper.equals, stopping at the first
     * mismatch.
     */
    public boolean equals(Object obj) {
        if (obj instanceof SkillPermissionsCard) {
            SkillPermissionsCard that = (SkillPermissionsCard)obj;
            return super.equals(obj) && Helper.equals(this.permissionScopes, that.permissionScopes) && Helper.equals(this.deviceName, that.deviceName) && Helper.equals(this.skillIconUrl, that.skillIconUrl) && Helper.equals(this.vendorName, that.vendorName) && Helper.equals(this.devicePermissionScopes, that.devicePermissionScopes) && Helper.equals(this.secondaryActions, that.secondaryActions) && Helper.equals(this.accountSettings, that.accountSettings) && Helper.equals(this.action, that.action) && Helper.equals(this.skillName, that.skillName) && Helper.equals(this.primaryActions, that.primaryActions);
        } else {
            return false;
        }
    }

    static {
        classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SkillPermissionsCard");
    }
}
