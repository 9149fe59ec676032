/*
 * One test that taps two apps on the Apps page and checks what the launcher starts. Mail's APK is
 * a real temporary file, while Maps' APK path names a file that is not there. The
 * removable-storage override reports the card as unmounted and must be set before startHome;
 * support.tearDown clears it. The queue of started activities is drained before any taps, so each
 * getNextStartedActivity sees only the intent that followed a tap.
 */
package com.amazon.firelauncher.appsgrid;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping an app on the Apps page launches it; an app whose APK is on a removed SD card
 * shows the card-removed dialog instead, whose "download again" opens the app store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppsPageLaunchTest {

    /**
     * One per run, holding the card service and activity controller that tearDown closes.
     */
    private final AppsPageSupport support = new AppsPageSupport();

    @Before
    public void setUp() throws Exception {
        // Runs before the lazily created application exists, as AppsPageSupport requires.
        support.prepareDevice();
    }

    @After
    public void tearDown() throws Exception {
        support.tearDown();
    }

    @Test
    public void tapLaunchesAppAndAppOnRemovedCardOffersDownloadAgain() throws Exception {
        AppsPageSupport.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
        // The four-argument installApp takes the APK path as given and creates no file there.
        AppsPageSupport.installApp("com.example.maps", "com.example.maps.Map", "Maps",
                "/mnt/media_rw/removed-card/com.example.maps/base.apk");
        RemovableStorageState.setRemovableStorageStateOverride(new RemovableStorageState() {
            @Override
            public boolean isMounted() {
                return false;
            }
        });
        final Launcher launcher = support.startHome("Mail", "Maps");
        final Application app = RuntimeEnvironment.getApplication();
        final AppsGrid appsGrid = AppsPageSupport.appsGrid(launcher);
        // Each call removes one intent, so the loop ends with the queue empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Forget what the start opened.
        }

        AppsPageSupport.itemView(appsGrid.grid, "Mail").performClick();
        AppsPageSupport.idle(300);
        final Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launched.getAction());
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
        // flattenToShortString drops the package from a class name that starts with it, giving
        // "com.example.mail/.Inbox".
        assertEquals("com.example.mail/.Inbox", launched.getComponent().flattenToShortString());

        AppsPageSupport.itemView(appsGrid.grid, "Maps").performClick();
        // The dialog is added through the fragment manager under its tag, which happens only after
        // the looper runs.
        AppsPageSupport.await(() -> launcher.getSupportFragmentManager()
                .findFragmentByTag(SDCardDialogController.CARD_REMOVED_TAG) != null, 10_000);
        // Null means the tap on Maps started nothing; the dialog stands in place of a launch.
        assertNull(shadowOf(app).getNextStartedActivity());
        final DialogFragment dialog = (DialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag(SDCardDialogController.CARD_REMOVED_TAG);
        // tapButton clicks the first visible TextView in the dialog showing that string, then
        // idles 300 ms.
        AppsPageSupport.tapButton(dialog.getDialog(), launcher.getString(R.string.sdcard_download_again));
        final Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("amzn://apps/appslibrary", store.getDataString());
    }
}
