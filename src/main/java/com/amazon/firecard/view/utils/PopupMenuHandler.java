package com.amazon.firecard.view.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.PopupMenu;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles registering popup menus and windows, with the goal of automating the management of these popups for a
 * card.
 */
public final class PopupMenuHandler implements PopupMenu.OnDismissListener {

    /**
     * One handler for the whole process. Its lists hold strong references to popups until each one
     * is dismissed.
     */
    private static final PopupMenuHandler popupMenuHandlerInstance = new PopupMenuHandler();

    /** A list of currently active popup menus that are managed by this popup menu handler */
    private final List<AnchoredPopupMenu> registeredPopupMenus;
    /** A list of currently active popup windows that are managed by this popup menu handler */
    private final List<ListPopupWindow> registeredPopupWindows;

    private PopupMenuHandler() {
        registeredPopupMenus = new ArrayList<>();
        registeredPopupWindows = new ArrayList<>();
    }

    public static PopupMenuHandler getInstance() {
        return popupMenuHandlerInstance;
    }

    /**
     * @return true if there is currently an active popup registered.
     */
    public boolean hasRegisteredPopups() {
        return registeredPopupMenus.size() > 0 || registeredPopupWindows.size() > 0;
    }

    /**
     * Register a popup menu with the popup menu handler for management.
     */
    public void registerPopupMenu(AnchoredPopupMenu popup) {
        // Null and duplicate registrations are ignored, so the dismiss listener is attached once
        // per registration.
        if (popup == null || registeredPopupMenus.contains(popup)) {
            return;
        }
        // AnchoredPopupMenu clears its listeners after each dismissal. A menu shown again must be
        // registered again to stay managed.
        popup.registerOnDismissListener(this);
        registeredPopupMenus.add(popup);
    }

    /**
     * Register a popup window with the popup menu handler for management.
     */
    public void registerPopupWindow(ListPopupWindow popup) {
        if (popup == null || registeredPopupWindows.contains(popup)) {
            return;
        }
        // ListPopupWindow keeps a single dismiss listener, so this replaces any listener the
        // caller set on the window.
        popup.setOnDismissListener(new ManagingListener(popup));
        registeredPopupWindows.add(popup);
    }

    /**
     * Dismiss all registered popups, both popup menus and popup windows being managed by this handler.
     */
    public void dismissAllRegisteredPopups() {
        // Dismissing can remove entries from the list through onDismiss. Walking from the end
        // keeps the indices not yet visited valid.
        for (int i = registeredPopupMenus.size() - 1; i >= 0; i--) {
            registeredPopupMenus.get(i).dismiss();
        }
        for (int i = registeredPopupWindows.size() - 1; i >= 0; i--) {
            registeredPopupWindows.get(i).dismiss();
        }
    }

    /**
     * Dismiss all registered popup menus that are anchored within a {@link ViewGroup}
     * that has the provided class type as it's nearest ancestor of that type.
     * @param upperLevelLayout The {@link ViewGroup} layout to check for containment of the provided view.
     */
    public <V extends ViewGroup> void dismissAllRegisteredPopupsUnder(@NonNull final V upperLevelLayout,
                                                                      @NonNull final Class<V> upperLevelLayoutType) {
        // Walks backward for the same reason as dismissAllRegisteredPopups. Only menus are
        // checked; popup windows are left open.
        for (int i = registeredPopupMenus.size() - 1; i >= 0; i--) {
            final View popupAnchor = registeredPopupMenus.get(i).getAnchor();
            final V layoutFound = ViewUtils.findAncestorViewGroup(popupAnchor, upperLevelLayoutType);
            // Reference comparison: the nearest ancestor of that type must be this exact layout
            // instance.
            if (upperLevelLayout != layoutFound) {
                continue;
            }
            registeredPopupMenus.get(i).dismiss();
        }
    }

    @Override
    public void onDismiss(PopupMenu popupMenu) {
        // Removing a menu that was never registered has no effect.
        registeredPopupMenus.remove(popupMenu);
    }

    /** Handle removing popup from registry */
    private class ManagingListener implements PopupWindow.OnDismissListener {
        final ListPopupWindow window;

        ManagingListener(ListPopupWindow window) {
            this.window = window;
        }

        @Override
        public void onDismiss() {
            registeredPopupWindows.remove(window);
        }
    }

    /**
     * An extension of PopupMenu that provides access to the anchor of the {@code PopupMenu}.
     */
    public static class AnchoredPopupMenu extends PopupMenu {

        private List<PopupMenu.OnDismissListener> onDismissListeners = new ArrayList<>();

        private final Reference<View> anchor;

        /**
         * Fans one dismissal out to every registered listener, then clears them, so each listener
         * fires at most once.
         */
        protected final PopupMenu.OnDismissListener onDismissForwarder = new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                for (PopupMenu.OnDismissListener listener : onDismissListeners) {
                    listener.onDismiss(menu);
                }
                onDismissListeners.clear();
            }
        };

        public AnchoredPopupMenu(@NonNull Context context, @NonNull View anchor) {
            // The default style is android.R.attr.popupMenuStyle with gravity 0 and theme 0.
            super(context, anchor, /*gravity*/0, android.R.attr.popupMenuStyle, /*theme*/0);
            this.anchor = new WeakReference<>(anchor);
            // override PopupMenu's OnDismissHandler so we can separate out other consumers' listeners.
            super.setOnDismissListener(onDismissForwarder);
        }

        public AnchoredPopupMenu(@NonNull Context context, @NonNull View anchor, int gravity) {
            super(context, anchor, gravity, android.R.attr.popupMenuStyle, /*theme*/0);
            this.anchor = new WeakReference<>(anchor);
            super.setOnDismissListener(onDismissForwarder);
        }

        public AnchoredPopupMenu(@NonNull Context context, @NonNull View anchor, int gravity,
                                 int styleResId, int theme) {
            super(context, anchor, gravity, styleResId, theme);
            this.anchor = new WeakReference<>(anchor);
            super.setOnDismissListener(onDismissForwarder);
        }

        /**
         * A wrapper for PopupMenu.setOnDismissListener which in this implementation will call
         * {@link #registerOnDismissListener(OnDismissListener)}.
         * Do not use this method, use {@link #registerOnDismissListener(OnDismissListener)} instead.
         * @param listener listener containing dismissal behavior for this PopupMenu
         */
        @Override
        public void setOnDismissListener(OnDismissListener listener) {
            // Calling this again adds listeners instead of replacing the previous one. They share
            // the one-shot clearing in onDismissForwarder.
            registerOnDismissListener(listener);
        }

        public View getAnchor() {
            // Null once the anchor view has been garbage collected.
            return anchor.get();
        }

        /**
         * Register a listener to be called when the menu is dismissed.
         * @param listener listener containing dismissal behavior for this PopupMenu
         */
        public void registerOnDismissListener(OnDismissListener listener) {
            onDismissListeners.add(listener);
        }

        /**
         * Remove a listener from this PopupMenu.
         * @param listener listener to remove
         */
        public void unregisterOnDismissListener(OnDismissListener listener) {
            onDismissListeners.remove(listener);
        }
    }
}
