package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab bar layout is a widget designed to manage a linear series of {@link View}
 * instances associated with tabs.
 */
public class TabBar extends ViewGroup {
    private static final String TAG = TabBar.class.getName();

    private TabHorizontalScrollView mTabHorizontalScrollView;

    private final String mDefaultContentDescription;

    private boolean mDisableTouch;
    /**
     * A listener you can register with the {@link TabBar} that will be notified when a
     * tab is clicked.
     */
    private OnTabClickListener mOnTabClickListener;

    public TabBar(Context context, AttributeSet attributeSet) {
        // Uses the theme's f_tabBarStyle attribute as the default style.
        this(context, attributeSet, R.attr.f_tabBarStyle);
    }

    public TabBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        mDefaultContentDescription = context.getResources().getString(R.string.f_tabbar_tab_content_description);

        // TabBar draws nothing itself; only its child scroll view draws.
        setWillNotDraw(true);
        initContainer();

        // A fixed id is assigned only when none was given, so an id supplied by the caller or by
        // XML is kept.
        if (getId() == View.NO_ID) {
            setId(R.id.f_tab_bar);
        }

    }

    /**
     * Registers a click listener that will be notified when a tab is selected.
     *
     * @param listener The listener to register.
     */
    public void setOnTabClickListener(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    /**
     * Returns the click listener that has been registered with this TabBar.
     *
     * @return The click listener, or null if one has not been set.
     */
    public OnTabClickListener getOnTabClickListener() {
        return mOnTabClickListener;
    }

    /**
     * Adds the given view as a tab with a text label.
     *
     * @param v The view to add.
     * @param tab The label to associate with this tab.
     * @return The view that has been added to the tab bar.
     */
    public View addTab(View v, String tab) {
        final View view = mTabHorizontalScrollView.addTab(v, tab);
        // Replaces any click listener the caller set on the view, so every tab click goes through
        // tabClicked.
        view.setOnClickListener(new TabClickListenerWrapper());
        return view;
    }

    /**
     * Removes the tab from the underlying {@link View}.
     *
     * @param pos the position of the tab to remove
     */
    public void removeTab(int pos) {
        mTabHorizontalScrollView.removeTab(pos);
    }

    /**
     * Sets the selected tab by view reference.
     * 
     * @param v The View to set as selected
     */
    public void setSelectedTab(View v) {
        mTabHorizontalScrollView.setSelectedTab(v);
    }

    /**
     * Sets the selected tab by position.
     *
     * @param position The position to set as selected
     */
    public void setSelectedTab(int position) {
        mTabHorizontalScrollView.setSelectedTab(position);
    }

    /**
     * Returns the position of the currently selected tab.
     *
     * @return selected tab position
     */
    public int getSelectedTabPosition() {
        return mTabHorizontalScrollView.getSelectedTabPosition();
    }

    /**
     * An option to control the relative size of individual tabs.
     *
     * @param mode the measure mode to use
     */
    public void setTabMeasureMode(TabMeasureMode mode) {
        mTabHorizontalScrollView.setTabMeasureMode(mode);
    }

    /**
     * Returns the current measure mode.
     *
     * @return the current measure mode
     */
    public TabMeasureMode getTabMeasureMode() {
        return mTabHorizontalScrollView.getTabMeasureMode();
    }

    /**
     * Returns a container containing the Views representing tabs.
     *
     * @return the container
     */
    TabContainer getContainer() {
        return mTabHorizontalScrollView;
    }

    /**
     * Returns the number of tabs in this {@link TabBar}.
     * 
     * @return the total number of tabs
     */
    public int getTabCount() {
        return mTabHorizontalScrollView.getTabCount();
    }

    /**
     * Enable tab touch events.
     */
    public void enableTabClicks() {
        mDisableTouch = false;
    }

    /**
     * Disable all tab touch events.
     */
    public void disableTabClicks() {
        mDisableTouch = true;
    }

    /**
     * Sets the alpha of every tab that isn't selected.
     */
    public void setUnselectedTabAlpha(float alpha) {
        // Applies only to tabs that are unselected at the time of the call. The selected tab,
        // later selection changes and tabs added afterwards are left unchanged.
        final int count = getContainer().getTabCount();
        for (int i = 0; i < count; i++) {
            View v = getContainer().getTab(i);
            if (!v.isSelected()) {
                v.setAlpha(alpha);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        // TabScrollView occupies the entire TabBar - padding is set on 'inner' items.
        mTabHorizontalScrollView.getView().layout(paddingLeft, paddingTop, r - l - paddingRight, b - t - paddingBottom);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true intercepts every touch event, so tabs receive no touches while clicks are
        // disabled.
        if (mDisableTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View view = mTabHorizontalScrollView.getView();
        // measureChildWithMargins requires MarginLayoutParams on the child, which is why
        // initContainer adds the view with MarginLayoutParams.
        measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);

        int width = Math.max(view.getMeasuredWidth(), getSuggestedMinimumWidth());
        int height = Math.max(view.getMeasuredHeight(), getSuggestedMinimumHeight());
        setMeasuredDimension(
                resolveSizeAndState(width, widthMeasureSpec, view.getMeasuredState()),
                resolveSizeAndState(height, heightMeasureSpec, view.getMeasuredState() << MEASURED_HEIGHT_STATE_SHIFT)
        );
    }
    
    /**
     * Package-private factory method, so a subclass can supply its own scroll view.
     */
    TabHorizontalScrollView createHorizontalScrollView() {
        return new TabHorizontalScrollView(getContext());
    }
    
    private void initContainer() {
        mTabHorizontalScrollView = createHorizontalScrollView();

        final LayoutParams lp = new MarginLayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mTabHorizontalScrollView.getView(), lp);
    }
    
    TabHorizontalScrollView getTabHorizontalScrollView(){
        return mTabHorizontalScrollView;
    }

    void tabClicked(View v) {
        int position = mTabHorizontalScrollView.getTabPosition(v);
        selectTabOnTabClicked(position);

        // The listener runs after selection, so it already sees the clicked tab as selected.
        if (mOnTabClickListener != null) {
            mOnTabClickListener.onTabClick(position, v);
        }
    }

    void selectTabOnTabClicked(int position) {
        mTabHorizontalScrollView.setSelectedTab(position);
    }

    /**
     * A {@link View.OnClickListener} that forwards tab clicks to {@link #tabClicked(View)}.
     */
    private class TabClickListenerWrapper implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            tabClicked(view);
        }
    }

    public interface OnTabClickListener {
        /**
         * A callback to be invoked when a tab in this TabBar has been clicked.
         *
         * @param position the index of the tab that was clicked.
         * @param view the view of the tab that was clicked.
         */
        void onTabClick(int position, View view);
    }
}
