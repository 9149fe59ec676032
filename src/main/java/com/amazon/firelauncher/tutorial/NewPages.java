package com.amazon.firelauncher.tutorial;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.channels.ContentChannels;

/**
 *  Enumeration that represents all of the pages in the Tutorial.
 */
public enum NewPages implements JitPage {
    /**
     * Declaration order is the page order: getNextPageIdentifier steps by ordinal, so inserting or
     * reordering constants changes navigation.
     */
    PAGE1(
        PageIdentifier.PAGE1,
        R.string.new_tutorial_welcome_title, //title
        R.string.new_tutorial_welcome_description, //body
        JitButtonSet.BUTTON_EXIT_NEXT, //button-set
        R.layout.tutorial_layout_solid_welcome, //layout
        ArrowPattern.NONE, //arrow
        ContentChannels.APPS, //selected navigation channel
        null //content description
    ),
    PAGE2(
        PageIdentifier.PAGE2,
        R.string.new_tutorial_home_title, //title
        R.string.new_tutorial_home_description, //body
        JitButtonSet.BUTTON_EXIT_NEXT, //button-set
        R.layout.tutorial_gradient, //layout
        ArrowPattern.NONE, //arrow
        ContentChannels.APPS, //selected navigation channel
        null //content description
    ),
    PAGE3(
        PageIdentifier.PAGE3,
        R.string.new_tutorial_content_pages_title, //title
        R.string.new_tutorial_content_pages_description, //body
        JitButtonSet.BUTTON_EXIT_NEXT, //button-set
        R.layout.tutorial_layout_content_gradient, //layout
        ArrowPattern.NONE, //arrow
        ContentChannels.APPS, //selected navigation channel
        null //content description
    ),
    /**
     * Last constant, so its next page wraps back to PAGE1.
     */
    PAGE4(
        PageIdentifier.PAGE4,
        R.string.new_tutorial_switching_content_title, //title
        R.string.new_tutorial_switching_content_description, //body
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

    /**
     * Must not be null, because getChannel dereferences it.
     */
    private final ContentChannel channel;

    /**
     * Optional string resource id; null makes the body text its own content description.
     */
    private final Integer contentDescription;

    /**
     * Creates a Page
     *
     * @param identifier Unique identifier for this enumeration
     * @param titleResId Resource identifier for the title of the page.
     * @param bodyResId Resource identifier for the body content of the page.
     * @param buttonSetType Enumeration that represents the set of buttons available on a page.
     * @param pageLayout Resource identifier for the page layout. Determines
     *        widget placement and arrow layout.
     * @param arrowPattern Arrow configuration
     * @param channel channel
     */
    NewPages(final PageIdentifier identifier,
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
        // Builds a new body on every call; the two-argument form is used only when a content
        // description id was given.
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
        // The pages loop: with four constants, PAGE4 has ordinal 3, 4 == 3 + 1, so PAGE1 follows
        // it. values() returns a fresh array on each call.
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
        // Returns the channel position minus one, so a channel at position 1 yields 0.
        return this.channel.getPosition() - 1;
    }

    @Override
    public int getPageLayout() {
        return this.pageLayout;
    }

    @Override
    public TutorialFooter getFooter() {
        // These pages have no footer, decorator or task executor, so callers get null for each.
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
