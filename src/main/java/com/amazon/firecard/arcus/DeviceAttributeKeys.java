package com.amazon.firecard.arcus;

import com.amazon.firecard.utility.FireLog;

/**
 * This provides a set of device-specific attribute names that are generally useful when segmenting
 * settings. This is provided so it can be one central place developers can use the same attribute
 * names.
 */
public final class DeviceAttributeKeys {
    public static final String TAG = FireLog.getTag(DeviceAttributeKeys.class);

    /**
     * Names are matched exactly against rule keys and attribute lookups, so changing a value
     * changes which rules match.
     */
    public static final String DEVICE_TYPE = "DeviceType";
    public static final String DEVICE_CODE_NAME = "DeviceCodeName";
    public static final String DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
    public static final String BUILD_TYPE = "BuildType";
    public static final String BUILD_NUMBER = "BuildNumber";

    public static final String PLATFORM = "_platform";

    public static final String COUNTRY = "_localeCountryCode";
    public static final String LANGUAGE = "_localeLanguage";

    public static final String PACKAGE_NAME = "_applicationIdentifier";
    public static final String APPLICATION_VERSION = "_applicationVersion";

    /** The string attributes listed here so we can validate the caller is using the right types. */
    public static final String[] STRING_ATTRIBUTE_KEYS = {
            DEVICE_TYPE,
            DEVICE_CODE_NAME,
            DEVICE_SERIAL_NUMBER,
            BUILD_TYPE,
            PLATFORM,
            LANGUAGE,
            COUNTRY,
            PACKAGE_NAME,
    };

    /**
     * Keys read through getNumberAttribute, which widens any Number to Double.
     */
    public static final String[] NUMBER_ATTRIBUTE_KEYS = {
            BUILD_NUMBER,
            APPLICATION_VERSION,
    };

    /**
     * Holds constants only and cannot be instantiated.
     */
    private DeviceAttributeKeys() {}
}
