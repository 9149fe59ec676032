/*
 * Runs queued package-change work off the main thread. Each intent carries a package name extra
 * and a package action, and onHandleWork routes it to the matching PackageEventHandler method.
 * onCreate must inject the handler before any work runs, and the handler itself is created lazily
 * on first use.
 */
package com.amazon.firecard.deviceagent.service;

import android.content.Intent;

import androidx.core.app.InternalJobIntentService;

import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.deviceagent.session.PackageEventHandler;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import dagger.Lazy;

import javax.inject.Inject;

public class PackageEventService extends InternalJobIntentService {
    private static final String TAG = FireLog.getTag(PackageEventService.class);

    /**
     * Key for the package name extra. Its value is built from TAG, so senders must use this
     * constant for the lookup to match.
     */
    public static final String EXTRA_PACKAGE_NAME = TAG + ".PACKAGE_NAME";

    @Inject
    Lazy<PackageEventHandler> packageEventHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        CdaAppComponentHolder.getAppComponent().inject(this);
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        final String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        if (packageName == null) {
            return;
        }

        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
                // During an app update Android sends REMOVED and ADDED with EXTRA_REPLACING set,
                // then sends REPLACED. Skipping the flagged ones here means an update reaches only
                // handlePackageUpdate.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    packageEventHandler.get().handlePackageAdd(getPackageManager(), packageName);
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    packageEventHandler.get().handlePackageRemoval(packageName);
                }
                break;
            case Intent.ACTION_PACKAGE_REPLACED:
                packageEventHandler.get().handlePackageUpdate(getPackageManager(), packageName);
                break;
            default:
                RuntimeUtils.warnOrDie(TAG, "Unknown Intent action: " + intent.getAction());
                break;
        }
    }
}
