package com.amazon.firecard.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Brazil versioning: a {@link NumericVersion} in which each version component (major, minor)
 * spans two numeric positions.
 */
public class BrazilVersion extends NumericVersion {

    private static final Pattern BRAZIL_NUMERIC_VERSION_PREFIX_REGEX =
            Pattern.compile("^.*?((?:\\d[\\d\\.]*\\d)|\\d).*?$");

    /**
     * Parse a Brazil version which may contain a prefix.
     * @param versionStr the text containing the version
     * @param defValue  value to return if a valid Brazil Version cannot be parsed from {@code versionStr}.
     * @return the parsed version, or {@code defValue}
     */
    public static BrazilVersion parseVersionPrefix(String versionStr, BrazilVersion defValue) {
        Matcher brazilMatcher = BRAZIL_NUMERIC_VERSION_PREFIX_REGEX.matcher(versionStr);
        // Text with no digit returns defValue without ever reaching the constructor.
        if (!brazilMatcher.matches())
            return defValue;
        return fromString(brazilMatcher.group(1), defValue);
    }

    /**
     * Parse a Brazil version or return the default value.
     * @param versionStr the version text
     * @param defaultValue value to return if parsing fails
     * @return the parsed version, or {@code defaultValue}
     */
    public static BrazilVersion fromString(String versionStr, BrazilVersion defaultValue) {
        try {
            // Any exception from parsing yields the default, not only NumberFormatException.
            return new BrazilVersion(versionStr);
        } catch (Exception exception) {
            return defaultValue;
        }
    }

    public BrazilVersion(int... numerics) {
        super(numerics);
    }

    public BrazilVersion(String version) throws NumberFormatException {
        super(version);
    }

    /**
     * Gets the major version.
     */
    public NumericVersion getMajorVersion() {
        return getComponent(0);
    }

    /**
     * Gets the minor version.
     */
    public NumericVersion getMinorVersion() {
        return getComponent(1);
    }

    /**
     * Gets the version component for a given index; each component spans two positions.
     */
    private NumericVersion getComponent(final int index) {
        // Index 0 passes positions 0 and 2, and index 1 passes positions 2 and 4, so the
        // components never overlap.
        return subversion(index * 2, (index + 1) * 2);
    }
}
