/*
 * Builds the tips page view by delegating to AlexaTutorialPageView.create and wrapping the result
 * in DecoratedTutorialPageView. It passes three body text view ids, the settings_text id for the
 * footer and content_layout as the content id. The three ids match the count of tip strings in
 * AlexaTipsPage's body.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.amazon.firelauncher.R;

import java.util.Arrays;

/**
 * Page view for the Alexa tutorial tips page.
 */
public class AlexaTipsPageView extends DecoratedTutorialPageView {
    public AlexaTipsPageView(final Context context,
                             final Page page,
                             final boolean isReplayed, final boolean isExternal,
                             final int layoutId,
                             final LayoutInflater inflater,
                             final ViewGroup parentView,
                             final TutorialButtonListeners buttonListeners) {
        super(AlexaTutorialPageView.create(context, page, isReplayed, isExternal, layoutId, inflater, parentView,
                Arrays.asList(R.id.text1, R.id.text2, R.id.text3), R.id.settings_text, buttonListeners, R.id.content_layout));
    }
}
