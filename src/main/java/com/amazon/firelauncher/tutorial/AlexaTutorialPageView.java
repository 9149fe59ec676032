/*
 * Builds a decorated page view for the standard Alexa tutorial pages and starts the page's
 * animation tasks when it is shown. create sets up a default builder with the title, body texts
 * and an optional footer and accessibility layout, choosing single-button or two-button views from
 * the size of the page's button set. The constructor then makes the matching button container
 * visible. showContents hands off to the base class and then has the page's executor prepare and
 * schedule its tasks.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.amazon.firelauncher.R;

import java.util.List;

final class AlexaTutorialPageView extends DecoratedTutorialPageView {
    private final Context context;

    static AlexaTutorialPageView create(
            Context context, Page page,
            boolean replayedTutorial, boolean externallyTriggeredTutorial,
            int pageLayout, LayoutInflater layoutInflater, ViewGroup parentViewGroup,
            List<Integer> bodyTextIds,
            Integer footerId,
            TutorialButtonListeners buttonDelegate,
            Integer accessibilitySubLayoutId) {
        DefaultTutorialPageView.Builder builder = new DefaultTutorialPageView.Builder(
                context, replayedTutorial, externallyTriggeredTutorial, pageLayout,
                layoutInflater, parentViewGroup, R.id.page_title,
                bodyTextIds, buttonDelegate);
        // The button count is read here for the builder and again in the return statement for the
        // constructor, with the same flags both times.
        int buttonCount = page.getButtonSet(replayedTutorial, externallyTriggeredTutorial)
                .getButtons().length;
        // Counts other than 1 or 2, including 0, configure no button views in the builder, yet the
        // constructor still shows the multi-button container.
        if (buttonCount == 1) {
            builder.withButtonSetView(R.id.single_button_1);
        } else if (buttonCount == 2) {
            builder.withButtonSetView(R.id.multiple_buttons_1, R.id.multiple_buttons_2);
        }
        if (footerId != null) {
            builder.withFooterView(footerId);
        }
        if (accessibilitySubLayoutId != null) {
            builder.withAccessibilityLayoutId(accessibilitySubLayoutId);
        }
        return new AlexaTutorialPageView(context, builder.build(),
                page.getButtonSet(replayedTutorial, externallyTriggeredTutorial).getButtons().length);
    }

    private AlexaTutorialPageView(Context context, TutorialPageView pageView, int buttonCount) {
        super(pageView);
        this.context = context;
        this.setupButtons(buttonCount);
    }

    private void setupButtons(int buttonCount) {
        View mainView = getMainView();
        // Any count other than 1 shows the R.id.buttons group, so every layout used with more than
        // one button must contain it.
        if (buttonCount == 1) {
            mainView.findViewById(R.id.single_button_1).setVisibility(View.VISIBLE);
        } else {
            mainView.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showContents(Page page, TutorialPageView.AnimationEndListener animationEndListener) {
        super.showContents(page, animationEndListener);
        AccessibilityManager am = (AccessibilityManager) this.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Sound is enabled only when touch exploration is off.
        page.getTutorialTaskExecutor().prepareAndScheduleTasks(context, !am.isTouchExplorationEnabled(), this.getMainView());
    }
}
