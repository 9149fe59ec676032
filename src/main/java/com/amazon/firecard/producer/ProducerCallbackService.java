/*
 * Answers the CDA's requests for a producer's saved sync hash. The bound binder handles
 * getSyncHash by reading the hash stored on disk for the given producer ID through SyncUtils.
 */
package com.amazon.firecard.producer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.firecard.producer.contract.CardProducerCallback;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.SyncUtils;

import java.io.IOException;

/**
 * {@link android.app.Service Service} that exposes the stored sync hash of a producer to the CDA
 * through {@link CardProducerCallback}.
 */
public class ProducerCallbackService extends Service {
  private static final String TAG = FireLog.getTag(ProducerCallbackService.class);

  private final CardProducerCallback callback = new CardProducerCallback.Stub() {
    @Override
    public byte[] getSyncHash(String producerId) throws RemoteException {
      byte[] bytes = null;
      // A read failure is logged, and null is returned in its place, so an IOException never
      // crosses the binder to the CDA.
      try {
        bytes = SyncUtils.loadSyncHash(ProducerCallbackService.this, producerId);
      } catch (IOException e) {
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
          FireLog.e(TAG, "Error reading sync hash from disk", e);
        }
      }
      return bytes;
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    // Every bind returns the same stub instance, which is created once per service instance.
    return callback.asBinder();
  }
}
