/*
 * Content provider built on MAPInformationProvider whose only own behaviour is an onCreate that
 * logs at INFO level and reports success.
 */
package com.amazon.firecard.deviceagent.provider;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.identity.auth.device.api.MAPInformationProvider;

public class CdaMAPInformationProvider extends MAPInformationProvider {

    private static final String TAG = FireLog.getTag(CdaMAPInformationProvider.class);

    @Override
    public boolean onCreate() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate");
        }
        return true;
    }
}
