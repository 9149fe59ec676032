/*
 * Inflates the downloaded-toggle layout and connects its DownloadedToggle to a shared
 * DownloadedToggleViewModel. createView finds the toggle in the new layout and stores it in a
 * SimpleDownloadedToggleWrapper. bindView then hands that stored wrapper to the view model, so it
 * depends on createView having run first.
 */
package com.amazon.firelauncher.view;

import amazon.fluid.widget.DownloadedToggle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firelauncher.R;

/**
 * DownloadedToggleViewBuilder creates and binds a {@link DownloadedToggle} view for a {@link DownloadedToggleViewModel} to render.
 */
public class DownloadedToggleViewBuilder implements FixedViewAdapter.ViewBuilder {
    private final DownloadedToggleViewModel toggleState;
    private DownloadedToggleViewModel.DownloadedToggleWrapper downloadedToggle;

    public DownloadedToggleViewBuilder(DownloadedToggleViewModel toggleState) {
        this.toggleState = toggleState;
    }

    @Override
    public View createView(final ViewGroup parent) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.downloaded_toggle_layout, parent, false);

        final DownloadedToggle toggle = (DownloadedToggle) layout.findViewById(R.id.downloaded_toggle);
        // Kept in a field because bindView receives only the View, so it passes along this most
        // recently created wrapper instead of looking the toggle up again.
        this.downloadedToggle = new SimpleDownloadedToggleWrapper(toggle);

        return layout;
    }

    @Override
    public void bindView(final View view) {
        toggleState.setToggle(downloadedToggle);
    }
}
