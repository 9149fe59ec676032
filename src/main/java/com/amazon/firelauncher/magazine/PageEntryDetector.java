/*
 * Listens to ViewPager page changes and to the launcher's foreground and activity lifecycle
 * callbacks, and turns them into PageEntryListener calls. Every page selection is reported as
 * PAGE_SELECTED. Foregrounding is reported as PAGE_FOREGROUNDED only while trackForeground is set;
 * that flag is cleared after each report and set again, together with an onBackground call to
 * every listener, by a qualifying pause. The remaining lifecycle and scroll callbacks are empty.
 */
package com.amazon.firelauncher.magazine;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.amazon.firecard.utility.ArraySet;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.Launcher;

/**
 * Notifies listeners when a page enters the viewport, either because it was selected or because the launcher
 * returned to the foreground. Foreground entry is reported only once after each onActivityPaused callback that is
 * not caused by a configuration change.
 */
public class PageEntryDetector implements MagazineController.ForegroundStateChangeListener,
        ViewPager.OnPageChangeListener, Launcher.LauncherLifecycleListener {

    private static final String TAG = FireLog.getTag(PageEntryDetector.class);

    private final ArraySet<PageEntryListener> pageEntryListeners = new ArraySet<>();

    /**
     * Starts true, so the first foregrounding after construction is reported even without a prior
     * pause.
     */
    private boolean trackForeground = true;

    /**
     * Null listeners are ignored here and in removePageEntryListener.
     */
    public void addPageEntryListener(final PageEntryListener pageEntryListener) {
        if (pageEntryListener != null) {
            pageEntryListeners.add(pageEntryListener);
        }
    }

    public void removePageEntryListener(final PageEntryListener pageEntryListener) {
        if (pageEntryListener != null) {
            pageEntryListeners.remove(pageEntryListener);
        }
    }

    @Override
    public void onPageScrolled(final int i, final float v, final int i1) {

    }

    @Override
    public void onPageSelected(final int i) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Page selected detected for page index " + i);
        }
        // Event has occurred, notify any listeners
        for (int listenerIndex = pageEntryListeners.size() - 1; listenerIndex >= 0; listenerIndex--) {
            // Selections are reported whatever the value of trackForeground.
            pageEntryListeners.valueAt(listenerIndex).onPageEntry(AdsRefreshEvent.PAGE_SELECTED, i);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int i) {

    }

    @Override
    public void onForegrounded(final int i) {
        // A second foregrounding before the next qualifying pause returns here without notifying
        // anyone.
        if (!trackForeground) {
            return;
        }

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Page foregrounded detected for page index " + i);
        }


        // Event has occurred, notify any listeners
        for (int listenerIndex = pageEntryListeners.size() - 1; listenerIndex >= 0; listenerIndex--) {
            pageEntryListeners.valueAt(listenerIndex).onPageEntry(AdsRefreshEvent.PAGE_FOREGROUNDED, i);
        }

        // Cleared only after every listener has been notified of this foregrounding.
        trackForeground = false;
    }

    @Override
    public void onBackgrounded() {

    }

    @Override
    public void onActivityCreated() {

    }

    @Override
    public void onActivityNewIntent() {

    }

    @Override
    public void onActivityStarted() {

    }

    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityPaused(final boolean isChangingConfigurationsOrFinishing) {
        // Pauses from a configuration change or from finishing neither re-arm the foreground
        // report nor send onBackground.
        if (isChangingConfigurationsOrFinishing) {
            return;
        }

        // Re-arming here lets the next onForegrounded report PAGE_FOREGROUNDED again.
        trackForeground = true;
        // if the app has been backgrounded, notify all of the listeners
        for (int listenerIndex = pageEntryListeners.size() - 1; listenerIndex >= 0; listenerIndex--) {
            pageEntryListeners.valueAt(listenerIndex).onBackground();
        }
    }

    @Override
    public void onActivityStopped() {

    }

    @Override
    public void onActivityDestroyed() {

    }

    /**
     * Gets the cause and page index for each entry, and onBackground when a qualifying pause
     * happens.
     */
    public interface PageEntryListener {

        void onPageEntry(final AdsRefreshEvent refreshEvent, final int pageIndex);

        void onBackground();
    }
}
