package com.amazon.firelauncher.channels.filters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.templatedatasources.Filterable.Filter;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An implementation of FilteringStrategy that uses the network status to define its collection
 * of CardFilters.
 * <p>
 * If the network is connected then getCardFilters will return a collection with ONLINE_ONLY filter
 * otherwise it will return a collection with the OFFLINE_ONLY filter.
 */
public class ConnectionFilteringStrategy extends BaseFilteringStrategy {

  /**
   * Filters follow the live connection state; listeners are told to re-read them when Wi-Fi
   * connects or is disabled, and after the first connectivity broadcast.
   */
  private static final String TAG = FireLog.getTag(ConnectionFilteringStrategy.class);

  /**
   * Create a ConnectionFilteringStartegy that will not propagate change events to its listeners.
   */
  public ConnectionFilteringStrategy() {
    this(false);
  }

  public ConnectionFilteringStrategy(boolean propagatesEvents) {
    super(propagatesEvents);
  }

  /**
   * Register for network state and network status listeners with {@link LauncherApp}
   */
  @Override
  protected void startPropagatingEvents(Context context) {
    // Without a LauncherApp there is no network state to observe, so no listener is registered.
    // getCardFilters still reads the current state on every call.
    final LauncherApp launcherApp = findLauncherApp(context);
    if (launcherApp == null) {
      RuntimeUtils.warnOrDie(TAG, "Didn't find LauncherApp");
      return;
    }

    final NetworkState network = launcherApp.getNetworkState();
    // Both callbacks only notify. The new set comes from getCardFilters, which checks the
    // connection at call time rather than trusting the event.
    network.addWifiStateListener(new NetworkState.WifiStateListener() {
      @Override
      public void onConnected() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
          FireLog.i(TAG, "Network setting changed to connected, notifying listeners.");
        }
        notifyListeners();
      }

      @Override
      public void onDisabled() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
          FireLog.i(TAG, "Network setting changed to disconnected, notifying listeners.");
        }
        notifyListeners();
      }
    });

    // Setup a one time listener to listen to the CONNECTIVITY_CHANGE.
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
          FireLog.i(TAG, "First time network state change detected.");
        }
        // Unregisters on its first delivery, so only the first connectivity broadcast triggers a
        // notification here. Later changes arrive through the Wi-Fi listener above.
        launcherApp.unregisterReceiver(this);
        notifyListeners();
      }
    };
    IntentFilter intentFilter =
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    launcherApp.registerReceiver(broadcastReceiver, intentFilter);
  }

  @Override
  public Set<Filter<LauncherCard>> getCardFilters(final Context context) {
    // The set returned by the base call is discarded; only the connection check below decides the
    // result.
    super.getCardFilters(context);
    final Set<Filter<LauncherCard>> result = new LinkedHashSet<>();
    // The application context must be a LauncherApp, otherwise this cast throws
    // ClassCastException.
    if (((LauncherApp) context.getApplicationContext()).getNetworkState().isConnected()) {
      result.add(ConnectionCardFilters.ONLINE_ONLY);
    } else {
      result.add(ConnectionCardFilters.OFFLINE_ONLY);
    }
    return result;
  }

}
