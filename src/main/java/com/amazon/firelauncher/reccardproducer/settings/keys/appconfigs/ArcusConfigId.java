/*
 * Lists the known remote configuration sets, each with an identifier used for fetching and a short
 * readable name; getSyncableConfigIds returns only the entries whose fetch identifier is non-null.
 */
package com.amazon.firelauncher.reccardproducer.settings.keys.appconfigs;

import java.util.ArrayList;
import java.util.List;

public enum ArcusConfigId implements ConfigId {
    CMS(
            "arn:aws:remote-config:us-west-2:000000000000:appConfig:APP_CONFIG_ID_PLACEHOLDER",
            "cms"
    ),
    /**
     * The null appConfigId keeps this entry out of getSyncableConfigIds, so it has a readable name
     * but is never returned as syncable.
     */
    TAB_SUPPRESSION(
            null,
            "tab_suppressions"
    )
    ;


    private final String appConfigId;
    private final String readableId;

    ArcusConfigId(String appConfigId, String readableId) {
        this.appConfigId = appConfigId;
        this.readableId = readableId;
    }

    @Override
    public String appConfigId() {
        return appConfigId;
    }

    @Override
    public String readableId() {
        return readableId;
    }

    @Override
    public String toString() {
        // Gives the readable name, for example "cms" for CMS.
        return readableId();
    }

    public static List<ConfigId> getSyncableConfigIds() {
        // Builds a new mutable list on each call, in declaration order; with the current entries
        // it holds only CMS.
        List<ConfigId> syncableConfigIds = new ArrayList<>();
        for (ConfigId id : ArcusConfigId.values()) {
            if (id.appConfigId() != null)
                syncableConfigIds.add(id);
        }
        return syncableConfigIds;
    }
}
