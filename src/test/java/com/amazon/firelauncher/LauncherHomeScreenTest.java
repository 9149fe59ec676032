/*
 * Starts the launcher activity under Robolectric from the HOME intent and checks its first screen:
 * the header has a height, the search bar exists, and the pager opens on page 1 with three tabs
 * whose labels are read by walking the tab bar's view tree. A fake drag and then a tab click each
 * move the pager. The main looper is idled after each step so the page change lands before the
 * asserts. The after-hook nulls a static field by reflection.
 */
package com.amazon.firelauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import amazon.fluid.widget.ViewPagerTabBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The home screen opens from the HOME intent with its pages, header, tab bar and
 * search bar; swiping or tapping a tab changes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherHomeScreenTest {

    /** The application configures the cloud client once per process; lets the next test's application do it again. */
    @After
    public void resetCloudClientConfiguration() throws Exception {
        final Field field = FireCardServiceClientConfiguration.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void homeOpensOnAppsAndTabsAndSwipesChangeThePage() throws Exception {
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Resolving first proves the manifest routes HOME to Launcher, not only that Launcher can
        // be started.
        final ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
        assertEquals(Launcher.class.getName(), resolved.activityInfo.name);
        final Activity launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        // Runs the tasks posted during setup, so the views are laid out before their heights and
        // pages are read.
        ShadowLooper.idleMainLooper();

        final ViewPager pager = launcher.findViewById(R.id.pager);
        final ViewPagerTabBar tabBar = launcher.findViewById(R.id.tab_container);
        final View header = launcher.findViewById(R.id.header_container);
        assertTrue(header.getHeight() > 0);
        assertNotNull(launcher.findViewById(R.id.search_bar_widget));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, tabBar.getTabCount());
        assertEquals(List.of("For You", "Apps", "Library"), texts(tabBar, new ArrayList<>()));

        pager.beginFakeDrag();
        // A drag of 60% of the width carries the pager past halfway, so on release it settles one
        // page on, from 1 to 2.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabBar.getSelectedTabPosition());

        // The first tab sits three levels down in the tab bar's own views; clicking it should
        // select page 0.
        final View forYouTab = ((ViewGroup) ((ViewGroup) tabBar.getChildAt(0)).getChildAt(0)).getChildAt(0);
        forYouTab.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Walks the tree depth first in child order and adds each TextView's text once, so a label
     * repeated in the bar shows up a single time.
     */
    private static List<String> texts(final View view, final List<String> texts) {
        if (view instanceof TextView && !texts.contains(((TextView) view).getText().toString())) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
