/*
 * Decorator in the executor chain that, for an AppInfoAction, builds an explicit app-details
 * settings intent for the item's package and starts it from the application context. It then
 * forwards the action to the wrapped executor. Any other action type only passes through.
 */
package com.amazon.firelauncher.appsgrid.actions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

public class AppInfoActionExecutor extends GridPopupActionExecutorWrapper {
    private static final String TAG = FireLog.getTag(AppInfoActionExecutor.class);
    private final Context appContext;
    private final ComponentName settingsActivityComponent;


    public AppInfoActionExecutor(GridPopupActionExecutor wrappedExecutor, Context context) {
        this(wrappedExecutor, context.getApplicationContext(),
                "com.android.settings", "com.android.settings.applications.InstalledAppDetails");
    }

    /**
     * Package-private constructor that takes the settings component as explicit names, so a
     * different target activity can be supplied.
     */
    AppInfoActionExecutor(GridPopupActionExecutor wrappedExecutor, Context context,
                          String settingsActivityPackageName, String settingsActivityClassName) {
        super(wrappedExecutor);
        this.appContext = context;
        this.settingsActivityComponent =
                new ComponentName(settingsActivityPackageName, settingsActivityClassName);
    }

    @Override
    public void execute(GridPopupAction action) {
        if (action instanceof AppInfoAction) {
            String targetPackageName = ((AppInfoAction) action).getComponentName().getPackageName();
            Intent appInfoIntent = getAppInfoIntent(targetPackageName);
            // The resolve check covers devices without this settings component, where
            // startActivity would throw ActivityNotFoundException.
            if (appInfoIntent.resolveActivity(appContext.getPackageManager()) != null) {
                appContext.startActivity(appInfoIntent);
            } else {
                RuntimeUtils.wtfOrDie(TAG, String.format("Could not find activity to handle intent. Package: %s, Activity: %s",
                        settingsActivityComponent.getPackageName(), settingsActivityComponent.getClassName()));
            }
        }
        super.execute(action);
    }

    private Intent getAppInfoIntent(String targetPackageName) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // For example, package com.example.app gives the data URI package:com.example.app, which
        // tells the details screen which app to show.
        intent.setData(Uri.parse("package:" + targetPackageName));
        intent.setComponent(settingsActivityComponent);
        // NEW_TASK is required because the application context is not an activity; CLEAR_TASK
        // makes the settings screen open in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
}
