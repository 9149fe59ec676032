// Stand-in for the account sign-in library (MAP): the failure of an asynchronous call, carrying its error bundle.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public class MAPCallbackErrorException extends Exception {
    private final Bundle errorBundle;

    public MAPCallbackErrorException(final Bundle errorBundle) {
        super(errorBundle.getString(MapStandIn.KEY_ERROR_MESSAGE));
        this.errorBundle = errorBundle;
    }

    public Bundle getErrorBundle() {
        return errorBundle;
    }
}
