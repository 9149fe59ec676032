package com.amazon.firecard.deviceclient.clients;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;

/**
 * Delegates all ADM messages that are dispatched as a service to a common handler.
 */
@SuppressWarnings("PMD.ImmutableField")
public final class ServiceAdmMessageHandler extends ADMMessageHandlerBase {

    private final AdmMessageHandler delegate = new AdmMessageHandler();

    public ServiceAdmMessageHandler() {
        // The name given to the base class is the delegate's class name, not this class's name.
        super(AdmMessageHandler.class.getName());
    }

    /**
     * Delegates the message to the common handler
     *
     * @param intent intent received in the onReceive method of receiver
     */
    protected void onMessage(final Intent intent) {
        // The application context is passed instead of the service, so the delegate never holds on
        // to this service instance.
        delegate.handleMessage(getApplication(), intent);
    }

    /**
     * Called when there is an error during the registration process
     *
     * @param error error reported by ADM
     */
    protected void onRegistrationError(final String error) {
        // The error string is forwarded unchanged. Interpreting it is left to the shared handler.
        delegate.handleRegistrationError(getApplication(), error);
    }

    /**
     * Called when the registration process succeeds
     *
     * @param newRegistrationId registration id sent back from ADM
     */
    protected void onRegistered(final String newRegistrationId) {
        delegate.handleRegistered(getApplication(), newRegistrationId);
    }

    /**
     * Called when the unregistration process succeeds
     *
     * @param oldRegistrationId registration id called by ADM
     */
    protected void onUnregistered(final String oldRegistrationId) {
        delegate.handleUnregistered(getApplication(), oldRegistrationId);
    }
}
