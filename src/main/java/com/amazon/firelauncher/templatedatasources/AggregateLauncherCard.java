package com.amazon.firelauncher.templatedatasources;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.util.Util;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * API that extends {@link LauncherItemCard} and {@link DataSource} to explicitly represent aggregate cards
 */
public interface AggregateLauncherCard extends LauncherItemCard, DataSource<LauncherCard>
{
    interface AggregationListener
    {
        void onReaggregation(final LauncherCard oldCompositeCard, final LauncherCard newCompositeCard);
    }

    /** Registers {@code AggregationListener} with reaggregation notifier. */
    void registerListener(AggregationListener listener);

    /** Unregisters {@code AggregationListener} with reaggregation notifier. */
    void unregisterListener(AggregationListener listener);

    /** Internal notifier for the changes made to AggregateCard */
    class AggregationNotifier {
        /**
         * Bound to the main looper, so listeners always run on the main thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /** Internal set of listeners to notify */
        private Set<AggregateLauncherCard.AggregationListener> listeners = new CopyOnWriteArraySet<>();

        /** Public method to register external listeners */
        public void registerListener(final AggregationListener listener) {
            listeners.add(listener);
        }

        /** Public method to unregister external listeners */
        public void unregisterListener(final AggregationListener listener) {
            listeners.remove(listener);
        }

        public void notify(final LauncherCard oldCard, final LauncherCard newCard) {
            // On the main thread, listeners are notified synchronously. From any other thread the
            // notification is posted and delivered later.
            if (Util.isOnMainThread()) {
                notifyInternal(oldCard, newCard);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyInternal(oldCard, newCard);
                    }
                });
            }
        }

        public void tearDown() {
            listeners.clear();
            // Pending posted notifications are dropped, so no listener is called after tearDown.
            mainHandler.removeCallbacksAndMessages(null);
        }

        /** Notifies internal listeners of data source changes */
        private void notifyInternal(final LauncherCard oldCard, final LauncherCard newCard) {
            for (final AggregationListener listener : listeners) {
                listener.onReaggregation(oldCard, newCard);
            }
        }
    }
}
