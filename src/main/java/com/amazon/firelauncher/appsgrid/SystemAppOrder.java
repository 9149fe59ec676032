package com.amazon.firelauncher.appsgrid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.utils.Utils;

import java.util.List;

/**
 * The order of SystemApps On Apps Grid
 * 1. SystemApp Order is taken from the default apps grid weblab state.
 * 2. A hash of the last applied order is kept in restorable shared preferences.
 * 3. This class encapsulate both these behaviours.
 */
public class SystemAppOrder {

    public static final String APPSGRID_SYSAPP_ORDER_STATE = "APPSGRID_SYSAPP_ORDER_STATE";
    /**
     * Returned when no hash is stored yet. On a first run, any order whose hashCode is not 0
     * therefore counts as changed.
     */
    public final static int APPSGRID_SYSAPP_DEAFULT_ORDER_STATE = 0;

    private final String TAG = FireLog.getTag(SystemAppOrder.class);

    private final Context context;

    private final DefaultAppsGridWeblabState defaultAppsGridWeblabState;

    private final AppManager.AppComparator appComparator;
    public SystemAppOrder(final Context context, final DefaultAppsGridWeblabState defaultAppsGridWeblabState) {
        this.context = context;
        this.defaultAppsGridWeblabState = defaultAppsGridWeblabState;
        appComparator = new AppManager.SystemAppComparator(defaultAppsGridWeblabState);
    }

    /**
     * @return Order of SystemApp
     */
    public List<String> getSystemAppOrder() {
        return defaultAppsGridWeblabState.getSystemApps();
    }

    /**
     * @return comparator to re-order SystemApps
     */
    public AppManager.AppComparator getAppComparator() {
        return appComparator;
    }


    /**
     * @return if SystemAppOrder has changed.
     * If changed, the comparator is reset so apps are sorted by the new order
     */
    public boolean hasChanged() {
        // List.hashCode depends on element order, so reordering the same apps changes the hash.
        // Two different orders with equal hashes go undetected.
        final int curSysAppOrderHash = getSystemAppOrder().hashCode();

        final SharedPreferences sharedPreferences = LauncherPreferenceManager.getRestorableSharedPreferences(context);

        final int prevSysAppOrderHash = sharedPreferences.getInt(APPSGRID_SYSAPP_ORDER_STATE, APPSGRID_SYSAPP_DEAFULT_ORDER_STATE);

        if (FireLog.isLoggable(TAG, Log.DEBUG))
            FireLog.d(TAG, String.format("resetGridIfAppsOrderChanged: " +
                    "CurrentSysAppOrderHash = %s, PreviousSysAppOrderHash = %s", curSysAppOrderHash, prevSysAppOrderHash));

        // The new hash is not stored here. Until updateState() is called, every call returns true
        // and resets the comparator again.
        if (curSysAppOrderHash != prevSysAppOrderHash) {
            appComparator.reset();
            return true;
        }

        return false;
    }

    /**
     * Stores the hash of the current SystemApp order in restorable shared preferences.
     *
     * @param context context used to access the preferences
     * @param curSysAppOrderHash hash of the current SystemApp order
     */
    public static void updateState(final Context context, final int curSysAppOrderHash) {
        // The hash is kept in the restorable preferences, so a restored hash is compared against
        // the current order.
        Utils.commitPreferenceEdit(
                LauncherPreferenceManager.getRestorableSharedPreferences(context)
                        .edit()
                        .putInt(SystemAppOrder.APPSGRID_SYSAPP_ORDER_STATE, curSysAppOrderHash));

    }
}
