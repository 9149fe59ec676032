package com.amazon.fireappscardproducer;

import android.content.Context;
import android.os.Bundle;
import android.os.UserManager;

/**
 * Class for retrieving the values of the user restrictions on this device.
 * The user restrictions set the boundaries of what this user is allowed to do on this device.
 */
public class UserRestrictions {
    private final Context context;

    public UserRestrictions(Context context) {
        this.context = context;
    }

    /**
     * Get the no_uninstall_apps user restriction.
     *
     * @return true if the user is not allowed to uninstall apps
     */
    public boolean disallowUninstallApps() {
        // Restrictions are read fresh on every call, so a changed restriction takes effect without
        // a new instance.
        Bundle userRestrictions = ((UserManager) context.getSystemService(
            Context.USER_SERVICE)).getUserRestrictions();
        // A missing key counts as false, so uninstalling is allowed unless the restriction is
        // present and set.
        return userRestrictions.getBoolean(UserManager.DISALLOW_UNINSTALL_APPS, false);
    }
}
