/*
 * Logs an info message when the stub content provider is created, then defers to
 * StubArcusProvider.onCreate and returns its result.
 */
package com.amazon.firelauncher.arcus;

import android.util.Log;

import com.amazon.firecard.arcus.StubArcusProvider;
import com.amazon.firecard.utility.FireLog;

public final class LauncherArcusStubProvider extends StubArcusProvider {
	private static final String TAG = FireLog.getTag(LauncherArcusStubProvider.class);

	@Override
	public boolean onCreate() {
		// 4 is the info log level
		if (FireLog.isLoggable(TAG, Log.INFO)) {
			FireLog.i(TAG, "ContentProvider: onCreate");
		}
		return super.onCreate();
	}
}
