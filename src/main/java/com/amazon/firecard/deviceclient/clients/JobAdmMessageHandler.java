/*
 * Receives ADM events dispatched as job service jobs and forwards each one, with the context the
 * job framework supplies, to an AdmMessageHandler, the same handler type that
 * ServiceAdmMessageHandler delegates to for messages dispatched as a service.
 */
package com.amazon.firecard.deviceclient.clients;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerJobBase;
import com.amazon.firecard.utility.FireLog;

/**
 * Delegates all ADM messages that are dispatched as job service jobs to a common handler.
 */
@SuppressWarnings({"PMD.ImmutableField", "CPD-START"})
public final class JobAdmMessageHandler extends ADMMessageHandlerJobBase {

    private static final String TAG = FireLog.getTag(JobAdmMessageHandler.class);

    // Each callback below passes its context and its intent or registration string through
    // unchanged to this delegate.
    private final AdmMessageHandler delegate = new AdmMessageHandler();

    protected void onMessage(final Context context, final Intent intent) {
        delegate.handleMessage(context, intent);
    }

    protected void onRegistrationError(final Context context, final String s) {
        delegate.handleRegistrationError(context, s);
    }

    protected void onRegistered(final Context context, final String s) {
        delegate.handleRegistered(context, s);
    }

    protected void onUnregistered(final Context context, final String s) {
        delegate.handleUnregistered(context, s);
    }

}
