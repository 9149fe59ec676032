// Stand-in for the account sign-in library (MAP): the account manager. Signing in needs the sign-in service,
// which this machine lacks, so registering or recovering an account fails; the signed-in account
// is the one a run or a test sets through MapStandIn.
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class MAPAccountManager {

    public MAPAccountManager(final Context context) {
    }

    public String getAccount() {
        return MapStandIn.account();
    }

    public MAPFuture<Bundle> registerAccountWithUI(final Activity activity, final SigninOption option,
            final Bundle options, final Callback callback) {
        return MapStandIn.answer(MapStandIn.errorBundle(MapStandIn.ERROR_UNSUPPORTED,
                "No sign-in service on this device"), true, callback);
    }

    public MAPFuture<Bundle> recoverAccount(final Context context, final Bundle recoverContext,
            final Bundle options, final Callback callback) {
        return MapStandIn.answer(MapStandIn.errorBundle(MapStandIn.ERROR_UNSUPPORTED,
                "No sign-in service on this device"), true, callback);
    }
}
