// Stand-in for the mobile weblab (experiment) client library, written from the launcher's calls.
package com.amazon.weblab.mobile.model;

/** Whether a trigger (an exposure to a treatment) was recorded. */
public enum MobileWeblabTriggerResult {
    RECORDED,
    FAILED
}
