/*
 * Feedback action that extends NavigateAction with a third-party app name and id. hashCode and
 * equals both defer to NavigateAction first and then add the two new fields.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class GiveFeedbackAction extends NavigateAction {
    private String thirdPartyAppName;
    private String thirdPartyAppId;

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.GiveFeedbackAction");

    public String getThirdPartyAppName()
    {
        return thirdPartyAppName;
    }

    public void setThirdPartyAppName(String thirdPartyAppName)
    {
        this.thirdPartyAppName = thirdPartyAppName;
    }

    public String getThirdPartyAppId()
    {
        return thirdPartyAppId;
    }

    public void setThirdPartyAppId(String thirdPartyAppId)
    {
        this.thirdPartyAppId = thirdPartyAppId;
    }

    /**
     * The parent hash comes first, then this class's seed, then the two strings, so inherited
     * state and this class's own fields both feed the result.
     */
    @Override
    public int hashCode() {
        return Helper.hash(
           super.hashCode(),
           classNameHashCode,
           thirdPartyAppName,
           thirdPartyAppId);
    }

    /**
     * super.equals runs before the own-field checks, so any mismatch in inherited fields rejects
     * early.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GiveFeedbackAction)) {
            return false;
        }

        GiveFeedbackAction other = (GiveFeedbackAction)o;
        return
            super.equals(o) &&
            Helper.equals(this.thirdPartyAppName, other.thirdPartyAppName) &&
            Helper.equals(this.thirdPartyAppId, other.thirdPartyAppId);
    }
}
