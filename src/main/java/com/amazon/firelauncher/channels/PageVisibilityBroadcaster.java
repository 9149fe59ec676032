package com.amazon.firelauncher.channels;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherActions;

/**
 * Tells the card producers in this package when the For You page comes into view, with the
 * {@link LauncherActions#FOR_YOU_CHANNEL_VISIBLE} broadcast, so they can refresh their cards.
 */
public class PageVisibilityBroadcaster {
    private static final String TAG = FireLog.getTag(PageVisibilityBroadcaster.class);

    private final Context context;

    public PageVisibilityBroadcaster(final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @param channel the page whose visibility changed
     * @param visible whether it is now visible
     */
    public void broadcastVisibilityChanged(final ContentChannel channel, final boolean visible) {
        if (!visible || !isForYou(channel)) {
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "For You page visible: " + channel.getTargetId());
        }
        final Intent intent = new Intent(LauncherActions.FOR_YOU_CHANNEL_VISIBLE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static boolean isForYou(final ContentChannel channel) {
        final String targetId = channel.getTargetId();
        return ContentChannels.FOR_YOU.getTargetId().equals(targetId)
                || ContentChannels.FOR_YOU_DALI.getTargetId().equals(targetId);
    }
}
