package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CompoundButton;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's All/Downloaded toggle: a tap checks one button and reports the change once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadedToggleTest {

    @Test
    public void tapsSwitchTheFilterAndReportOnlyChanges() {
        final DownloadedToggle toggle = new DownloadedToggle(RuntimeEnvironment.getApplication(), null);
        final List<Boolean> reported = new ArrayList<Boolean>();
        toggle.setOnToggleListener(new DownloadedToggle.OnToggleListener() {
            @Override
            public void onToggle(DownloadedToggle view, boolean isAllChecked) {
                reported.add(isAllChecked);
            }
        });
        final CompoundButton all = (CompoundButton) toggle.findViewById(DownloadedToggle.ALL_BUTTON_ID);
        final CompoundButton downloaded = (CompoundButton) toggle.findViewById(DownloadedToggle.DOWNLOADED_BUTTON_ID);
        assertEquals(DownloadedToggle.ALL_BUTTON_ID, toggle.getCheckedToggleButtonId());
        assertTrue(all.isChecked());

        downloaded.performClick();
        assertEquals(DownloadedToggle.DOWNLOADED_BUTTON_ID, toggle.getCheckedToggleButtonId());
        assertTrue(downloaded.isChecked());
        assertFalse(all.isChecked());

        // Tapping the checked button leaves it checked and reports nothing.
        downloaded.performClick();
        assertTrue(downloaded.isChecked());

        toggle.check(DownloadedToggle.ALL_BUTTON_ID);
        assertTrue(all.isChecked());
        assertFalse(downloaded.isChecked());

        assertEquals(2, reported.size());
        assertFalse(reported.get(0));
        assertTrue(reported.get(1));

        toggle.setEnabled(false);
        assertFalse(all.isEnabled());
        assertFalse(downloaded.isEnabled());
    }
}
