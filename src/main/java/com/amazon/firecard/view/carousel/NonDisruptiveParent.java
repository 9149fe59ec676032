package com.amazon.firecard.view.carousel;

import com.amazon.firecard.template.Item;

/**
 * Interface for the object directly above the AdapterWrapper when it's defined by the Template
 * to be non-disruptive.  This will allow that object to communicate visibility information
 * back up so that the adapter can be signalled to update its size and contents.
 */
public interface NonDisruptiveParent {
    /**
     * Identifier which never extracts an ID, so every item is treated as visible.
     */
    class NullNonDisruptiveIdentifier implements NonDisruptiveItemIdentifier {
        /**
         * Stateless, so a single shared instance serves every caller.
         */
        public static final NullNonDisruptiveIdentifier INSTANCE = new NullNonDisruptiveIdentifier();

        @Override
        public String extractId(final Item item) {
            // A null id makes NonDisruptiveAdapter treat every item as visible, so this identifier
            // never hides anything.
            return null;
        }

        @Override
        public boolean isIntrinsicallyVisible(final Item item) {
            return true;
        }
    }

    /**
     * Extracts a unique ID for a given Item. This allows the adapter to match individual sub-views
     * to their underlying template component.
     * <p>
     * Null may be returned for items that are not tracked; such items are always visible.
     */
    interface NonDisruptiveItemIdentifier
    {
        /**
         * Returns a string identifier to use to update subView visibility.
         * @param item the underlying component that is used to create the subview
         */
        String extractId(final Item item);

        /**
         * Returns true if the item given is intrinsically visible.
         */
        boolean isIntrinsicallyVisible(final Item item);
    }

    /**
     * Sets the current visibility for the parent view.
     * @param isVisible The state the parent will be going into
     * @param delayed Whether or not the visibility change is delayed to wait for an animation
     *                to complete
     */
    void setParentVisible(final boolean isVisible, final boolean delayed);

    /**
     * The visibility for the parent of the recyclerview.  While the parent is not visible, the
     * NonDisruptiveAdapter refreshes its item visibilities from the template.
     */
    boolean isParentVisible();

    /**
     * Supplies the identifier used to match items against the saved visible ids.
     */
    void setNonDisruptiveItemIdentifier(NonDisruptiveItemIdentifier nonDisruptiveItemIdentifier);
}
