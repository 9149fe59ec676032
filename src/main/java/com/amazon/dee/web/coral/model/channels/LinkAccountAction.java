/*
 * An action carrying an application id and a stage on top of the inherited route and text. equals
 * requires a LinkAccountAction, passes the inherited check, then matches both added fields.
 */
package com.amazon.dee.web.coral.model.channels;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class LinkAccountAction extends CardAction {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.channels.LinkAccountAction");
    private String applicationId;
    private String stage;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }


    @Override
    public int hashCode() {
        // Parent hash first, then the class constant, then applicationId and stage, mirroring the
        // order of checks in equals.
        return Helper.hash(super.hashCode(), classNameHashCode, applicationId, stage);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof LinkAccountAction)) {
            return false;
        }
        // The parent compares route and text, and the instanceof check above ensures the cast
        // below succeeds.
        if (!super.equals(that)) {
            return false;
        }

        LinkAccountAction thatLinkAccountAction = (LinkAccountAction) that;
        return Helper.equals(applicationId, thatLinkAccountAction.applicationId) &&
                Helper.equals(stage, thatLinkAccountAction.stage);
    }
}
