// Stand-in for the mobile weblab (experiment) client library, written from the launcher's calls.
package com.amazon.weblab.mobile.settings;

/** The service endpoint a client talks to. */
public enum MobileWeblabServiceEndpoint {
    PROD,
    BETA
}
