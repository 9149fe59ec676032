package com.amazon.firelauncher.headerhidereveal;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.view.EnhancedViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides reference to state of header hide reveal for the entire horizontal
 * ViewPager and the pages contained inside this ViewPager. This class contains these
 * functionalities:
 *
 * <ul>
 * <li>Provide the page which currently has hidden header</li>
 * <li>Register views for the page</li>
 * <li>Fetch views for a page</li>
 * <li>Reset and clear the hidden header page</li>
 * <li>Store and provide the last vertical scroll position of each page</li>
 * <li>Clear states and remove the page change listener</li>
 * </ul>
 */
public class HeaderHideRevealStates {
    private static final String TAG = FireLog.getTag(HeaderHideRevealStates.class);
    protected static final int NO_POS = -1;
    /**
     * The instance is shared by all controllers. The hidden page and the scroll map are static, so
     * they outlive cleanUp and any new instance. The views map and pager position belong to each
     * instance.
     */
    private static HeaderHideRevealStates instance;
    protected static final float DEFAULT_Y_POSITION = 0;
    protected static final float DEFAULT_X_POSITION = 0;

    private EnhancedViewPager viewPager;

    private static int currentHiddenHeaderPagePos = NO_POS;
    // The first three pages start with a vertical scroll position of 0.
    private static Map<Integer, Integer> lastScrollYPositionMap = new HashMap<Integer, Integer>(){{
        put(0, 0);
        put(1, 0);
        put(2, 0);
    }};
    private int pagePosition;
    private boolean isUserScroll = false;

    final EnhancedViewPager.SimpleOnPageChangeListener pageChangeListener;
    private Map<Integer, HeaderHideRevealViews> backgroundViewMap = new HashMap<>();

    HeaderHideRevealStates(EnhancedViewPager viewPager) {
        this.viewPager = viewPager;
        this.pageChangeListener = new EnhancedViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int newState) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "newState:" + newState);
                }

                switch (newState) {
                    case 0: // idle
                        isUserScroll = false;
                        break;
                    case 1: // dragging
                        isUserScroll = true;
                        break;
                    case 2: // settling
                        isUserScroll = false;
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This is updated on every scroll callback and read by HorizontalAnimation while
                // pages move.
                pagePosition = position;
            }

        };
        this.viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public static HeaderHideRevealStates getInstance(EnhancedViewPager viewPager){
        // After the first call the viewPager argument is ignored, and the existing instance keeps
        // its original pager.
        if(instance == null){
            instance = new HeaderHideRevealStates(viewPager);
        }

        return instance;
    }

    public void cleanUp(){
        // This only detaches the listener and drops the instance. The static hidden page and
        // scroll positions are left as they are.
        if(instance != null){
            viewPager.removeOnPageChangeListener(pageChangeListener);
            instance = null;
        }
    }

    /**
     * Provide whether the user is dragging the horizontal viewpager.
     *
     * @return true if the user is dragging the viewpager
     */
    public boolean isUserScrolling() {
        return isUserScroll;
    }

    /**
     * Indicate whether the header is currently hidden.
     *
     * @return true if the header is hidden, false otherwise.
     */
    public boolean isHeaderHidden() {
        return this.getCurrentHiddenHeaderPagePos() != NO_POS;
    }

    public int getLastScrollYPosition(int pagePos) {
        return lastScrollYPositionMap.get(pagePos);
    }

    public void setLastScrollYPosition(int pagePos, int lastScrollPosition) {
        lastScrollYPositionMap.put(pagePos, lastScrollPosition);
    }

    /**
     * Provide the page position last reported by the ViewPager while scrolling.
     *
     * @return the current page position
     */
    public int getCurrentPagePosition() {
        return pagePosition;
    }

    /**
     * Reset the hidden header page because the header is now visible again for the page or we're
     * setting a new hidden page.
     */
    public void resetHiddenHeaderPagePos() {
        currentHiddenHeaderPagePos = NO_POS;
    }

    /**
     * Set the current position as the page that contains the hidden header.
     *
     * @param currentPage the position of the page whose header is hidden.
     */
    public void setHiddenHeaderPagePos(int currentPage) {
        currentHiddenHeaderPagePos = currentPage;
    }

    /*
     * Getters and setters
     */
    public int getCurrentHiddenHeaderPagePos() {
        return currentHiddenHeaderPagePos;
    }

    public Map<Integer, HeaderHideRevealViews> getViewsMap() {
        return backgroundViewMap;
    }

    public void registerPageViews(int pagePosition, HeaderHideRevealViews backgroundView) {
        backgroundViewMap.put(pagePosition, backgroundView);
    }

    public void resetVerticalScrollForAllPages(int excludePagePosition) {
        // Only pages with registered views are reset. Each one gets a scroll of 0 and views at y 0
        // with alpha 0.
        for (Integer index: backgroundViewMap.keySet()
        ) {
            if(index == excludePagePosition) {
                continue;
            }
            this.setLastScrollYPosition(index, 0);
            backgroundViewMap.get(index).setYPositionAndAlpha(0, 0f);
        }
    }

    public void resetVerticalScrollForAllPages() {
        // -1 excludes no page unless views were registered under -1.
        this.resetVerticalScrollForAllPages(-1);
    }

    public HeaderHideRevealViews getViewsForPage(int position) {
        return backgroundViewMap.get(position);
    }
}
