package com.amazon.firelauncher.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firelauncher.R;

/**
 * The view shows a loading message and animation at the bottom of library accompanying
 * the secondary loading indicator to show that the library is loading additional cards
 */
class LibraryLoadingSecondaryViewBuilder implements FixedViewAdapter.ViewBuilder {

    /**
     * Fixed at construction, so every view this builder creates gets the same message setting.
     */
    private final boolean showMessage;

    /**
     * @param showMessage A flag that shows whether the loading text should be displayed
     */
    public LibraryLoadingSecondaryViewBuilder(final boolean showMessage) {
        this.showMessage = showMessage;
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view_secondary, parent, false);

        // When false, the message and dots keep the visibility the layout gives them, and no
        // animation is started.
        if (showMessage) {
            // show loading message and dots animations when flag is kept to true
            View loadingMessage = view.findViewById(R.id.loading_msg);
            loadingMessage.setVisibility(View.VISIBLE);

            LoadingDotsView loadingDotsView = (LoadingDotsView) view.findViewById(R.id.loading_dots);
            loadingDotsView.startAnimation();
        }

        return view;
    }

    /**
     * Nothing to bind, since all setup happens once in createView.
     */
    @Override
    public void bindView(View view) {
    }
}
