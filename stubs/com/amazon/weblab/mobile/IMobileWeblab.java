// Stand-in for the mobile weblab (experiment) client library, written from the launcher's calls.
package com.amazon.weblab.mobile;

/** One weblab of a client. */
public interface IMobileWeblab {
    /** Returns the current treatment and records that it was handed out. */
    IMobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger();
}
