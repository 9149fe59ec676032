package com.amazon.firelauncher.tutorial;

/**
 * <p>
 * A data transfer object for button-cell detail.
 * </p>
 * <p>
 * <b>Note: </b>Assumes that the button represented by the cell will have a click listener
 * associated with it prior to being rendered.
 * </p>
 */
public class TutorialButton {
    /**
     * This is a string resource ID, not the text itself.
     */
    private final int displayTextResId;
    /**
     * The action for this button. Its click listener has to be attached before the button is
     * rendered.
     */
    private final TutorialAction tutorialAction;

    /**
     * C'tor. Builds a new tutorial button.
     *
     * @param displayTextResId the text to display on the button
     * @param type the type that will trigger a transition to the next page
     */
    public TutorialButton(final int displayTextResId, final TutorialAction type) {
        this.displayTextResId = displayTextResId;
        tutorialAction = type;
    }

    /**
     * @return The button's text.
     */
    public int getDisplayTextResId() {
        return displayTextResId;
    }

    /**
     * @return The action associated with the button.
     */
    public TutorialAction getAction() {
        return tutorialAction;
    }
}
