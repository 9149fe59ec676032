package com.amazon.firelauncher.tutorial;

/**
 * A TutorialMode decorator that allows modes to decorate existing modes.
 * @param <T> the page type managed by this mode (is subclass of Page)
 */
abstract class DecoratedTutorialMode<T extends Page> implements TutorialMode<T> {
    /**
     * Forwards all four methods. Subclasses override only what they change, as CachedTutorialMode
     * does for the identifier and pages.
     */
    private final TutorialMode<T> tutorialMode;

    /**
     * Constructs a new instance that will decorate the specified TutorialMode by default.
     * @param tutorialMode the delegate TutorialMode
     */
    DecoratedTutorialMode(final TutorialMode<T> tutorialMode) {
        this.tutorialMode = tutorialMode;
    }

    @Override
    public Identifier getModeIdentifier() {
        return tutorialMode.getModeIdentifier();
    }

    @Override
    public TutorialPageSet<T> getPages() {
        return tutorialMode.getPages();
    }

    @Override
    public boolean isCompleted() {
        return tutorialMode.isCompleted();
    }

    @Override
    public void recordCompleted() {
        tutorialMode.recordCompleted();
    }
}
