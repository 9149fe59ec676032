// Stand-in for the mobile weblab (experiment) client library, written from the launcher's calls.
package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;

import java.util.concurrent.Future;

/** A treatment, and the pending recording of the trigger that handed it out. */
public interface IMobileWeblabTreatmentAndTriggerResult {
    String getTreatment();

    Future<MobileWeblabTriggerResult> getFutureMobileWeblabTrigger();
}
