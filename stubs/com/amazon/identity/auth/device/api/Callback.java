// Stand-in for the account sign-in library (MAP): the callback its asynchronous calls answer through.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle error);
}
