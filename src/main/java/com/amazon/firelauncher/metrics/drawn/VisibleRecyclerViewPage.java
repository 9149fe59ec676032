/*
 * Adapts a RecyclerView to the visible-page interface. runOnLayout calls the layout callback until
 * it returns false, using a layout-manager listener when the manager supports one and the view's
 * layout change listener otherwise. Visible positions come from RecyclerViewUtils.
 */
package com.amazon.firelauncher.metrics.drawn;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firelauncher.utils.RecyclerViewUtils;
import com.amazon.firelauncher.view.ObservableLayoutManager;
import com.amazon.firelauncher.view.OnLayoutListener;

final class VisibleRecyclerViewPage implements FullyDrawnMetric.VisiblePage {
    private final RecyclerView recyclerView;

    VisibleRecyclerViewPage(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void runOnLayout(final LayoutCallback callback) {
        // If the view is already laid out, the callback runs once right away; a false result ends
        // the wait without adding a listener. If the view is not yet laid out, the callback is not
        // called now, and a listener waits for the first layout.
        if (!recyclerView.isLaidOut() || callback.onLayout()) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

            if (lm instanceof ObservableLayoutManager) {
                final ObservableLayoutManager olm = (ObservableLayoutManager) lm;

                olm.addOnLayoutListener(new OnLayoutListener() {
                    @Override
                    public void onLayout() {
                        if (!callback.onLayout()) {
                            // The listener removes itself once the callback asks to stop, so later
                            // layouts do not call it again.
                            olm.removeOnLayoutListener(this);
                        }
                    }
                });
            } else {
                recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (!callback.onLayout()) {
                            recyclerView.removeOnLayoutChangeListener(this);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return RecyclerViewUtils.findFirstVisiblePosition(recyclerView, true);
    }

    @Override
    public int getLastVisiblePosition() {
        return RecyclerViewUtils.findLastVisiblePosition(recyclerView, true);
    }
}
