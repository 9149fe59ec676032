package com.amazon.firecard.view.library;

import android.animation.Animator;

/**
 * Something that animates when the section holding it expands or collapses.
 */
public interface ExpansionStateResponder {

    /**
     * Expansion states of a section.
     */
    enum State {
        COLLAPSED,
        COLLAPSING,
        EXPANDED,
        EXPANDING
    }

    /**
     * @return The animation to run while expanding, or null for none
     */
    Animator getExpandAnimations();

    /**
     * @return The animation to run while collapsing, or null for none
     */
    Animator getCollapseAnimations();
}
