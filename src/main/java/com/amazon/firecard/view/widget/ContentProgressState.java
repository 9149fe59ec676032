package com.amazon.firecard.view.widget;

import amazon.fluid.widget.ProgressState;

import com.amazon.firecard.view.R;

/**
 * A View State for presenting content level generic progress, overlaid along the bottom.
 *
 * @see ContentProgressPresenter
 */
public class ContentProgressState extends ProgressState {
    private String overlayText;

    public ContentProgressState() {
        // This id must match the one ContentProgressPresenter.update looks up.
        super(R.id.content_progress_state);
    }

    /**
     * Configure the state's overlay text.
     *
     * @param overlayText The text to display beneath the progress bar
     * @return This state for chaining.
     */
    public ContentProgressState setOverlayText(String overlayText) {
        // Null or empty text makes the presenter show a percentage instead.
        this.overlayText = overlayText;
        return this;
    }

    /**
     * @return The text displayed beneath the progress bar.
     */
    public String getOverlayText() {
        return overlayText;
    }
}
