package com.amazon.firelauncher.tutorial;

/**
 * All of the buttons placed on top of a tutorial page.
 */
interface ButtonSet {
    /**
     * @return A list of buttons to be displayed on top of a tutorial page.
     */
    TutorialButton[] getButtons();
}
