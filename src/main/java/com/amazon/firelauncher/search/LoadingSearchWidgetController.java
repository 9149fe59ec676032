/*
 * Placeholder controller used while no search widget state is known. It only shows or hides its
 * root view and moves it vertically. It ignores specs, listeners and lifecycle calls, and reports
 * every open request as not handled.
 */
package com.amazon.firelauncher.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.List;

final class LoadingSearchWidgetController implements SearchWidgetController {
    private final ViewGroup rootView;

    public LoadingSearchWidgetController(final ViewGroup rootView) {
        this.rootView = rootView;
    }

    @Override
    public void setOnSearchOpenedListener(@Nullable OnSearchOpenedListener listener) {
        // Intentional no-op
    }

    @Override
    public void setSearchSpecs(@Nullable List<SearchSpec> searchSpecs) {
        // Intentional no-op
    }

    @Override
    public void showSearchView() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearchView() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void resume(final int currentPage) {
        // Intentional no-op
    }

    @Override
    public void pause() {
        // Intentional no-op
    }

    @Override
    public void init() {
        // Intentional no-op
    }

    @Override
    public void destroy() {
        // Intentional no-op
    }

    @Override
    public void setTranslation(float translation) {
        // Translation is applied on the Y axis only, matching the vertical offset the other
        // controllers receive.
        rootView.setTranslationY(translation);
    }

    @Override
    public boolean openSearch(final int currentPage) {
        // Always false, since there is nothing loaded to open; callers treat the request as
        // unhandled.
        return false;
    }

    @Override
    public void updateSearch(final int currentPage, final boolean isLauncherColdStart) {
        // Intentional no-op
    }
}
