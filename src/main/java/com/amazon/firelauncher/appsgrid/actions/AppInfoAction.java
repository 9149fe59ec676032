/*
 * Popup action carrying the component name of a long-pressed grid item; AppInfoActionExecutor
 * reads its package name to open the system app details screen.
 */
package com.amazon.firelauncher.appsgrid.actions;

import android.content.ComponentName;

import com.amazon.firelauncher.R;

/** Shows app info page for this app's component name. */
public class AppInfoAction extends GridPopupAction {
    private final ComponentName componentName;

    public AppInfoAction(ComponentName componentName) {
        super(R.string.appsgrid_app_info_option, R.color.appsgrid_action_text);
        this.componentName = componentName;
    }

    public ComponentName getComponentName() {
        return componentName;
    }
}
