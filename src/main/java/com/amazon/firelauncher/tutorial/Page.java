package com.amazon.firelauncher.tutorial;

/**
 * This interface describes a page in a tutorial. Each page has a title, body text,
 * button set, and an identifier.
 */
public interface Page {
    /** @return Page identifier */
    PageIdentifier getIdentifier();

    /** @return String resource id for this page's title */
    int getTitle();

    /** @return Body of this page */
    TutorialBody getBody();

    /**
     * @param isReplay whether this page is being replayed
     * @param isExternal whether the tutorial was started externally
     * @return The set of buttons that should be visible on this page.
     */
    ButtonSet getButtonSet(final boolean isReplay, final boolean isExternal);

    /**
     * @param performedAction Action that the current page performed.
     * @param isReplay whether this page is being replayed
     * @param isExternal whether the tutorial was started externally
     * @return Identifier of the next page to navigate to in the tutorial.
     */
    PageIdentifier getNextPageIdentifier(final TutorialAction performedAction,
                                         final boolean isReplay,
                                         final boolean isExternal);

    /** @return The layout resource that should be applied for this Page. */
    int getPageLayout();

    /** @return The footer that should be applied to this Page */
    TutorialFooter getFooter();

    /**
     * @return PageDecorator to apply to this page, or null if none
     */
    PageDecorator getPageDecorator();

    /**
     * @return TutorialTaskExecutor for this page's tasks, or null if none
     */
    TutorialTaskExecutor getTutorialTaskExecutor();
}
