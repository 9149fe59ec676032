/*
 * Turns each tutorial action into a click listener that reports that action, along with the
 * tutorial type fixed at construction, to one shared notifier. The listener keeps no view state
 * and forwards every click unchanged.
 */
package com.amazon.firelauncher.tutorial;

import android.view.View;

/**
 * Implementation of {@link TutorialButtonListeners} that will notify a {@link TutorialActionsNotifier}
 * whenever any of the buttons are clicked.
 */
final class NotifyingTutorialButtonListeners implements TutorialButtonListeners {
    private final TutorialType tutorialType;
    private final TutorialActionsNotifier notifier;

    NotifyingTutorialButtonListeners(final TutorialType tutorialType, final TutorialActionsNotifier notifier) {
        this.tutorialType = tutorialType;
        this.notifier = notifier;
    }

    @Override
    public View.OnClickListener getListener(final TutorialAction tutorialAction) {
        // A new listener is built on each call, so two calls for the same action give distinct
        // objects that report to the same notifier.
        return new NotifyingClickListener(tutorialAction, tutorialType, notifier);
    }

    private static class NotifyingClickListener implements View.OnClickListener {
        private final TutorialAction action;
        private final TutorialType type;
        private final TutorialActionsNotifier notifier;

        NotifyingClickListener(final TutorialAction action, final TutorialType type,
                               final TutorialActionsNotifier notifier) {
            this.action = action;
            this.type = type;
            this.notifier = notifier;
        }

        @Override
        public void onClick(final View v) {
            notifier.actionPerformed(action, type);
        }
    }
}
