package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;

import org.json.JSONObject;

/**
 * Finishes an event logging request whose task listeners are the *Listener classes beside this one.
 */
public class EventLogger {

    static void onLogEventSucceeded(final JSONObject event, final Promise promise, final Void ignored) {
        promise.resolve(event.optString("eventName"));
    }
}
