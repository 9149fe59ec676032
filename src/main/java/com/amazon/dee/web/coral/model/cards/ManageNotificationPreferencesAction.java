/*
 * CardAction subtype carrying one program string, which joins the parent's hash and equality.
 */
package com.amazon.dee.web.coral.model.cards;

public class ManageNotificationPreferencesAction extends CardAction {

    public ManageNotificationPreferencesAction() {

    }

    /**
     * Any string is accepted, null included; no validation happens in this class.
     */
    private String program;

    public String getProgram() {
        return this.program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.ManageNotificationPreferencesAction");
    public int hashCode() {
        // The hash order is parent, then seed, then program. Reordering these arguments would
        // change the computed hash.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), ManageNotificationPreferencesAction.classNameHashCode, this.program);
    }

    public boolean equals(Object object) {
        if (!(object instanceof ManageNotificationPreferencesAction)) { return false; }

        ManageNotificationPreferencesAction other = (ManageNotificationPreferencesAction)object;
        // The parent action must compare equal first; program is then compared through
        // Helper.equals.
        return super.equals(object) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.program, other.program) 
            ;
    }

}
