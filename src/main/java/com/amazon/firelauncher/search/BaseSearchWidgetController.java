/*
 * Shared base for search widget controllers. It keeps a private copy of the per-page search specs.
 * On each openSearch, updateSearch or resume call, it picks the spec for the given page and passes
 * it to the matching abstract hook that a subclass implements. A page outside the list clears the
 * active spec and skips the hook. Subclasses build the focus-search intent from a spec through
 * getSearchIntent, and report an opened search through dispatchSearchOpened, which reaches the
 * single listener stored by setOnSearchOpenedListener.
 */
package com.amazon.firelauncher.search;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class BaseSearchWidgetController implements SearchWidgetController {
    private static final String TAG = FireLog.getTag(BaseSearchWidgetController.class);

    protected static final String SEARCH_INTENT_ACTION = "android.search.action.FOCUS_SEARCH";
    protected static final String SEARCH_TARGET_EXTRA = "channel";
    protected static final String SEARCH_HINT = "search_hint";
    protected static final String LAUNCH_SOURCE = "launch_source";
    protected static final String KEYBOARD_EVENT = "KEYBOARD";

    protected final FrameLayout rootView;
    /**
     * Starts empty, so every page index counts as out of range until setSearchSpecs supplies
     * specs.
     */
    private List<SearchSpec> searchSpecs = Collections.emptyList();
    @Nullable private OnSearchOpenedListener listener = null;
    /**
     * Written only by setActiveSpec; it is null after any out-of-range page, which is why the
     * hooks take it as nullable.
     */
    @Nullable SearchSpec activeSearchSpec = null;

    public BaseSearchWidgetController(final FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public void showSearchView() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearchView() {
        rootView.setVisibility(View.GONE);
    }

    @Nullable
    protected final SearchSpec getActiveSearchSpec() {
        return activeSearchSpec;
    }
    protected final void dispatchSearchOpened() {
        if (listener != null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Dispatching on search opened");
            }
            // Only the most recently set listener is called; setting null stops dispatch.
            listener.onSearchOpened();
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No listener, not dispatching on search opened");
            }
        }
    }

    protected abstract void onUpdateSearch(@Nullable SearchSpec activeSearchSpec,
                                           final boolean isLauncherColdStart);

    protected abstract boolean onOpenSearch(@Nullable SearchSpec activeSpec);

    protected abstract void onResume(@Nullable SearchSpec activeSearchSpec);

    // Selects the spec for the given page; clears it and returns false when the page is out of range
    private boolean setActiveSpec(final int currentPage) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "setActiveSpec(), currentPage: " + currentPage);
        }

        boolean validSpec = false;
        if (currentPage >= 0 && currentPage < searchSpecs.size()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Valid spec");
            }

            validSpec = true;
            activeSearchSpec = searchSpecs.get(currentPage);
        } else {
            // Clearing the spec after the warning means no later call can act on the spec of a
            // previous page. With three specs, page 3 fails the check (3 < 3 is false), and
            // activeSearchSpec becomes null.
            RuntimeUtils.warnOrDie(TAG, "currentPage out of search spec bounds: " + currentPage);
            activeSearchSpec = null;
        }
        return validSpec;
    }

    protected final Intent getSearchIntent(@NonNull SearchSpec activeSearchSpec) {
        final Intent intent = new Intent(SEARCH_INTENT_ACTION);
        // The target extra is left out when the spec has no target. The hint and the launch source
        // are always added, and the hint may be null because getSearchString is nullable.
        if (activeSearchSpec.target != null) {
            intent.putExtra(SEARCH_TARGET_EXTRA, activeSearchSpec.target);
        }
        intent.putExtra(SEARCH_HINT, getSearchString(activeSearchSpec));
        intent.putExtra(LAUNCH_SOURCE, KEYBOARD_EVENT);
        return intent;
    }

    @Override
    public void setOnSearchOpenedListener(@Nullable OnSearchOpenedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSearchSpecs(@Nullable List<SearchSpec> searchSpecs) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "setSearchSpecs(), searchSpecs != null? " + (searchSpecs != null));
        }
        if (searchSpecs != null) {
            // The list is copied, so later changes to the caller's list do not change the specs
            // used here; null becomes an empty list instead.
            this.searchSpecs = new ArrayList<>(searchSpecs);
        } else {
            this.searchSpecs = Collections.emptyList();
        }
    }

    @Override
    public boolean openSearch(final int currentPage) {
        // Stays false for an invalid page, so the caller learns that nothing was opened.
        boolean handled = false;
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "openSearch(), currentPage: " + currentPage);
        }

        if (setActiveSpec(currentPage)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "setActiveSpec() returned true");
            }
            // The subclass hook decides whether the open was handled, and its result is returned
            // as is.
            handled = onOpenSearch(activeSearchSpec);
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "setActiveSpec() returned false");
            }
        }
        return handled;
    }

    @Override
    public void updateSearch(final int currentPage, final boolean isLauncherColdStart) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "updateSearch(), currentPage: " + currentPage
                           + ", isLauncherColdStart: " + isLauncherColdStart);
        }

        if (setActiveSpec(currentPage)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Calling onUpdateSearch()");
            }
            // For an invalid page, setActiveSpec has already cleared the spec, and the hook is not
            // called.
            onUpdateSearch(activeSearchSpec, isLauncherColdStart);
        }
    }

    @Override
    public void resume(final int currentPage) {
        if (setActiveSpec(currentPage)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Calling onResume()");
            }
            // As in updateSearch, onResume runs only for a page that maps to a spec.
            onResume(activeSearchSpec);
        }
    }

    @Nullable
    protected abstract String getSearchString(final SearchSpec activeSearchSpec);
}
