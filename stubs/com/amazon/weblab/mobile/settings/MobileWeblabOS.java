// Stand-in for the mobile weblab (experiment) client library, written from the launcher's calls.
package com.amazon.weblab.mobile.settings;

/** The operating system a client reports. */
public enum MobileWeblabOS {
    ANDROID
}
