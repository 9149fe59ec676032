/*
 * Supplies what every Alexa confirmation page shares: the confirmation identifier, the learn-more
 * footer, the confirmation layout and a two-step animation that slides in the text and fades in a
 * settings screen. Subclasses add buttons, body text, title and routing.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.View;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

/**
 * A confirmation page for the Alexa tutorial.
 */
abstract class AlexaConfirmationPage implements Page {
    private final TutorialFooter footer;

    AlexaConfirmationPage(final MapCache mapCache) {
        this.footer = new AlexaLearnMoreFooter(mapCache);
    }

    @Override
    public PageIdentifier getIdentifier() {
        return PageIdentifier.CONFIRMATION_PAGE;
    }

    @Override
    public TutorialFooter getFooter() {
        return footer;
    }

    /**
     * The provider builds new task objects on each prepare call, so an earlier run leaves no
     * prepared state in the tasks it returns.
     */
    private TutorialTaskExecutor tutorialTaskExecutor =
        new TutorialTaskExecutor(
            new TutorialTaskProvider() {
                @Override
                public TutorialTask[] prepare(
                        final Context context,
                        final boolean isPlaySoundEnabled,
                        final View targetView) {
                    final TutorialTask[] tutorialTasks = new TutorialTask[] {
                            new SlideInAnimationTask(
                                    0L,
                                    R.id.all_text_sub_layout,
                                    null,
                                    true),
                            new FadeInAnimationTask(R.id.alexa_ttl_tablet_quick_actions_settings)
                    };
                    // Running total of time: each task is prepared at the point where the earlier
                    // ones end and returns its own length. If the slide-in reports 600, the
                    // fade-in is prepared at 600 and endTime becomes 600 plus the fade-in's
                    // length.
                    long endTime = 0L;

                    for (int i = 0; i < tutorialTasks.length; i++) {
                        endTime +=
                                tutorialTasks[i].prepare(
                                    context,
                                    endTime,
                                    isPlaySoundEnabled,
                                    targetView);
                    }

                    return tutorialTasks;
                }
            });

    @Override
    public TutorialTaskExecutor getTutorialTaskExecutor() {
        return tutorialTaskExecutor;
    }

    @Override
    public PageDecorator getPageDecorator() {
        return null;
    }

    @Override
    public int getPageLayout() {
        return R.layout.alexa_ttl_layout_confirmation;
    }

}
