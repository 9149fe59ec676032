package com.amazon.firelauncher.tutorial;

import android.os.Bundle;

/**
 * <p>
 * An interface for controlling tutorial state and directing client interaction with tutorials.
 * </p>
 */
public interface TutorialController {
    /**
     * @return the type of the {@link com.amazon.firelauncher.tutorial.Tutorial} maintained by
     *         the controller
     */
    public TutorialType getTutorialType();

    /**
     * @return {@code true} if this hasn't been completed and there's no reason against showing it.
     */
    public boolean shouldShowTutorial();

    /**
     * Resets the state of the tutorial so that it must be replayed again.
     */
    public void resetState();

    /**
     * Starts the controlled tutorial.
     */
    public void startTutorial();

    /**
     * Starts the controlled tutorial on a particular page.
     *
     * @param startingPageNumber the 0-indexed page on which the tutorial should start
     */
    void startTutorial(int startingPageNumber);

    /**
     * Starts the controlled tutorial externally.
     */
    public void startTutorialExternal();

    /**
     * Starts the controlled tutorial externally on a particular page.
     *
     * @param startingPageNumber the 0-indexed page on which the tutorial should start
     */
    public void startTutorialExternal(int startingPageNumber);

    /**
     * Causes the controlled tutorial to enter and paused state.
     */
    public void pauseTutorial();

    /**
     * Causes the controlled tutorial to be closed.
     */
    public void closeTutorial();

    /**
     * Stores state relevant to the controller's management of a tutorial so that it can be
     * restored at a later point in time.
     *
     * @param bundle state is stored within this bundle
     */
    public void saveState(Bundle bundle);

    /**
     * Tear down a tutorial. Will close and reset state of the tutorial
     */
    public void tearDown();

    /**
     * @return {@code true} if the tutorial is active
     */
    public boolean isTutorialActive();

    /**
     * @return {@code true} if the tutorial is completed
     */
    public boolean isCompleted();
}
