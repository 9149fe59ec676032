// Stand-in for the AWS remote configuration client: adds the Android client's context (platform, locale,
// application, build) to a manager's attributes.
package com.amazonaws.mobileconnectors.remoteconfiguration.clientcontextdecorator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazonaws.mobileconnectors.remoteconfiguration.Attributes;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.util.Locale;

public class RemoteConfigurationAndroidClientContextDecorator {
    private final Context context;

    public RemoteConfigurationAndroidClientContextDecorator(final Context context) {
        this.context = context;
    }

    public RemoteConfigurationManager decorate(final RemoteConfigurationManager manager) {
        final Attributes attributes = manager.openAttributes();
        final Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        attributes.addAttribute("_platform", "Android");
        attributes.addAttribute("_localeLanguage", locale.getLanguage());
        attributes.addAttribute("_localeCountryCode", locale.getCountry());
        attributes.addAttribute("_applicationIdentifier", context.getPackageName());
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            attributes.addAttribute("_applicationVersion", info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            // The version stays unset when the package cannot be looked up.
        }
        attributes.addAttribute("DeviceCodeName", Build.DEVICE);
        attributes.addAttribute("BuildType", Build.TYPE);
        return manager;
    }
}
