package com.amazon.firelauncher.services;

import android.util.Log;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.model.App;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete-implementation of {@link AppSuppressionSettingsCache}.
 * <p>
 * Determines whether an app is hidden from launcher UI in current region (COR).
 */
public class DefaultAppSuppressionSettingsCache extends BaseCorPfmSettingsCache implements AppSuppressionSettingsCache {

    private static final String TAG = FireLog.getTag(DefaultAppSuppressionSettingsCache.class);

    /**
     * COR codes that use the US rules. Any other COR, including null, counts as rest of world.
     */
    private static final Set<String> US_COR_SET = new HashSet<>(Arrays.asList(
        "US",
        "VI", // Virgin Islands
        "PR", // Puerto Rico
        "GU", // Guam
        "AS", // American Samoa
        "MP"  // Northern Mariana Islands
    ));

    private static boolean isRestOfWorld(String cor) {
        return !US_COR_SET.contains(cor);
    }

    public DefaultAppSuppressionSettingsCache(final RemoteSettingsAccess remoteSettingsAccess, final MapCache mapCache) {
        super(remoteSettingsAccess, mapCache, TAG);
    }

    @Override
    public boolean isSuppressed(final App app) {
        final CorPfm cp = getCurrentCorPfm();

        // The activity-specific key is tried before the package-wide key. If the JSON under a key
        // has no entry for the current COR/PFM, the search moves on to the next app key.
        for (final String appKey : getPrioritizedAppKeys(app)) {
            String settingValue = remoteSettingsAccess.getString(appKey, null);
            if (settingValue == null) {
                continue;
            }

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("App suppression found for app %s with key %s", RuntimeUtils.obscure(packageActivityKey(app)), RuntimeUtils.obscure(appKey)));
            }
            try {
                JSONObject settingsJson = new JSONObject(settingValue);

                // The first key present in the JSON decides, most specific first. For COR "DE" and
                // PFM "P" the order is "DE_P", "ROW_P", "DE", "ROW", "P", "default". A US-group
                // COR never checks the "ROW" keys.
                for (final String cpKey : getPrioritizedCorPfmKeys(cp.getCor(), cp.getPfm())) {
                    if (!settingsJson.has(cpKey)) {
                        continue;
                    }

                    // The setting maps shown apps to true, so suppression is its inverse
                    final boolean isSuppressed = !settingsJson.getBoolean(cpKey);

                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("App %s isSuppressed = %b for key %s", RuntimeUtils.obscure(packageActivityKey(app)), isSuppressed, cpKey));
                    }
                    return isSuppressed;
                }
            } catch (JSONException e) {
                // Malformed JSON ends the search at once and the app counts as not suppressed.
                // Less specific app keys are not consulted.
                RuntimeUtils.warnOrDie(TAG, String.format("Error parsing app suppression settings for app %s", RuntimeUtils.obscure(packageActivityKey(app))), e);
                return false;
            }
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("No app suppression setting found for app: %s, cor: %s, pfm: %s",
                RuntimeUtils.obscure(packageActivityKey(app)), cp.getCor(), cp.getPfm()));
        }
        // An app with no matching entry under any key is shown.
        return false;
    }

    private String[] getPrioritizedAppKeys(final App app) {
        return new String[] {
            packageActivityKey(app),
            app.packageName};
    }

    private String[] getPrioritizedCorPfmKeys(final String cor, final String pfm) {
        final String corPfmKey = String.format("%s_%s", cor, pfm);
        if (isRestOfWorld(cor)) {
            return new String[] {
                // This is the default requirement for the majority of apps
                corPfmKey, String.format("%s_%s", "ROW", pfm),
                // These are used to exempt one or more PFM or other COR apps and use the rest of the
                // world's settings.
                cor, "ROW", pfm, "default"};
        } else {
            return new String[] {
                // This is the default requirement for the majority of apps
                corPfmKey,
                // These are used to exempt one or more PFMs or COR apps and use the US's settings.
                cor, pfm, "default"};
        }
    }

    private String packageActivityKey(final App app) {
        return String.format("%s/%s", app.packageName, app.activityName);
    }
}
