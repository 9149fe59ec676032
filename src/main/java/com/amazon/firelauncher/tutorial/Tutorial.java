package com.amazon.firelauncher.tutorial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Tutorial is an abstract class that implements workflow for rendering and navigating through
 * tutorial screens.
 * </p>
 *
 * @param <T> The subtype of {@link TutorialPageView} associated with this Tutorial.
 * @param <S> The subtype of {@link Page} associated with this Tutorial.
 */
public abstract class Tutorial<T extends TutorialPageView, S extends Page> {
    private static final String TAG = FireLog.getTag(Tutorial.class);
    protected static final long ANIMATION_DELAY = 1500;

    /**
     * Keyed by Page.getPageLayout(). setupPageViews must add an entry for every layout a page can
     * use, or the lookups below return null and the following call on the view throws.
     */
    protected final HashMap<Integer, T> pageViews = new HashMap<>();  // store views in use for each state
    protected final int containerViewId;
    private ViewGroup containerView;  // the view group containing the concrete tutorial views

    protected final TutorialMode<S> tutorialMode;                     // the mode of the tutorial
    /**
     * Views this tutorial has added to the container; close() removes only these.
     */
    protected final ArrayList<View> currentlyLoadedViews = new ArrayList<>();
    protected final Activity activity;
    protected S currentPage;                     // the current page being rendered
    private boolean inReplayMode;                  // flag indicates if tutorial is in a replayed state
    private boolean wasExternalStart;  // indicates if we were externally triggered

    /**
     * Constructs the base functionality of {@link Tutorial}.  Note this must be extended in
     * order to function properly
     *
     * @param activity The current running activity
     * @param containerViewId The ID of the container view that holds the tutorial.
     * @param tutorialMode The mode of the tutorial
     */
    protected Tutorial(final Activity activity, final int containerViewId,
                       final TutorialMode<S> tutorialMode) {
        this.activity = activity;
        this.containerViewId = containerViewId;
        this.tutorialMode = tutorialMode;
        this.inReplayMode = false;
        this.wasExternalStart = false;
    }

    /**
     * Start the tutorial.
     *
     * @param wasExternalStart should be set to true if this tutorial was triggered by an external flow.
     * @param startingPageNumber the tutorial page to start on
     */
    public void start(final boolean wasExternalStart, final int startingPageNumber) {
        this.wasExternalStart = wasExternalStart;

        // Look up the screen to start on by its page number
        currentPage = tutorialMode.getPages().getPage(startingPageNumber);

        // Drops views from any earlier start so setupPageViews fills a fresh map. getPage returns
        // null for an unknown page number, and showCurrentPage then throws NullPointerException.
        pageViews.clear();
        setupPageViews();
        // Here contents are refreshed and shown before the main view is attached;
        // removeAndShowPage attaches first and shows after.
        showCurrentPage();
        addViewToWindow(pageViews.get(currentPage.getPageLayout()).getMainView());
    }

    /**
     * Replays the tutorial from the first tip.
     */
    public void replay() {
        // Set before prepareForReplay and showNextPage so both see replay mode; only close()
        // clears it.
        inReplayMode = true;
        prepareForReplay();
        showNextPage(tutorialMode.getPages().getPage(0).getIdentifier());
    }

    /**
     * Close the tutorial and remove view from window
     */
    public void close() {
        inReplayMode = false;
        // Only the container is changed while iterating, not this list.
        for (final View view : currentlyLoadedViews) {
            if (view.getParent() == findContainerView()) {
                findContainerView().removeView(view);
            }
        }
        currentlyLoadedViews.clear();
    }

    /**
     * @return The current page number of the tutorial
     */
    public int getCurrentPageNumber() {
        final Integer pageNumber = tutorialMode.getPages().getPageNumber(currentPage.getIdentifier());

        // Null means the current page's identifier is not in this mode's page set; it is reported
        // as IllegalStateException rather than failing when the Integer is unboxed.
        if (pageNumber == null) {
            throw new IllegalStateException(String.format(
                    "The current page identifier %s is not recognized by the page set",
                    currentPage.getIdentifier()));
        }

        return pageNumber;
    }

    /**
     * @return The current mode identifier
     */
    public TutorialMode.Identifier getModeIdentifier() {
        return tutorialMode.getModeIdentifier();
    }

    /**
     * Stops the animations on the current screen.
     */
    void stopCurrentAnimation() {
        // Pages without an executor return null, and then there is nothing to stop.
        final TutorialTaskExecutor taskExecutor = currentPage.getTutorialTaskExecutor();
        if (null != taskExecutor) {
            taskExecutor.stopAnimationExecution();
        }
    }

    /**
     * Displays the next page based on a TutorialAction.
     *
     * @param tutorialAction  the action to take
     */
    public void showNextPage(final TutorialAction tutorialAction) {
        // The current page picks the destination from the action plus the replay and
        // external-start flags.
        final PageIdentifier identifier = currentPage.getNextPageIdentifier(tutorialAction, inReplayMode(), wasExternalStart());
        showNextPage(identifier);
    }

    /**
     * Refreshes and shows the contents of the current page.
     */
    void showCurrentPage() {
        // refreshContents runs before showContents so the animation starts on up-to-date content.
        final T pageView = pageViews.get(currentPage.getPageLayout());
        pageView.refreshContents(currentPage);
        pageView.showContents(currentPage, getPageAnimationEndListener());
    }

    /**
     * Remove current page view and display the page passed
     *
     * @param page the next page to be displayed
     */
    protected void removeAndShowPage(final S page) {
        // The old view is removed before currentPage changes, because its layout key comes from
        // currentPage. If both pages share a layout, the same view is removed and added back.
        removeViewFromWindow(pageViews.get(currentPage.getPageLayout()).getMainView());
        currentPage = page;
        addViewToWindow(pageViews.get(currentPage.getPageLayout()).getMainView());
        showCurrentPage();
    }

    /**
     * Show the next page based on the destination {@link PageIdentifier}
     *
     * @param identifier the identifier for the next set of details
     */
    protected abstract void showNextPage(final PageIdentifier identifier);

    /**
     * Adds concrete view layouts to the view.
     */
    protected abstract void setupPageViews();

    /**
     * Prepares the view for replay.
     */
    protected abstract void prepareForReplay();

    /**
     * Gets an {@link TutorialPageView.AnimationEndListener} for a given {@link Page}.
     */
    protected abstract TutorialPageView.AnimationEndListener getPageAnimationEndListener();

    /**
     * @return the type of this {@link Tutorial}.
     */
    public abstract TutorialType getTutorialType();

    /**
     * add view to window
     *
     * @param view the view that needs to added to window
     */
    void addViewToWindow(final View view) {
        // Returns without adding when the container is missing, the view is already its child or
        // it is already tracked, so repeated calls add a view once.
        final ViewGroup containerView = findContainerView();

        if (containerView == null) {
            RuntimeUtils.warnOrDie(TAG, "addViewToWindow - didn't find container view");
            return;
        }
        if (view.getParent() == containerView) {
            return;
        }
        if (currentlyLoadedViews.contains(view)) {
            return;
        }

        containerView.addView(view);
        currentlyLoadedViews.add(view);
    }

    /**
     * remove view from window
     *
     * @param view the view that needs to be removed from view
     */
    void removeViewFromWindow(final View view) {
        final ViewGroup containerView = findContainerView();

        if (containerView == null) {
            RuntimeUtils.warnOrDie(TAG, "addViewToWindow - didn't find container view");
            return;
        }
        // A view parented elsewhere, or not at all, is left alone and stays in
        // currentlyLoadedViews.
        if (view.getParent() != containerView) {
            return;
        }

        containerView.removeView(view);
        currentlyLoadedViews.remove(view);
    }

    /**
     * Locate container view using containerViewId, only once
     */
    protected ViewGroup findContainerView() {
        // Only a ViewGroup result is cached. A missing or non-ViewGroup result stays null, so the
        // lookup runs again on the next call.
        if (containerView == null) {
            final View containerView = activity.findViewById(containerViewId);
            this.containerView = containerView instanceof ViewGroup ? (ViewGroup) containerView : null;
        }
        return containerView;
    }

    boolean inReplayMode() {
        return inReplayMode;
    }

    boolean wasExternalStart() {
        return wasExternalStart;
    }

    boolean isCompleted() {
        return tutorialMode.isCompleted();
    }

    void recordCompleted() {
        this.tutorialMode.recordCompleted();
    }

}
