package com.amazon.firecard.utility.weblab;

import android.content.Context;

/**
 * Access to the app's {@link WeblabController}.
 */
public final class WeblabUtils {

    /**
     * The name under which the application serves its controller from getSystemService.
     */
    private static final String SERVICE_NAME = "WeblabController";

    private WeblabUtils() {
    }

    /**
     * @return the controller the application serves, or null if it serves none
     */
    public static WeblabController getWeblabController(final Context context) {
        return (WeblabController) context.getApplicationContext().getSystemService(SERVICE_NAME);
    }
}
