/*
 * Builds a tips page that implements Page directly. Its executor's provider creates one soundless
 * slide-in task for main_content on each prepare call and prepares its tasks one after another
 * with a running start time. The body holds three tip strings and the footer links to settings.
 * The page has no decorator, always shows replay and finish buttons, and always leads back to
 * INTRO_PAGE.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.View;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

/**
 * The tips page of the Alexa tutorial, with usage tips and a link to the Alexa settings.
 */
public final class AlexaTipsPage implements Page {

    /**
     * Created once. The provider inside it builds new task objects on every prepare call, so no
     * task state carries over between showings.
     */
    private final TutorialTaskExecutor tutorialTaskExecutor;
    private final TutorialBody body;
    private final TutorialFooter footer;

    public AlexaTipsPage(final MapCache mapCache) {
        this.tutorialTaskExecutor = new TutorialTaskExecutor(
                new TutorialTaskProvider() {
                    @Override
                    public TutorialTask[] prepare(final Context context, final boolean shouldPlaySound, final View mainView) {
                        final TutorialTask[] regularAnimationTasks = new TutorialTask[] {
                                new SlideInAnimationTask(0L, R.id.main_content, null, true),
                        };

                        // Each prepare call receives the running start time and returns an amount
                        // that is added to it, so each later task starts after the earlier ones.
                        // With the single task here, that task is prepared at start time 0.
                        long startTime = 0;
                        for (int i = 0; i < regularAnimationTasks.length; ++i) {
                            TutorialTask task = regularAnimationTasks[i];
                            startTime += task.prepare(context, startTime, shouldPlaySound, mainView);
                        }
                        return regularAnimationTasks;
                    }
                }
        );
        // Three tip strings; AlexaTipsPageView supplies three text view ids for the body.
        body = new TipsTutorialBody(R.string.alexa_tutorial_lock_screen_tip, R.string.alexa_tutorial_wake_word_tip, R.string.alexa_tutorial_quick_action_tip);
        footer = new AlexaSettingsFooter();
    }

    @Override
    public PageIdentifier getIdentifier() {
        return PageIdentifier.TIPS_PAGE;
    }

    @Override
    public int getTitle() {
        return R.string.alexa_tutorial_tips_title;
    }

    @Override
    public TutorialBody getBody() {
        return body;
    }

    @Override
    public TutorialFooter getFooter() {
        return footer;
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
    public int getPageLayout() {
        return R.layout.alexa_ttl_layout_tips;
    }

    @Override
    public PageDecorator getPageDecorator() {
        // Returns null, whereas the PTT pages return a decorator.
        return null;
    }


    @Override
    public TutorialTaskExecutor getTutorialTaskExecutor() {
        return tutorialTaskExecutor;
    }
}
