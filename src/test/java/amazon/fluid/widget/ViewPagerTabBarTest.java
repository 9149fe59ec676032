package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The launcher's page tabs: the tab follows the page shown, and a tapped tab is selected and
 * reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewPagerTabBarTest {

    @Test
    public void selectionFollowsPagesAndTaps() {
        final ViewPagerTabBar tabBar = new ViewPagerTabBar(RuntimeEnvironment.getApplication(), null);
        final View[] tabs = new View[3];
        for (int i = 0; i < tabs.length; i++) {
            final TextView tab = new TextView(RuntimeEnvironment.getApplication());
            tab.setText("Page " + i);
            tabs[i] = tabBar.addTab(tab, "Page " + i);
        }
        assertEquals(3, tabBar.getTabCount());

        tabBar.onPageSelected(2);
        assertEquals(2, tabBar.getSelectedTabPosition());
        assertTrue(tabs[2].isSelected());

        final int[] clicked = {-1};
        final View[] clickedView = {null};
        tabBar.setOnTabClickListener(new TabBar.OnTabClickListener() {
            @Override
            public void onTabClick(int position, View view) {
                clicked[0] = position;
                clickedView[0] = view;
            }
        });
        tabs[1].performClick();
        assertEquals(1, clicked[0]);
        assertSame(tabs[1], clickedView[0]);
        assertEquals(1, tabBar.getSelectedTabPosition());
        assertTrue(tabs[1].isSelected());
        assertTrue(!tabs[2].isSelected());
    }
}
