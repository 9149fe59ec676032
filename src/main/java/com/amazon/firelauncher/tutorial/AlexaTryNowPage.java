/*
 * Base for the try-now page: it fixes the page identifier and layout and wraps the tasks given by
 * a subclass in one executor, while title, body, buttons and navigation are left to subclasses.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.View;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

abstract class AlexaTryNowPage implements Page {
    private final TutorialTaskExecutor tutorialTaskExecutor;

    AlexaTryNowPage(MapCache mapCache, final TutorialTask[] tasks) {
        final TutorialTask[] animations = tasks;

        // The provider captures the caller's array itself, not a copy, and re-prepares the same
        // tasks on every call with cumulative start times, so they play one after another.
        this.tutorialTaskExecutor = new TutorialTaskExecutor(new TutorialTaskProvider() {
            @Override
            public TutorialTask[] prepare(Context context, boolean enableSound, View container) {
                long startTimeMs = 0;
                for (int i = 0; i < animations.length; i++) {
                    startTimeMs += animations[i].prepare(context, startTimeMs, enableSound, container);
                }
                return animations;
            }
        });
    }

    @Override
    public PageIdentifier getIdentifier() {
        return PageIdentifier.TRY_NOW_PAGE;
    }

    @Override
    public int getPageLayout() {
        return R.layout.alexa_ttl_layout_try_now;
    }

    @Override
    public TutorialTaskExecutor getTutorialTaskExecutor() {
        return tutorialTaskExecutor;
    }

    @Override
    public TutorialFooter getFooter() {
        return null;
    }
}
