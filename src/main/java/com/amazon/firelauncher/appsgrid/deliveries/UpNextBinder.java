/*
 * Holds the views of the Up Next row and drives its loading state. The constructor finds the row's
 * list, scrolling template, main placeholder and loading dots, and activates the carousel image
 * state on the template. Expanding or collapsing the Continue section and showing the recs
 * placeholder are forwarded to the list's adapter when it is an UpNextAdapter. The main
 * placeholder is faded or toggled directly, and mainLoadingDone keeps it hidden when the row is
 * made visible again.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.images.extractor.CarouselStates;
import com.amazon.firecard.view.widget.ScrollingTemplateView;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.ItemDecorationScrim;
import com.amazon.firelauncher.appsgrid.UpNextScrim;
import com.amazon.firelauncher.metrics.viewability.ReportableRowBinder;
import com.amazon.firelauncher.metrics.viewability.RowSnapshot;
import com.amazon.firelauncher.view.LoadingDotsView;

/**
 * View binder class for the Up Next deliveries row.
 */
public class UpNextBinder extends DeliveriesBinder implements ReportableRowBinder {

    private static final String TAG = FireLog.getTag(UpNextBinder.class);
    /**
     * Used as a string id and, parsed back to an Integer, as the numeric id when the carousel
     * image state is built.
     */
    public static final String UP_NEXT_CAROUSEL_ID = String.valueOf(777);
    private final RowSnapshot snapshot;

    private final View mainLoading;
    private final RecyclerView upNextRecyclerView;
    private final ScrollingTemplateView upNextScrollingTemplate;
    private final LoadingDotsView loadingDots;
    /**
     * Set by setMainPlaceholder; once true, setVisibility keeps the main placeholder hidden.
     */
    private boolean mainLoadingDone;

    UpNextBinder(
            final View itemView,
            final Context context,
            final RowSnapshot rowSnapshot,
            final CarouselStates carouselStates) {
        // The same item_list view goes to the base class and is kept as upNextRecyclerView, whose
        // adapter later receives cap and placeholder changes.
        super(context, itemView, "UP_NEXT", (RecyclerView) itemView.findViewById(R.id.item_list));
        upNextRecyclerView = itemView.findViewById(R.id.item_list);
        upNextScrollingTemplate = itemView.findViewById(R.id.up_next_parent);
        mainLoading = itemView.findViewById(R.id.loading_placeholder);
        loadingDots = itemView.findViewById(R.id.loading_dots);

        upNextScrollingTemplate.activateCarouselState(UpNextMainCarouselImageState.get(
                carouselStates,
                context,
                UP_NEXT_CAROUSEL_ID, Integer.valueOf(UP_NEXT_CAROUSEL_ID)));
        this.snapshot = rowSnapshot;
    }

    @Override
    public RowSnapshot getSnapshot() {
        return snapshot;
    }

    @Override
    protected ItemDecorationScrim createItemDecoration(final Context context,
            final ValueAnimator freshenBackgroundAnim,
            final ValueAnimator urgentBackgroundAnim) {
        return new UpNextScrim(context, freshenBackgroundAnim, urgentBackgroundAnim);
    }

    @Override
    void setVisibility(final int visibility) {
        super.setVisibility(visibility);

        itemView.setVisibility(visibility);
        upNextScrollingTemplate.setVisibility(visibility);
        // Showing the row leaves the placeholder GONE once loading has finished; any other
        // visibility, such as GONE or INVISIBLE, is applied to it as is.
        mainLoading.setVisibility(visibility == View.VISIBLE && mainLoadingDone ? View.GONE : visibility);
    }

    /**
     * Set whether or not the Continue section is expanded
     */
    void setContinueExpanded(final boolean expanded, final boolean animate) {

        // Set whether items in the Continue carousel are capped
        final RecyclerView.Adapter adapter = upNextRecyclerView.getAdapter();
        // Collapsed means capped: expanded false calls setItemsCapped(true). Any other adapter
        // type is left alone.
        if (adapter instanceof UpNextAdapter) {
            ((UpNextAdapter) adapter).setItemsCapped(!expanded);
        }
    }

    /**
     * Shows or hides the loading placeholder views
     */
    void setMainPlaceholder(final boolean loading, final boolean shouldAnimate) {
        // Recorded before the views change, so a later setVisibility call sees the new state.
        mainLoadingDone = !loading;
        setPlaceholderVisibility(mainLoading, loading, shouldAnimate);
    }

    void setRecsPlaceholder(final boolean loading, final boolean animate) {

        // Append to Recs carousel
        final RecyclerView.Adapter adapter = upNextRecyclerView.getAdapter();
        // The recs placeholder is a row inside the adapter, not a separate view, so nothing
        // happens when the adapter is not an UpNextAdapter.
        if (adapter instanceof UpNextAdapter) {
            ((UpNextAdapter) adapter).appendLoadingPlaceholder(loading);
        }
    }

    private void setPlaceholderVisibility(final View placeholder, final boolean loading, final boolean animate) {
        if (loading) {
            // The loading dots follow the loading flag whether or not the change is animated.
            loadingDots.startAnimation();
        } else {
            loadingDots.stopAnimation();
        }

        // Cancelling first stops any fade still running, so the alpha and visibility set below are
        // the ones that remain.
        if (!animate) {
            placeholder.animate().cancel();
            placeholder.setAlpha(1.f);
            placeholder.setVisibility(loading ? View.VISIBLE : View.GONE);
            return;
        }

        // Fade the view in or out
        placeholder.setVisibility(View.VISIBLE);
        // Fading in starts from 0 and fading out from 1, so each fade covers the full range over
        // one second, whatever the alpha was before the call.
        placeholder.setAlpha(loading ? 0.f : 1.f);
        // Fading in sets the listener to null, which clears any earlier fade-out listener that
        // would otherwise hide the view when this animation ends. Fading out hides the view only
        // after it reaches 0.
        placeholder.animate()
                .alpha(loading ? 1.f : 0.f)
                .setDuration(1000L)
                .setListener(loading ? null : new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        placeholder.setVisibility(View.GONE);
                    }
                });
    }
}
