/*
 * Used when ADM is not enabled: both register calls return ADM_NOT_ENABLED, and the queries report
 * no registration, a null registration id and false from evaluateRegistration.
 */
package com.amazon.firecard.deviceclient.clients;

import com.amazon.firecard.deviceclient.CallResult;

/**
 * A no-operation implementation which indicates to callers that ADM is not enabled.
 */
class NoOpAdmClient extends AdmClient {

    @Override
    public CallResult startRegister() {
        return CallResult.ADM_NOT_ENABLED;
    }

    @Override
    public CallResult startUnregister() {
        return CallResult.ADM_NOT_ENABLED;
    }

    @Override
    public boolean evaluateRegistration() {
        return false;
    }

    @Override
    public String getRegistrationId() {
        return null;
    }

    @Override
    public boolean isRegistered() {
        return false;
    }

}
