package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.arcus.ArcusClient;
import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.ConfigurableWeblab;
import com.amazon.firecard.utility.weblab.WeblabClient;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.cardproducer.utils.PreferenceUtils;
import com.amazon.weblab.mobile.model.MobileWeblabException;

import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decides whether the feature is on from the "welcome_continue_v2" remote setting and, when the
 * setting has an ongoing_weblab entry, from the assigned treatment. Results are cached in the
 * "WEBLAB_PREFS" preference file.
 */
public class WelcomeContinueConfig {
    private static final String TAG = FireLog.getTag(WelcomeContinueConfig.class);
    private static final String REMOTE_SETTING_KEY = "welcome_continue_v2";
    private static final String WELCOME_CONFIGURATION_KEY = "configurations";
    private static final String WELCOME_ONGOING_WEBLAB_KEY = "ongoing_weblab";
    /**
     * Treatment key of the control group. Its entry must exist under "configurations" for the
     * setting to count as valid.
     */
    private static final String CONTROL_GROUP_KEY = "C";

    private final RemoteSettingsAccess remoteSettings;
    private final WeblabController weblabController;
    private final SerializationHelper serializationHelper;
    private final SharedPreferences prefs;

    /**
     * NONE means no valid setting exists. It is kept apart from DISABLED so that
     * hasTreatmentChange can report no change.
     */
    private enum FeatureState {
        NONE,
        ENABLED,
        DISABLED
    }

    public WelcomeContinueConfig(Application application) {
        // The casts below require the application to be both interfaces.
        if (!(application instanceof WeblabClient) || !(application instanceof ArcusClient)) {
            RuntimeUtils.warnOrDie(TAG, "Application must be a WeblabClient and an ArcusClient to be parsed.");
        }
        prefs = application.getApplicationContext().getSharedPreferences("WEBLAB_PREFS", Context.MODE_PRIVATE);
        serializationHelper = new SerializationHelper();
        weblabController = ((WeblabClient) application).getWeblabController();
        ArcusClient arcusClient = (ArcusClient) application;
        ArcusConfig arcusConfig = arcusClient.getWeblabFeatureArcusConfig();
        if (arcusConfig == null) {
            RuntimeUtils.warnOrDie(TAG, "Arcus config for weblab feature must not be null.");
        }
        // Fetched once here, which can block for up to 10 seconds while the settings initialize.
        remoteSettings = SettingsUtils.getRemoteSettings(arcusClient.getArcusCache(), arcusConfig, TAG);
    }

    /**
     * Returns the setting only if "configurations.C.enable" is a boolean and, when "T1" exists,
     * "T1.enable" is a boolean too. Otherwise returns null. Expected shape:
     * {"configurations":{"C":{"enable":false},"T1":{"enable":true}},"ongoing_weblab":{...}}.
     */
    JSONObject getJsonObj() {
        JSONObject welcomeContinueJsonObj = remoteSettings != null
                ? remoteSettings.getJsonObject(REMOTE_SETTING_KEY, null) : null;
        // No welcome_continue_v2 remote setting present.
        if (welcomeContinueJsonObj == null) {
            return null;
        }

        try {
            // Sanity check.
            welcomeContinueJsonObj.getJSONObject(WELCOME_CONFIGURATION_KEY).getJSONObject(CONTROL_GROUP_KEY).getBoolean("enable");
            // Only T1 is validated. Other treatment entries are not checked.
            JSONObject treatmentT1JsonObj = welcomeContinueJsonObj.getJSONObject(WELCOME_CONFIGURATION_KEY).optJSONObject("T1");
            if (treatmentT1JsonObj != null) {
                treatmentT1JsonObj.getBoolean("enable");
            }
        } catch (JSONException e) {
            RuntimeUtils.warnOrDie(TAG, "Invalid welcome continue JSON object: " + welcomeContinueJsonObj.toString(), e);
            return null;
        }
        return welcomeContinueJsonObj;
    }

    private FeatureState getFeatureState() {
        JSONObject welcomeContinueJsonObj = getJsonObj();
        // The cache holds the whole setting as a JSON string, not just the ongoing_weblab entry.
        // It is compared below to detect changes.
        String cachedConfigJsonString = prefs.getString(WELCOME_ONGOING_WEBLAB_KEY, null);

        if (welcomeContinueJsonObj == null) {
            // Clearing the cache means a setting that is added back later compares as changed,
            // which forces a controller update.
            if (cachedConfigJsonString != null) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, String.format("Config %s stored in shared preference is removed, was: %s", REMOTE_SETTING_KEY, cachedConfigJsonString));
                }
                // If remote setting is removed, set ongoing weblab's key and value as null.
                PreferenceUtils.commit(prefs.edit().putString(WELCOME_ONGOING_WEBLAB_KEY, null));
            }
            return FeatureState.NONE;
        }

        ConfigurableWeblab ongoingWeblab = null;
        JSONObject weblabJsonObj = welcomeContinueJsonObj.optJSONObject(WELCOME_ONGOING_WEBLAB_KEY);
        if (weblabJsonObj != null) {
            ongoingWeblab = new ConfigurableWeblab(weblabJsonObj);
        }
        JSONObject configurations = welcomeContinueJsonObj.optJSONObject(WELCOME_CONFIGURATION_KEY);
        // Without an ongoing weblab, the control entry alone decides. It is present because
        // getJsonObj validated "configurations.C".
        if (ongoingWeblab == null) {
            boolean controlEnabled = configurations.optJSONObject(CONTROL_GROUP_KEY).optBoolean("enable");
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "No ongoing weblab, using Control group's value: " + controlEnabled);
            }
            return controlEnabled ? FeatureState.ENABLED : FeatureState.DISABLED;
        }
        // Registered on every call, even when nothing changed, before any update or treatment
        // lookup.
        weblabController.setWeblabs("LAUNCHER_PRODUCERS", Collections.singleton(ongoingWeblab));
        // Comparing the full setting string means any edit to the setting triggers an update, not
        // only edits to the ongoing_weblab entry.
        if (!Objects.equals(cachedConfigJsonString, welcomeContinueJsonObj.toString())) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Updating since ongoing weblab has changed, " +
                        "cached config: %s, current config: %s.", cachedConfigJsonString,
                        welcomeContinueJsonObj.toString()));
            }
            // The cache is written only after update succeeds, so a failed update is retried on
            // the next call. The treatment lookup below still runs.
            try {
                // If setting is changed, update with the latest weblab configurations.
                weblabController.update();
                // If weblab controller update succeeded, set ongoing weblab's key and value in shared preference.
                PreferenceUtils.commit(prefs.edit().putString(WELCOME_ONGOING_WEBLAB_KEY, welcomeContinueJsonObj.toString()));
            } catch (MobileWeblabException | InterruptedException | TimeoutException e) {
                // Catch exception and go to read from the last weblab config
                e.printStackTrace();
            }
        }
        // The returned treatment's string (for example "C" or "T1") selects the entry under
        // "configurations". A missing "enable" reads as false.
        JSONObject treatmentJsonObj = configurations.optJSONObject(weblabController.getTreatmentAndRecordTrigger(ongoingWeblab).toString());
        boolean enablePreferenceFlag = treatmentJsonObj != null && treatmentJsonObj.optBoolean("enable");


        return enablePreferenceFlag ? FeatureState.ENABLED : FeatureState.DISABLED;
    }

    /**
     * Check the treatment change for Welcome continue v2 weblab.
     * Returns false if there is no welcome continue remote setting.
     * Returns true if the feature enabled state differs from the cached one for the producer,
     * in which case the cached state is updated.
     *
     * @return true if the cached feature enabled state differs from the current one, false otherwise.
     */
    public boolean hasTreatmentChange(String producerName) {
        FeatureState featureState = getFeatureState();
        if (featureState == FeatureState.NONE) {
            return false;
        }
        // The cache is per producer, keyed by producerName and defaulting to false. So the first
        // ENABLED result counts as a change and the first DISABLED result does not.
        boolean isFeatureEnabled = featureState == FeatureState.ENABLED;
        // Get cached enable preference.
        boolean cachedFeatureEnabled = prefs.getBoolean(producerName, false);
        boolean hasTreatmentChange = cachedFeatureEnabled != isFeatureEnabled;
        // The cache is updated in the same call, so each change is reported once per producer.
        if (hasTreatmentChange) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Treatment changed. Cached feature enabled is %s; Current feature enabled " +
                        "is %s. Producer %s has treatment changed: %s", cachedFeatureEnabled, isFeatureEnabled,
                        producerName, hasTreatmentChange));
            }
            // Make sure the cached config is also updated for treatment change.
            PreferenceUtils.commit(prefs.edit().putBoolean(producerName, isFeatureEnabled));
        }
        return hasTreatmentChange;
    }

    /**
     * Check whether welcome continue v2 should be enabled based on the remote setting and weblab treatment.
     *
     * @return welcome continue v2 weblab enabled.
     */
    public boolean isFeatureEnabled() {
        // Has the same preference and controller side effects as hasTreatmentChange's state
        // lookup.
        return getFeatureState() == FeatureState.ENABLED;
    }

    /**
     * Get the serialized ongoing weblab.
     *
     * @return encoded weblab string from remote settings.
     *  If no ongoing weblab remote setting or there's an exception thrown while serializing weblab, return null.
     */
    public String getWeblabSerialized() {
        // The setting is parsed and validated again here. An invalid or absent setting gives null.
        JSONObject welcomeContinueJsonObj = getJsonObj();
        String weblabSerialized = null;
        try {
            JSONObject weblabJsonObj = welcomeContinueJsonObj != null
                    ? welcomeContinueJsonObj.optJSONObject(WELCOME_ONGOING_WEBLAB_KEY) : null;
            // Null when the ongoing_weblab entry is absent.
            if (weblabJsonObj != null) {
                weblabSerialized = serializationHelper.writeObjectAsString(new ConfigurableWeblab(weblabJsonObj));
            }
        } catch (ProcessingException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception thrown while serializing weblab", e);
        }
        return weblabSerialized;
    }
}
