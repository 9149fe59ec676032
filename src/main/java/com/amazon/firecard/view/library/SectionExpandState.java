package com.amazon.firecard.view.library;

import com.amazon.firecard.template.Template;

/**
 * Tracks one expanded or collapsed state shared by all sections, plus how many items each
 * secondary row reveals or hides.
 */
public interface SectionExpandState {

    /**
     * Set the expansion state of all sections.
     */
    void setState(ExpansionStateResponder.State newState);

    /**
     * @return true if sections are expanded, false if they are not.
     */
    boolean getExpanded();

    /**
     * Given a secondary row, the number of items hidden by default (collapsed state). In other words
     * the number of items below the first the user can reveal with a click on a "tail".
     *
     * @param sec {@link Template} with secondary info to measure.
     * @return the number of hidden secondary info items for the provided row.
     */
    int hiddenCount(Template sec);

    /**
     * @return true if the item is not hidden (collapsed), false otherwise.
     */
    boolean isRevealed(Template sec, int index);

    /**
     * @param sec template to measure
     * @return number of visible items
     */
    int revealedCount(Template sec);

    /**
     * @param sec template to measure
     * @return total number of items (hidden and revealed).
     */
    int size(Template sec);

    /**
     * Notified when the expand collapse state changes.
     */
    interface ExpandStateListener {
        void onExpandStateChanged(SectionExpandState currentState);
    }

    /**
     * Register and unregister listeners to get notified when the expand collapse state changes.
     */
    void registerListener(ExpandStateListener listener);
    void unregisterListener(ExpandStateListener listener);

    /**
     * A fixed one-item state: it is never expanded, has size 1 with only index 0 revealed, and
     * hides nothing. setState and listener registration do nothing, so no listener is ever
     * notified.
     */
    SectionExpandState DEFAULT = new SectionExpandState() {
        @Override
        public void setState(ExpansionStateResponder.State newState) {}

        @Override
        public boolean getExpanded() {
            return false;
        }

        @Override
        public int hiddenCount(Template sec) {
            return 0;
        }

        @Override
        public boolean isRevealed(Template sec, int index) {
            // This agrees with size 1 = revealedCount 1 + hiddenCount 0.
            return index == 0;
        }

        @Override
        public int size(Template sec) {
            return 1;
        }

        @Override
        public int revealedCount(Template sec) {
            return 1;
        }

        @Override
        public void registerListener(ExpandStateListener listener) {}

        @Override
        public void unregisterListener(ExpandStateListener listener) {}
    };
}
