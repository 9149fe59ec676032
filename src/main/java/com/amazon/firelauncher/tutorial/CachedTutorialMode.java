package com.amazon.firelauncher.tutorial;

/**
 * A special implementation of TutorialMode that fetches and caches getModeIdentifier()
 * and getPages() on initialization.
 * @param <T> the page subclass managed by this mode
 */
// package private visibility
// CHECKSTYLE IGNORE FINAL_CLASS
final class CachedTutorialMode<T extends Page> extends DecoratedTutorialMode<T> {
    private Identifier identifier;
    private TutorialPageSet<T> pageSet;
    private boolean initialized;

    /**
     * Construct the cached instance.
     * @param tutorialMode a pure TutorialMode instance to decorate with caching functionality
     */
    CachedTutorialMode(final TutorialMode<T> tutorialMode) {
        super(tutorialMode);
    }

    /**
     * Initialize the cache by fetching the mode identifier and pages from the decorated mode.
     */
    void initialize() {
        identifier = super.getModeIdentifier();
        pageSet = super.getPages();
        initialized = true;
    }

    @Override
    public Identifier getModeIdentifier() {
        verifyInitialized();
        return identifier;
    }

    @Override
    public TutorialPageSet<T> getPages() {
        verifyInitialized();
        return pageSet;
    }

    private void verifyInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Cannot access pages or tutorial mode identifier before initialization");
        }
    }
}
