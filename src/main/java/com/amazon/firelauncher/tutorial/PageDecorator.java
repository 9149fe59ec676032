package com.amazon.firelauncher.tutorial;

import android.view.View;

/** Decorates a page for tutorial */
public interface PageDecorator {
    /**
     * Applies a decoration to the given view.
     *
     * @param pagecontentView parent layout for the tour page
     **/
    void decoratePage(View pagecontentView);
}
