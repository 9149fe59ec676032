/*
 * Runs the Alexa tutorial over a cached mode that decides which pages exist. The public
 * constructors build button listeners that report to a notifier and wrap an AlexaTutorialMode in a
 * CachedTutorialMode shared with the base class. start initializes that cache before the base
 * start runs. setupPageViews inflates one view per page the mode supplies and keys it by layout id
 * in pageViews, and replay rebuilds all of them. Moving to another page disables the current
 * buttons and stops its animations before the base swaps pages.
 */
package com.amazon.firelauncher.tutorial;

import android.app.Activity;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.amazon.firecard.alexastateclient.AlexaState;
import com.amazon.firecard.alexastateclient.DeviceAlexaState;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

import java.util.Collections;

final class AlexaTutorial extends Tutorial<TutorialPageView, Page> {
    private static final String TAG = FireLog.getTag(AlexaTutorial.class);
    private final CachedTutorialMode<Page> cachedTutorialMode;
    private final TutorialPageView.AnimationEndListener animationEndListener = new TutorialPageView.AnimationEndListener() {
        @Override
        public void onAnimationEnd() {
            // Nothing to do when a page animation ends.
        }
    };
    private final TutorialButtonListeners listeners;

    private AlexaTutorial(Activity activity, int fragmentLocationId, TutorialButtonListeners listeners,
                          CachedTutorialMode<Page> cachedTutorialMode) {
        super(activity, fragmentLocationId, cachedTutorialMode);

        this.listeners = listeners;
        this.cachedTutorialMode = cachedTutorialMode;
    }

    /**
     * Production path: button presses are reported to the notifier under the Alexa tutorial type,
     * and Alexa state comes from the shared DeviceAlexaState instance.
     */
    AlexaTutorial(Activity activity, int fragmentLocationId, MapCache mapCache, Handler handler,
                  TutorialActionsNotifier notifier) {
        this(activity, fragmentLocationId,
                new NotifyingTutorialButtonListeners(TutorialType.ALEXA_TUTORIAL, notifier),
                DeviceAlexaState.getInstance(), mapCache, handler);
    }

    /**
     * Button listeners and Alexa state are taken as parameters here instead of being created, and
     * the resulting mode is wrapped in a cache before reaching the private constructor.
     */
    AlexaTutorial(Activity activity, int fragmentLocationId, TutorialButtonListeners buttonListeners,
                  AlexaState alexaState, MapCache mapCache, Handler handler) {
        this(activity, fragmentLocationId, buttonListeners,
                new CachedTutorialMode<Page>(new AlexaTutorialMode(activity, alexaState, mapCache, handler)));
    }

    @Override
    protected TutorialPageView.AnimationEndListener getPageAnimationEndListener() {
        return this.animationEndListener;
    }

    @Override
    public void start(boolean externallyTriggered, int pageNumber) {
        // The cached mode is initialized first, so it is ready for any page lookup the base start
        // performs.
        this.cachedTutorialMode.initialize();
        super.start(externallyTriggered, pageNumber);
    }

    @Override
    public void setupPageViews() {
        // Every page is inflated through a dark-theme wrapper, whatever theme the activity itself
        // uses.
        LayoutInflater layoutInflater = LayoutInflater.from(new ContextThemeWrapper(this.activity, R.style.Theme_Fluid_Dark));
        // Every identifier is tried, but insertPageView skips any id the current mode has no page
        // for, so the set of views follows the mode.
        for (PageIdentifier id : PageIdentifier.values()) {
            insertPageView(this.cachedTutorialMode.getPages(), id, layoutInflater);
        }
    }

    @Override
    public TutorialType getTutorialType() {
        return TutorialType.ALEXA_TUTORIAL;
    }

    @Override
    protected void prepareForReplay() {
        // Only the current page's main view is removed from the window before the map is cleared
        // and rebuilt, which requires the current page's layout to be present in pageViews.
        removeViewFromWindow(this.pageViews.get(this.currentPage.getPageLayout()).getMainView());
        this.pageViews.clear();
        this.setupPageViews();
    }

    @Override
    protected void showNextPage(PageIdentifier pageId) {
        // Don't allow another button press while the next page is transitioning.
        this.pageViews.get(this.currentPage.getPageLayout()).setButtonsEnabled(false);
        // The outgoing page's animations are stopped so they don't keep running while its view is
        // replaced.
        this.currentPage.getTutorialTaskExecutor().stopAnimationExecution();
        // The next page is looked up by identifier in the cached mode, which is the same source
        // setupPageViews used.
        super.removeAndShowPage(this.cachedTutorialMode.getPages().getPage(pageId));
    }

    @Override
    public void close() {
        // The current page's animations are stopped before the base close runs.
        this.currentPage.getTutorialTaskExecutor().stopAnimationExecution();
        super.close();
    }

    private void insertPageView(TutorialPageSet<Page> pages, PageIdentifier id, LayoutInflater layoutInflater) {
        Page page = pages.getPage(id);
        if (page == null) {
            // Pages missing from the current mode are skipped.
            return;
        }
        // Each page needs the container; if it is missing, warnOrDie reports the problem and that
        // page gets no view.
        ViewGroup contentContainer = findContainerView();
        if (contentContainer == null) {
            RuntimeUtils.warnOrDie(TAG, "insertPageView - didn't find container view");
            return;
        }
        int pageLayout = page.getPageLayout();

        // INTRO and CONFIRMATION get identical views with the learn-more footer, TRY_NOW gets the
        // same view without a footer, and TOU and TIPS use their own view classes.
        DecoratedTutorialPageView pageView;
        switch (id) {
            case INTRO_PAGE:
                pageView = AlexaTutorialPageView.create(this.activity, page, inReplayMode(), wasExternalStart(),
                        pageLayout, layoutInflater, contentContainer,
                        Collections.singletonList(R.id.page_text), R.id.alexa_learn_more_footer,
                        this.listeners, R.id.all_text_sub_layout);
                break;
            case TOU_PAGE:
                pageView = new AlexaTutorialTouPageView(this.activity, page, inReplayMode(), wasExternalStart(),
                        pageLayout, layoutInflater, contentContainer, this.listeners);
                break;
            case CONFIRMATION_PAGE:
                pageView = AlexaTutorialPageView.create(this.activity, page, inReplayMode(), wasExternalStart(),
                        pageLayout, layoutInflater, contentContainer,
                        Collections.singletonList(R.id.page_text), R.id.alexa_learn_more_footer,
                        this.listeners, R.id.all_text_sub_layout);
                break;
            case TRY_NOW_PAGE:
                pageView = AlexaTutorialPageView.create(this.activity, page, inReplayMode(), wasExternalStart(),
                        pageLayout, layoutInflater, contentContainer,
                        Collections.singletonList(R.id.page_text), null,
                        this.listeners, R.id.all_text_sub_layout);
                break;
            case TIPS_PAGE:
                pageView = new AlexaTipsPageView(this.activity, page, inReplayMode(), wasExternalStart(),
                        pageLayout, layoutInflater, contentContainer, this.listeners);
                break;
            // This throws only for an identifier the mode does provide a page for, because ids
            // without a page returned earlier; a new PageIdentifier used by a mode needs a case
            // here.
            default:
                throw new IllegalStateException(String.format("Page type %s is not expected for the Alexa tutorial", id));
        }
        // Views are keyed by layout id, so two pages sharing a layout would overwrite each other;
        // showNextPage and prepareForReplay find views through this key.
        this.pageViews.put(pageLayout, pageView);
    }
}
