/*
 * Defines the hands-free try-now page: it slides in the text block, plays a spoken prompt with
 * wake-word tasks around it, and shows a weather command bubble with the chrome animation, whose
 * text the decorator supplies. Its buttons depend on whether the Alexa app experience is on, and
 * it always names the tips page as the next page.
 */
package com.amazon.firelauncher.tutorial;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

/**
 * Try Now page for the hands-free Alexa tutorial.
 */
final class AlexaComboTryNowPage extends AlexaTryNowPage {
    private final TutorialBody body =
            new SimpleTutorialBody(R.string.alexa_ww_tutorial_demo_description);
    /**
     * Sets the weather bubble's text; the view with this id is the one the chrome-animation task
     * below targets, and it must be a TextView for the cast to succeed.
     */
    private final PageDecorator pageDecorator =
        new PageDecorator() {
            @Override
            public void decoratePage(final View content) {
                final TextView tryMeSubtitle = (TextView) content.findViewById(R.id
                                                            .alexa_ttl_try_now_weather);
                tryMeSubtitle.setText(R.string.alexa_ww_try_now_weather);
            }
        };

    AlexaComboTryNowPage(final MapCache mapCache, final Handler soundHandler) {
        super(mapCache, new TutorialTask[] {
                new SlideInAnimationTask(
                        0,
                        R.id.all_text_sub_layout,
                        null,
                    true),
                new WakeWordTask(soundHandler, true),
                new AsyncSoundTask(
                        soundHandler,
                        R.raw.alexa_prompt_try_it_now_hands_free,
                        new WakeWordTask(soundHandler, false)),
                new CommandWithChromeAnimationTask(
                        R.id.alexa_ttl_try_now_weather,
                        R.id.alexa_chrome,
                        false)
        });
    }

    @Override
    public TutorialBody getBody() {
        return body;
    }

    @Override
    public ButtonSet getButtonSet(final boolean isReplay, final boolean isAlexaEnabled) {
        // The flag is read on every call, unlike the page set, which reads it once when built;
        // with the app experience on only Finish is offered, otherwise Continue.
        if (LauncherState.isAlexaAppExperienceEnabled()) {
            return AlexaButtonSet.FINISH_BUTTON;
        } else {
            return AlexaButtonSet.CONTINUE_BUTTON;
        }
    }

    @Override
    public PageIdentifier getNextPageIdentifier(final TutorialAction performedAction,
                                                final boolean isReplay,
                                                final boolean isAlexaEnabled) {
        return PageIdentifier.TIPS_PAGE;
    }

    @Override
    public PageDecorator getPageDecorator() {
        return pageDecorator;
    }

    @Override
    public int getTitle() {
        return R.string.alexa_ww_tutorial_demo_title;
    }
}
