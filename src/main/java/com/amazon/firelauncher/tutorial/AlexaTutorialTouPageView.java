/*
 * Builds the TOU page view by wrapping a standard Alexa page view that has three body texts
 * (privacy summary, FAQ summary and agreement), no footer and no accessibility sub-layout.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.amazon.firelauncher.R;

import java.util.Arrays;

public final class AlexaTutorialTouPageView extends DecoratedTutorialPageView {
    public AlexaTutorialTouPageView(Context context, Page page, boolean replayedTutorial,
                                    boolean externallyTriggeredTutorial, int pageLayout,
                                    LayoutInflater layoutInflater, ViewGroup parentViewGroup,
                                    TutorialButtonListeners buttonDelegate) {
        // The inner view is already decorated by AlexaTutorialPageView, and this class wraps it
        // once more without adding behaviour of its own.
        super(AlexaTutorialPageView.create(context, page, replayedTutorial,
                externallyTriggeredTutorial, pageLayout, layoutInflater, parentViewGroup,
                Arrays.asList(R.id.alexa_tou_privacy_summary, R.id.alexa_tou_faq_summary,
                        R.id.alexa_tou_agreement), null, buttonDelegate, null));
    }
}
