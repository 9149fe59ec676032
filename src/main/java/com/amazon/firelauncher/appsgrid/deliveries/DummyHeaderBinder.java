/*
 * A SwappableHeaderBinder that reports itself disabled, GONE and zero height, claims no view
 * holders and creates none. Its bind, listener, lifecycle, impression and edit-mode methods all do
 * nothing.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.ui.HeaderBinder;
import com.amazon.firelauncher.metrics.ImpressionMetricsHandler;

/**
 * No-op {@link SwappableHeaderBinder} that is never enabled and shows nothing.
 */
public class DummyHeaderBinder implements SwappableHeaderBinder {
    private static final String TAG = FireLog.getTag(DummyHeaderBinder.class);
    /**
     * Derived from the tag string's hash, so the value is fixed for this class name and returned
     * by getViewType.
     */
    private static final int VIEW_TYPE = TAG.hashCode();

    @Override
    public int getHeaderVisibility() {
        return View.GONE;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isSupportedView(RecyclerView.ViewHolder holder) {
        // Claims no holder, so no row is ever handed to this binder's bind methods on that basis.
        return false;
    }

    @Override
    public boolean evaluate() {
        return false;
    }

    @Override
    @Nullable
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Returns null, matching isEnabled false.
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void unbindViewHolder(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void registerBoundsChangedListener(HeaderBinder.BoundsChangedListener listener) {

    }

    @Override
    public void unregisterBoundsChangedListener(HeaderBinder.BoundsChangedListener listener) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void setImpressionHandler(@NonNull ImpressionMetricsHandler impressionHandler) {

    }

    @Override
    public void onEditModeStart() {

    }

    @Override
    public void onEditModeEnd() {

    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public int getHeight() {
        // Height stays 0, so there is never a bounds change to report.
        return 0;
    }
}
