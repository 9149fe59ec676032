package com.amazon.firecard.producer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Base class to receive producer events. To use this, add an entry to your manifest:
 * <pre class="prettyprint"><code>
 * {@code
 * <receiver android:name="com.your.class.YourEventReceiver">
 *   <intent-filter>
 *     <action android:name="com.amazon.firecard.action.REFRESH_CARDS" />
 *   </intent-filter>
 * </receiver>}</code></pre>
 * Then create the java class and override <b>only</b> {@link #onRefreshCards(Context)}.
 */
public abstract class ProducerEventReceiver extends BroadcastReceiver {
  private static final String TAG = FireLog.getTag(ProducerEventReceiver.class);

  @Override
  public void onReceive(Context context, Intent intent) {
    // Only REFRESH_CARDS is handled. Other actions are logged at WARN and ignored.
    switch (String.valueOf(intent.getAction())) {
      case "com.amazon.firecard.action.REFRESH_CARDS":
        onRefreshCards(context);
        break;
      default:
        if (FireLog.isLoggable(TAG, Log.WARN)) {
          FireLog.w(TAG, "Unrecognized Producer event action: " + intent.getAction());
        }
        break;
    }
  }

  /**
   * Called when a card refresh is requested.
   * When this method is called, the implementation should call {@link CardProducerClient CardProducerClient} methods as necessary to rebuild the card set.
   */
  public void onRefreshCards(Context context) {
    // The default forwards to the deprecated no-argument method, so older subclasses that override
    // only that method are still called. Overriding this method skips it.
    onRefreshCards();
  }

  /**
   * Called when a card refresh is requested.
   * When this method is called, the implementation should call {@link CardProducerClient CardProducerClient} methods as necessary to rebuild the card set.
   *
   * @deprecated Override {@link #onRefreshCards(Context)}.
   */
  @Deprecated
  public void onRefreshCards() {
    // Do nothing.
  }
}
