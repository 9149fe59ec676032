/*
 * Defines the TOU page of the Alexa tutorial: its layout, the title passed in at construction, an
 * AlexaTouBody built from the map cache, the shared Alexa feature button set and where each button
 * action leads. One task executor is created with the page; whenever it asks its provider to
 * prepare, a single slide-in of the main content is prepared. Opt-in leads to the try-now page and
 * unconfirmed opt-out leads to the confirmation page.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.View;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

final class AlexaTouPage implements Page {
    /**
     * Each task's prepare return value is added to startTimeMs, so the next task starts where the
     * previous one ends; with the single slide-in here, it starts at 0.
     */
    private TutorialTaskExecutor tutorialTaskExecutor = new TutorialTaskExecutor(new TutorialTaskProvider() {
        @Override
        public TutorialTask[] prepare(Context context, boolean enableSound, View container) {
            TutorialTask[] animations = new TutorialTask[] {
                    new SlideInAnimationTask(0, R.id.main_content, null, true)
            };
            long startTimeMs = 0;
            for (int i = 0; i < animations.length; i++) {
                startTimeMs += animations[i].prepare(context, startTimeMs, enableSound, container);
            }
            return animations;
        }
    });
    private final TutorialBody body;
    private final int titleId;

    AlexaTouPage(MapCache mapCache, final int title) {
        this.body = new AlexaTouBody(mapCache);
        this.titleId = title;
    }

    @Override
    public final PageIdentifier getIdentifier() {
        return PageIdentifier.TOU_PAGE;
    }

    @Override
    public int getPageLayout() {
        return R.layout.alexa_ttl_layout_tou;
    }

    @Override
    public int getTitle() {
        return titleId;
    }

    @Override
    public TutorialBody getBody() {
        return body;
    }

    @Override
    public ButtonSet getButtonSet(boolean replayed, boolean externallyTriggered) {
        return AlexaButtonSet.ALEXA_FEATURE_BUTTONS;
    }

    /**
     * Only OPT_IN and OPT_OUT_UNCONFIRMED are accepted; any other action throws
     * IllegalArgumentException, and a null action fails with NullPointerException while the
     * message is built.
     */
    @Override
    public PageIdentifier getNextPageIdentifier(TutorialAction action, boolean replayed, boolean externallyTriggered) {
        if (action == TutorialAction.OPT_OUT_UNCONFIRMED) {
            return PageIdentifier.CONFIRMATION_PAGE;
        } else if (action == TutorialAction.OPT_IN) {
            return PageIdentifier.TRY_NOW_PAGE;
        } else {
            throw new IllegalArgumentException(String.format("Tutorial action %s is not expected", action.name()));
        }
    }

    @Override
    public TutorialTaskExecutor getTutorialTaskExecutor() {
        return tutorialTaskExecutor;
    }

    /**
     * Returns null because this page has neither a footer nor a decorator; the same holds for
     * getPageDecorator below.
     */
    @Override
    public TutorialFooter getFooter() {
        return null;
    }

    @Override
    public PageDecorator getPageDecorator() {
        return null;
    }
}
