package com.amazon.firelauncher.tutorial;

/**
 * Allows tutorial pages to be decorated. Useful when the delegate TutorialPageSet already exists,
 * and must be wrapped to perform alternate behavior.
 * @param <T> the page type managed by this mode (is a subclass of Page)
 */
abstract class DecoratedTutorialPageSet<T extends Page> implements TutorialPageSet<T> {
    /**
     * Forwards every lookup and returns the delegate's result unchanged. Subclasses override only
     * the lookups they alter.
     */
    private final TutorialPageSet<T> pageSet;

    /**
     * Constructs a new instance that will decorate the specified TutorialPageSet by default.
     * @param pageSet the delegate TutorialPageSet
     */
    DecoratedTutorialPageSet(final TutorialPageSet<T> pageSet) {
        this.pageSet = pageSet;
    }

    @Override
    public T getPage(final PageIdentifier identifier) {
        return pageSet.getPage(identifier);
    }

    @Override
    public T getPage(final int pageNumber) {
        return pageSet.getPage(pageNumber);
    }

    @Override
    public Integer getPageNumber(final PageIdentifier identifier) {
        return pageSet.getPageNumber(identifier);
    }
}
