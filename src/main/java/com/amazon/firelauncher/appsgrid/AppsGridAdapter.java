/*
 * Turns a list of grid items (apps, folders, shortcuts) into RecyclerView cells for either the
 * main apps grid or a folder's grid, and also serves as the DragAdapter through which drag code
 * moves, adds and removes items by id. Every item gets a stable numeric id from a static counter,
 * kept in a map keyed by the item, so views follow items across reorders. Binding draws the icon
 * through the supplied IconBinder, then layers launch scrim, a background mount check,
 * notification counts and edit-mode decoration onto it. View holders route clicks, long presses
 * and uninstall taps to the operations passed in. In edit mode the holders bounce their icons and
 * raise long presses from raw touch events, using a squared-distance slop check.
 */
package com.amazon.firelauncher.appsgrid;

import amazon.fluid.widget.SmallCoverStateContainer;
import amazon.fluid.widget.State;
import amazon.fluid.widget.TextState;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.widget.ScrimStatePresenter;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.animation.AnimationDisableTestHook;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.BadgeEnabledGridItem;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo;
import com.amazon.firelauncher.appsgrid.ui.LaunchingHandler;
import com.amazon.firelauncher.appsgrid.ui.drag.DragAdapter;
import com.amazon.firelauncher.utils.Systrace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsGridAdapter extends RecyclerView.Adapter<AppsGridAdapter.GridItemViewHolder> implements DragAdapter {
    private static final String TAG = FireLog.getTag(AppsGridAdapter.class);
    /**
     * Shared by all adapter instances, so ids stay distinct between the apps grid and folder
     * grids; it is only advanced through nextId().
     */
    private static long nextId = 0;
    public static final String NOTIFICATION_BADGING_SETTING = "notification_badging";
    private final List<GridItem> items = new ArrayList<>();
    /**
     * Entries are never dropped here, so an item that leaves the list and returns through setItems
     * or addItem gets back the id it had before.
     */
    private Map<GridItem, Long> itemIds = new HashMap<>();
    /**
     * Id of the item being dragged, or -1 (the value of RecyclerView.NO_ID) when none is;
     * onBindViewHolder hides the view bound to that item.
     */
    private long movingItemId = -1;
    private final OnLongClickOperation longClickOperation;
    /**
     * Read only in edit mode, to decide whether a holder being bound starts bouncing.
     */
    private boolean hasGridFocus = false;
    private final LaunchingHandler launchingHandler;
    private final OnClickOperation itemClickOperation;
    private final OnUninstallClickOperation uninstallClickOperation;
    private final String unnamedFolder;
    private final String newAccessibilityString;
    private IconBinder iconBinder;
    private final LayoutInflater layoutInflater;
    private boolean isFolderGrid;
    private int textColor;

    private static long nextId() {
        return nextId++;
    }

    /**
     * Initializes an adapter with an initial set of data.
     *
     * @param items the initial data for the adapter
     * @param itemClickOperation the operation to execute when an item is clicked
     * @param longClickOperation the operation to execute when an item is long clicked
     * @param launchingHandler the {@link LaunchingHandler} to be used to launch an app
     */
    public AppsGridAdapter(
            final List<GridItem> items, final OnClickOperation itemClickOperation,
            final OnLongClickOperation longClickOperation,
            final OnUninstallClickOperation uninstallClickOperation,
            final LaunchingHandler launchingHandler, final String unnamedFolder, final String newAccessibilityString,
            final IconBinder iconBinder, final LayoutInflater layoutInflater, final boolean isFolderGrid) {
        this.longClickOperation = longClickOperation;
        this.launchingHandler = launchingHandler;
        // setItems runs before the remaining fields are assigned; it touches only items and
        // itemIds, which are initialized at their declarations.
        setItems(items);
        // Stable ids let RecyclerView keep each view attached to the same item through
        // notifyItemMoved and data changes; getItemId supplies them from itemIds.
        setHasStableIds(true);
        this.itemClickOperation = itemClickOperation;
        this.uninstallClickOperation = uninstallClickOperation;
        this.unnamedFolder = unnamedFolder;
        this.newAccessibilityString = newAccessibilityString;
        this.iconBinder = iconBinder;
        this.layoutInflater = layoutInflater;
        this.isFolderGrid = isFolderGrid;

        // text color is set differently for folder grid and app grid items
        int textColorResId = isFolderGrid ?
                R.color.appsgrid_folder_text_color : R.color.appsgrid_text_color;
        // The color is resolved once here and applied on every bind, not looked up per cell.
        Context context = layoutInflater.getContext();
        this.textColor = context.getResources().getColor(textColorResId);
    }

    /**
     * An item already in the map keeps its id; only unseen items take the next counter value.
     */
    private void addId(final GridItem item) {
        if (!this.itemIds.containsKey(item)) {
            this.itemIds.put(item, nextId());
        }
    }

    /**
     * Returns null rather than throwing for positions outside the list, such as -1 or
     * getItemCount().
     */
    public GridItem getItem(final int pos) {
        return (pos >= 0 && pos < this.items.size()) ? this.items.get(pos) : null;
    }

    @Override
    public GridItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        Systrace.traceBegin("AppsGridAdapter::CreateViewHolder");
        try {
            View view = this.layoutInflater.inflate(R.layout.app_item, parent, false);
            if (view.getId() == View.NO_ID) {
                view.setId(View.generateViewId());
            }

            // Tags the root view as an app cell so code holding only the View can recognize it.
            view.setTag(R.id.is_appview, Boolean.TRUE);
            final ViewConfiguration viewConfiguration = ViewConfiguration.get(layoutInflater.getContext());
            // Each holder gets its own TouchSlopDetector, sized by the device's scaled touch slop,
            // because the detector stores the coordinates of one gesture at a time.
            final GridItemViewHolder result = new GridItemViewHolder(view, itemClickOperation, longClickOperation,
                    uninstallClickOperation, new TouchSlopDetector(viewConfiguration.getScaledTouchSlop()));
            return result;
        } finally {
            Systrace.traceEnd();
        }
    }

    @Override
    public void onBindViewHolder(final GridItemViewHolder holder, int position) {
        Systrace.traceBegin("AppsGridAdapter::BindViewHolder");
        try {
            // Steps run in order: reset animations and visuals left from the previous item, clear
            // states, then apply the states this item needs.
            final GridItem item = this.items.get(position);
            final SmallCoverStateContainer icon = holder.icon;
            final View item_view = holder.itemView;
            final TextView label = holder.label;

            // A recycled holder may still be bouncing for its previous item; canceling first lets
            // the edit-mode branch below decide afresh.
            holder.bounceAnimator.cancel();

            this.iconBinder.bind(item, icon);

            // Only shortcuts show the small badge cover; everything else hides it, so a recycled
            // shortcut cell leaves no badge behind.
            if (item instanceof LauncherShortcutInfo) {
                this.iconBinder.bindBadge((LauncherShortcutInfo) item, holder.badgeCover);
                holder.badgeCover.setVisibility(View.VISIBLE);
            } else {
                holder.badgeCover.setVisibility(View.GONE);
            }

            label.setText(item.label);
            label.setTextColor(this.textColor);

            // Labels outside of folders get a text shadow. It is only added once per label,
            // since onBindViewHolder is called often.
            if (!isFolderGrid && label.getShadowColor() == 0) {
                // getShadowColor stays 0 until a shadow is set, which is why it serves as the
                // check in the condition above; the shadow itself is applied on the next animation
                // frame instead of during the bind.
                label.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        label.setShadowLayer(
                            4,      // Radius
                            0,      // DX
                            2,      // DY
                            label.getResources().getColor(R.color.f_black_60_percent)
                        );  // Color
                    }
                });
            }

            if ((icon.getScaleX() != 1.f || icon.getScaleY() != 1.f) || label.getVisibility() != View.VISIBLE) {
                // Reset scale and label visibility that may have been changed while the view was in use.
                icon.setScaleX(1.f);
                icon.setScaleY(1.f);
                label.setAlpha(1.f);
                label.setVisibility(View.VISIBLE);
            }

            // Keep the bound item for click callbacks.
            holder.currentItem = item;

            // Store a reference to the item in the view so we can retrieve it on drag callbacks.
            item_view.setTag(R.id.appsgrid_drag, item);

            // Hide the view of the item that is currently being moved.
            if (this.movingItemId == this.itemIds.get(item)) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                // Alpha is restored to 1 along with visibility, so a view that was faded for
                // another item shows fully when reused.
                holder.itemView.setAlpha(1.f);
                holder.itemView.setVisibility(View.VISIBLE);
            }

            // Clear any states left over from a previous binding.
            icon.clearStates();

            if (item instanceof App) {
                App app = (App) item;

                // A still-launching app gets back the scrim that clearStates just removed.
                if (this.launchingHandler.isBeingLaunched(app)) {
                    icon.applyState(icon.getStateFactory().getState( R.id.scrim_state));
                }

                // Check the mount state in the background and scrim the icon if the app is not mounted.
                AppsGridAdapter.MountCheckTask.execute(app, icon);
            } else if (item instanceof LauncherShortcutInfo) {
            }

            // applyBadge runs after clearStates, so the count state is applied fresh on every
            // bind.
            applyBadge(item, holder);
            setContentDescription(holder, item, position);

            // If in edit mode, show button to delete app and hide any notification badge.
            if (LauncherState.getEditModeController().isEditMode()) {

                // In edit mode the cell loses its background and the count state that applyBadge
                // may have just applied.
                holder.mainView.setBackgroundResource(0);
                holder.icon.removeState(holder.notificationCount);

                if (holder.currentItem.isUninstallable()) {
                    holder.showUninstallBadge();
                } else {
                    holder.hideUninstallBadge();
                }

                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG,
                            String.format("isFolderGrid: %s, hasFocus: %s ", isFolderGrid, hasGridFocus));
                }

                // Only start the bounce animation when the grid in edit mode has focus,
                // so that it matches the other items.
                if (hasGridFocus) {
                    holder.startBounceAnimation();
                }

            } else {
                // Outside edit mode the background comes back, and stopBounceAnimation eases any
                // offset icon back to zero.
                holder.mainView.setBackgroundResource(R.drawable.appsgrid_item_bg);
                holder.hideUninstallBadge();
                holder.stopBounceAnimation();
            }
        } finally {
            Systrace.traceEnd();
        }
    }

    private void setContentDescription(final GridItemViewHolder holder, final GridItem item, final int position) {
        // Folders are described by their name, or by a placeholder when they have no name.
        if (item instanceof Folder) {
            // A label such as "   " is not empty but matches \s*, so it also falls back to the
            // unnamed-folder text.
            if (!TextUtils.isEmpty(item.label) && !item.label.matches("\\s*")) {
                holder.icon.setContentDescription(item.label);
            } else {
                holder.icon.setContentDescription(this.unnamedFolder);
            }
        } else {                 // For all other types of icons
            // Inside a folder the description adds a one-based position and the total; for
            // example, position 2 in a folder of 8 formats acc_item with the label, 3 and 8.
            if (this.isFolderGrid) {

                // Item contents:
                // Icon name (label), position within total items, total items
                //
                String contentDescription =
                        holder.icon.getContext().getString(
                                R.string.acc_item, item.label,                  // Icon name
                                position + 1,                                   // Position
                                this.getItemCount());                           // Total items

                holder.icon.setContentDescription(contentDescription);
            } else {
                holder.icon.setContentDescription(item.label);
            }
        }
    }

    /**
     * Sets whether the grid has focus. This can be called before {@code onBindViewHolder}.
     *
     * @param hasGridFocus whether the grid has focus
     */
    public void setGridFocus(boolean hasGridFocus) {
        // No rebind is triggered here; the new value affects only holders bound afterward.
        this.hasGridFocus = hasGridFocus;
    }

    /**
     * Reads the secure notification_badging setting on every bind, and only the value 1 shows
     * counts. Counts above 99 read "99+", so 150 shows "99+" and 42 shows "42", and the same text
     * fills the newAccessibilityString format. Any other setting value removes the count state; if
     * the setting is absent, the exception is logged and the icon is left as it is.
     */
    private void applyBadge(final GridItem item, final GridItemViewHolder holder) {
        try {
            if (Settings.Secure.getInt(holder.mainView.getContext().getContentResolver(), NOTIFICATION_BADGING_SETTING) == 1) {
                int badgeCount = 0;
                // Only a BadgeEnabledGridItem carries a count; any other item stays at 0 and shows
                // no badge.
                if (item instanceof BadgeEnabledGridItem) {
                    badgeCount = ((BadgeEnabledGridItem) item).getBadgeCount();
                }
                // Logs at wtf level when ALLOW_BADGING is false but an app other than
                // com.android.email has a positive count; the badge is still applied below.
                if (!LauncherNotificationListenerService.ALLOW_BADGING && item instanceof App && !((App) item).getComponentName().getPackageName().equals("com.android.email") && badgeCount > 0) {
                    Log.wtf(TAG, String.format("Attempting to apply notification badges for app %s on unsupported build", ((App) item).getComponentName().getPackageName()));
                }

                if (badgeCount > 0) {
                    String badgeCountText = badgeCount <= 99 ? Integer.toString(badgeCount) : "99+";
                    TextState countState = holder.icon.getStateFactory().getCountState();
                    countState.setValue(badgeCountText);
                    countState.setContentDescription(String.format(this.newAccessibilityString, badgeCountText));
                    // The holder keeps the applied state so that onLongClick and edit-mode binding
                    // can remove this exact state.
                    holder.notificationCount = countState;
                    holder.icon.applyState(holder.notificationCount);
                }
            } else {
                TextState countState = holder.icon.getStateFactory().getCountState();
                holder.icon.removeState(countState);
            }
        } catch (Settings.SettingNotFoundException e) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Notification badging setting not found in System Settings. SettingNotFoundException: %s", e));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Replaces the list with no notify call, so the caller must refresh RecyclerView itself.
     */
    public void setItems(final List<GridItem> items) {
        // The trace point fires only on the change from an empty list to a non-empty one.
        if (this.items.isEmpty() && !items.isEmpty()) {
            Systrace.tracePoint("AppsGridAdapter::setItemsFirstTime");
        }

        // keep the item ids for any existing items in the grid
        this.items.clear();

        // The list is copied element by element; equal items in the input share one map entry and
        // therefore one id.
        for (GridItem gi : items) {
            this.items.add(gi);
            this.addId(gi);
        }
    }

    @Override
    public long getItemId(final int position) {
        // Unlike getItem, this throws for a position outside the list.
        return this.getItemId(this.items.get(position));
    }

    public long getItemId(final GridItem gridItem) {
        // Both missing cases yield -1, since RecyclerView.NO_ID is -1.
        if (null == gridItem) {
            return -1;
        }

        Long id = this.itemIds.get(gridItem);
        if (null == id) {
            return RecyclerView.NO_ID;
        }

        return id;
    }

    @Override
    public int getPositionForId(final long id) {
        // Linear scan that returns the first position whose id matches, or NO_POSITION (-1) if
        // none does.
        for (int i = 0; i < items.size(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }

        return RecyclerView.NO_POSITION;
    }

    @Override
    public void moveItem(final int fromPosition, final int toPosition) {
        // The items in between shift by one; for example, moving 0 to 3 in [A,B,C,D] gives
        // [B,C,D,A], and notifyItemMoved lets RecyclerView animate a single move.
        GridItem fromItem = items.remove(fromPosition);
        items.add(toPosition, fromItem);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void setItemMoving(long id, boolean moving) {
        // Only one item can be moving at a time: marking another replaces it, and clearing sets
        // NO_ID whatever id is passed.
        if (moving) {
            this.movingItemId = id;
        } else {
            this.movingItemId = RecyclerView.NO_ID;
        }
    }

    @Override
    public boolean isItemMoving(long id) {
        return id == this.movingItemId;
    }

    public boolean isItemMoving(GridItem gi) {
        // A null item is never reported as moving.
        if (null == gi) {
            return false;
        }

        return this.isItemMoving(getItemId(gi));
    }

    /**
     * An argument that is not a GridItem is ignored and gets NO_ID. A new item is appended and
     * notified as an insert at the last position; an item already present is only refreshed in
     * place. Either way the returned id comes from itemIds.
     */
    @Override
    public long addItem(Object item) {
        if (!(item instanceof GridItem)) {
            return RecyclerView.NO_ID;
        }

        GridItem gi = (GridItem) item;

        if (!this.items.contains(gi)) {
            this.items.add(gi);
            this.addId(gi);
            notifyItemInserted(this.getItemCount() - 1);
        } else {
            notifyItemChanged(this.getPositionForId(this.itemIds.get(item)));
        }

        return this.itemIds.get(gi);
    }

    @Override
    public void removeItem(final long id) {
        // Removes only the first position holding the id and notifies that position; the id stays
        // in itemIds, so the item gets it back if added again.
        if (this.itemIds.containsValue(id)) {
            for (int i = 0; i < items.size(); i++) {
                if (this.itemIds.get(items.get(i)) == id) {
                    items.remove(i);
                    notifyItemRemoved(i);
                    return;
                }
            }
        }
    }

    @Override
    public boolean isItemMovable(final long id) {
        // Every item, folders included, can be dragged.
        return true;
    }

    /**
     * Receives cell clicks after isPrimaryClickEnabled has filtered them.
     */
    interface OnClickOperation {
        void onClick(View view, GridItem item);
    }

    /**
     * Receives long presses, from onLongClick outside edit mode and from the delayed check in
     * onTouch inside it.
     */
    interface OnLongClickOperation {
        void onLongClick(View view, GridItem item);
    }

    /**
     * Receives taps on the uninstall badge, along with the holder's item at tap time.
     */
    interface OnUninstallClickOperation {
        void onUninstallClick(View view, GridItem item);
    }

    /**
     * One task is stored as a tag on each icon view and reused by later binds of that view.
     * execute records the bound app on both the task and the view, then runs the task on
     * AsyncTask's default executor. run calls isMounted off the UI thread and posts uiUpdater,
     * which scrims the icon and sets a disabled description only if the view is still bound to the
     * app that was checked. Weak references let the view and the app be collected while a check is
     * pending.
     */
    private static final class MountCheckTask implements Runnable {
        /**
         * Posts to the main looper, so the view changes in uiUpdater happen on the UI thread.
         */
        private static final Handler UI = new Handler(Looper.getMainLooper());
        /**
         * Written by setApp during the bind and read by run on a background thread.
         */
        private volatile WeakReference<App> appRef;
        private volatile Boolean isMounted;
        /**
         * The app that isMounted was checked for, written in run after isMounted and read by
         * uiUpdater on the UI thread.
         */
        private volatile WeakReference<App> checkedAppRef;
        private final Runnable uiUpdater = new Runnable() {
                @Override
                public void run() {
                    // If the view has been collected, the result is dropped.
                    SmallCoverStateContainer appView = appViewRef.get();
                    if (appView != null) {
                        App app = checkedAppRef.get();
                        App appViewApp = (App) appView.getTag(R.string.sdcard_removed_popup_text);
                        // Identity comparison with the view's current app tag, so a recycled view
                        // does not take the result checked for another app.
                        if (app == appViewApp && !isMounted) {
                            appView.applyState(appView.getStateFactory().getState(R.id.scrim_state));
                            appView.setContentDescription(appView.getContext().
                                    getString(R.string.appsgrid_acc_disabled_item, appViewApp.label));
                        }
                    }
                }
            };
        private final WeakReference<SmallCoverStateContainer> appViewRef;

        MountCheckTask(final SmallCoverStateContainer appView) {
            appViewRef = new WeakReference<>(appView);
        }

        /**
         * Two string resource ids serve as distinct tag keys: one holds the reusable task, the
         * other holds the app the view is now bound to.
         */
        static void execute(final App app, final SmallCoverStateContainer appView) {
            MountCheckTask task = (MountCheckTask) appView.getTag(R.string.sdcard_removed_popup_title);

            if (task == null) {
                task = new MountCheckTask(appView);
                appView.setTag(R.string.sdcard_removed_popup_title, task);
            }

            task.setApp(app);
            appView.setTag(R.string.sdcard_removed_popup_text, app);
            AsyncTask.execute(task);
        }

        void setApp(final App app) {
            this.appRef = new WeakReference<>(app);
        }

        @Override
        public void run() {
            App app = this.appRef.get();

            // If the app was collected before the check ran, nothing is posted and the icon stays
            // as bound.
            if (app != null) {
                this.isMounted = app.isMounted();
                this.checkedAppRef = new WeakReference<>(app);
                UI.post(this.uiUpdater);
            }
        }
    }

    /**
     * Holds one cell's views and routes its input. Clicks pass through isPrimaryClickEnabled; long
     * presses go to the long-click operation outside edit mode, while in edit mode onTouch raises
     * its own long press 200 ms after a touch unless the finger moves past the slop or lifts.
     * currentItem is set by the adapter on each bind and is the item every callback reports.
     */
    public static class GridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        public final View mainView;
        public final SmallCoverStateContainer icon;
        /**
         * One generator shared by all holders, used for the random start delays.
         */
        private static final Random random = new Random();
        /**
         * True from ACTION_DOWN until a move beyond the slop, an up or a cancel; the delayed
         * runnable raises the long press only while it is still true.
         */
        private boolean isEditModeLongClick;
        /**
         * Full bounce offset from a dimension resource; stopBounceAnimation scales the reset
         * duration by it.
         */
        private final float maxTranslation;

        private final OnClickOperation clickListener;
        private final OnLongClickOperation longClickListener;
        public final TextView label;
        public final ImageView uninstallBadge;
        public final View iconContainer;
        private final Animator bounceAnimator;
        public final SmallCoverStateContainer badgeCover;
        private GridItem currentItem;
        public TextState notificationCount;
        private final TouchSlopDetector touchSlopDetector;

        public GridItemViewHolder(final View itemView, final OnClickOperation clickListener, final OnLongClickOperation longClickListener,
                                  final OnUninstallClickOperation uninstallClickListener, TouchSlopDetector touchSlopDetector) {
            super(itemView);
            this.mainView = itemView;
            this.icon = (SmallCoverStateContainer) itemView.findViewById(R.id.grid_item_image);
            this.label = (TextView) itemView.findViewById(R.id.grid_item_text);
            this.uninstallBadge = (ImageView) itemView.findViewById(R.id.uninstall_badge);
            this.iconContainer = itemView.findViewById(R.id.icon_and_uninstall_container);
            this.badgeCover = (SmallCoverStateContainer) itemView.findViewById(R.id.badge);
            this.maxTranslation = itemView.getContext().getResources().getDimension(R.dimen.appsgrid_editmode_bounce_translation_y);

            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnTouchListener(this);
            this.uninstallBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uninstallClickListener.onUninstallClick(view, currentItem);
                }
            });

            // Registering the scrim presenter and state creator is what lets
            // getState(R.id.scrim_state) work in onBindViewHolder and MountCheckTask.
            icon.getStatePresenterFactory().addPresenterCreator(R.id.scrim_state, ScrimStatePresenter.class);
            icon.getStateFactory().setStateCreator(R.id.scrim_state, State.class);

            // Below Android P the animator resource repeats on its own; from P on, a one-shot
            // animator is restarted by animatorListener after each run with a new random delay.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                bounceAnimator = AnimatorInflater.loadAnimator(itemView.getContext(), R.animator.app_icon_bounce_repeat);
            } else {
                bounceAnimator = AnimatorInflater.loadAnimator(itemView.getContext(), R.animator.app_icon_bounce);
                bounceAnimator.addListener(animatorListener);
            }
            // nextFloat is in [0,1), so after rounding the delay is 0 to 149 ms, which keeps
            // neighboring cells from bouncing in step.
            bounceAnimator.setStartDelay(Math.round(random.nextFloat() * 149));
            bounceAnimator.setTarget(iconContainer);
            this.touchSlopDetector = touchSlopDetector;
        }

        /**
         * Instance field initializers run before the constructor body, so this listener is already
         * set when the constructor adds it.
         */
        private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
            // onAnimationEnd is also called after a cancel. We keep track of whether a cancel has
            // occurred since the start to make sure we don't relaunch an already canceled animation.
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                canceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarts also stop once the test hook disables animations.
                if (!canceled && !AnimationDisableTestHook.areAnimationsDisabled()) {
                    animation.setStartDelay(Math.round(random.nextFloat() * 149));
                    animation.start();
                }
            }
        };

        @Override
        public void onClick(View view) {
            if (isPrimaryClickEnabled()) {
                clickListener.onClick(mainView, currentItem);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (LauncherState.getEditModeController().isEditMode()) {
                // In edit mode, long presses are handled in onTouch.
                return false;
            }

            // Hide the notification count while the item is picked up.
            this.icon.removeState(this.notificationCount);

            // Returning true consumes the press, so no click follows it.
            this.longClickListener.onLongClick(mainView, currentItem);
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!LauncherState.getEditModeController().isEditMode()) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // handle an edit mode long-press when no other system gestures are detected
                    isEditModeLongClick = true;
                    touchSlopDetector.setInitialTouchCoordinates(event.getX(), event.getY());
                    // For example, an up at 150 ms clears the flag and nothing fires, while a
                    // still finger held past 200 ms fires the long-click operation with the
                    // current item.
                    mainView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isEditModeLongClick) {
                                if (FireLog.isLoggable(TAG, Log.INFO)) {
                                    FireLog.i(TAG, "Handling custom long click in edit mode");
                                }
                                longClickListener.onLongClick(mainView, currentItem);
                            }
                        }
                    }, 200L);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // hasMoved measures from the point recorded at ACTION_DOWN.
                    touchSlopDetector.setCurrentTouchCoordinates(event.getX(), event.getY());
                    if (isEditModeLongClick && touchSlopDetector.hasMoved()) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Dismissing custom long click due to action move beyond slop threshold");
                        }

                        isEditModeLongClick = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // fall through
                case MotionEvent.ACTION_UP:
                    isEditModeLongClick = false;
                    // Zeroes the coordinates; the next ACTION_DOWN sets a fresh start point.
                    touchSlopDetector.clear();
                    break;
                default:
                    break;
            }

            // Always return false to allow normal event processing to take place
            return false;
        }

        public void showUninstallBadgeIfApplicable() {
            // Unlike showUninstallBadge, this shows the badge only for an uninstallable bound
            // item.
            if (this.currentItem.isUninstallable()) {
                this.showUninstallBadge();
            }
        }

        void showUninstallBadge() {
            this.uninstallBadge.setVisibility(View.VISIBLE);
        }

        void hideUninstallBadge() {
            this.uninstallBadge.setVisibility(View.GONE);
        }

        /**
         * Starts bounce animation.
         */
        void startBounceAnimation() {
            if (!AnimationDisableTestHook.areAnimationsDisabled())    // Is NOT the test
                this.bounceAnimator.start();
        }

        /**
         * Stops bounce animation.
         */
        public void stopBounceAnimation() {
            if (!AnimationDisableTestHook.areAnimationsDisabled()) {    // Is NOT the test
                this.bounceAnimator.cancel();

                // Animate the translationY to be reset to zero based on a duration that makes sense.
                //
                // That is, the duration should take into account the current translationY i.e the
                // smaller the current translationY, the smaller the duration, so the animation
                // appears 'more natural'.
                //
                final float t = Math.round((iconContainer.getTranslationY() / this.maxTranslation) * 100f);

                // For example, with a maximum of 10 px and a current offset of 5 px, t is 50, so
                // the icon returns to zero in 50 ms, and a full offset takes 100 ms; t is already
                // rounded, so this line only turns it into a long.
                final long duration = Math.round(t);

                iconContainer.animate()
                        .translationY(0)
                        .setDuration(duration)
                        .start();
            }
        }

        private boolean isPrimaryClickEnabled() {
            // A holder without a listener or not yet bound ignores clicks.
            if ((this.clickListener == null) || (this.currentItem == null)) {
                return false;
            }
            if (LauncherState.getEditModeController().isEditMode()) {
                // In edit mode, clicking on apps or shortcuts should do nothing.
                if ((this.currentItem instanceof App) || (this.currentItem instanceof LauncherShortcutInfo)) {
                    return false;
                }

                // However, clicking on folders should open them still.  Fall through to return true
            }
            return true;
        }
    }

    /**
     * Compares squared distances to avoid a square root: the constructor stores the slop squared,
     * so a slop of 8 px becomes 64. A move of (6, 6) gives 72 > 64 and counts as moved, while (4,
     * 4) gives 32 and does not.
     */
    private static final class TouchSlopDetector {

        private final int touchSlopThreshold;
        private float initialX;
        private float initialY;
        private float currentX;
        private float currentY;

        public TouchSlopDetector(int touchSlopThreshold) {
            this.touchSlopThreshold = touchSlopThreshold * touchSlopThreshold;
        }

        void setInitialTouchCoordinates(float x, float y) {
            initialX = x;
            initialY = y;
        }

        void setCurrentTouchCoordinates(float x, float y) {
            currentX = x;
            currentY = y;
        }

        boolean hasMoved() {
            final float deltaX = currentX - initialX;
            final float deltaY = currentY - initialY;
            return (deltaX * deltaX + deltaY * deltaY) > touchSlopThreshold;
        }

        void clear() {
            initialX = 0;
            initialY = 0;
            currentX = 0;
            currentY = 0;
        }

    }

    /**
     * Supplied by the caller: bind draws the icon for any item, and bindBadge fills the small
     * cover that only LauncherShortcutInfo cells show.
     */
    public interface IconBinder {
        void bind(GridItem gridItem, SmallCoverStateContainer icon);
        void bindBadge(LauncherShortcutInfo gridItem, SmallCoverStateContainer icon);
    }
}
