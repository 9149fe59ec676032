/*
 * Tracks the view builders of bound card holders that respond to visibility changes, and forwards
 * each visibility change to them. Bind callbacks add a builder once, unbind callbacks remove it,
 * and each pass over the list also prunes entries whose weak reference has been cleared. The weak
 * references let builders be collected without an unbind, and tearDown empties the list.
 */
package com.amazon.firelauncher.cardlist;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.Wrapper;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;
import com.amazon.firelauncher.view.UnbindingAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class VisibilityCoordinator extends UnbindingAdapter.SimpleCallbacks<RecyclerView.ViewHolder>
        implements VisibilityChangeResponder {

    /**
     * Kept free of duplicates by the bind check; each walk runs from the end, so removing index i
     * does not shift entries still to be visited.
     */
    private final List<WeakReference<VisibilityChangeResponder>> responders = new ArrayList<>();

    @Override
    public void onPostBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        VisibilityChangeResponder candidate = unwrapVisibilityChangeResponder(holder);
        if (candidate == null) {
            return;
        }
        boolean found = false;
        // The loop continues after a match so that cleared references nearer the front are still
        // pruned.
        for (int i = responders.size() - 1; i >= 0; --i) {
            WeakReference<VisibilityChangeResponder> weakRef = responders.get(i);
            VisibilityChangeResponder cur = weakRef.get();
            if (candidate.equals(cur)) {
                // Already registered
                found = true;
            } else if (cur == null) {
                // Weak ref no longer valid, remove
                responders.remove(i);
            }
        }
        if (!found) {
            responders.add(new WeakReference<>(candidate));
        }
    }

    @Override
    public void onPostUnbindViewHolder(final RecyclerView.ViewHolder holder) {
        VisibilityChangeResponder candidate = unwrapVisibilityChangeResponder(holder);
        if (candidate == null) {
            return;
        }
        // Removes every entry equal to the candidate, not just the first one found.
        for (int i = responders.size() - 1; i >= 0; --i) {
            WeakReference<VisibilityChangeResponder> weakRef = responders.get(i);
            VisibilityChangeResponder cur = weakRef.get();
            if (candidate.equals(cur)) {
                // Remove from list
                responders.remove(i);
            } else if (cur == null) {
                // Weak ref no longer valid, remove
                responders.remove(i);
            }
        }
    }

    @Nullable
    private VisibilityChangeResponder unwrapVisibilityChangeResponder(final RecyclerView.ViewHolder holder) {

        // Holders that are not card holders, or whose builder does not respond to visibility,
        // yield null and are ignored by bind and unbind.
        CardListAdapter.CardViewHolder cardViewHolder = Wrapper.Unwrapper.unwrap(
                CardListAdapter.CardViewHolder.class,
                holder);

        if (cardViewHolder == null) {
            return null;
        }
        ViewBuilder builder = cardViewHolder.viewBuilder;
        if (!(builder instanceof VisibilityChangeResponder)) {
            return null;
        }
        return (VisibilityChangeResponder) builder;
    }

    @Override
    public void onVisibilityChanged(final boolean isVisible) {
        // Cleared references are dropped here too, so responders collected without an unbind stop
        // being called.
        for (int i = responders.size() - 1; i >= 0; --i) {
            WeakReference<VisibilityChangeResponder> weakRef = responders.get(i);
            VisibilityChangeResponder cur = weakRef.get();
            if (cur != null) {
                cur.onVisibilityChanged(isVisible);
            } else {
                // Weak ref no longer valid, remove
                responders.remove(i);
            }
        }
    }

    public void tearDown() {
        responders.clear();
    }
}
