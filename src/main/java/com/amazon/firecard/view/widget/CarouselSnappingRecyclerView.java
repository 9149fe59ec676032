package com.amazon.firecard.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.R;

/**
 * CarouselSnappingRecyclerView appears to have similar behaviour to ViewPager, i.e. completing a partially visible
 * view to the next position on swipe velocity.
 */
public class CarouselSnappingRecyclerView extends CarouselRecyclerView {
    private static final String TAG = FireLog.getTag(CarouselSnappingRecyclerView.class);

    private CarouselLinearLayoutManager carouselLinearLayoutManager;
    private int actionDownLastVisibleItemPosition;
    private int paddingSize;

    public CarouselSnappingRecyclerView(Context context) {
        super(context);
        // Runs after CarouselRecyclerView's own init. It replaces the layout manager installed
        // there and caches the new one.
        init(context, null);
    }

    public CarouselSnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CarouselSnappingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        super.setLayoutManager(new CarouselLinearLayoutManager(context));
        this.carouselLinearLayoutManager = getLayoutManager();
        this.paddingSize = getResources().getDimensionPixelSize(R.dimen.margin_left);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        // Keeps the cached manager in step whenever the layout manager is replaced later.
        this.carouselLinearLayoutManager = getLayoutManager();
    }

    /**
     * Records the carousel position at the start of a touch, before children see the events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Freeze the last view position at the start of touch
                actionDownLastVisibleItemPosition = carouselLinearLayoutManager.findLastCompletelyVisibleItemPosition() + 1;
                break;
        }

         return super.dispatchTouchEvent(event);
    }
    
    /**
     * Overriding fling lets us determine when a swipe happens and if we need to complete a swipe to the next
     * view, further analysis required to test what to do in the negative swipe event
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        // keep old behaviour for left swipe
        if (velocityX <= 0) {
            // Zero velocity also takes the default path.
            return super.fling(velocityX, velocityY);
        }

        int endLastVisibleItemPosition = carouselLinearLayoutManager.findLastVisibleItemPosition();
        int startLastVisibleItemPosition = actionDownLastVisibleItemPosition;
        // Takes the smaller index, so a fling advances at most to the item just past the one fully
        // visible at touch start. A start of 3 and an end of 5 snap to 3; a start of 3 and an end
        // of 2 snap to 2.
        int finalItemIndex = startLastVisibleItemPosition < endLastVisibleItemPosition
                ? startLastVisibleItemPosition
                : endLastVisibleItemPosition;

        // Smooth scroll by how far the view is from origin + padding
        View targetView = carouselLinearLayoutManager.findViewByPosition(getSafeIndex(finalItemIndex));
        if (targetView == null) {
            return super.fling(velocityX, velocityY);
        }
        smoothScrollBy(targetView.getLeft() - paddingSize, 0);

        // Returning true reports the fling as consumed, so the default fling does not run
        // alongside the smooth scroll.
        return true;
    }

    /**
     * Clamps to 0..itemCount-1 and requires an adapter to be set. With 5 items, 7 becomes 4 and -1
     * becomes 0.
     */
    public int getSafeIndex(int index) {
        // Clamp the index to the adapter's range
        if (index < 0) {
            return 0;
        } else if (index > getAdapter().getItemCount() - 1) {
            return getAdapter().getItemCount() - 1;
        } else {
            return index;
        }
    }
}
