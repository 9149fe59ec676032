package com.amazon.firelauncher.reccardproducer.arcus;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.firecard.arcus.ArcusAttributes;
import com.amazon.firecard.arcus.FireDeviceAttributes;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firehome.info.HomeInfo;
import com.amazon.firelauncher.reccardproducer.utils.AppInfo;
import com.amazonaws.mobileconnectors.remoteconfiguration.Attributes;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.util.Locale;

/**
 * The ArcusParameters is simple holder to decorate the remote configuration manager with arcus
 * parameters.  Arcus parameters are a predefined list of parameters to make the rule engine use
 * them easier.
 */
public final class ArcusParameters implements Parameters {

    /**
     * TAG for logging
     */
    private static final String TAG = FireLog.getTag(ArcusParameters.class);

    /**
     * Application context for this class.
     * Fixed and obtained off of a {@link Context} from the constructor.
     */
    private final Context context;

    /**
     * The base arcus attributes of the device
     */
    private final ArcusAttributes baseArcusAttributes;
    /**
     * The application information for the running app.
     */
    private final AppInfo appInfo;
    /**
     * The launcher information for the running app.
     */
    private final HomeInfo launcherInfo;

    /**
     * The default constructor for a {@link ArcusParameters} class.
     * @param context - the context to which this class's generated attributes are relevent.
     */
    public ArcusParameters(final Context context) {
        // The application context is kept instead of the caller's, so this object does not hold on
        // to a shorter-lived context.
        this.context = context.getApplicationContext();
        baseArcusAttributes = new FireDeviceAttributes();
        this.appInfo = new AppInfo(context);
        launcherInfo = new HomeInfo(context);
    }

    /**
     * Query a string parameter
     * @param key - the string parameters to be queries
     * @return the string value registered
     * @throws Exception - when the key is not a part of the known keys
     */
    @Override
    public String string(final String key) throws Exception {
        if (StringKey.MODEL.value().equals(key)) {
            return Build.MODEL;
        } else if (StringKey.TYPE.value().equals(key)) {
            return baseArcusAttributes.getStringAttribute(context, "DeviceType");
        } else if (StringKey.CODE_NAME.value().equals(key)){
            return Build.PRODUCT;
        } else if (StringKey.SERIAL_NUMBER.value().equals(key)) {
            // From API 26 Build.SERIAL is deprecated. getSerial() throws SecurityException without
            // the phone-state permission, and decorateManager then skips only this attribute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Build.getSerial();
            } else {
                return Build.SERIAL;
            }
        } else if (StringKey.LOCALE_LANGUAGE.value().equals(key)){
            return Locale.getDefault().getLanguage();
        } else if (StringKey.PLATFORM.value().equals(key)) {
            return baseArcusAttributes.getStringAttribute(context, "_platform");
        } else if (StringKey.BUILD_TYPE.value().equals(key)) {
            return Build.TYPE;
        } else if (StringKey.LOCALE_COUNTRY_CODE.value().equals(key)) {
            return Locale.getDefault().getCountry();
        } else if (StringKey.PACKAGE_NAME.value().equals(key)) {
            return appInfo.packageName();
        }
        // decorateManager only asks for keys from StringKey, so this is reached only by other
        // callers such as rule evaluation with an unknown key.
        throw new Exception(String.format("Key %s does not match a string parameter", key));
    }

    /**
     * Query a number parameter
     * @param key - the number parameters to be queries
     * @return the number value registered
     * @throws Exception - when the key is not a part of the known keys
     */
    @Override
    public Integer number(final String key) throws Exception {
        if (NumberKey.VERSION.value().equals(key)) {
            return this.appInfo.version();
        } else if (NumberKey.LAUNCHER_RELEASE.value().equals(key)) {
            return this.launcherInfo.releaseNumber();
        } else if (NumberKey.BUILD_NUMBER.value().equals(key)) {
            return baseArcusAttributes.getNumberAttribute(context,"BuildNumber").intValue();
        }
        // Like string(), an unknown key is an error rather than a null value.
        throw new Exception(String.format("Key %s does not match a number parameter", key));
    }

    /**
     * Decorate the @param manager the known list of parameters.
     * The decoration will only be done to possible values.  If retrieving a value
     * for a specific parameter fails, no decoration will be performed with it
     * @param manager - the remote configuration manager, whose attributes must be
     * decorated.
     */
    @Override
    public void decorateManager(final RemoteConfigurationManager manager) {
        // Each key is tried on its own, so one failing lookup drops only that attribute and the
        // rest are still added.
        final Attributes attributes = manager.openAttributes();
        for (final StringKey key : StringKey.values()) {
            try {
                attributes.addAttribute(key.value(), this.string(key.value()));
            } catch (final Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Exception getting attribute %s, no attribute added", e);
                }
            }
        }

        for (final NumberKey key : NumberKey.values()) {
            try {
                attributes.addAttribute(key.value(), this.number(key.value()));
            } catch (final Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Exception getting attribute %s, no attribute added", e);
                }
            }
        }
    }

    /**
     * The list of the number parameters
     */
    private enum NumberKey {
        /**
         * These strings are the attribute names that remote rules match against. Renaming one
         * silently changes which rules apply.
         */
        VERSION("version"),
        BUILD_NUMBER("buildNumber"),
        LAUNCHER_RELEASE("launcherRelease");

        private final String value;

        NumberKey(final String value) {
            this.value = value;
        }

        private String value() {
            return value;
        }
    }

    /**
     * The list of string parameters
     */
    private enum StringKey {
        /**
         * The value strings are the attribute and rule key names as they appear remotely, so they
         * must stay unchanged even where they differ from the constant name.
         */
        MODEL("model"),
        TYPE("type"),
        CODE_NAME("codeName"),
        SERIAL_NUMBER("serialNumber"),
        LOCALE_LANGUAGE("localLanguage"),
        PLATFORM("platform"),
        BUILD_TYPE("buildType"),
        LOCALE_COUNTRY_CODE("localeCountryCode"),
        PACKAGE_NAME("packageName");

        private final String value;

        StringKey(final String value) {
            this.value = value;
        }

        private String value() {
            return value;
        }
    }
}
