// Stand-in for the push messaging library (ADM): the receiver that hands registration results and pushed
// messages to the app's handler, as job work when a job handler is registered, else to the
// handler service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<?> serviceClass;
    private Class<?> jobServiceClass;
    private int jobId;

    public ADMMessageReceiver(final Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public void registerJobServiceClass(final Class<?> jobServiceClass, final int jobId) {
        this.jobServiceClass = jobServiceClass;
        this.jobId = jobId;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Intent work = new Intent(intent).setComponent(null).setPackage(null);
        if (jobServiceClass != null) {
            JobIntentService.enqueueWork(context, jobServiceClass, jobId, work);
        } else {
            context.startService(work.setClass(context, serviceClass));
        }
    }
}
