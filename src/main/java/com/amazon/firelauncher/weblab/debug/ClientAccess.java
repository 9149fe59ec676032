/*
 * Exposes a mobile weblab client through a single getter.
 */
package com.amazon.firelauncher.weblab.debug;

import com.amazon.weblab.mobile.IMobileWeblabClient;

public interface ClientAccess {
    IMobileWeblabClient getClient();
}
