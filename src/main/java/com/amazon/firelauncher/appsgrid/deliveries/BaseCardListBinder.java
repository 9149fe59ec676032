/*
 * Base view holder for a card list row that shows or hides the list together with its optional
 * title and divider, and forwards foreground and background transitions to a carousel scroll
 * metrics handler when one is present. Only onResume and onStop do any work; the other lifecycle
 * callbacks are empty.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.metrics.CarouselScrollMetricsHandler;
import com.amazon.firelauncher.view.LifecycleCallbacks;

public abstract class BaseCardListBinder extends RecyclerView.ViewHolder implements LifecycleCallbacks {
    private static final String TAG = FireLog.getTag(BaseCardListBinder.class);
    public RecyclerView cardList;
    private View title;
    private View topDivider;
    private CarouselScrollMetricsHandler carouselScrollMetricsHandler;

    protected BaseCardListBinder(final View itemView) {
        super(itemView);
    }

    /**
     * cardList must be assigned before this is called, or this throws a NullPointerException; the
     * title and divider are skipped when they are null.
     */
    void setVisibility(final int visibility) {
        cardList.setVisibility(visibility);
        if (title != null) {
            title.setVisibility(visibility);
        }
        if (topDivider != null) {
            topDivider.setVisibility(visibility);
        }
        if (visibility == View.VISIBLE) {
            // refresh the item decorations once the list is shown
            cardList.invalidateItemDecorations();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        if (carouselScrollMetricsHandler != null) {
            // Passes the APPS channel position minus one, so a position of 3 is reported as 2.
            carouselScrollMetricsHandler.onForegrounded(ContentChannels.APPS.getPosition() - 1);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        // Matches onResume, so the handler sees paired foreground and background events.
        if (carouselScrollMetricsHandler != null) {
            carouselScrollMetricsHandler.onBackgrounded();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
    }
}
