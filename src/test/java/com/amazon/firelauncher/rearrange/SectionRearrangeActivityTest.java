/*
 * Tests the Library rearrange screen. setUp stands in a LibraryRearrangeOrderManager that always
 * lists Books, Apps and Video, and stores Video as hidden in the LibraryState prefs. Each test
 * opens the screen with open(), which waits until the adapter has rows, then drives the adapter
 * and checkbox clicks directly. stored() decodes the JSON the screen saved. tearDown clears the
 * manager and two static singletons, so each test starts from the same state.
 */
package com.amazon.firelauncher.rearrange;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.channels.LibraryParentSectionInfo;
import com.amazon.firelauncher.channels.LibrarySectionRegistry;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.LauncherState;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rearranging the Library: the rearrange screen, started by the intent of the
 * Library's Reorder button, lists the sections with the hidden ones unchecked; moving and hiding
 * rows and Save stores the order and the hidden sections in the LibraryState prefs, Cancel stores
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionRearrangeActivityTest {
    /**
     * stored() rebuilds sections from the producerId, label and iconResource fields with the same
     * builder, so its results are compared against these constants.
     */
    private static final LibraryParentSectionInfo BOOKS =
            new LibraryParentSectionInfo.Builder("com.amazon.kindle", "Books", 0).build();
    private static final LibraryParentSectionInfo APPS =
            new LibraryParentSectionInfo.Builder("com.amazon.venezia", "Apps", 0).build();
    private static final LibraryParentSectionInfo VIDEO =
            new LibraryParentSectionInfo.Builder("com.amazon.avod", "Video", 0).build();

    /**
     * Assigned in setUp; holds both LIBRARY_ORDER_KEY and HIDDEN_SECTIONS_PREF_KEY, the keys the
     * assertions read.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Cleared before the prefs are fetched, so a preference instance left by an earlier test
        // is not reused.
        setStatic(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
        final Application app = RuntimeEnvironment.getApplication();
        prefs = LibraryState.LibraryStatePrefs.getSharedPreferences(app);
        // The populated sections come from the cloud's library cards; here they are given, while
        // the saved order and hidden sections are the manager's own, in the LibraryState prefs.
        LibraryRearrangeOrderManager.setInstance(new LibraryRearrangeOrderManager(prefs,
                LibrarySectionRegistry.getInstance(app, LauncherState.getCdaClient()),
                ((LauncherApp) app).getMapCache()) {
            // Each call returns a new mutable list, so a caller that reorders or edits it cannot
            // change what the next call returns.
            @Override
            public List<LibraryParentSectionInfo> getOrderedSections() {
                return new ArrayList<>(Arrays.asList(BOOKS, APPS, VIDEO));
            }
        });
        // commit writes synchronously, so the hidden Video entry is in place before the screen
        // reads it; that is why Video's row starts unchecked.
        prefs.edit().putString("HIDDEN_SECTIONS_PREF_KEY",
                new JSONArray().put(VIDEO.asJsonObject()).toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        LibraryRearrangeOrderManager.setInstance(null);
        setStatic(LibraryState.LibraryStatePrefs.class, "sharedPreferences", null);
        setStatic(FireCardServiceClientConfiguration.class, "instance", null);
    }

    @Test
    public void reorderAndHideAreSavedAndCancelStoresNothing() throws Exception {
        SectionRearrangeActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.section_recycler_view);
        assertEquals(Arrays.asList("Books", "Apps", "Video"), labels(list));
        assertFalse(row(list, "Video").isChecked());
        assertTrue(row(list, "Books").isChecked());
        assertEquals("Save", ((TextView) activity.findViewById(R.id.save_button)).getText().toString());
        assertEquals("Cancel", ((TextView) activity.findViewById(R.id.cancel_button)).getText().toString());

        // Books dragged below Apps, Apps unchecked, Video checked again, then Save.
        adapter(list).moveItem(0, 1);
        settle();
        row(list, "Apps").performClick();
        row(list, "Video").performClick();
        activity.findViewById(R.id.save_button).performClick();
        settle();
        assertTrue(activity.isFinishing());
        // Order starts Books, Apps, Video, and moveItem(0, 1) makes it Apps, Books, Video. Hidden
        // starts as [Video]. Clicking Apps adds Apps and clicking Video removes Video, which
        // leaves [Apps].
        assertEquals(Arrays.asList(APPS, BOOKS, VIDEO), stored("LIBRARY_ORDER_KEY"));
        assertEquals(Arrays.asList(APPS), stored("HIDDEN_SECTIONS_PREF_KEY"));

        // Changes left with Cancel are not stored.
        final String order = prefs.getString("LIBRARY_ORDER_KEY", null);
        final String hidden = prefs.getString("HIDDEN_SECTIONS_PREF_KEY", null);
        // The raw JSON strings captured just above must match exactly after Cancel, so even a
        // rewrite of the same content would fail.
        activity = open();
        list = activity.findViewById(R.id.section_recycler_view);
        // moveItem(2, 0) puts Video first and the click would hide Books; neither change may reach
        // the prefs.
        adapter(list).moveItem(2, 0);
        row(list, "Books").performClick();
        activity.findViewById(R.id.cancel_button).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(order, prefs.getString("LIBRARY_ORDER_KEY", null));
        assertEquals(hidden, prefs.getString("HIDDEN_SECTIONS_PREF_KEY", null));
    }

    @Test
    public void aRowRecycledFromAHiddenSectionKeepsThatSectionHidden() throws Exception {
        final SectionRearrangeActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.section_recycler_view);
        // One row shows the hidden Video section, then is reused for the shown Books section.
        final RecyclerView.ViewHolder holder = adapter(list).onCreateViewHolder(list, 1);
        adapter(list).onBindViewHolder(holder, 2);
        adapter(list).onBindViewHolder(holder, 0);
        activity.findViewById(R.id.save_button).performClick();
        settle();
        assertEquals(Arrays.asList(VIDEO), stored("HIDDEN_SECTIONS_PREF_KEY"));
    }

    /** Starts the screen as the Library's Reorder button does and waits for its sections. */
    private static SectionRearrangeActivity open() throws InterruptedException {
        final SectionRearrangeActivity activity = Robolectric.buildActivity(SectionRearrangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SectionRearrangeActivity.class)).setup().get();
        final RecyclerView list = activity.findViewById(R.id.section_recycler_view);
        // Polls up to 100 rounds until the adapter reports rows. Each round sleeps 50 ms so work
        // on other threads can progress, then runs 50 ms of main-looper time for whatever was
        // posted back. After 100 empty rounds it returns anyway and the caller's assertions fail.
        for (int i = 0; i < 100 && adapter(list).getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        settle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static SectionRearrangeListAdapter adapter(final RecyclerView list) {
        // The RecyclerView holds a HeaderAdapterWrapper, so the section adapter is unwrapped; the
        // generic cast is unchecked.
        return ((com.amazon.firelauncher.appsgrid.HeaderAdapterWrapper<SectionRearrangeListAdapter>) list.getAdapter())
                .getWrappedAdapter();
    }

    private static List<String> labels(final RecyclerView list) {
        final List<String> labels = new ArrayList<>();
        // Only children currently laid out are seen; a child without a library_section_name view
        // is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView name = list.getChildAt(i).findViewById(R.id.library_section_name);
            if (name != null) {
                labels.add(name.getText().toString());
            }
        }
        return labels;
    }

    /**
     * Returns the checkbox of the first laid-out row with that exact label and throws
     * AssertionError if none matches.
     */
    private static CheckBox row(final RecyclerView list, final String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            final TextView name = row.findViewById(R.id.library_section_name);
            if (name != null && label.contentEquals(name.getText())) {
                return row.findViewById(R.id.checkbox);
            }
        }
        throw new AssertionError("no row " + label);
    }

    private List<LibraryParentSectionInfo> stored(final String key) throws JSONException {
        // A missing key reads as "[]", giving an empty list.
        final JSONArray json = new JSONArray(prefs.getString(key, "[]"));
        final List<LibraryParentSectionInfo> sections = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            sections.add(new LibraryParentSectionInfo.Builder(json.getJSONObject(i).getString("producerId"),
                    json.getJSONObject(i).getString("label"), json.getJSONObject(i).getInt("iconResource")).build());
        }
        return sections;
    }

    private static void settle() {
        // Four 250 ms idles run one second of main-looper time.
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * getDeclaredField finds only fields declared on that class, not inherited ones; the null
     * receiver means the field must be static.
     */
    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
