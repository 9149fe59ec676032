package com.amazon.firelauncher.tutorial;

/**
 * <p>
 * Implementers are able to notify registered listeners of tutorial actions via
 * {@link #actionPerformed(com.amazon.firelauncher.tutorial.TutorialAction, com.amazon.firelauncher.tutorial.TutorialType)}.
 * </p>
 */
public interface TutorialActionsNotifier {

    /**
     * Notifies the implementer that an action was performed in a given tutorial.
     *
     * @param action the action that was performed
     * @param tutorialType the tutorial in which the action was performed
     */
    void actionPerformed(final TutorialAction action, final TutorialType tutorialType);

    /**
     * Register a new listener for tutorial-action callbacks.
     *
     * @param tutorialType the tutorial to observe
     * @param listener the listener to be notified of actions in the given tutorial
     */
    void registerListener(final TutorialType tutorialType, final Listener listener);

    /**
     * Removes the given listener from the list of callbacks supported by the implementer.
     *
     * @param tutorialType the tutorial for which the listener was registered
     * @param listener the listener to remove
     */
    void deregisterListener(final TutorialType tutorialType, final Listener listener);

    /**
     * <p>
     * A listener interface through which clients are notified of actions taken during tutorials.
     * </p><p>
     * A listener should be registered through
     * {@link TutorialActionsNotifier#registerListener(TutorialType, Listener)}. Registered listeners
     * should be unregistered via
     * {@link TutorialActionsNotifier#deregisterListener(TutorialType, Listener)}.
     * </p>
     */
    public interface Listener {

        /**
         * Called when an action is taken in the tutorial for which this listener is registered.
         *
         * @param action the action take within the tutorial
         */
        void onTutorialAction(final TutorialAction action);
    }
}
