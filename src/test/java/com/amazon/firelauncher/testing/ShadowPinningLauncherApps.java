package com.amazon.firelauncher.testing;

import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in: Robolectric's LauncherApps answers only dynamic-shortcut queries and throws for the
 * pinned-shortcut query the launcher makes at start. This shadow keeps the pinned shortcuts (those a run
 * or test adds with {@link #addPinnedShortcut}, and those the launcher pins) and answers pinned queries
 * from them; every other query goes to Robolectric's own shadow. Registered in robolectric.properties.
 */
@Implements(LauncherApps.class)
public class ShadowPinningLauncherApps extends ShadowLauncherApps {

    private static final List<ShortcutInfo> pinned = new ArrayList<>();

    public static void addPinnedShortcut(final ShortcutInfo shortcut) {
        pinned.add(shortcut);
    }

    @Resetter
    public static void reset() {
        pinned.clear();
        ShadowLauncherApps.reset();
    }

    @Implementation
    @Override
    protected List<ShortcutInfo> getShortcuts(final LauncherApps.ShortcutQuery query, final UserHandle user) {
        final int flags = ReflectionHelpers.getField(query, "mQueryFlags");
        if ((flags & LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED) == 0) {
            return super.getShortcuts(query, user);
        }
        final String pkg = ReflectionHelpers.getField(query, "mPackage");
        final List<String> ids = ReflectionHelpers.getField(query, "mShortcutIds");
        final List<ShortcutInfo> result = new ArrayList<>();
        for (final ShortcutInfo shortcut : pinned) {
            if ((pkg == null || pkg.equals(shortcut.getPackage()))
                    && (ids == null || ids.contains(shortcut.getId()))) {
                result.add(shortcut);
            }
        }
        return result;
    }

    @Implementation
    @Override
    protected void pinShortcuts(final String packageName, final List<String> shortcutIds, final UserHandle user) {
        pinned.removeIf(s -> packageName.equals(s.getPackage()) && !shortcutIds.contains(s.getId()));
    }
}
