/*
 * Shows one folder's items as a grid overlay with an editable title, and closes that overlay
 * again. The constructor finds the views and wires up the title editor, a drag controller and a
 * click operation that ignores nested folders. It also builds the adapter and, if saved state
 * names a visible folder, reopens it. The drag controller gets its delegate only once the app
 * manager reports ready. displayFolder fills the adapter, sets currentFolder and attaches the
 * scroll, edit-mode and text listeners, and hide detaches them, writes the title back and tells
 * registered listeners. Directional key focus inside the grid is routed by the inner
 * ChildFocusChangedDelegate, and lifecycle callbacks decide when the overlay closes.
 */
package com.amazon.firelauncher.appsgrid;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.metrics.AppsGridMetricsManager;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.ui.FolderView;
import com.amazon.firelauncher.appsgrid.ui.GridView;
import com.amazon.firelauncher.appsgrid.ui.GridViewLayoutManager;
import com.amazon.firelauncher.appsgrid.ui.PagedGridLayoutManager;
import com.amazon.firelauncher.appsgrid.ui.ThumbnailGenerator;
import com.amazon.firelauncher.appsgrid.ui.drag.DragController;
import com.amazon.firelauncher.appsgrid.ui.drag.DragLayer;
import com.amazon.firelauncher.appsgrid.ui.drag.SimpleDragDelegate;
import com.amazon.firelauncher.magazine.LaunchAnimation.LaunchAnimationDelegator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Handles showing and hiding the folder UI.
 */
public class FolderController {
    private static final String TAG = FireLog.getTag(FolderController.class);
    /**
     * The folder's item grid; it is also used to post delayed focus work and to make accessibility
     * announcements.
     */
    private final FolderView grid;
    /**
     * Root of the folder overlay; its visibility alone decides isVisible, which gates hide,
     * refreshFolder and editTitle.
     */
    private final View view;
    private final FolderNameGenerator folderNameGenerator;
    private final EditText title;
    private final View clearTextButton;
    private final AppsGridAdapter adapter;
    private final ItemClickOperation.LaunchHandler launchHandler;
    private final AppManager.AppManagerProvider appManagerProvider;
    /**
     * Null until the first successful displayFolder. hide does not clear it, so after hiding it
     * still holds the last shown folder and onSaveInstanceState still writes its ID.
     */
    private Folder currentFolder;
    /**
     * Attached in displayFolder after the label is set and removed in hide, so loading a label
     * does not pass through it.
     */
    private final TextWatcher textWatcher;
    /**
     * A set, so registering the same listener twice has no effect, and callbacks run in no fixed
     * order.
     */
    private final Set<Listener> listeners = new HashSet<>();
    /**
     * When a scroll comes to rest, the current folder's impressions are updated against the grid.
     * The listener is added on display and removed on hide.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                currentFolder.updateImpression(grid);
            }
        }
    };
    /**
     * Passes edit-mode start and end to the grid while a folder is shown; only the start is
     * reported to metrics.
     */
    private EditModeController.EditModeListener editModeChangeListener =
            new EditModeController.EditModeListener() {
                @Override
                public void onEditModeStart() {
                    grid.onEditModeStart();
                    appsGridMetricsManager.reportEditModeStarted();
                }

                @Override
                public void onEditModeEnd() {
                    grid.onEditModeEnd();
                }
            };

    /**
     * Set by the launch listener and read and reset by onPause, so it covers only the next pause.
     */
    private boolean appLaunched = false;
    private final GridPopupController gridPopupController;
    private final AppsGridMetricsManager appsGridMetricsManager;
    /**
     * These two drawables colour the title underline, one for the focused title and one for the
     * unfocused title.
     */
    private final Drawable focusedBackground;
    private final Drawable unfocusedBackbround;
    private final View titleUnderLine;

    /**
     * Order matters here: initTitle installs a click listener on clearTextButton, so that view is
     * looked up first. The adapter is set before initGrid, and both run before the final
     * displayFolder or hide, which rely on the grid's layout manager.
     */
    public FolderController(
            final Activity activity,
            final Bundle savedInstanceState,
            final AppManager.AppManagerProvider appManagerProvider,
            final AppsGridMetricsManager metricsManager,
            final int dragScrollZoneSizePx,
            final int dragPushThicknessPx,
            final long dragPushDelayMs,
            final AppsGridAdapter.IconBinder iconBinder,
            final LayoutInflater layoutInflater,
            final boolean paged,
            final LaunchAnimationDelegator launchAnimationDelegator,
            final SDCardDialogController sdCardDialogController,
            final GridPopupController gridPopupController,
            final AppsGridMetricsManager appsGridMetricsManager,
            final AppsGridAdapter.OnUninstallClickOperation onUninstallClickOperation,
            final LauncherAppsHelper launcherAppsHelper) {

        this.appManagerProvider = appManagerProvider;

        final View folderView = activity.findViewById(R.id.folder_view);
        this.view = folderView;
        grid = (FolderView) view.findViewById(R.id.folder_grid);
        // The folder view reports that focus or navigation has left the grid, and the folder
        // closes.
        grid.setOnLeaveListener(new FolderView.OnLeaveListener() {
            @Override
            public void onLeave() {
                // Leaving the folder grid closes the folder.
                hide();
            }
        });

        this.gridPopupController = gridPopupController;
        this.appsGridMetricsManager = appsGridMetricsManager;

        folderNameGenerator = new FolderNameGenerator(activity);
        clearTextButton = view.findViewById(R.id.folder_view_cancel_image);
        // titleUnderLine is assigned after this call; the title's focus listener reads it only
        // when focus changes later, not during initTitle.
        title = initTitle();
        focusedBackground =
                new ColorDrawable(
                        activity.getResources().getColor(R.color.appsgrid_folder_view_title_underline_focused));
        unfocusedBackbround =
                new ColorDrawable(
                        activity.getResources().getColor(R.color.appsgrid_folder_view_title_underline_unfocused));
        titleUnderLine = view.findViewById(R.id.title_underline);
        // Matches the underline to the title's current focus; every later change comes from the
        // title's focus listener.
        if (title.isFocused()) {
            titleUnderLine.setBackground(focusedBackground);
        } else {
            titleUnderLine.setBackground(unfocusedBackbround);
        }
        // Lets the overlay root take focus in touch mode.
        folderView.setFocusableInTouchMode(true);
        // Keeps the clear button in step with the text. Non-empty text shows it, and text of
        // length 0 (after the clear button is tapped, for example) hides it.
        textWatcher =
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    }

                    public void afterTextChanged(final Editable s) {
                        // There is nothing to toggle when the layout has no clear button.
                        if (clearTextButton == null) {
                            return;
                        }
                        if (s.length() > 0) {
                            clearTextButton.setVisibility(View.VISIBLE);
                        } else {
                            clearTextButton.setVisibility(View.GONE);
                        }
                    }
                };
        // Save this until we have the appManager
        final DragController dragController =
                new DragController(
                        grid, dragScrollZoneSizePx, dragScrollZoneSizePx, dragPushThicknessPx, dragPushDelayMs);
        // The animator is set right away. The drag delegate needs an AppManager, so it is
        // installed later in initDragController.
        dragController.setDragAnimator(new FolderIconAnimator(
                DragLayer.findDragLayer(grid), new ThumbnailGenerator(activity)));

        // Get notified when the appManager is ready to use
        appManagerProvider.runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
            @Override
            public void onReady(final AppManager appManager) {
                // Runs once the provider has an AppManager; until then drags in the folder have no
                // delegate to move items.
                initDragController(dragController, appManager);
            }

            @Override
            public void onError(final Exception e) {
                // A provider error is rethrown unchecked on whatever thread calls onError.
                throw new RuntimeException(e);
            }
        });

        // Shared with the adapter and cleared each time the folder is hidden.
        launchHandler = new ItemClickOperation.LaunchHandler(grid);

        // Remember launches so that onPause keeps the folder open.
        ItemClickOperation.OnAppLaunchedListener launchedListener =
                new ItemClickOperation.OnAppLaunchedListener() {
                    @Override
                    public void onAppLaunched(App app) {
                        // A callback with no app does not count as a launch.
                        if (app == null) return;
                        appLaunched = true;
                    }
                };

        // Handles click callbacks for the items displayed in the folder UI. Nested folders
        // are not opened from inside a folder.
        final ItemClickOperation folderClickOperation =
                new ItemClickOperation(
                        dragController,
                        metricsManager,
                        launchHandler,
                        launchAnimationDelegator,
                        true,
                        launchedListener,
                        sdCardDialogController,
                        gridPopupController,
                        LauncherState.getEditModeController(),
                        onUninstallClickOperation,
                        launcherAppsHelper) {
                    @Override
                    protected void displayFolder(final Folder folder) {
                        // Nested folders are not opened from inside a folder.
                    }
                };

        // Null unless the bundle marks the folder as visible, holds a folder ID, the AppManager is
        // already ready and the folder still exists.
        Folder folder = restoreSavedFolder(savedInstanceState, appManagerProvider);

        // Uses the restored folder's items if there is one, otherwise an empty list. The same
        // click operation serves three roles in the adapter.
        adapter =
                new AppsGridAdapter(
                        null != folder ? folder.items : Collections.emptyList(),
                        folderClickOperation,
                        folderClickOperation,
                        folderClickOperation,
                        launchHandler,
                        activity.getString(R.string.appsgrid_unnamed_folder),
                        activity.getString(R.string.badge_new_for_accessibility),
                        iconBinder,
                        layoutInflater,
                        true);
        // The accessibility delegate below adds page-wise scroll actions to the grid node.
        grid.setAdapter(adapter);
        grid.setAccessibilityDelegate(new FolderAccessibilityDelegate());

        final boolean usePagedLayout = paged;
        // Configures the grid with the drag controller and the paged choice passed into the
        // constructor.
        initGrid(dragController, usePagedLayout);
        // Touches reaching the folder background close the folder.
        folderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Any touch action on the background closes the folder. Returning true consumes
                // the event, and later calls to hide do nothing once the view is gone.
                hide();
                return true;
            }
        });

        // Show a restored folder, otherwise start hidden.
        if (null != folder) {
            // Reopens the restored folder, which also repopulates the adapter and sets
            // currentFolder.
            displayFolder(folder);
        } else {
            // hide does nothing unless the overlay is visible. currentFolder is still null here,
            // so no title is written back.
            hide();
        }
    }

    /**
     * Looks up the title field and installs its editor-action, clear-button and focus listeners,
     * then returns the field for the title member.
     */
    private EditText initTitle() {
        EditText titleView = (EditText) view.findViewById(R.id.folder_title);
        titleView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Commits on the IME Done action or on an Enter key event. Either one saves the
                // title, moves focus to the grid and hides the keyboard. Returning false leaves
                // the event to the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Without a current folder there is nothing to rename; the field's text is
                    // sent as it is, even if empty.
                    if (getFolder() != null && titleView != null && titleView.getText() != null) {
                        updateFolderTitle(getFolder(), titleView.getText().toString());
                    }
                    grid.requestFocus();
                    hideSoftKeyboard();
                }
                return false;
            }
        });
        clearTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text, then focusing the title, lets the user type a new name
                // straight away.
                titleView.getText().clear();
                titleView.requestFocus();
                v.setVisibility(View.GONE);
            }
        });

        // Only show the clear text button on focus.
        titleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // On gaining focus the clear button appears only if there is text to clear, and
                // the underline turns to the focused colour. On losing focus only the underline
                // changes, and the button keeps its last state.
                if (hasFocus) {
                    if (TextUtils.isEmpty(titleView.getText())) {
                        clearTextButton.setVisibility(View.GONE);
                    } else {
                        clearTextButton.setVisibility(View.VISIBLE);
                    }
                    titleUnderLine.setBackground(focusedBackground);
                } else {
                    titleUnderLine.setBackground(unfocusedBackbround);
                }
            }
        });
        return titleView;
    }

    /**
     * Installs the drag delegate that writes moves back to the AppManager and reports drag
     * metrics.
     */
    private void initDragController(final DragController dragController,
                                    final AppManager appManager) {
        dragController.setDragDelegate(new SimpleDragDelegate() {
            @Override
            public void onItemMoved(final Object presenter, final int toIndex) {
                // Only grid items can be moved; other presenters are ignored.
                if (!(presenter instanceof GridItem)) {
                    return;
                }
                // Passes the main folder's ID, the current folder's ID and the target index.
                // currentFolder must already be set, which holds once a folder has been displayed.
                appManager.moveToFolder((GridItem) presenter,
                        appManager.getMainFolder().uniqueId, currentFolder.uniqueId, toIndex);
                appsGridMetricsManager.reportAppsGridRearranged();
            }
            @Override
            public void onItemSettled(Object presenter) {
                // A drop that leaves a popup open is counted as a popup display; otherwise it is
                // counted as a rearrange that ended in the same place.
                if (gridPopupController.isPopupShowing()) {
                    appsGridMetricsManager.reportAppsGridPopupDisplayed();
                } else {
                    appsGridMetricsManager.reportAppsGridRearrangedSamePlacement();
                }
            }

            @Override
            public void onLeavingPressBoundary() {
                super.onLeavingPressBoundary();
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Folder item leaving press boundary");
                }
                gridPopupController.dismiss();
                EditModeController editModeController = LauncherState.getEditModeController();
                editModeController.startEditMode();
            }
        });
    }

    private void initGrid(final DragController dragController,
                          final boolean usePagedLayout) {
        // Builder-style setup; the settings take effect on commit.
        grid.init()
                .dragController(dragController)
                .paged(usePagedLayout)
                .commit();
    }

    private void hideSoftKeyboard() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Hide soft keyboard");
        }
        // Uses the overlay root's window token, so the keyboard closes whichever view inside the
        // window opened it.
        final InputMethodManager inputMethodManager =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showSoftKeyboard() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Show soft keyboard");
        }
        final InputMethodManager inputMethodManager =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard on the title field; SHOW_IMPLICIT marks this as a request the user
        // did not make directly.
        inputMethodManager.showSoftInput(title, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * @param savedState previously saved state or {@code null}
     * @param appManagerProvider to retrieve the list of folders
     * @return the saved visible folder, or {@code null}
     */
    private Folder restoreSavedFolder(final Bundle savedState,
                                      @Nonnull final AppManager.AppManagerProvider appManagerProvider) {
        // Without a bundle there is no folder to restore.
        if (savedState == null) {
            return null;
        }
        final boolean folderViewVisible = savedState.getBoolean("FOLDER_VIEW_VISIBLE", false);
        // -2L is the default for a missing key. onSaveInstanceState writes FOLDER_ID only when a
        // folder was shown, so a bundle with visibility true but no ID gives -2 and returns null.
        long folderId = savedState.getLong("FOLDER_ID", -2L);
        if (folderViewVisible && folderId != -2L) {
            // Does not wait. If the AppManager is not ready yet, the folder stays closed instead
            // of being restored later.
            final AppManager appManager = appManagerProvider.getAppManagerIfReady();
            if (appManager == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Failed to restore state due to AppManager not being ready.");
                }
                return null;
            }
            final Folder folder = appManager.getFolder(new Folder.FolderId(folderId));
            if (folder == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "No folder found for saved ID " + folderId);
                }
                return null;
            }
            return folder;
        }
        return null;
    }

    /**
     * Writes the new title through the AppManager when it is ready and calls warnOrDie otherwise.
     * The name generator gets the title in either case.
     */
    private void updateFolderTitle(final Folder folder, final String title) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Update folder title: " + title);
        }
        AppManager appManager = appManagerProvider.getAppManagerIfReady();
        if (appManager != null) {
            appManager.setFolderTitle(folder.uniqueId, title);
        } else {
            RuntimeUtils.warnOrDie(TAG, "AppManager unexpectedly uninitialized");
        }
        folderNameGenerator.update(title);
    }

    /**
     * Hides the folder view.
     */
    public void hide() {
        // Each hide after the first returns here, which keeps listener removal and the hide
        // callbacks from repeating.
        if (!isVisible()) {
            return;
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Hiding folder");
        }
        // Undoes what displayFolder attached, so a hidden folder no longer reacts to scrolls or
        // edit-mode changes.
        grid.removeOnScrollListener(scrollListener);
        EditModeController editModeController = LauncherState.getEditModeController();
        editModeController.removeEditModeListener(editModeChangeListener);

        grid.announceForAccessibility(
                grid.getResources().getString(R.string.appsgrid_acc_close_folder));

        grid.getLayoutManager().reset();
        // After this line isVisible is false, so any hide call made from the steps below returns
        // early.
        view.setVisibility(View.GONE);
        // Save the edited title
        if (title != null && title.getText() != null && currentFolder != null) {
            updateFolderTitle(getFolder(), title.getText().toString());
        }
        hideSoftKeyboard();
        launchHandler.clear();

        if (title != null) {
            title.removeTextChangedListener(textWatcher);
        }

        // Listeners get the folder that was just shown, because currentFolder is not cleared.
        for (Listener listener : listeners) {
            listener.onHideFolder(currentFolder, view);
        }
    }

    /**
     * @return whether the folder view is visible
     */
    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Reloads the items of the displayed folder if it's visible.
     */
    public void refreshFolder() {
        // Nothing is rebound while the overlay is hidden. Otherwise the adapter is pointed at
        // currentFolder's items again and fully redrawn.
        if (!isVisible()) {
            return;
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Refresh folder");
        }
        adapter.setItems(currentFolder.items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the folder view filled with the contents of the given Folder.
     *
     * @param folder the Folder whose data should be shown
     */
    public void displayFolder(final Folder folder) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Displaying folder");
        }
        // A null or empty folder is refused, so the overlay never opens with zero items.
        if (folder == null || folder.items.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Trying to display a null or empty folder");
            }
            return;
        }
        // Impressions are recorded for the new folder before the scroll listener starts updating
        // them.
        folder.updateImpression(grid);
        grid.addOnScrollListener(scrollListener);

        EditModeController editModeController = LauncherState.getEditModeController();
        editModeController.addEditModeListener(editModeChangeListener);

        // Sets arrow-key routing for the title, clear button and grid, and ends by asking the grid
        // for focus.
        initFocus(grid, title, clearTextButton);

        adapter.setItems(folder.items);
        adapter.notifyDataSetChanged();
        // currentFolder is assigned only after the adapter has the new items, and later callbacks
        // use it.
        currentFolder = folder;

        // The label is set before the watcher is attached, so at this point the clear button's
        // state comes from the focus listener rather than the watcher.
        title.setText(folder.label);
        title.addTextChangedListener(textWatcher);

        // Item animations are turned off while the grid is populated and re-enabled on the
        // next frame.
        grid.getLayoutManager().reset();
        view.setVisibility(View.VISIBLE);
        // The animator is held here and removed so that filling the grid does not animate; the
        // posted runnable puts it back.
        final RecyclerView.ItemAnimator itemAnimator = grid.getItemAnimator();
        grid.setItemAnimator(null);

        grid.announceForAccessibility(
                grid.getResources().getString(R.string.appsgrid_acc_open_folder));

        // Restore animations and move accessibility focus once the folder is laid out.
        grid.post(new Runnable() {
            @Override
            public void run() {
                grid.setItemAnimator(itemAnimator);
                // After layout, accessibility focus goes to the first item. If nothing was laid
                // out, it goes to the title and the folder is announced as empty.
                if (grid.getChildCount() > 0) {
                    grid.getChildAt(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                } else {
                    title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    grid.announceForAccessibility(grid.getResources()
                            .getString(R.string.appsgrid_acc_empty_folder));
                }
            }
        });

        // Gives the edit-mode controller this folder's adapter as the one currently in focus.
        LauncherState.getEditModeController().updateAndNotifyFocusedAdapter(adapter);

        for (Listener listener : listeners) {
            listener.onDisplayFolder(folder, view);
        }
    }

    /**
     * Moves focus into the title EditView and brings up the keyboard.
     */
    public void editTitle() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Edit folder title text");
        }
        if (isVisible()) {
            // Selecting all first means typing replaces the whole name. A hidden folder is left
            // untouched.
            title.selectAll();
            title.requestFocus();
            showSoftKeyboard();
        }
    }

    /**
     * @return the currently visible folder
     */
    public Folder getFolder() {
        return currentFolder;
    }

    /**
     * @return a new folder name
     */
    public String nextFolderName() {
        return folderNameGenerator.nextFolderName();
    }

    public GridView getGrid() {
        return grid;
    }

    /**
     * Save the current state of this controller in the provided Bundle.
     *
     * @param outState the Bundle to store state in
     */
    public void onSaveInstanceState(final Bundle outState) {
        // The keys here match the ones read by restoreSavedFolder. The ID is left out before any
        // folder has been shown.
        outState.putBoolean("FOLDER_VIEW_VISIBLE", isVisible());
        if (currentFolder != null) {
            outState.putLong("FOLDER_ID", currentFolder.uniqueId.longValue());
        }
    }

    /**
     * Method to call when lifecycle onPause is called on the FolderController's host Activity.
     */
    public void onPause(final boolean isConfigChange) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onPause " + isConfigChange);
        }
        // Always drops title focus. The folder closes unless an app was just launched from it or
        // the pause is part of a configuration change, and the flag is reset in every case.
        title.clearFocus();
        if (!appLaunched && !isConfigChange) {
            this.hide();
        }
        appLaunched = false;
    }

    /**
     * Method to call when lifecycle onResume is called on FolderController's host Activity.
     */
    public void onResume(final boolean isConfigChange) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onResume " + isConfigChange);
        }
        // If the overlay is already closed, resuming needs no work.
        if (!isVisible()) { // Bail early if there's nothing to do.
            return;
        }

        // A resume that is not a configuration change closes the folder, including one kept open
        // by a launch in onPause.
        if (!isConfigChange) {
            this.hide();
        }
    }

    /**
     * Sets arrow-key routing for all three views each time a folder is shown; setGridFocus also
     * requests focus for the grid.
     */
    private void initFocus(final FolderView grid, final EditText title, final View cancelButton) {
        setTitleFocus(title);
        setCancelButtonFocus(cancelButton);
        setGridFocus(grid);
    }

    /**
     * Right and forward go to the clear button, and down goes to the grid.
     */
    private void setTitleFocus(final EditText title) {
        // Folder title's up and left arrows are just itself.
        title.setNextFocusRightId(R.id.folder_view_cancel_image);
        title.setNextFocusLeftId(R.id.folder_title);
        title.setNextFocusUpId(R.id.folder_title);
        title.setNextFocusDownId(R.id.folder_grid);
        title.setNextFocusForwardId(R.id.folder_view_cancel_image);
    }

    /**
     * Left goes back to the title; down and forward go to the grid.
     */
    private void setCancelButtonFocus(final View cancelButton) {
        // Cancel button's up and right arrows are just itself.
        cancelButton.setNextFocusRightId(R.id.folder_view_cancel_image);
        cancelButton.setNextFocusLeftId(R.id.folder_title);
        cancelButton.setNextFocusUpId(R.id.folder_view_cancel_image);
        cancelButton.setNextFocusDownId(R.id.folder_grid);
        cancelButton.setNextFocusForwardId(R.id.folder_grid);
    }

    /**
     * Keeps horizontal and downward arrow focus inside the grid, with up leading to the title.
     */
    private void setGridFocus(final FolderView grid) {
        // Left, right and down stay in the grid, up goes to the title. When the grid itself
        // gets focus, focus moves on to its first item.
        grid.setNextFocusRightId(R.id.folder_grid);
        grid.setNextFocusLeftId(R.id.folder_grid);
        grid.setNextFocusUpId(R.id.folder_title);
        grid.setNextFocusDownId(R.id.folder_grid);
        grid.setFocusableInTouchMode(true);
        grid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean gainFocus) {
                if (v == null) {
                    return;
                }
                // Reacts only when the grid container itself takes focus, not one of its children.
                // It hides the clear button and, after layout, passes focus to the first child if
                // that child is not already focused.
                if (gainFocus && grid.isFocused()) {
                    clearTextButton.setVisibility(View.GONE);
                    grid.post(new Runnable() {
                        @Override
                        public void run() {
                            if (grid.getChildCount() <= 0) {
                                return;
                            }
                            View view = grid.getChildAt(0);
                            if (view != null && !view.isFocused()) {
                                view.requestFocus();
                            }
                        }
                    });
                }
            }
        });

        // Paged mode is judged from the layout manager's type, so this must run after initGrid has
        // configured the grid. The title is the view reached when focus moves up out of the first
        // row.
        boolean paged = grid.getLayoutManager() instanceof PagedGridLayoutManager;
        grid.getLayoutManager().setChildFocusChangedDelegate(
                new ChildFocusChangedDelegate(grid.getLayoutManager(), this.grid, title, paged));
        grid.requestFocus();
    }

    /**
     * Notified when a folder is shown or hidden.
     */
    public interface Listener {
        /**
         * Called after a folder is displayed.
         * @param folder The folder that is shown.
         * @param view The folder view.
         */
        void onDisplayFolder(final Folder folder, final View view);

        /**
         * Called when a folder is hidden.
         * @param folder The folder that was shown.
         * @param view The folder view.
         */
        void onHideFolder(final Folder folder, final View view);
    }

    /**
     * @param listener notified when the folder is shown and hidden.
     */
    public void registerListener(final Listener listener) {
        listeners.add(listener);
    }

    /**
     * @param listener to be removed
     */
    public void unregisterListener(final Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Leaves child-focus requests to the layout manager's default handling. It takes over failed
     * focus searches, which it turns into scrolling or paging and a delayed focus move, or into a
     * move up to the title.
     */
    private class ChildFocusChangedDelegate implements GridViewLayoutManager.ChildFocusChangedDelegate {
        private final GridViewLayoutManager layoutManager;
        private final RecyclerView recyclerView;
        private final View upperView;
        private final boolean isPaged;

        public ChildFocusChangedDelegate(final GridViewLayoutManager layoutManager,
                                         final RecyclerView recyclerView, final View upperView,
                                         final boolean isPaged) {
            Objects.requireNonNull(layoutManager);
            Objects.requireNonNull(upperView);
            this.layoutManager = layoutManager;
            this.recyclerView = recyclerView;
            this.upperView = upperView;
            this.isPaged = isPaged;
        }

        @Override
        public boolean canHandleRequestChildFocus() {
            // Returning false here means onRequestChildFocus is not used for handling.
            return false;
        }

        @Override
        public boolean onRequestChildFocus(final RecyclerView parent, final RecyclerView.State state,
                                           final View child, final View focused) {
            return false;
        }

        @Override
        public boolean canHandleFocusSearchFailed() {
            return true;
        }

        @Override
        public View onFocusSearchFailed(final View focused, final int direction,
                                        final RecyclerView.Recycler recycler, final RecyclerView.State state) {
            // Column is the position modulo the span count; with 4 columns, position 6 is in
            // column 2.
            final int position = layoutManager.getPosition(focused);
            final int column = position % layoutManager.getSpanCount();
            final int row = layoutManager.getRow(position);
            // Focus is moved to the target item after the scroll has had time to finish,
            // unless a child on the current page already holds focus.
            final int DELAY_ON_SMOOTH_SCROLL_COMPLETED_MILLIS = 400;

            if (direction == View.FOCUS_DOWN) {
                // The target is capped at the last item. With 10 items and 4 columns, position 6
                // targets min(10, 9) = 9. At position 9 the target is 9 itself, the row is the
                // same, and focus stays where it is.
                final int nextDownPosition = Math.min(position + layoutManager.getSpanCount(),
                        layoutManager.getItemCount() - 1);
                if (layoutManager.getRow(nextDownPosition) != row) {
                    // Pages down in paged mode and smooth-scrolls otherwise. The posted runnable
                    // then moves focus once the motion has had time to finish.
                    if (isPaged) {
                        layoutManager.pageDown();
                    } else {
                        layoutManager.smoothScrollToPosition(recyclerView, state, nextDownPosition);
                    }
                    grid.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // In paged mode a focused child that lies on the current page is left
                            // alone; otherwise the target item gets focus if it has a view.
                            if (isPaged) {
                                View child = layoutManager.getFocusedChild();
                                if (child != null && isWithinBounds(child)) {
                                    return;
                                }
                            }
                            View child = layoutManager.findViewByPosition(nextDownPosition);
                            if (null != child) {
                                child.requestFocus();
                            }
                        }
                    }, DELAY_ON_SMOOTH_SCROLL_COMPLETED_MILLIS);
                    // If the target already has a view, null lets the default focus search go on;
                    // otherwise focus stays on the current item until the delayed move.
                    if (layoutManager.findViewByPosition(nextDownPosition) != null) {
                        return null;
                    }
                }
                return focused;
            } else if (direction == View.FOCUS_UP) {
                final int nextUpPosition = position - layoutManager.getSpanCount();
                // In the first row, up leaves the grid for the title. With 4 columns, position 2
                // gives -2 and returns the title.
                if (nextUpPosition < 0) {
                    return upperView;
                }
                if (isPaged) {
                    layoutManager.pageUp();
                } else {
                    layoutManager.smoothScrollToPosition(recyclerView, state, nextUpPosition);
                }
                grid.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isPaged) {
                            View child = layoutManager.getFocusedChild();
                            if (child != null && isWithinBounds(child)) {
                                return;
                            }
                        }
                        View child = layoutManager.findViewByPosition(nextUpPosition);
                        if (null != child) {
                            child.requestFocus();
                        }
                    }
                }, DELAY_ON_SMOOTH_SCROLL_COMPLETED_MILLIS);
                // The current item keeps focus for now; the delayed runnable moves it once the
                // scroll or page change has settled.
                return focused;
            }

            if (direction == View.FOCUS_LEFT) {
                // Left from column 0 stays on the current item instead of wrapping to the row
                // above.
                if (column == 0) {
                    return focused;
                }
            } else if (direction == View.FOCUS_RIGHT) {
                // Right from the last column, or toward a position with no laid-out view (such as
                // past the end of a short last row), keeps the current item.
                if (column == layoutManager.getSpanCount() - 1) {
                    return focused;
                }
                if (null == layoutManager.findViewByPosition(position + 1)) {
                    return focused;
                }
            }

            // Null leaves the remaining cases to the default focus search.
            return null;
        }

        /**
         * In non-paged mode any non-null child counts as within bounds. In paged mode the child's
         * adapter position must fall between the current page's first and last positions, and a
         * missing page info counts as outside.
         */
        private boolean isWithinBounds(final View child) {
            if (null == child) {
                return false;
            }
            if (!isPaged) {
                return true;
            }
            final int position = layoutManager.getPosition(child);
            final PagedGridLayoutManager.PageInfo pageInfo =
                    ((PagedGridLayoutManager) layoutManager).getCurrentPageInfo();
            if (null == pageInfo) {
                return false;
            }
            return position >= pageInfo.firstAdapterPosition
                    && position <= pageInfo.lastAdapterPosition;
        }
    }

    /**
     * Offers scroll-forward and scroll-backward to accessibility services and carries them out a
     * page at a time.
     */
    private class FolderAccessibilityDelegate extends View.AccessibilityDelegate {
        @Override
        public void onInitializeAccessibilityNodeInfo(
                View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            // Each direction is offered only when the grid can still scroll that way, and it marks
            // the node as scrollable.
            if (grid.canScrollVertically(1)) {
                info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                info.setScrollable(true);
            }
            if (grid.canScrollVertically(-1)) {
                info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                info.setScrollable(true);
            }
        }

        @Override
        public boolean performAccessibilityAction(
                View host, int action, Bundle args) {
            switch(action) {
                case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD: {
                    final GridViewLayoutManager layoutManager = grid.getLayoutManager();
                    // When the last item is fully visible there is no page left, so the default
                    // handling runs. With 12 items and item 11 fully visible, 12 == 11 + 1.
                    if (layoutManager.getItemCount() ==
                            layoutManager.findLastCompletelyVisibleItemPosition() + 1) {
                        return super.performAccessibilityAction(host, action, args);
                    }
                    layoutManager.pageDown();
                    return true;
                }
                case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD: {
                    // Scrolling backward always pages up and reports the action as handled.
                    grid.getLayoutManager().pageUp();
                    return true;
                }
                default: {
                    return super.performAccessibilityAction(host, action, args);
                }
            }
        }
    }
}
