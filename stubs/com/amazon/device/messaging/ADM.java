// Stand-in for the push messaging library (ADM): registration with the push service. There is no push server
// here: registering makes a new registration id, keeps it, and tells the app's receiver as the
// service would; unregistering forgets it and tells the receiver too.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
    private static final String PREFS = "adm_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final Context context;

    public ADM(final Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getRegistrationId() {
        return prefs().getString(KEY_REGISTRATION_ID, null);
    }

    public void startRegister() {
        final String registrationId = UUID.randomUUID().toString();
        prefs().edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
        send(new Intent(ADMConstants.ACTION_REGISTRATION)
                .putExtra(ADMConstants.EXTRA_REGISTRATION_ID, registrationId));
    }

    public void startUnregister() {
        final String registrationId = getRegistrationId();
        prefs().edit().remove(KEY_REGISTRATION_ID).apply();
        send(new Intent(ADMConstants.ACTION_REGISTRATION)
                .putExtra(ADMConstants.EXTRA_UNREGISTERED, registrationId));
    }

    private void send(final Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
