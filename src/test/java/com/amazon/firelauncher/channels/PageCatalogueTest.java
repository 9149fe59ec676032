/*
 * Checks that the card pages from ContentChannels.cdaPages come in the order For You, Deliveries,
 * Library. For each page it checks the title, search hint, text colour and filters, and that its
 * target id looks up to the same page. It then checks each page's menu item, the background
 * colours, and that an unknown target id finds no page.
 */
package com.amazon.firelauncher.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.amazon.firelauncher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The page catalogue gives each page its target, title, search hint, colours, menu item and filters. */
@RunWith(RobolectricTestRunner.class)
public class PageCatalogueTest {

    /**
     * No setUp pairs with this; the shared LauncherTestCards teardown still runs after the test.
     */
    @After
    public void tearDown() throws Exception {
        com.amazon.firelauncher.templatedatasources.LauncherTestCards.tearDown();
    }

    @Test
    public void eachCardPageHasItsTitleHintColoursAndFilters() {
        // The plain Robolectric application is enough here, since only resources and static page
        // data are read.
        final Application app = RuntimeEnvironment.getApplication();
        final List<String> titles = new ArrayList<>();
        final List<String> hints = new ArrayList<>();
        final List<String> targets = new ArrayList<>();
        // Lists are filled in iteration order, so the list assertions below also check the order
        // of the pages.
        for (ContentChannel page : ContentChannels.cdaPages()) {
            titles.add(page.getTitle(app));
            hints.add(page.getSearchString(app));
            targets.add(page.getTargetId());
            // The round trip must give back the very same page object, not an equal copy.
            assertSame(page, ContentChannels.forTargetId(page.getTargetId()));
            assertNotNull(page.getFilteringStrategy().getCardFilters(app));
            assertNotNull(page.getComparator());
            // Every page uses the same light menu text colour.
            assertEquals(app.getColor(R.color.menu_text_light), page.getTextColor(app));
        }
        // The second page's target is DELIVERIES, while its title and hint come from the apps
        // strings.
        assertEquals(Arrays.asList("FOR_YOU", "DELIVERIES", "LIBRARY"), targets);
        assertEquals(Arrays.asList(app.getString(R.string.for_you_page_title), app.getString(R.string.apps_page_title),
                app.getString(R.string.library_page_title)), titles);
        assertEquals(Arrays.asList(app.getString(R.string.search_text_for_you), app.getString(R.string.search_text_apps),
                app.getString(R.string.search_text_library)), hints);
        assertEquals(R.id.nav_menu_for_you, ContentChannels.FOR_YOU.getMenuItemId());
        // The APPS page maps to the home menu item.
        assertEquals(R.id.nav_menu_home, ContentChannels.APPS.getMenuItemId());
        assertEquals(R.id.nav_menu_library, ContentChannels.LIBRARY.getMenuItemId());
        // Only the Library background is pinned to a resource; For You and Apps only have to
        // differ.
        assertEquals(app.getColor(R.color.channel_background_translucent), ContentChannels.LIBRARY.getBackgroundColor(app));
        assertNotEquals(ContentChannels.FOR_YOU.getBackgroundColor(app), ContentChannels.APPS.getBackgroundColor(app));
        // An unknown target yields null rather than an exception.
        assertEquals(null, ContentChannels.forTargetId("NO_SUCH_PAGE"));
    }
}
