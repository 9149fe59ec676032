package com.amazon.firecard.deviceclient.clients;

import android.content.Context;

import com.amazon.firecard.deviceclient.CallResult;
import com.amazon.firecard.utility.PhoenixModules;

/**
 * Manages ADM registration.
 */
public abstract class AdmClient {

    private static AdmClient instance;

    /**
     * The implementation is chosen once, on the first call. The ADM module flag is read only then,
     * so later changes to it do not swap DefaultAdmClient and NoOpAdmClient for the rest of the
     * process.
     */
    public static AdmClient getInstance(final Context context) {
        if (instance == null) {
            if (PhoenixModules.ADM.isEnabled(context)) {
                instance = new DefaultAdmClient(context);
            } else {
                instance = new NoOpAdmClient();
            }
        }
        return instance;
    }

    /**
     * Starts ADM registration.
     */
    public abstract CallResult startRegister();

    /**
     * Starts ADM un-registration.
     */
    public abstract CallResult startUnregister();

    /**
     * @return Whether ADM is currently registered.
     */
    public abstract boolean isRegistered();

    /**
     * Evaluates the current ADM registration.
     */
    public abstract boolean evaluateRegistration();

    /**
     * @return Registration id to supply to the consumer.
     */
    public abstract String getRegistrationId();
}
