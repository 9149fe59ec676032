// Stand-in for the platform's multiple-profile helper. This device has one profile, the one the
// process runs in: calls for it go to the given context, calls for any other profile fail.
package com.amazon.android.os;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Process;

public final class MultipleProfileHelper {
    private static final int PER_USER_RANGE = 100000;

    public static int myProfileId() {
        return Process.myUid() / PER_USER_RANGE;
    }

    public static ContentResolver getContentResolverForUser(final Context context, final int profileId) {
        if (profileId != myProfileId()) {
            throw new IllegalArgumentException("No profile " + profileId + " on this device");
        }
        return context.getContentResolver();
    }

    public static boolean bindServiceOfProfile(final Context context, final Intent intent,
            final ServiceConnection connection, final int flags, final int profileId) {
        if (profileId != myProfileId()) {
            return false;
        }
        return context.bindService(intent, connection, flags);
    }

    private MultipleProfileHelper() {
    }
}
