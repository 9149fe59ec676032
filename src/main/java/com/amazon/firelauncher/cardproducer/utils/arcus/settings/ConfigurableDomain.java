/*
 * Resolves a domain name for a marketplace by mapping the marketplace to a region with the
 * RegionMap, then looking that region up in the remote "urls" JSON object. It returns the fixed
 * default domain when that object or that region's entry is absent.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firelauncher.cardproducer.utils.DefaultRegionMap;
import com.amazon.firelauncher.cardproducer.utils.RegionMap;

import org.json.JSONObject;

public final class ConfigurableDomain implements Domain {

    /**
     * Shared empty object passed as the fallback, so a missing "urls" setting makes optString
     * return the default domain.
     */
    final static JSONObject EMPTY = new JSONObject();

    private final RemoteSettingsAccess settings;
    private final RegionMap regionMap;
    private final String defaultDomain;

    public ConfigurableDomain(final RemoteSettingsAccess settings, final String defaultDomain) {
        this(settings, new DefaultRegionMap(), defaultDomain);
    }

    public ConfigurableDomain(final RemoteSettingsAccess settings, final RegionMap regionMap, final String defaultDomain) {
        this.settings = settings;
        this.regionMap = regionMap;
        this.defaultDomain = defaultDomain;
    }

    public String getName(String marketplace) {
        // Example: if "urls" is {"EU":"a.example"} and the marketplace maps to "EU", the result is
        // "a.example"; any other region gets defaultDomain.
        return settings.getJsonObject("urls", EMPTY).optString(regionMap.getRegion(marketplace), defaultDomain);
    }

}
