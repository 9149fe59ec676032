package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link TabBar} that follows a {@link ViewPager}: register it as the pager's page change
 * listener and the tab of the page shown is selected.
 */
public class ViewPagerTabBar extends TabBar implements ViewPager.OnPageChangeListener {

    public ViewPagerTabBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ViewPagerTabBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position >= 0 && position < getTabCount() && position != getSelectedTabPosition()) {
            setSelectedTab(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
