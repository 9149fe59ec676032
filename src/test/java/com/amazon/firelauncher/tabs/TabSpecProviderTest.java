/*
 * Feeds two tabs through an anonymous TabConfig into TabSpecProvider and checks the ordered list
 * it returns. The tabs are listed out of position order and neither is marked default. The test
 * expects the list sorted by position, with the position-0 tab made the default.
 */
package com.amazon.firelauncher.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.firelauncher.content.TabTargetInfo;
import com.amazon.firelauncher.ui.DefaultTabDisplayProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Turning a tab config into the ordered tab list.
 */
@RunWith(RobolectricTestRunner.class)
public class TabSpecProviderTest {

    /**
     * Every tab gets target info built from its name (for "All", ROTATOR_All and CONTENT_All with
     * a video content type) and default display properties, so only name and position vary.
     */
    private static TabSpec tab(final String name, final int position) throws Exception {
        return new TabSpecProvider.TabSpecBuilder()
                .withName(name)
                .withPosition(position)
                .withTargetInfo(new TabTargetInfo("ROTATOR_" + name, "CONTENT_" + name, "CONTENT_TYPE_VIDEO"))
                .withViewParams(new DefaultTabDisplayProperties())
                .build();
    }

    @Test
    public void withNoDefaultTheTabAtPositionZeroBecomesDefaultWhateverTheConfigOrder() throws Exception {
        // The config order is the reverse of the position order: Watch (1) comes first and All (0)
        // second.
        final TabSpec[] config = {tab("Watch", 1), tab("All", 0)};
        // The config is read only through index and length, both answered straight from the array.
        final List<TabSpec> tabs = new TabSpecProvider(new TabConfig() {
            @Override
            public TabSpec get(final int i) {
                return config[i];
            }

            @Override
            public int size() {
                return config.length;
            }
        }).getTabSpecs();

        assertEquals(2, tabs.size());
        // All is position 0, so it leads the list and is the default even though it was listed
        // second.
        assertEquals("All", tabs.get(0).getName());
        assertTrue(tabs.get(0).isDefault());
        assertEquals("Watch", tabs.get(1).getName());
    }
}
