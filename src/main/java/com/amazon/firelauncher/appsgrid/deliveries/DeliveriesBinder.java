/*
 * Owns the RecyclerView that shows delivery cards and wires up its touch handling, scrim
 * decoration and scroll metrics. The constructor configures the list once: an item touch listener,
 * no focus in touch mode, fixed size, no change animations and a scrim item decoration driven by
 * fade animators. setUp attaches the one-shot attach tracer, the scroll metrics listener, the
 * adapter and the visibility; tearDown removes these and also removes the touch listener. Every
 * touch event goes to a tap detector that ends edit mode on a single tap, and while interception
 * is enabled the cards and scrolling receive no events.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.appsgrid.DeliveriesScrim;
import com.amazon.firelauncher.appsgrid.EditModeAnimationFactory;
import com.amazon.firelauncher.appsgrid.ItemDecorationScrim;
import com.amazon.firelauncher.appsgrid.ScrimDecorator;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.metrics.CarouselScrollMetricsHandler;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.view.LifecycleCallbacks;

public class DeliveriesBinder extends RecyclerView.ViewHolder implements LifecycleCallbacks, ScrimDecorator {
    private static final String TAG = FireLog.getTag(DeliveriesBinder.class);
    /**
     * Traces only the first child attached after setUp and then removes itself; setUp registers it
     * again.
     */
    private final RecyclerView.OnChildAttachStateChangeListener childAttachStateChangeListener;
    private final CarouselScrollMetricsHandler carouselScrollMetricsHandler;
    final RecyclerView cardList;
    private final TouchListener touchListener;
    /**
     * Read by TouchListener on each intercept call, and changed only by the enable and disable
     * methods.
     */
    private boolean doInterceptTouchEvents = false;
    protected ItemDecorationScrim itemDecor;
    private final GestureDetector exitEditModeTapDetector;

    DeliveriesBinder(final Context context, final View itemView, final String titleLabel, final RecyclerView deliveriesList) {
        super(itemView);

        // A missing list is reported through wtfOrDie; the fallback keeps the final cardList
        // non-null.
        if (deliveriesList != null) {
            cardList = deliveriesList;
        } else {
            RuntimeUtils.wtfOrDie(TAG, "Couldn't find cardList in item view: " + itemView);
            // Fall back to an empty list in case wtfOrDie doesn't throw.
            cardList = new RecyclerView(context);
        }
        touchListener = new TouchListener();

        // Ends edit mode on a single tap anywhere on the list; the superclass return value is
        // passed through unchanged.
        exitEditModeTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Handling deliveries view single tap");
                }
                // Outside edit mode, a tap is only logged.
                if (LauncherState.getEditModeController().isEditMode()) {
                    LauncherState.getEditModeController().endEditMode();
                }
                return super.onSingleTapUp(e);
            }
        });

        // Tell the recyclerview to listen to tap and swipe events via this listener.
        cardList.addOnItemTouchListener(touchListener);

        cardList.setFocusableInTouchMode(false);
        CardUtils.setAsCardListRoot(cardList);
        // Tells RecyclerView to treat adapter changes as not resizing the list itself, which lets
        // it skip a full relayout when items change.
        cardList.setHasFixedSize(true);
        // disable change animations
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) cardList.getItemAnimator();
        // The cast relies on the list still having RecyclerView's default DefaultItemAnimator;
        // turning off change animations stops rebinds of an existing item from cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);

        // Trace the first attached child, then stop listening
        childAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                Systrace.tracePoint("AppsGrid::deliveriesAttached");
                // Removing itself inside the callback limits the trace point to one per setUp.
                cardList.removeOnChildAttachStateChangeListener(this);
            }

            @Override
            public void onChildViewDetachedFromWindow(final View view) {
                // no-op
            }
        };

        initItemDecoration();
        carouselScrollMetricsHandler = new CarouselScrollMetricsHandler(context, titleLabel);
    }

    private void initItemDecoration() {
        // Both fade animators invalidate the list on each frame, so the scrim decoration is
        // redrawn at the current animated value.
        ValueAnimator.AnimatorUpdateListener valueAnimUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                cardList.invalidate();
            }
        };
        ValueAnimator scrimFadeInAnim = EditModeAnimationFactory.createScrimFadeInAnimation();
        ValueAnimator scrimFadeOutAnim = EditModeAnimationFactory.createScrimFadeOutAnimation();
        scrimFadeInAnim.addUpdateListener(valueAnimUpdateListener);
        scrimFadeOutAnim.addUpdateListener(valueAnimUpdateListener);
        // Subclasses can supply a different scrim by overriding createItemDecoration; the default
        // is DeliveriesScrim.
        itemDecor = createItemDecoration(cardList.getContext(), scrimFadeInAnim, scrimFadeOutAnim);
        cardList.addItemDecoration(itemDecor);
    }

    protected ItemDecorationScrim createItemDecoration(final Context context, final ValueAnimator showAnimation, final ValueAnimator hideAnimation) {
        return new DeliveriesScrim(context, showAnimation, hideAnimation);
    }

    void setAdapter(final RecyclerView.Adapter<?> adapter) {
        // Passing null, as tearDown does, detaches the current adapter.
        this.cardList.setAdapter(adapter);
    }

    void setVisibility(final int visibility) {
        cardList.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            // refresh the item decorations once the list is shown
            cardList.invalidateItemDecorations();
        }
    }

    /**
     * Starts intercepting touch events at the card list level,
     * so its child views no longer receive touch or scroll events.
     */
    void enableInterceptTouchEvents() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "enabling intercepting touch events");
        }
        this.doInterceptTouchEvents = true;
    }

    /**
     * Stops intercepting touch events and restores the original behaviour.
     * Reverts {@link #enableInterceptTouchEvents()}.
     */
    void disableInterceptTouchEvents() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "disabling intercepting touch events");
        }
        this.doInterceptTouchEvents = false;
    }

    void setUp(final RecyclerView.Adapter<DeliveryItemBinder> adapter, final int visibility) {
        // Listeners are added before the adapter so the first attached child and the first scroll
        // are seen; call tearDown before calling setUp again, or the listeners are registered
        // twice.
        this.cardList.addOnChildAttachStateChangeListener(childAttachStateChangeListener);
        this.cardList.addOnScrollListener(carouselScrollMetricsHandler);
        this.setAdapter(adapter);
        this.setVisibility(visibility);
    }

    void tearDown() {
        this.cardList.removeOnChildAttachStateChangeListener(childAttachStateChangeListener);
        this.cardList.removeOnScrollListener(carouselScrollMetricsHandler);
        // The touch listener was added in the constructor, not in setUp, so after tearDown a later
        // setUp brings back neither tap handling nor interception.
        this.cardList.removeOnItemTouchListener(touchListener);
        setAdapter(null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // no-op
    }

    @Override
    public void onStart() {
        // no-op
    }

    @Override
    public void onResume() {
        // Uses the same foreground index as BaseCardListBinder: the APPS channel position minus
        // one.
        carouselScrollMetricsHandler.onForegrounded(ContentChannels.APPS.getPosition() - 1);
    }

    @Override
    public void onPause() {
        // no-op
    }

    @Override
    public void onStop() {
        // Pairs with onResume for the scroll metrics handler.
        carouselScrollMetricsHandler.onBackgrounded();
    }

    @Override
    public void onDestroy() {
        // no-op
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // no-op
    }

    @Override
    public void displayScrim() {
        // itemDecor is set in the constructor, so both scrim calls go straight to the decoration.
        itemDecor.displayScrim();
    }

    @Override
    public void hideScrim() {
        itemDecor.hideScrim();
    }

    /**
     * Returning true sends the rest of the gesture to this listener's onTouchEvent, which only
     * feeds the tap detector, so the cards and scrolling receive nothing. The tap detector still
     * sees every event either way.
     */
    private class TouchListener extends RecyclerView.SimpleOnItemTouchListener {
        @Override
        public boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent e) {
            // Feed the tap detector first; intercept only when enabled.
            exitEditModeTapDetector.onTouchEvent(e);
            // The flag is read on each event, so enabling it in the middle of a gesture takes over
            // from the next event.
            return doInterceptTouchEvents;
        }

        @Override
        public void onTouchEvent(final RecyclerView rv, final MotionEvent e) {
            // Keeps the tap detector fed while intercepting, so a tap still ends edit mode even
            // though the cards see nothing.
            exitEditModeTapDetector.onTouchEvent(e);
        }
    }
}
