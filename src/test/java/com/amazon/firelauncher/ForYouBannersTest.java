package com.amazon.firelauncher;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;

import com.amazon.firecard.deviceclient.clients.ConsumerApiRequestFactory;
import com.amazon.identity.auth.device.api.MapStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowTrace;

import java.net.ServerSocket;
import java.util.Arrays;

import static com.amazon.firelauncher.ForYouPageTest.startHomeOnForYou;
import static com.amazon.firelauncher.ForYouPageTest.texts;
import static com.amazon.firelauncher.ForYouPageTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banners of the For You page, on the home screen started from the HOME intent, signed in, with
 * the card service out of reach: the tab shows the error banner; with the network gone, the page shows the offline
 * banner in place of its tabs; signed out, it shows the register banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForYouBannersTest {

    @Before
    public void signInWithoutCardService() throws Exception {
        // The device's Trace does not throw for a repeated async section; the tab's refreshes may begin one twice.
        ShadowTrace.doNotUseSetCrashOnIncorrectUsage(false);
        ForYouPageTest.signIn();
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY, "http://127.0.0.1:" + free.getLocalPort());
        }
    }

    @After
    public void tearDown() throws Exception {
        ForYouPageTest.tearDown();
    }

    @Test
    public void errorOfflineAndRegisterBanners() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String error = app.getString(R.string.fy_error_message);
        final String offline = app.getString(R.string.filter_offline);
        final String register = app.getString(R.string.register_text);
        final View page = startHomeOnForYou();
        final View tabBar = page.findViewById(R.id.for_you_tab_bar);

        waitFor(() -> texts(page).contains(error));
        assertTrue(texts(page).contains(error));
        assertEquals(View.VISIBLE, tabBar.getVisibility());

        // The network goes: no active network, Wi-Fi off.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        waitFor(() -> texts(page).contains(offline));
        assertTrue(texts(page).containsAll(Arrays.asList(offline, "View Downloads", "Connect to Wi-Fi")));
        assertEquals(View.GONE, tabBar.getVisibility());
        assertFalse(texts(page).contains(error));

        // The account is removed; the sign-in service tells it, holding the permission its receivers ask for.
        MapStandIn.clear();
        shadowOf(app).grantPermissions("com.amazon.dcp.sso.permission.account.changed");
        app.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.removed"));
        waitFor(() -> texts(page).contains(register));
        assertTrue(texts(page).contains(register));
        assertFalse(texts(page).contains(offline));
    }
}
