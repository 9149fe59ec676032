/*
 * Builds the offline notice in the launcher's fixed view list. It reuses the shared notification
 * message layout with a wifi icon and turns the body view into a button that opens the system wifi
 * network picker. createView must run before bindView, since bindView wires the click listener
 * onto the view that createView captures.
 */
package com.amazon.firelauncher.view;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;

/**
 * {@link FixedViewAdapter.ViewBuilder} that creates a message notifying the user
 * that they are currently offline.
 */
public class OfflineMessageViewBuilder extends NotificationMessageViewBuilder {

    private View connectWifiButton;

    public OfflineMessageViewBuilder() {
        // The For You library state is read once here, so the message and button text stay as
        // chosen at construction even if that state changes later.
        super(R.layout.notification_message,
                LauncherState.getForYouLibraryState().isEnabled() ? R.string.fy_offline_message : R.string.library_offline_message,
                LauncherState.getForYouLibraryState().isEnabled() ? R.string.fyl_offline_connect_wifi : R.string.offline_connect_wifi,
                R.drawable.ic_wifi_4);
    }

    /**
     * @see FixedViewAdapter.ViewBuilder#createView(ViewGroup)
     */
    @Override
    public View createView(final ViewGroup parent) {
        final View view = super.createView(parent);
        connectWifiButton = super.getDescendantView(NotificationMessageViewBuilder.ViewType.BODY);
        return view;
    }

    @Override
    public void bindView(final View view) {
        super.bindView(view);
        if (null != connectWifiButton) {
            connectWifiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
