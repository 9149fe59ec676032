// Stand-in for the mobile weblab (experiment) client library, written from the launcher's calls.
package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;

/** The weblab client. */
public interface IMobileWeblabClient {
    /** Returns null for a weblab that was never added. */
    IMobileWeblab getWeblab(String name);

    /** Fetches the current treatments. */
    void update() throws MobileWeblabException;

    void addWeblab(String name, String defaultTreatment);

    void setDirectedId(String directedId);

    void setMarketplaceId(String marketplaceId);

    String getMarketplace();

    void setSessionId(String sessionId);

    MobileWeblabClientAttributes getIMobileWeblabClientAttributes();
}
