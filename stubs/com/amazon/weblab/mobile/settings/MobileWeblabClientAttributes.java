// Stand-in for the mobile weblab (experiment) client library, written from the launcher's calls.
package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.service.MobileWeblabDomain;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Who the client is, and the weblabs it knows with their default treatments. */
public class MobileWeblabClientAttributes {
    private final String identifier;
    private final String applicationName;
    private final String applicationVersion;
    private final MobileWeblabOS os;
    private final String osVersion;
    private final MobileWeblabDomain domain;
    private final Map<String, String> weblabs = new LinkedHashMap<>();

    public MobileWeblabClientAttributes(final String identifier, final String applicationName, final String applicationVersion,
                                        final MobileWeblabOS os, final String osVersion, final MobileWeblabDomain domain) {
        this.identifier = identifier;
        this.applicationName = applicationName;
        this.applicationVersion = applicationVersion;
        this.os = os;
        this.osVersion = osVersion;
        this.domain = domain;
    }

    public synchronized void addWeblab(final String name, final String defaultTreatment) {
        if (name == null || name.isEmpty() || defaultTreatment == null || defaultTreatment.isEmpty()) {
            throw new IllegalArgumentException("Weblab name and default treatment must be given");
        }
        weblabs.put(name, defaultTreatment);
    }

    /** Weblab names mapped to their default treatments. */
    public synchronized Map<String, String> getWeblabs() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(weblabs));
    }

    public MobileWeblabDomain getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return identifier + "/" + applicationName + "/" + applicationVersion + " " + os + " " + osVersion + " " + domain;
    }
}
