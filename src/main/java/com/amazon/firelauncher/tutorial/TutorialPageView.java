package com.amazon.firelauncher.tutorial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * <p>
 * An interface presenting all of the behaviors associated with the dynamic interface for a single
 * screen of a {@link Tutorial}.  For example this would include title text,
 * body text, footer text, and any buttons.
 * </p>
 */
interface TutorialPageView {
    /**
     * Called when tutorial content needs to be refreshed.
     *
     * @param page a Page representing which the underlying data representing the page.
     */
    void refreshContents(final Page page);

    /**
     * Called when tutorial content needs to have animations started.
     *
     * @param listener a listener to execute when the animation has completed
     */
    void showContents(final Page page, final AnimationEndListener listener);

    /**
     * @return The top-level view.
     */
    View getMainView();

    /**
     * @return The holder for the many items in the internal layout
     */
    ViewGroup getContainerView();

    /**
     * @return The view containing the content for page title text.
     */
    TextView getTitleView();

    /**
     * @return a list containing the body text views.  may be empty.
     */
    List<TextView> getBodyViews();

    /**
     * @return The button views that drive navigation.
     */
    List<Button> getButtons();

    /**
     * @return The footer's text view.
     */
    TextView getFooterView();

    /**
     * Interface for an {@link AnimationEndListener}.
     */
    public interface AnimationEndListener {
        /**
         * Method executed when the tutorial view has completed showing its contents.
         */
        void onAnimationEnd();
    }

    /**
     * Sets the buttons to be enabled/disabled.
     *
     * @param enabled {@code true} to set them enabled, {@code false} to set them disabled.
     */
    void setButtonsEnabled(boolean enabled);
}
