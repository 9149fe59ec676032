package com.amazon.firelauncher.reccardproducer.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.job.JobParameters;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The jobs of the recommendation job services: a job handed on in a parcel is finished by the
 * service that started it when a result is sent to the copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = BaseJobServiceTest.ShadowFrameworkResultReceiver.class)
public class BaseJobServiceTest {

    /** A job service that only notes the jobs it finishes. */
    public static class FinishingJobService extends BaseJobService {
        final CountDownLatch finished = new CountDownLatch(1);
        volatile boolean needsReschedule = true;

        @Override
        protected void onStartSupportedJob(final ActiveJob activeJob, final JobId jobId) {
        }

        @Override
        public boolean onStopJob(final JobParameters params) {
            return false;
        }

        @Override
        public void runJobFinished(final ActiveJob activeJob, final boolean needsReschedule) {
            this.needsReschedule = needsReschedule;
            finished.countDown();
        }
    }

    @Test
    public void aResultSentToAParceledJobFinishesItInTheServiceThatStartedIt() throws Exception {
        final FinishingJobService service = new FinishingJobService();
        final Parcel parcel = Parcel.obtain();
        service.createTestJob(7).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final BaseJobService.ActiveJob copy = BaseJobService.ActiveJob.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        copy.send(1, null);

        assertTrue("job not finished", service.finished.await(10, TimeUnit.SECONDS));
        assertFalse(service.needsReschedule);
    }

    /**
     * Host stand-in: Robolectric's ResultReceiver shadow hands every send to the receiver's own
     * onReceiveResult, so a receiver read from a parcel never reaches the one it was written from.
     * This one runs the framework's send, which goes through the parceled binder.
     */
    @Implements(ResultReceiver.class)
    public static class ShadowFrameworkResultReceiver {
        @RealObject
        private ResultReceiver realResultReceiver;

        @Implementation
        protected void send(final int resultCode, final Bundle resultData) {
            reflector(ResultReceiverReflector.class, realResultReceiver).send(resultCode, resultData);
        }
    }

    @ForType(ResultReceiver.class)
    interface ResultReceiverReflector {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
