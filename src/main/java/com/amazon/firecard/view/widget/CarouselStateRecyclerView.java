package com.amazon.firecard.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.view.ScreenOffReceiver;
import com.amazon.firecard.view.images.extractor.CarouselImageState;

/**
 * A RecyclerView that is aware of the CarouselImageState, and can scrollToPositionWithOffset to the correct location.
 */
public abstract class CarouselStateRecyclerView extends RecyclerView {
    /**
     * Null until setActiveCarouselState is given a state. The screen-off listener is registered
     * only when a non-null state is set.
     */
    private CarouselImageState activeCarouselState;

    /**
     * A listener for the ScreenOffReceiver to reset the carousels to their original state
     */
    private final ScreenOffReceiver.Listener screenOffListener = new ScreenOffReceiver.Listener() {
        @Override
        public void onScreenOff() {
            // Views may only be changed on the main thread, so the reset is posted there whatever
            // thread the receiver calls from.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CarouselStateRecyclerView.this.onScreenOff();
                }
            });
        }
    };

    public CarouselStateRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract int getBufferImageCount();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed on detach. Re-attaching does not register it again until setActiveCarouselState
        // is called with a non-null state.
        ScreenOffReceiver.getInstance(getContext()).removeListener(screenOffListener);
    }

    protected CarouselImageState getActiveCarouselState() {
        return activeCarouselState;
    }

    public void setActiveCarouselState(CarouselImageState activeCarouselState) {
        this.activeCarouselState = activeCarouselState;
        if (activeCarouselState == null) {
            ScreenOffReceiver.getInstance(getContext()).removeListener(screenOffListener);
        }
        // Restores the first visible position plus its pixel offset. Any layout manager that is
        // not a LinearLayoutManager only stores the state.
        if ((activeCarouselState != null) && (getLayoutManager() instanceof LinearLayoutManager)) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(this.activeCarouselState.getVisibleRangeStart(), this.activeCarouselState.getScrollOffset());
            setScreenOffListener();
        }
    }

    /**
     * Add a listener for when the screen is OFFed to reset the carousels back to their original positions and content
     */
    private void setScreenOffListener() {
        if (getContext() != null) {
            ScreenOffReceiver.getInstance(getContext()).addListener(screenOffListener);
        }
    }

    /**
     * What to do when the screen is OFFed.  Reset the carousels to their original positions and content
     */
    protected void onScreenOff() {
        // Resets the state, then reapplies it, which scrolls to the reset position and registers
        // the listener again.
        activeCarouselState.resetCarouselScrollPosition();
        setActiveCarouselState(activeCarouselState);
    }

}
