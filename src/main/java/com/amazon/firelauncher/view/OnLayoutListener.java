package com.amazon.firelauncher.view;

/**
 * Implemented by objects that must run work after the layout updates.
 */
public interface OnLayoutListener {

    /**
     * Callback triggered when the layout is updated.
     */
    void onLayout();

}
