package com.amazon.firelauncher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.viewpager.widget.ViewPager;

import com.amazon.firecard.consumerapi.LocalConsumerApiServer;
import com.amazon.firelauncher.rearrange.SectionRearrangeActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens within three touches of the start, on a phone of 360 by 740 dp: the launcher starts from HOME as in
 * {@link LauncherStart}, and each control on the way (the page tabs, the For You tabs, an app, the Library's toggle,
 * section button and Reorder, the Reorder screen's buttons) is touched where it stands on the screen. Each must have
 * room, lie on the screen and take the touch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-port-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneScreenWalkTest {

    private LocalConsumerApiServer cardService;

    @After
    public void signOut() {
        LauncherStart.takeOut(cardService);
    }

    @Test
    public void eachControlWithinThreeTouchesHasRoomAndTakesTheTouch() throws Exception {
        cardService = LauncherStart.putIn();
        final Activity launcher = LauncherStart.startHome();
        final ViewPager pager = launcher.findViewById(R.id.pager);
        final ViewGroup pageTabs = launcher.findViewById(R.id.f_tab_strip);
        assertEquals(3, pageTabs.getChildCount());

        showPage(launcher, pager, pageTabs, 0);
        final TabLayout forYouTabs = launcher.findViewById(R.id.for_you_tab_bar);
        for (int i = forYouTabs.getTabCount() - 1; i >= 0; i--) {
            touch(launcher, forYouTabs.getTabAt(i).view);
            assertEquals(i, forYouTabs.getSelectedTabPosition());
        }

        showPage(launcher, pager, pageTabs, 1);
        touch(launcher, shown(launcher, R.id.grid_item_text).getParent());

        showPage(launcher, pager, pageTabs, 2);
        touch(launcher, shown(launcher, R.id.button_parent));
        final Intent reorder = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SectionRearrangeActivity.class.getName(), reorder.getComponent().getClassName());
        touch(launcher, shown(launcher, R.id.expand_collapse_button));
        final CompoundButton downloaded = (CompoundButton) shown(launcher, R.id.f_downloaded_toggle_downloaded);
        touch(launcher, downloaded);
        assertTrue(downloaded.isChecked());

        final Activity rearrange = Robolectric.buildActivity(SectionRearrangeActivity.class, reorder).setup().get();
        LauncherStart.idle(Duration.ofSeconds(2));
        touch(rearrange, rearrange.findViewById(R.id.save_button));
        touch(rearrange, rearrange.findViewById(R.id.cancel_button));
        assertTrue(rearrange.isFinishing());
    }

    /** Touches the page's tab: the pager shows its page. */
    private static void showPage(final Activity launcher, final ViewPager pager, final ViewGroup pageTabs,
                                 final int page) throws Exception {
        touch(launcher, pageTabs.getChildAt(page));
        assertEquals(page, pager.getCurrentItem());
    }

    /** The first view of the id that is shown on the screen, on the page the pager shows. */
    private static View shown(final Activity activity, final int id) {
        final View view = find(activity.getWindow().getDecorView(), id, activity.getWindow().getDecorView());
        assertNotNull(activity.getResources().getResourceEntryName(id) + " is on the screen", view);
        return view;
    }

    private static View find(final View view, final int id, final View root) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id && onScreen(view, root)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View found = find(group.getChildAt(i), id, root);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean onScreen(final View view, final View root) {
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth()
                && at[1] + view.getHeight() <= root.getHeight();
    }

    /**
     * Checks that the control has room, lies whole on the screen and is the topmost view that takes a touch at its
     * centre, then touches it there (down and up) and lets the main looper run.
     */
    private static void touch(final Activity activity, final Object control) throws Exception {
        final View view = (View) control;
        final View root = activity.getWindow().getDecorView();
        final String name = view.getId() >>> 24 != 0x7f ? view.toString()
                : activity.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " has room: " + view.getWidth() + "x" + view.getHeight(),
                view.getWidth() > 0 && view.getHeight() > 0);
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(name + " is on the screen: " + at[0] + "," + at[1], onScreen(view, root));
        final float x = at[0] + view.getWidth() / 2f;
        final float y = at[1] + view.getHeight() / 2f;
        assertSame(name + " takes the touch at its centre", view, touchTarget(root, x, y));
        final long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        draw(root);
    }

    /**
     * Draws the screen for a second, frame by frame. A pager or tab row slides as it draws, and a slide that has not
     * ended takes the next touch for itself; Robolectric's default graphics draw no frames on their own.
     */
    private static void draw(final View root) throws Exception {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            LauncherStart.idle(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    /** The view a touch at the point goes to: the topmost clickable view there, children drawn later first. */
    private static View touchTarget(final View view, final float x, final float y) {
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth()
                || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View target = touchTarget(group.getChildAt(i), x, y);
                if (target != null) {
                    return target;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }
}
