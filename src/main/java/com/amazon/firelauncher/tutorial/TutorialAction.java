package com.amazon.firelauncher.tutorial;

/**
 * <p>
 * An enum that represents the various actions a user can take within a {@link Tutorial}.
 * </p>
 */
public enum TutorialAction {
    /**
     * Passed to Page.getNextPageIdentifier to pick the next page.
     */
    START,
    EXIT,
    COMPLETE,
    REPLAY,
    CONTINUE,
    OPT_IN,
    OPT_OUT_UNCONFIRMED,
    CONFIRM_OPT_OUT,
    UNDO_OPT_OUT,
}
