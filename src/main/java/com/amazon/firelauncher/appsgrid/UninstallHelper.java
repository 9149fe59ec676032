package com.amazon.firelauncher.appsgrid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.actions.DefaultActionExecutor;

import java.util.Collection;

public class UninstallHelper
{
    private static final String TAG = FireLog.getTag(UninstallHelper.class);

    /**
     * Sends uninstall intents for all of the packages given.
     * @param context activity context.
     * @param packageNames collection of package names to uninstall.
     */
    public void sendUninstallPackageIntent(final Context context, final Collection<String> packageNames)
    {
        // A null or empty collection sends nothing. Each package gets its own intent and prompt,
        // and the restriction is checked again for each one.
        if (packageNames != null && !packageNames.isEmpty())
        {
            for (String packageName: packageNames)
            {
                sendUninstallPackageIntent(context, packageName);
            }
        }
    }

    /**
     * Launches Uninstall dialog for a package given.
     * @param context activity context.
     * @param packageName package name to uninstall.
     * <p>
     * Uninstall intent is an implicit intent for fOS to pop up an uninstall-prompt
     * to delete/uninstall a given 'package'.
     * </p>
     */
    public void sendUninstallPackageIntent(final Context context, final String packageName)
    {
        if (FireLog.isLoggable(TAG, Log.DEBUG))
        {
            FireLog.d(TAG, "Uninstalling package '" + packageName + "'");
        }

        // check package name is not NULL & not EMPTY
        if (packageName != null && !packageName.isEmpty() && !disallowUninstallApps(context))
        {
            // initialize implicit intent with ACTION_DELETE to execute a system
            // delete action. Intent Data should be corresponding to an installed
            // package on the device which is the packageName in our case.
            // Intent will pop up a system dialog to delete/uninstall the package.
            final Intent removeSelectedApp = new Intent(
                    Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
            // start with the launcher's standard activity start flags
            removeSelectedApp.addFlags(DefaultActionExecutor.ACTIVITY_START_FLAGS);
            context.startActivity(removeSelectedApp);
        }
    }

    /**
     * Checks if uninstalling apps is restricted for the current user.
     * @param context context
     * @return true if the no_uninstall_apps user restriction is applied, false otherwise
     */
    public boolean disallowUninstallApps(final Context context) {
        final UserManager userManager =  (UserManager) context.getSystemService(Context.USER_SERVICE);
        // An absent restriction counts as allowed, because the default is false.
        final Bundle restrictions = userManager.getUserRestrictions();
        return restrictions.getBoolean(UserManager.DISALLOW_UNINSTALL_APPS, false);
    }
}
