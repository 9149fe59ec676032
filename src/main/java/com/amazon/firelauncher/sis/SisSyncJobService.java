/*
 * Runs when the periodic SIS job fires. On a background thread it hands the real work to
 * SisUpdateService by enqueueing a SIS refresh intent, then reports the job as finished.
 */
package com.amazon.firelauncher.sis;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.services.JobServices;

public class SisSyncJobService extends JobService {
    private static final String TAG = FireLog.getTag(SisSyncJobService.class);

    @Override
    public boolean onStartJob(JobParameters params) {
        // The work moves off the main thread, so onStartJob returns true to say the job is still
        // running until jobFinished is called.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG,
                              String.format("Start SIS periodic sync job"));
                }

                Context context = getApplicationContext();
                Intent intent = new Intent(SisUpdateService.SIS_REFRESH_ACTION);
                intent.setClass(context, SisUpdateService.class);
                JobServices.getInstance().enqueueWork(context,
                                                      intent);
                // false means this run needs no retry, since the update itself is done by the
                // enqueued SisUpdateService work.
                jobFinished(params, false);
                return null;
            }
        }.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to reschedule the job if it is stopped before
        // jobFinished is called.
        return true;
    }
}
