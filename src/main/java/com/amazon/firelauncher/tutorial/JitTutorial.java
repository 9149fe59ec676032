package com.amazon.firelauncher.tutorial;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.NewUserTracker;
import com.amazon.firelauncher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The just-in-time welcome tutorial. New users get the NewPages, everyone else the OtaPages. Pages
 * with an arrow pattern animate the arrows and swipe the magazine along with them; their buttons
 * show only once the arrows are done.
 */
final class JitTutorial extends Tutorial<TutorialPageView, JitPage> {
    private static final String TAG = FireLog.getTag(JitTutorial.class);

    private final MagazineActions magazineActions;
    private final TutorialButtonListeners listeners;
    private final CachedTutorialMode<JitPage> cachedTutorialMode;
    private final List<View> arrowViews = new ArrayList<>();
    private final TutorialPageView.AnimationEndListener animationEndListener =
            new TutorialPageView.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    // Nothing to do when a page animation ends.
                }
            };
    private ArrowAnimator arrowAnimator;
    /**
     * Pages swiped by changePage() since the arrow page was shown; changePage(ArrowPattern) swipes
     * them back.
     */
    private int swipedPages;

    JitTutorial(final Activity activity, final int containerViewId,
                final MagazineActions magazineActions, final TutorialActionsNotifier notifier) {
        this(activity, containerViewId, magazineActions,
                new NotifyingTutorialButtonListeners(TutorialType.JIT_TUTORIAL, notifier),
                new CachedTutorialMode<>(new JitTutorialMode(activity)));
    }

    private JitTutorial(final Activity activity, final int containerViewId,
                        final MagazineActions magazineActions, final TutorialButtonListeners listeners,
                        final CachedTutorialMode<JitPage> cachedTutorialMode) {
        super(activity, containerViewId, cachedTutorialMode);
        this.magazineActions = magazineActions;
        this.listeners = listeners;
        this.cachedTutorialMode = cachedTutorialMode;
    }

    @Override
    public void start(final boolean wasExternalStart, final int startingPageNumber) {
        // The page set is chosen on every start, as the user may have become a new user since.
        cachedTutorialMode.initialize();
        super.start(wasExternalStart, startingPageNumber);
        showPageEffects();
    }

    @Override
    public void close() {
        if (arrowAnimator != null) {
            arrowAnimator.hideArrows();
        }
        super.close();
    }

    @Override
    protected void showNextPage(final PageIdentifier identifier) {
        // No second button press while the next page is coming in.
        pageViews.get(currentPage.getPageLayout()).setButtonsEnabled(false);
        removeAndShowPage(cachedTutorialMode.getPages().getPage(identifier));
        showPageEffects();
    }

    @Override
    protected void setupPageViews() {
        final ViewGroup container = findContainerView();
        if (container == null) {
            RuntimeUtils.warnOrDie(TAG, "setupPageViews - didn't find container view");
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final TutorialPageSet<JitPage> pages = cachedTutorialMode.getPages();
        for (final PageIdentifier id : PageIdentifier.values()) {
            final JitPage page = pages.getPage(id);
            if (page == null || pageViews.containsKey(page.getPageLayout())) {
                continue;
            }
            pageViews.put(page.getPageLayout(), new DefaultTutorialPageView.Builder(activity,
                    inReplayMode(), wasExternalStart(), page.getPageLayout(), inflater, container,
                    R.id.page_title, Collections.singletonList(R.id.page_text), listeners)
                    .withButtonSetView(R.id.multiple_buttons_1, R.id.multiple_buttons_2)
                    .withAccessibilityLayoutId(R.id.all_text_sub_layout)
                    .build());
        }
        if (arrowAnimator == null) {
            arrowAnimator = new ArrowAnimator(this, inflateArrows(inflater, container, 0f),
                    inflateArrows(inflater, container, 180f), inflateArrows(inflater, container, 90f),
                    inflateArrows(inflater, container, 270f));
        } else {
            // close() took the arrows off the window along with the pages.
            for (final View arrows : arrowViews) {
                addViewToWindow(arrows);
            }
        }
    }

    @Override
    protected void prepareForReplay() {
        arrowAnimator.hideArrows();
        magazineActions.resetMagazine();
        removeViewFromWindow(pageViews.get(currentPage.getPageLayout()).getMainView());
        pageViews.clear();
        setupPageViews();
    }

    @Override
    protected TutorialPageView.AnimationEndListener getPageAnimationEndListener() {
        return animationEndListener;
    }

    @Override
    public TutorialType getTutorialType() {
        return TutorialType.JIT_TUTORIAL;
    }

    /**
     * Swipes the magazine in the direction of the current page's arrows.
     */
    void changePage() {
        if (magazineActions.swipePage(currentPage.getArrowPattern())) {
            swipedPages++;
        }
    }

    /**
     * Swipes back, in the given direction, the pages that changePage() swiped.
     */
    void changePage(final ArrowPattern arrowPattern) {
        for (; swipedPages > 0; swipedPages--) {
            magazineActions.swipePage(arrowPattern);
        }
    }

    /**
     * Shows the buttons of the current page once its arrows are done.
     */
    void showButtons() {
        for (final Button button : pageViews.get(currentPage.getPageLayout()).getButtons()) {
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the magazine to the page's channel and starts its arrows, if it has any.
     */
    private void showPageEffects() {
        magazineActions.goToPage(currentPage.getChannel());
        arrowAnimator.hideArrows();
        final boolean hasArrows = currentPage.getArrowPattern() != ArrowPattern.NONE;
        for (final Button button : pageViews.get(currentPage.getPageLayout()).getButtons()) {
            button.setVisibility(hasArrows ? View.INVISIBLE : View.VISIBLE);
        }
        if (hasArrows) {
            // The page view was added after the arrows, so the arrows go back on top.
            for (final View arrows : arrowViews) {
                arrows.bringToFront();
            }
            swipedPages = 0;
            arrowAnimator.AnimateArrows(currentPage.getArrowPattern(), ANIMATION_DELAY, true);
        }
    }

    private ArrowLayout inflateArrows(final LayoutInflater inflater, final ViewGroup container,
                                      final float rotation) {
        final View arrows = inflater.inflate(R.layout.tutorial_arrows, container, false);
        arrows.setRotation(rotation);
        arrowViews.add(arrows);
        addViewToWindow(arrows);
        return new ArrowLayout(arrows);
    }

    /**
     * NewPages for a new user, OtaPages otherwise; completion is the JIT TUTORIAL_COMPLETED pref.
     */
    private static final class JitTutorialMode implements TutorialMode<JitPage> {
        private final Context context;
        private final SettingHolder<Boolean> completionPref;

        JitTutorialMode(final Context context) {
            this.context = context.getApplicationContext();
            this.completionPref = LauncherPrefHolder.createBoolHolder(this.context,
                    TutorialType.JIT_TUTORIAL.getCompletedSharedPrefName(), false);
        }

        @Override
        public Identifier getModeIdentifier() {
            return isNewUser() ? Identifier.JIT_NEW_USER : Identifier.JIT_OTA;
        }

        @Override
        public TutorialPageSet<JitPage> getPages() {
            final List<Pair<PageIdentifier, JitPage>> pages = new ArrayList<>();
            for (final JitPage page : isNewUser() ? NewPages.values() : OtaPages.values()) {
                pages.add(Pair.create(page.getIdentifier(), page));
            }
            return new SimpleTutorialPageSet<>(pages);
        }

        @Override
        public boolean isCompleted() {
            return completionPref.getValue();
        }

        @Override
        public void recordCompleted() {
            completionPref.putValue(true);
        }

        private boolean isNewUser() {
            return NewUserTracker.isNewUser(context,
                    ((LauncherApp) context).getMapCache().getAccountId());
        }
    }
}
