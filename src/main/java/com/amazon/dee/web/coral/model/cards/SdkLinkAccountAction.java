/*
 * A CardAction that carries a stage and an application id as plain string properties. hashCode and
 * equals extend the CardAction versions with both fields and a hash of the class name. Equality
 * needs the same class, the same inherited state, and equal stage and applicationId.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class SdkLinkAccountAction extends CardAction {
    public SdkLinkAccountAction() {
    }

    private String stage;
    private String applicationId;
    private static final int classNameHashCode;

    public String getStage() {
        return this.stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, this.stage, this.applicationId);
    }

    /**
     * Null and other CardAction types return false before any field is read.
     */
    public boolean equals(Object obj) {
        if (obj instanceof SdkLinkAccountAction) {
            SdkLinkAccountAction that = (SdkLinkAccountAction)obj;
            return super.equals(obj) && Helper.equals(this.stage, that.stage) && Helper.equals(this.applicationId, that.applicationId);
        } else {
            return false;
        }
    }

    static {
        classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SdkLinkAccountAction");
    }
}
