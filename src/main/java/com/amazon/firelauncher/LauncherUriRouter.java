package com.amazon.firelauncher;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.ChannelHost;
import com.amazon.firelauncher.channels.ChannelTabTarget;

import java.util.List;
import java.util.Objects;

/**
 * LauncherUriRouter maps URIs to channel component names and calls back to navigate to the component. It
 * supports compound paths which refer to a specific tab in the channel component instead of the component as a whole.
 * E.g. amzn://com.amazon.firelauncher/channel/apps/apps_tab will route to the apps tab of the apps channel.
 */
final class LauncherUriRouter {

    private static final String TAG = FireLog.getTag("LauncherUriRouter");
    private final ChannelHost channelHost;
    /**
     * Created on first match.
     */
    private UriMatcher matcher;

    /**
     * An interface through which the router navigates to channels.
     *
     * @param <R> A reference to a component
     */
    interface Navigator<R> {
        /**
         * Navigates to a component
         *
         * @param reference A reference to the component.
         */
        void navigateTo(R reference);
    }

    /**
     * Creates a router.
     *
     * @param channelHost The host for channels
     */
    LauncherUriRouter(final ChannelHost channelHost) {
        this.channelHost = Objects.requireNonNull(channelHost);
    }

    /**
     * Routes a URL formatted in the following way
     * amzn://com.amazon.firelauncher/channel/[channelName]/[tabName]
     * to a component in Launcher.
     *
     * @param uri      The uri to route.
     * @param navigate An callback to actually navigate to the tab.
     */
    void route(final Uri uri,
               final Navigator<ChannelTabTarget> navigate) {
        // Null URIs, non-"amzn" schemes and unmatched paths are logged and dropped. The navigator
        // is not called for them.
        if (uri == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Cannot route null URI");
            }
            return;
        }

        String scheme = uri.getScheme();
        if (!"amzn".equals(scheme)) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Cannot route URI with scheme " + scheme);
            }
            return;
        }

        int uriMatch = match(uri);

        // 0 means channel/<name> and 1 means channel/<name>/<tab>. These are the codes registered
        // in match().
        if (uriMatch != 0 && uriMatch != 1) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Cannot route to unrecognized URI " + uri);
            }
            return;
        }

        {
            // A null target means a malformed path or a failed lookup, so nothing is navigated.
            ChannelTabTarget channelTabTarget = routeToChannel(uri);
            if (channelTabTarget != null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Routing to channel " + channelTabTarget);
                }
                navigate.navigateTo(channelTabTarget);
            }
        }
    }

    /**
     * match the uri to the channel info
     */
    private int match(final Uri uri) {
        // Lazy creation without locking. The authority must be exactly "com.amazon.firelauncher".
        // Each "*" matches one segment, so deeper paths give NO_MATCH (-1).
        if (matcher == null) {
            //initiate the path matcher
            matcher = new UriMatcher(UriMatcher.NO_MATCH);
            matcher.addURI("com.amazon.firelauncher", "channel/*", 0);
            matcher.addURI("com.amazon.firelauncher", "channel/*/*", 1);
        }
        return matcher.match(uri);
    }

    /**
     * Routes a URL in the form amzn://com.amazon.firelauncher/channel/[channelName]/[tabName]
     * to a channel component in Launcher.
     *
     * @param uri The URI to route.
     * @return The target tab to navigate to.
     */
    @Nullable
    private ChannelTabTarget routeToChannel(final Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        // Segment 0 is "channel". For example, /channel/apps/apps_tab gives ["channel", "apps",
        // "apps_tab"].
        if (pathSegments == null || pathSegments.size() < 2) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Channel URI not in format "
                        + "<scheme>://<authority>/channel/<channel_name> or <scheme>://<authority>/channel/<channel_name>/<tab Name>");
            }
            return null;
        }

        String channelTarget = pathSegments.get(1);
        // With no tab segment, null is passed, which targets the channel as a whole.
        String tabName = (pathSegments.size() > 2) ? (pathSegments.get(2)) : null;
        try {
            // Any exception from the lookup is treated as an unknown channel and swallowed.
            return channelHost.findChannelWithTabByTarget(channelTarget, tabName);
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Unrecognized channel " + channelTarget);
            }
            return null;
        }
    }
}
