package com.amazon.firelauncher.tutorial;

/**
 * <p>
 * An interface through which a {@link TutorialController} may access a particular
 * {@link Tutorial}'s set of {@link Page}.
 * </p><p>
 * A {@link TutorialMode} provides a {@link TutorialPageSet} for direct
 * association with a {@link TutorialController}.
 * </p>
 *
 * @param <T> The subtype of Page contained in the set being provided.
 */
interface TutorialPageSet<T extends Page> {
    /**
     * Gets a page by an identifier.
     *
     * @param identifier Page identifier.  May be a value returned by the calling controller or
     *                   a page itself (see {@link Page#getNextPageIdentifier}).
     * @return A page for the given identifier or null if one can't be found or if it's the wrong
     * type.
     */
    T getPage(final PageIdentifier identifier);

    /**
     * Tries to find the page numeric/ordinal position in the flow which corresponds to the given
     * identifier. This numeric identifier is provided in cases where very strict linear tutorial navigation
     * is required.
     *
     * @return The page number or null if not found.
     */
    Integer getPageNumber(final PageIdentifier identifier);

    /**
     * Gets a page by page number
     *
     * @param pageNumber The 0-index page number assigned to the page.
     * @return The page for the given number or null if one can't be found.
     */
    T getPage(final int pageNumber);
}
