// Stand-in for the mobile weblab (experiment) client library, written from the launcher's calls.
package com.amazon.weblab.mobile.service;

/** The service domain a client reads its treatments for. */
public enum MobileWeblabDomain {
    PROD,
    DEVELOPMENT
}
