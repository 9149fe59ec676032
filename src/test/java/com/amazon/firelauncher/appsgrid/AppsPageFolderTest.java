/*
 * Two on-screen folder tests that share one flow. Each installs apps and starts home through
 * AppsPageSupport, then builds folders directly with AppManager.makeFolder on the main folder.
 * Because the grid redraws on the main looper, each one waits on the shown labels before touching
 * anything. Animations are switched off before prepareDevice and back on after teardown, and
 * teardown ends any edit mode still on. The helpers item and folderOf look items up by label in
 * the main folder's model, while centre and touch produce window-coordinate events for the drag.
 */
package com.amazon.firelauncher.appsgrid;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.animation.AnimationDisableTestHook;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.ui.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * On screen: a tap on a folder of the Apps page opens it with its apps, its title renamed
 * in the open folder is kept, and a tap beside the folder closes it. In edit mode an app dragged
 * out of an open folder onto another folder moves there, and the grid reads that back after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppsPageFolderTest {

    /**
     * Holds the card service and activity controller of one run; JUnit builds a new test object
     * for each method, so no run sees another's.
     */
    private final AppsPageSupport support = new AppsPageSupport();

    @Before
    public void setUp() throws Exception {
        // Edit mode wobbles the icons for ever; the launcher's test hook keeps them still.
        AnimationDisableTestHook.setAnimationsDisabled(true);
        // Must come before anything touches the application, which is created lazily.
        support.prepareDevice();
    }

    @After
    public void tearDown() throws Exception {
        // The edit mode controller is reached through a static getter, so a test that stopped
        // while editing would leave edit mode on; it is ended before the screen is destroyed.
        if (LauncherState.getEditModeController().isEditMode()) {
            LauncherState.getEditModeController().endEditMode();
        }
        support.tearDown();
        // Turned back on only after teardown, so the screen is destroyed with animations still
        // off.
        AnimationDisableTestHook.setAnimationsDisabled(false);
    }

    @Test
    public void folderOpensIsRenamedAndCloses() throws Exception {
        // Mail stays outside any folder, so the main grid keeps one plain app next to the folder.
        AppsPageSupport.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
        AppsPageSupport.installApp("com.example.music", "com.example.music.Player", "Music");
        AppsPageSupport.installApp("com.example.video", "com.example.video.Library", "Video");
        final Launcher launcher = support.startHome("Mail", "Music", "Video");
        final GridView grid = AppsPageSupport.appsGrid(launcher).grid;
        // Read after startHome has waited for all three labels on screen, by which point the
        // manager has loaded the apps.
        final AppManager appManager = AppsGrid.State.getInstance().getAppManagerIfReady();
        final Folder main = appManager.getMainFolder();
        // The two items come from the main folder's model by label; the grid shows the new folder
        // only after the looper runs, hence the wait.
        appManager.makeFolder(main.uniqueId, item(appManager, "Music"), item(appManager, "Video"), "Media");
        AppsPageSupport.await(() -> AppsPageSupport.gridLabels(grid).contains("Media"), 10_000);

        AppsPageSupport.itemView(grid, "Media").performClick();
        final View folderView = launcher.findViewById(R.id.folder_view);
        final GridView folderGrid = folderView.findViewById(R.id.folder_grid);
        // The folder view's grid fills asynchronously; two children means both moved apps are
        // drawn.
        AppsPageSupport.await(() -> AppsPageSupport.gridLabels(folderGrid).size() == 2, 10_000);
        assertEquals(View.VISIBLE, folderView.getVisibility());
        assertTrue(AppsPageSupport.gridLabels(folderGrid).containsAll(List.of("Music", "Video")));
        final EditText title = folderView.findViewById(R.id.folder_title);
        assertEquals("Media", title.getText().toString());

        // Focus, new text and the Done editor action are the steps a keyboard user takes to commit
        // the title; idle then lets the launcher handle it.
        title.requestFocus();
        title.setText("Films");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppsPageSupport.idle(300);

        final long now = SystemClock.uptimeMillis();
        // (5, 5) is in the folder view's own coordinates, near its top-left corner; only the down
        // event is sent, and the test expects that alone to close the folder.
        final MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        folderView.dispatchTouchEvent(touch);
        touch.recycle();
        AppsPageSupport.await(() -> AppsPageSupport.gridLabels(grid).contains("Films"), 10_000);
        assertEquals(View.GONE, folderView.getVisibility());
        assertFalse(AppsPageSupport.gridLabels(grid).contains("Media"));
        // Checks the model as well as the screen: folderOf casts the main-folder item labelled
        // Films to a Folder and uses its id.
        assertEquals("Films", appManager.getFolder(folderOf(appManager, "Films")).label);
    }

    @Test
    public void appDraggedOutOfAnOpenFolderOntoAnotherFolderLandsThereAfterARestart() throws Exception {
        AppsPageSupport.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
        AppsPageSupport.installApp("com.example.music", "com.example.music.Player", "Music");
        AppsPageSupport.installApp("com.example.video", "com.example.video.Library", "Video");
        // Four apps so that two folders of two can be made, leaving only folders in the main grid.
        AppsPageSupport.installApp("com.example.books", "com.example.books.Reader", "Books");
        final Launcher launcher = support.startHome("Mail", "Music", "Video", "Books");
        final GridView grid = AppsPageSupport.appsGrid(launcher).grid;
        // Not final: the manager is fetched again after the restart, since restartHome resets the
        // singletons.
        AppManager appManager = AppsGrid.State.getInstance().getAppManagerIfReady();
        final Folder main = appManager.getMainFolder();
        appManager.makeFolder(main.uniqueId, item(appManager, "Music"), item(appManager, "Video"), "Media");
        appManager.makeFolder(main.uniqueId, item(appManager, "Mail"), item(appManager, "Books"), "Reading");
        AppsPageSupport.await(() -> AppsPageSupport.gridLabels(grid).containsAll(List.of("Media", "Reading")), 10_000);

        // In edit mode, the open Media folder's Music is pressed, held and dragged onto the Reading folder.
        LauncherState.getEditModeController().startEditMode();
        AppsPageSupport.itemView(grid, "Media").performClick();
        final View folderView = launcher.findViewById(R.id.folder_view);
        final GridView folderGrid = folderView.findViewById(R.id.folder_grid);
        AppsPageSupport.await(() -> AppsPageSupport.gridLabels(folderGrid).size() == 2, 10_000);
        // Window coordinates, because touch dispatches to the decor view, whose coordinates are
        // the window's.
        final float[] music = centre(AppsPageSupport.itemView(folderGrid, "Music"));
        final float[] reading = centre(AppsPageSupport.itemView(grid, "Reading"));
        touch(launcher, MotionEvent.ACTION_DOWN, music[0], music[1]);
        // idle advances the main looper's clock, so 500 ms after the down the press counts as
        // held.
        AppsPageSupport.idle(500);
        // Out of the folder's grid (which closes the folder), then over Reading until it takes the app.
        touch(launcher, MotionEvent.ACTION_MOVE, music[0], 500);
        AppsPageSupport.idle(500);
        touch(launcher, MotionEvent.ACTION_MOVE, reading[0], reading[1]);
        AppsPageSupport.idle(500);
        // A second move 2 px along after 500 ms gives the grid a fresh event over Reading while
        // the hover lasts.
        touch(launcher, MotionEvent.ACTION_MOVE, reading[0] + 2, reading[1]);
        AppsPageSupport.idle(500);
        // The up comes at the last move's point, so the drop lands where the hover was.
        touch(launcher, MotionEvent.ACTION_UP, reading[0] + 2, reading[1]);
        AppsPageSupport.idle(500);

        // Each entry is a folder's label with its children as AppsGridTestSupport.labels formats
        // them: Music is added to Reading and Media keeps only Video.
        final List<String> expected = List.of("Reading: [Books, Mail, Music]", "Media: [Video]");
        assertEquals(View.GONE, folderView.getVisibility());
        assertEquals(expected, AppsGridTestSupport.labels(appManager.itemsInMainFolder()));
        // restartHome destroys the activity, resets the singletons and waits for both folder
        // labels, so the second check reads what was stored, not what was held in memory.
        support.restartHome("Media", "Reading");
        appManager = AppsGrid.State.getInstance().getAppManagerIfReady();
        assertEquals(expected, AppsGridTestSupport.labels(appManager.itemsInMainFolder()));
    }

    /** The centre of the view in the launcher's window. */
    private static float[] centre(final View view) {
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        // Half sizes in float keep odd widths exact; a view at (100, 40) sized 81×60 gives (140.5,
        // 70.0).
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** Sends a touch event to the launcher's window, as the screen does. */
    private static void touch(final Launcher launcher, final int action, final float x, final float y) {
        // Every event gets its own down time equal to now, with meta state 0; the event is
        // recycled once dispatched.
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        launcher.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Searches only the main folder's top-level items, so an app already inside a folder is not
     * found; the first label match wins.
     */
    private static GridItem item(final AppManager appManager, final String label) {
        for (final GridItem item : appManager.itemsInMainFolder()) {
            if (label.equals(item.label)) {
                return item;
            }
        }
        // The missing label is the message, which names which lookup failed.
        throw new AssertionError(label);
    }

    private static Folder.FolderId folderOf(final AppManager appManager, final String label) {
        // Throws ClassCastException if the item with that label is an app rather than a folder.
        return ((Folder) item(appManager, label)).uniqueId;
    }
}
