package com.amazon.firecard.arcus;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The configured parameters for building an {@link ArcusCache}, which accesses
 * experiments against remote settings.
 *
 * <ul>
 *     <li>appConfigId : string, required - the ARCUS AppConfig ID </li>
 *     <li>defaultConfig : {@link ArcusConfigHolder}, required - the default configuration for ARCUS</li>
 *     <li>configActions : ArcusConfigAction[], optional - the actions to perform whenever the default configuration changes</li>
 * </ul>
 */
public class ArcusConfig {
    private final String appConfigId;
    private final DefaultConfigurationProvider defaultProvider;
    private final Collection<ArcusAttribute<?>> attributes;

    private final List<ArcusConfigAction> configActions;
    private final String uniqueIdPart;

    /**
     * A set of parameters for calling ARCUS.
     *
     * @param appConfigId
     *          any unique string for an ARCUS AppConfig ID (example: "urn:mac-prime:AppConfig:FireCard")
     * @param defaultConfig
     *          the default ARCUS configurations to publish to when synchronizing to the server
     * @param attributes
     *          the arcus attributes used to select segments
     * @param configActions
     *          allows the client to add cached listeners to the configuration,
     *          to allow for post-processing ARCUS values
     */
    public ArcusConfig(
            String appConfigId,
            ArcusConfigHolder defaultConfig,
            Collection<ArcusAttribute<?>> attributes,
            ArcusConfigAction... configActions) {
        this(appConfigId, new CachedDefaultConfigurationProvider(defaultConfig), attributes, configActions);
    }

    public ArcusConfig(
            String appConfigId,
            DefaultConfigurationProvider defaultConfigProvider,
            Collection<ArcusAttribute<?>> attributes,
            ArcusConfigAction... configActions) {
        // The null check must come before isEmpty, or a null ID would fail with a bare
        // NullPointerException.
        Objects.requireNonNull(appConfigId, "ArucsConfig must be passed non-null app config ID");

        this.appConfigId = appConfigId;
        if (this.appConfigId.isEmpty()) {
            throw new IllegalArgumentException("ArcusConfig must be passed non-empty app config ID");
        }

        this.defaultProvider = defaultConfigProvider;

        // May be null; getArcusAttributes returns an empty set in that case.
        this.attributes = attributes;

        if (configActions != null && configActions.length > 0) {
            // Arrays.asList gives a fixed-size view over the varargs array; a null or empty array
            // becomes an immutable empty list.
            this.configActions = Arrays.asList(configActions);
        } else {
            this.configActions = Collections.emptyList();
        }

        // Computed once, because toString returns it.
        this.uniqueIdPart = getShortId(appConfigId);
    }

    /**
     * Get ArcusConfig short ID for ArcusConfig, can use this during logging.
     * @param arcusConfig ARCUS Config
     * @return Returns ArcusConfig short ID
     */
    public static String getShortId(ArcusConfig arcusConfig) {
        if (arcusConfig != null) {
            return getShortId(arcusConfig.getAppConfigId());
        } else {
            return "null";
        }
    }

    /**
     * Get ARCUS Config short ID, can use this during logging.
     * @param s ARCUS Config ID
     * @return Returns ARCUS Config short ID
     */
    public static String getShortId(String s) {
        if (s == null) {
            return "null";
        }

        // Keeps the text from the last colon on, colon included. For example,
        // "urn:mac-prime:AppConfig:FireCard" gives ":FireCard". An ID with no colon, or ending in
        // one, is returned whole.
        int lastColon = s.lastIndexOf(':');
        if (lastColon == -1 || lastColon == s.length() - 1) {
            return s;
        } else {
            return s.substring(lastColon);
        }
    }

    /**
     * @return the ARCUS AppConfig ID
     */
    public String getAppConfigId() {
        return appConfigId;
    }

    /**
     * @return the default configuration settings at the bottom of the segment hierarchy
     */
    public DefaultConfigurationProvider getDefaultConfiguration() {
        return defaultProvider;
    }

    /**
     * @return the arcus attributes this service knows about
     */
    public Collection<ArcusAttribute<?>> getArcusAttributes() {
        // Callers never see null, even when the constructor was given null attributes.
        return attributes == null ? Collections.emptySet() : attributes;
    }

    /**
     * @return A set of actions to perform each time the default configuration is changed.
     */
    public List<ArcusConfigAction> getConfigActions() { return configActions; }

    @Override
    public String toString() {
        return uniqueIdPart;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ArcusConfig)) {
            return false;
        } else {
            ArcusConfig other = (ArcusConfig) obj;
            // configActions take no part in equality, so configs that differ only in their actions
            // are equal.
            return Objects.equals(this.appConfigId, other.appConfigId) &&
                    Objects.equals(this.defaultProvider, other.defaultProvider) &&
                    Objects.equals(this.attributes, other.attributes);
        }
    }

    @Override
    public int hashCode() {
        // appConfigId is never null after construction, so its hashCode is called directly. The
        // fields match those used in equals.
        int h = appConfigId.hashCode();
        h = 31 * h + Objects.hashCode(defaultProvider);
        h = 31 * h + Objects.hashCode(attributes);
        return h;
    }
}
