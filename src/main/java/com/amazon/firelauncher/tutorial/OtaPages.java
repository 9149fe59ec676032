package com.amazon.firelauncher.tutorial;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.channels.ContentChannels;

/** Enumeration that represents all of the pages in the Tutorial. */
enum OtaPages implements JitPage {
    /**
     * Order matters as in NewPages: the next page follows ordinal order and wraps to PAGE1 after
     * the last constant.
     */
    PAGE1(
        PageIdentifier.PAGE1,
        R.string.ota_tutorial_welcome_title, //title
        R.string.ota_tutorial_welcome_description, //body
        JitButtonSet.BUTTON_EXIT_NEXT, //button-set
        R.layout.tutorial_layout_solid_welcome, //layout
        ArrowPattern.NONE, //arrow
        ContentChannels.APPS, //selected navigation channel
        null //content description
    ),
    PAGE2(
        PageIdentifier.PAGE2,
        R.string.ota_tutorial_home_title, //title
        R.string.ota_tutorial_home_description, //body
        JitButtonSet.BUTTON_EXIT_NEXT, //button-set
        R.layout.tutorial_gradient, //layout
        ArrowPattern.NONE, //arrow
        ContentChannels.APPS, //selected navigation channel
        null //content description
    ),
    /**
     * Reuses PAGE2's title with a second body, so the home topic spans two pages.
     */
    PAGE3(
        PageIdentifier.PAGE3,
        R.string.ota_tutorial_home_title, //title
        R.string.ota_tutorial_home_part_2, //body
        JitButtonSet.BUTTON_EXIT_NEXT, //button-set
        R.layout.tutorial_gradient, //layout
        ArrowPattern.NONE, //arrow
        ContentChannels.APPS, //selected navigation channel
        null //content description
    ),
    PAGE4(
        PageIdentifier.PAGE4,
        R.string.ota_tutorial_content_pages_title, //title
        R.string.ota_tutorial_content_pages_description, //body
        JitButtonSet.BUTTON_EXIT_NEXT, //button-set
        R.layout.tutorial_layout_content_gradient, //layout
        ArrowPattern.NONE, //arrow
        ContentChannels.APPS, //selected navigation channel
        null //content description
    ),
    /**
     * Last constant, so its next page is PAGE1.
     */
    PAGE5(
        PageIdentifier.PAGE5,
        R.string.ota_tutorial_switching_content_title, //title
        R.string.ota_tutorial_switching_content_description, //body
        JitButtonSet.BUTTON_EXIT_NEXT, //button-set
        R.layout.tutorial_gradient, //layout
        ArrowPattern.RTL, //arrow
        ContentChannels.APPS, //selected navigation channel
        null //content description
    );

    /** Unique identifier for a given page. */
    private final PageIdentifier identifier;

    /** Resource identifier for the title of the page. */
    private final int titleResId;

    /** Resource identifier for the body content of the page. */
    private final int bodyResId;

    /** Enumeration that represents the set of buttons that are available on a page. */
    private final ButtonSet buttonSetType;

    /** Resource identifier for the page layout. Determines widget placement and arrow layout. */
    private final int pageLayout;

    /** Arrow configuration for this page. */
    private final ArrowPattern arrowPattern;

    /** Channel that we should navigate to when displaying this page */
    private final ContentChannel channel;

    /**
     * Optional string resource id; null makes the body text its own content description.
     */
    private final Integer contentDescription;

    /**
     * @param identifier Unique identifier for this enumeration
     * @param titleResId Resource identifier for the title of the page.
     * @param bodyResId Resource identifier for the body content of the page.
     * @param buttonSetType Enumeration that represents the set of buttons available on a page.
     * @param pageLayout Resource identifier for the page layout. Determines
     *        widget placement and arrow layout.
     * @param arrowPattern Arrow configuration
     * @param channel Channel that we should navigate to when displaying this page
     */
    OtaPages(final PageIdentifier identifier,
                          final int titleResId,
                          final int bodyResId,
                          final ButtonSet buttonSetType,
                          final int pageLayout,
                          final ArrowPattern arrowPattern,
                          final ContentChannel channel,
                          final Integer contentDescId) {
        this.identifier = identifier;
        this.titleResId = titleResId;
        this.bodyResId = bodyResId;
        this.buttonSetType = buttonSetType;

        this.pageLayout = pageLayout;
        this.arrowPattern = arrowPattern;
        this.channel = channel;
        this.contentDescription = contentDescId;
    }

    @Override
    public PageIdentifier getIdentifier() {
        return identifier;
    }

    @Override
    public int getTitle() {
        return titleResId;
    }

    @Override
    public TutorialBody getBody() {
        // A new body on every call; a content description id is passed only when one is set.
        return contentDescription == null
                ? new SimpleTutorialBody(bodyResId)
                : new SimpleTutorialBody(bodyResId, contentDescription);
    }

    @Override
    public ButtonSet getButtonSet(final boolean isCoachmark, final boolean tutorialCompleted) {
        return buttonSetType;
    }

    @Override
    public PageIdentifier getNextPageIdentifier(final TutorialAction performedAction,
                                                final boolean isCoachmark,
                                                final boolean tutorialCompleted) {
        // With five constants, PAGE5 has ordinal 4, 5 == 4 + 1, so navigation wraps to PAGE1.
        if (values().length == ordinal() + 1) {
            return PAGE1.getIdentifier();
        }
        return values()[ordinal()+1].getIdentifier();
    }

    @Override
    public ArrowPattern getArrowPattern() {
        return arrowPattern;
    }

    @Override
    public int getChannel() {
        // Channel position minus one: position 1 gives 0. The channel must not be null.
        return this.channel.getPosition() - 1;
    }

    @Override
    public int getPageLayout() {
        return this.pageLayout;
    }

    @Override
    public TutorialFooter getFooter() {
        // No footer, decorator or task executor for these pages; callers receive null.
        return null;
    }

    @Override
    public PageDecorator getPageDecorator() {
        return null;
    }

    @Override
    public TutorialTaskExecutor getTutorialTaskExecutor() {
        return null;
    }

}
