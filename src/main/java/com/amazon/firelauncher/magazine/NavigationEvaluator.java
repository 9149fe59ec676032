/*
 * Turns a page index and the scroll amounts toward the previous and next pages into a Navigation
 * result. The base version passes them through unchanged, and subclasses override
 * evaluateNavigation and report their values through the protected setters.
 */
package com.amazon.firelauncher.magazine;

class NavigationEvaluator {
    /**
     * One Navigation instance is reused, so each onNavigate call overwrites the values that
     * earlier callers got back.
     */
    private final Navigation values = new Navigation();

    /**
     * With the base evaluator, onNavigate(1.5f, -40, 60) returns pageIndex 1.5, prevPageScroll -40
     * and nextPageScroll 60.
     */
    public final Navigation onNavigate(final float pageIndex, final int prevPageScroll, final int nextPageScroll) {
        evaluateNavigation(pageIndex, prevPageScroll, nextPageScroll);
        return values;
    }

    protected final void setEvaluatedPageIndex(final float pageIndex) {
        this.values.pageIndex = pageIndex;
    }

    protected final void setEvaluatedPrevPageScroll(final int prevPageScroll) {
        this.values.prevPageScroll = prevPageScroll;
    }

    protected final void setEvaluatedNextPageScroll(final int nextPageScroll) {
        this.values.nextPageScroll = nextPageScroll;
    }

    protected void evaluateNavigation(final float pageIndex, final int prevPageScroll, final int nextPageScroll) {
        setEvaluatedPageIndex(pageIndex);
        setEvaluatedPrevPageScroll(prevPageScroll);
        setEvaluatedNextPageScroll(nextPageScroll);
    }

    public static final class Navigation {

        private float pageIndex;
        private int prevPageScroll;
        private int nextPageScroll;

        public float getPageIndex() {
            return pageIndex;
        }

        public int getPrevPageScroll() {
            return prevPageScroll;
        }

        public int getNextPageScroll() {
            return nextPageScroll;
        }

    }

}
