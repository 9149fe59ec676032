package com.amazon.firelauncher.appsgrid;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.R;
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
 * Issue 10, job 5 on screen: a tap on a folder of the Apps page opens it with its apps, its title renamed
 * in the open folder is kept, and a tap beside the folder closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppsPageFolderTest {

    private final AppsPageSupport support = new AppsPageSupport();

    @Before
    public void setUp() throws Exception {
        support.prepareDevice();
    }

    @After
    public void tearDown() throws Exception {
        support.tearDown();
    }

    @Test
    public void folderOpensIsRenamedAndCloses() throws Exception {
        AppsPageSupport.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
        AppsPageSupport.installApp("com.example.music", "com.example.music.Player", "Music");
        AppsPageSupport.installApp("com.example.video", "com.example.video.Library", "Video");
        final Launcher launcher = support.startHome("Mail", "Music", "Video");
        final GridView grid = AppsPageSupport.appsGrid(launcher).grid;
        final AppManager appManager = AppsGrid.State.getInstance().getAppManagerIfReady();
        final Folder main = appManager.getMainFolder();
        appManager.makeFolder(main.uniqueId, item(appManager, "Music"), item(appManager, "Video"), "Media");
        AppsPageSupport.await(() -> AppsPageSupport.gridLabels(grid).contains("Media"), 10_000);

        AppsPageSupport.itemView(grid, "Media").performClick();
        final View folderView = launcher.findViewById(R.id.folder_view);
        final GridView folderGrid = folderView.findViewById(R.id.folder_grid);
        AppsPageSupport.await(() -> AppsPageSupport.gridLabels(folderGrid).size() == 2, 10_000);
        assertEquals(View.VISIBLE, folderView.getVisibility());
        assertTrue(AppsPageSupport.gridLabels(folderGrid).containsAll(List.of("Music", "Video")));
        final EditText title = folderView.findViewById(R.id.folder_title);
        assertEquals("Media", title.getText().toString());

        title.requestFocus();
        title.setText("Films");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppsPageSupport.idle(300);

        final long now = SystemClock.uptimeMillis();
        final MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        folderView.dispatchTouchEvent(touch);
        touch.recycle();
        AppsPageSupport.await(() -> AppsPageSupport.gridLabels(grid).contains("Films"), 10_000);
        assertEquals(View.GONE, folderView.getVisibility());
        assertFalse(AppsPageSupport.gridLabels(grid).contains("Media"));
        assertEquals("Films", appManager.getFolder(folderOf(appManager, "Films")).label);
    }

    private static GridItem item(final AppManager appManager, final String label) {
        for (final GridItem item : appManager.itemsInMainFolder()) {
            if (label.equals(item.label)) {
                return item;
            }
        }
        throw new AssertionError(label);
    }

    private static Folder.FolderId folderOf(final AppManager appManager, final String label) {
        return ((Folder) item(appManager, label)).uniqueId;
    }
}
