/*
 * Extends CardAction with one activity id string. hashCode and equals call CardAction's versions
 * first, then include that id.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class ThumbsUpDownActivityAction extends CardAction {

    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.ThumbsUpDownActivityAction");
    private String activityId;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(final String value) {
        activityId = value;
    }

    /**
     * Card-action hash, then this class-name hash, then activityId. equals checks the same state,
     * so the two stay in step.
     */
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, activityId);
    }

    public boolean equals(final Object o) {
        if (!(o instanceof ThumbsUpDownActivityAction)) {
            return false;
        }

        final ThumbsUpDownActivityAction other = (ThumbsUpDownActivityAction) o;
        return super.equals(o) && Helper.equals(activityId, other.activityId);
    }
}
