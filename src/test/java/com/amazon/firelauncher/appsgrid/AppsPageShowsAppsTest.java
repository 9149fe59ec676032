/*
 * One test comparing the Apps page labels with the order kept in AppManager. It installs three
 * launchable apps, waits in startHome until all three show, then reads the grid's children and the
 * manager's main-folder labels. The grid may show fewer items than the manager holds, so only a
 * prefix of the manager's order is compared.
 */
package com.amazon.firelauncher.appsgrid;

import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.appsgrid.manager.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * On screen: the home screen's Apps page shows the installed launchable apps, in the
 * order the AppManager keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppsPageShowsAppsTest {

    /**
     * Holds this run's card service and controller, released in tearDown.
     */
    private final AppsPageSupport support = new AppsPageSupport();

    @Before
    public void setUp() throws Exception {
        // Must run before the lazily created application exists.
        support.prepareDevice();
    }

    @After
    public void tearDown() throws Exception {
        support.tearDown();
    }

    @Test
    public void appsPageShowsInstalledLaunchableApps() throws Exception {
        AppsPageSupport.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
        AppsPageSupport.installApp("com.example.music", "com.example.music.Player", "Music");
        AppsPageSupport.installApp("com.example.video", "com.example.video.Library", "Video");

        final Launcher launcher = support.startHome("Mail", "Music", "Video");

        // Only laid-out children whose label text is non-empty count.
        final List<String> shown = AppsPageSupport.gridLabels(AppsPageSupport.appsGrid(launcher).grid);
        final AppManager appManager = AppsGrid.State.getInstance().getAppManagerIfReady();
        final List<String> order = AppsGridTestSupport.mainLabels(appManager);
        // On failure the message shows the labels that were on screen.
        assertTrue(shown.toString(), order.containsAll(List.of("Mail", "Music", "Video")));
        // The first shown.size() labels must match exactly: with order [Mail, Music, Video, Books]
        // and shown [Mail, Music, Video], subList(0, 3) is compared; if the grid showed more than
        // the model holds, subList would throw.
        assertEquals(order.subList(0, shown.size()), shown);
    }
}
