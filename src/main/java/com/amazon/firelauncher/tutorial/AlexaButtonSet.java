package com.amazon.firelauncher.tutorial;

import com.amazon.firelauncher.R;

/**
 * Buttons for Alexa-based tutorials.
 */
public enum AlexaButtonSet implements ButtonSet {
    /** Only has a continue button. */
    CONTINUE_BUTTON(new TutorialButton(R.string.alexa_tutorial_next_button, TutorialAction.CONTINUE)),

    /** Enables the user to opt-in or opt-out of using Alexa on the device. */
    ALEXA_FEATURE_BUTTONS(
            new TutorialButton(R.string.alexa_tutorial_alexa_opt_out_button, TutorialAction.OPT_OUT_UNCONFIRMED),
            new TutorialButton(R.string.alexa_tutorial_alexa_opt_in_button, TutorialAction.OPT_IN)),

    /** Lets the user {@link TutorialAction#CONFIRM_OPT_OUT} or {@link TutorialAction#UNDO_OPT_OUT}. */
    ALEXA_CONFIRMATION_BUTTONS(
            new TutorialButton(R.string.alexa_tutorial_back_button, TutorialAction.UNDO_OPT_OUT),
            new TutorialButton(R.string.alexa_tutorial_alexa_opt_out_confirm_button, TutorialAction.CONFIRM_OPT_OUT)),

    /** Accommodates "replay" mode by replacing Continue with TTL-specific actions. */
    REPLAY_FINISH_BUTTONS(
            new TutorialButton(R.string.alexa_tutorial_replay_button, TutorialAction.REPLAY),
            new TutorialButton(R.string.alexa_tutorial_finish_button, TutorialAction.COMPLETE)),

    /** Closes out the tutorial without any additional user interaction. */
    FINISH_BUTTON(new TutorialButton(R.string.alexa_tutorial_finish_button, TutorialAction.COMPLETE));

    /**
     * Holds one or two buttons in declaration order.
     */
    private final TutorialButton[] buttons;

    /**
     * Varargs lets single-button and two-button sets share one constructor.
     */
    AlexaButtonSet(final TutorialButton... buttons) {
        this.buttons = buttons;
    }

    /**
     * Returns the enum's own array rather than a copy, so every caller sees the same instances.
     */
    @Override
    public TutorialButton[] getButtons() {
        return buttons;
    }
}
