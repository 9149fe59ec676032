/*
 * Holds what every Alexa intro page has in common: the intro identifier and layout, the learn-more
 * footer, and an executor that prepares a task list supplied by the subclass, in array order.
 * Subclasses provide the tasks, body, buttons, title and routing.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.View;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

/**
 * Provides common facilities for Alexa-based intro pages.
 */
abstract class AlexaIntroPage implements Page {
    private static final String TAG = FireLog.getTag(AlexaIntroPage.class);

    private TutorialTaskExecutor tutorialTaskExecutor;
    private final TutorialFooter footer;

    AlexaIntroPage(final TutorialTask[] tasks,
                   final MapCache mapCache) {
        this.tutorialTaskExecutor =
                new TutorialTaskExecutor(
                    new TutorialTaskProvider() {
                        @Override
                        public TutorialTask[] prepare(
                                final Context context,
                                final boolean isHandsFreeMode,
                                final View screenContent) {
                            // Each task is prepared at the sum of the lengths returned before it;
                            // with lengths 500 and 2013, the third task starts at 2513.
                            long endTime = 0L;

                            for (int i = 0; i < tasks.length; i++) {
                                // The flag is passed unchanged as each task's sound-enabled
                                // argument.
                                endTime += tasks[i].prepare(
                                    context,
                                    endTime,
                                    isHandsFreeMode,
                                    screenContent);
                            }

                            // The same array is returned on every call, so the same task objects
                            // are prepared again rather than rebuilt.
                            return tasks;
                        }
                    });
        this.footer = new AlexaLearnMoreFooter(mapCache);
    }

    @Override
    public PageIdentifier getIdentifier() {
        return PageIdentifier.INTRO_PAGE;
    }

    @Override
    public TutorialFooter getFooter() {
        return footer;
    }

    @Override
    public TutorialTaskExecutor getTutorialTaskExecutor() {
        return tutorialTaskExecutor;
    }

    @Override
    public int getPageLayout() {
        return R.layout.alexa_ttl_layout_intro;
    }
}
