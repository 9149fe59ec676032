/*
 * Push-to-talk counterpart of the hands-free confirmation page, with the same body, title, buttons
 * and routing; the layout, footer and animations come from AlexaConfirmationPage.
 */
package com.amazon.firelauncher.tutorial;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

/**
 * User confirmation after choosing to enable the Alexa feature on a push-to-talk tutorial.
 */
final class AlexaPttConfirmationPage extends AlexaConfirmationPage {
    private final TutorialBody body =
            new SimpleTutorialBody(R.string.alexa_tutorial_confirmation_description);

    AlexaPttConfirmationPage(final MapCache mapCache) {
        super(mapCache);
    }

    @Override
    public ButtonSet getButtonSet(final boolean isReplay, final boolean isAlexaEnabled) {
        // The undo/confirm pair is returned whatever the replay or Alexa state.
        return AlexaButtonSet.ALEXA_CONFIRMATION_BUTTONS;
    }

    @Override
    public TutorialBody getBody() {
        return body;
    }

    @Override
    public PageIdentifier getNextPageIdentifier(
            final TutorialAction performedAction,
            final boolean isReplay,
            final boolean isAlexaEnabled) {
        // The performed action is ignored: any button leads to the terms page.
        return PageIdentifier.TOU_PAGE;
    }

    @Override
    public int getTitle() {
        return R.string.alexa_tutorial_confirmation_title;
    }
}
