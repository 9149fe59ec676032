/*
 * Declares the single lookup that resolves an app to its ActivityInfo.
 */
package com.amazon.firelauncher.appsgrid.manager;

import android.content.pm.ActivityInfo;

import com.amazon.firelauncher.appsgrid.model.App;

public interface ActivityInfoProvider {
    ActivityInfo getActivityInfo(App app);
}
