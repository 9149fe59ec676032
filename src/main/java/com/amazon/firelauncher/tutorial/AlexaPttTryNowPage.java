/*
 * Builds the closing page of the PTT tutorial by passing AlexaTryNowPage four tasks (a text
 * slide-in, a prompt sound, a home-button fade-in and a weather bubble slide-in) plus a one-string
 * body. A decorator sets the weather bubble's text. Buttons and navigation ignore both flags: the
 * page always shows replay and finish and always leads back to INTRO_PAGE.
 */
package com.amazon.firelauncher.tutorial;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

/**
 * The last page of the PTT tutorial, which lets the user try Alexa.
 */
final class AlexaPttTryNowPage extends AlexaTryNowPage {
    private final TutorialBody body;
    private final PageDecorator pageDecorator;

    AlexaPttTryNowPage(final MapCache mapCache, final Handler handler) {
        // MapCache comes before the task array in this super call. The weather bubble targeted by
        // the last task is the same view that decoratePage fills.
        super(mapCache,
                new TutorialTask[]{
                new SlideInAnimationTask(0L, R.id.all_text_sub_layout, null, true),
                new AsyncSoundTask(handler, R.raw.alexa_prompt_try_it_now_ptt),
                new FadeInAnimationTask(R.id.alexa_home_button),
                new SlideInAnimationTask(0L, R.id.alexa_ttl_try_now_weather, null, false)});

        // Only a display string is given, with no separate accessibility string like the intro
        // page has.
        body = new SimpleTutorialBody(R.string.alexa_ptt_tutorial_demo_description);

        this.pageDecorator = new PageDecorator() {
            @Override
            public void decoratePage(final View mainView) {
                // The id must name a TextView in the inflated layout, otherwise the cast or
                // setText fails.
                TextView askWeatherTextView = (TextView) mainView.findViewById(R.id.alexa_ttl_try_now_weather);
                askWeatherTextView.setText(R.string.alexa_ptt_try_now_weather);
            }
        };
    }

    @Override
    public int getTitle() {
        return R.string.alexa_ptt_tutorial_demo_title;
    }

    @Override
    public TutorialBody getBody() {
        return body;
    }

    @Override
    public ButtonSet getButtonSet(final boolean isReplayed, final boolean isExternal) {
        return AlexaButtonSet.REPLAY_FINISH_BUTTONS;
    }

    @Override
    public PageIdentifier getNextPageIdentifier(final TutorialAction performedAction, final boolean isReplayed,
                                                final boolean isExternal) {
        return PageIdentifier.INTRO_PAGE;
    }

    @Override
    public PageDecorator getPageDecorator() {
        return pageDecorator;
    }
}
