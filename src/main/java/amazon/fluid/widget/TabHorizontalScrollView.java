/*
 * Wraps a TabStrip in a horizontal scroll view and forwards tab operations to it, adding scrolling
 * on top. Whenever the strip reports a selection, a posted runnable smooth-scrolls so the selected
 * tab ends up centered in the visible width.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * A container for tab view including Horizontal Scroll feature
 */
/* package */ class TabHorizontalScrollView extends HorizontalScrollView implements TabContainer {

    private TabStrip mTabStrip;

    /**
     * Reads the selected tab when it runs, not when it was posted, so it centers whatever is
     * selected at that moment.
     */
    private final Runnable mScrollToTabRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToTab(mTabStrip.getSelectedTab());
        }
    };

    private final TabStrip.OnItemSelectedListener mOnItemSelectedListener =
        new TabStrip.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectedChild) {
                // Posting defers the scroll until after the strip's selection callback returns,
                // rather than scrolling inside it.
                post(mScrollToTabRunnable);
        }
    };

    public TabHorizontalScrollView(Context context) {
        this(context, null, R.attr.f_tabHorizontalScrollViewStyle);
    }

    public TabHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The strip is the single child of this scroll view, since a HorizontalScrollView holds
        // only one direct child.
        mTabStrip = createTabStrip(context);
        mTabStrip.addOnItemSelectedListener(mOnItemSelectedListener);
        final LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mTabStrip, lp);

        // A default id is assigned only when none came from the caller or attributes.
        if (getId() == View.NO_ID) {
            setId(R.id.f_tab_horizontal_scroll_view);
        }
    }

    public View addTab(View v, String tab) {
        return mTabStrip.addTab(v, tab);
    }

    /**
     * @see amazon.fluid.widget.TabContainer#setSelectedTab(int)
     */
    public void setSelectedTab(int position) {
        mTabStrip.setSelectedTab(position);
    }

    /**
     * This overload scrolls right away, in addition to any scroll posted by the selection
     * listener.
     */
    public void setSelectedTab(View v) {
        mTabStrip.setSelectedTab(v);
        scrollToTab(v);
    }

    /**
     * @see amazon.fluid.widget.TabContainer#getTab(int)
     */
    public View getTab(int position) {
        return mTabStrip.getTab(position);
    }

    public int getTabPosition(View v) {
        return mTabStrip.getTabPosition(v);
    }

    /**
     * @see amazon.fluid.widget.TabContainer#getTabCount()
     */
    public int getTabCount() {
        return mTabStrip.getTabCount();
    }

    public void removeTab(int pos) {
        mTabStrip.removeTab(pos);
    }

    /**
     * @see amazon.fluid.widget.TabContainer#getSelectedTabPosition()
     */
    public int getSelectedTabPosition() {
        return mTabStrip.getSelectedTabPosition();
    }

    public void setTabMeasureMode(TabMeasureMode mode) {
        mTabStrip.setTabMeasureMode(mode);
    }

    public TabMeasureMode getTabMeasureMode() {
        return mTabStrip.getTabMeasureMode();
    }

    void scrollToTab(View v) {
        final int width = getWidth();
        // Centers the tab. For example, a width of 400 with a tab at left 500 and width 100 gives
        // 500 - 150 = 350, placing the tab at 150..250 in the view; smoothScrollTo clamps
        // out-of-range values.
        final int scrollX = v.getLeft() - (width - v.getWidth()) / 2;
        smoothScrollTo(scrollX, 0);
    }

    TabStrip getTabStrip(){
        return mTabStrip;
    }

    TabStrip createTabStrip(Context context){
        return new TabStrip(context);
    }

    public View getView() {
        return this;
    }
}
