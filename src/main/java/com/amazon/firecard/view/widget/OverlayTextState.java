package com.amazon.firecard.view.widget;

import amazon.fluid.widget.State;

import com.amazon.firecard.view.R;

/**
 * Custom state for a text overlay.
 */
public class OverlayTextState extends State {

    private String overlayText;

    public OverlayTextState() {
        // The presenter looks up its state under this same id, which is what pairs the two.
        super(R.id.overlay_text_state);
    }

    /**
     * Set the overlay text for this view.
     * @param overlayText The overlay text
     * @return This state instance.
     */
    public OverlayTextState setOverlayText(String overlayText) {
        // This returns the same instance so calls can be chained after construction.
        this.overlayText = overlayText;
        return this;
    }

    /** @return Overlay text */
    public String getOverlayText() {
        return overlayText;
    }
}
