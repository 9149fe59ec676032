package com.amazon.firelauncher.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Enumeration of remotely configurable features
 */
public final class ConfigurableFeatures
{
    /**
     * Unified search hints.
     */
    public static final String SEARCH_HINT = "unified_search";

    /**
     * Application drawer search visibility/filter configuration.
     */
    public static final String DRAWER_FILTER = "drawer_filter";

    /**
     * Up Next configuration.
     */
    public static final String UPNEXT_CONFIG = "upnext";

    /**
     * Welcome flow continue configuration.
     */
    public static final String WELCOME_CONTINUE_CONFIG = "welcome_continue_v2";


    //Prevent instantiation of this class.
    private ConfigurableFeatures(){}

    /**
     * A convenience annotation to specify the name expected by the configuration (e.g. from
     * remote settings, or weblabs).
     */
    @Target({
            // There is no @Retention, so the default class retention applies and the annotation
            // cannot be read by reflection at runtime. It marks strings that must match names used
            // in remote settings or weblabs.
            ElementType.FIELD,
            ElementType.LOCAL_VARIABLE,
            ElementType.PARAMETER,
            ElementType.METHOD
    })
    public @interface InternalFeatureName{}
}
