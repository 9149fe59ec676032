/*
 * An action naming a permission by title and description alongside the inherited route and text;
 * both added strings take part in equality and hashing.
 */
package com.amazon.dee.web.coral.model.channels;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class ManagePermissionsAction extends CardAction {
    /**
     * Mixed in after the parent hash, so this type's hash input differs from that of a plain
     * CardAction with the same route and text.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.channels.ManagePermissionsAction");
    private String permissionTitle;
    private String permissionDescription;

    public String getPermissionTitle() {
        return permissionTitle;
    }

    public void setPermissionTitle(String permissionTitle) {
        this.permissionTitle = permissionTitle;
    }

    public String getPermissionDescription() {
        return permissionDescription;
    }

    public void setPermissionDescription(String permissionDescription) {
        this.permissionDescription = permissionDescription;
    }


    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, permissionTitle, permissionDescription);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof ManagePermissionsAction)) {
            return false;
        }
        // Runs only after the type check, so the parent compares route and text and the cast below
        // cannot throw ClassCastException.
        if (!super.equals(that)) {
            return false;
        }

        ManagePermissionsAction thatManagePermissionsAction = (ManagePermissionsAction) that;
        return Helper.equals(permissionTitle, thatManagePermissionsAction.permissionTitle) &&
                Helper.equals(permissionDescription, thatManagePermissionsAction.permissionDescription);
    }
}
