package com.amazon.firelauncher.headerhidereveal;

/**
 * The views of a page that follow the hiding and revealing of the header.
 */
public interface  HeaderHideRevealViews {
    /**
     * This method will set alpha of all views.
     * @param alpha target alpha for all views
     */
    void setAlpha(float alpha);

    /**
     * This method will set y position of all views.
     * @param y target y position of view
     */
    void setYPosition(float y);

    /**
     * This method will set y position and alpha of all views.
     * @param y target y position of all views
     * @param alpha target alpha for all views
     */
    void setYPositionAndAlpha(float y, float alpha);

}
