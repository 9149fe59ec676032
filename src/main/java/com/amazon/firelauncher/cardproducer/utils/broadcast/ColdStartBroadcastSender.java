/*
 * Finds the broadcast receivers declared in this app's own package for the cold start action and
 * orders them by the integer priority in their metadata. It then sends the action to each one as
 * an explicit broadcast on a background handler thread. scheduleBroadcast waits three seconds,
 * sends to the first receiver, then reposts itself every 1.5 seconds until the ordered set is used
 * up. When sending ends it quits the handler's looper, so an instance runs one round; a later call
 * posts to a stopped looper and does not run.
 */
package com.amazon.firelauncher.cardproducer.utils.broadcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Sends the host app cold start broadcast to each of this package's receivers,
 * one after another in priority order, on a background thread.
 */
public class ColdStartBroadcastSender {

    private static final String TAG = FireLog.getTag(ColdStartBroadcastSender.class);

    private final Context appContext;
    private final Handler handler;

    /**
     * Starts a new background-priority thread on every call and returns its looper; getLooper
     * blocks until the thread has prepared it, so each instance made through the public
     * constructor owns its own thread.
     */
    private static Looper newBackgroundLooper() {
        // background priority thread
        HandlerThread coldStartHandler = new HandlerThread(ColdStartBroadcastSender.class.getSimpleName(),
                Process.THREAD_PRIORITY_BACKGROUND);
        coldStartHandler.start();
        return coldStartHandler.getLooper();
    }

    public ColdStartBroadcastSender(final Context c) {
        this(c, new Handler(newBackgroundLooper()));
    }

    /**
     * Accepts any handler, and the sender quits that handler's looper when sending ends or when no
     * receiver is found.
     */
    ColdStartBroadcastSender(final Context context, final Handler handler) {
        // keep only the application context
        appContext = context.getApplicationContext();
        this.handler = handler;
    }

    public static final String HOST_APP_COLD_START_PRIORITY = "HOST_APP_COLD_START_PRIORITY";
    public static final String HOST_APP_COLD_START_ACTION = "com.amazon.firelauncher.action.HOST_APP_COLD_START_ACTION";

    /**
     * One shared template is used both to query receivers and as the base of every send; it is
     * cloned before a component is set, so this static instance is never changed.
     */
    static final Intent HOST_APP_COLD_START_INTENT = new Intent(HOST_APP_COLD_START_ACTION);

    /**
     * Sort first on priority, then on package & classname
     */
    private static final Comparator<ActivityInfo> RECEIVER_PRIORITIZER = new Comparator<ActivityInfo>() {
        @Override
        public int compare(final ActivityInfo o1, final ActivityInfo o2) {
            if (Objects.equals(o1, o2)) {
                return 0;
            }
            // Lower priority values sort first: priorities 10 and 20 give -10, so the receiver
            // with 10 gets the broadcast first; a receiver without metadata counts as 0.
            int diff = getPriority(o1) - getPriority(o2);
            if (diff == 0) {
                RuntimeUtils.warnOrDie(TAG, "The following receivers should not have the same priority: \n"
                        + o1 + "\n" + o2);
                // Equal priorities are warned about, then ordered by the text "package name", so
                // their order stays the same from run to run.
                diff = (o1.packageName + " " + o1.name).compareTo((o2.packageName + " " + o2.name));
                if (diff == 0) {
                    // A nonzero result keeps the TreeSet from dropping a distinct receiver whose
                    // package and name text matches another's.
                    diff = 1;
                }
            }
            return diff;
        }

        private int getPriority(final ActivityInfo activityInfo) {
            final Bundle metaData = activityInfo.metaData;
            return metaData != null
                    ? metaData.getInt(HOST_APP_COLD_START_PRIORITY, 0)
                    : 0;
        }
    };

    public void scheduleBroadcast() {

        // The delays are in milliseconds: with three receivers the sends happen at about 3.0, 4.5
        // and 6.0 seconds after scheduling.
        final long initialDelay = 3000;
        final long followDelay = 1500;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The iterator is taken once and shared by every repost of the inner runnable;
                // they all run on this handler's single thread, so advancing it needs no locking.
                final Iterator<ActivityInfo> receivers = getReceivers().iterator();
                if (!receivers.hasNext()) {
                    // With nothing to send, the thread is stopped at once before the warning is
                    // raised.
                    handler.getLooper().quitSafely();
                    RuntimeUtils.warnOrDie(TAG, "No host start receivers — consider removing startup provider");
                    return;
                }

                // sends to one receiver per run, then reposts itself for the next one
                new Runnable() {
                    @Override
                    public void run() {

                        final Intent intentCopy;

                        {
                            ActivityInfo startInfo = receivers.next();

                            intentCopy = (Intent) HOST_APP_COLD_START_INTENT.clone();
                            // Setting the component makes the broadcast explicit, delivered only
                            // to this receiver rather than to every receiver matching the action.
                            intentCopy.setComponent(new ComponentName(startInfo.packageName,
                                    startInfo.name));
                        }

                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Sending cold start broadcast: " + intentCopy);
                        }

                        // Only receivers that hold this permission are delivered the broadcast.
                        appContext.sendBroadcast(intentCopy,
                                "com.amazon.firelauncher.cardproducer.utils.HOST_APP_COLD_START_RECEIVER");

                        if (receivers.hasNext()) {
                            handler.postDelayed(this, followDelay);
                        } else {
                            // quitSafely lets messages that are already due finish, then ends the
                            // looper and its thread.
                            handler.getLooper().quitSafely();
                        }
                    }
                }.run();

            }
        }, initialDelay);
    }

    private SortedSet<ActivityInfo> getReceivers() {

        final PackageManager pm = appContext.getPackageManager();
        // GET_META_DATA is needed so each ActivityInfo carries the metadata bundle the comparator
        // reads priorities from; without it every receiver would count as 0 and tie.
        final List<ResolveInfo> resolvedReceivers = pm.queryBroadcastReceivers(HOST_APP_COLD_START_INTENT,
                PackageManager.GET_META_DATA);

        final SortedSet<ActivityInfo> broadcastReceiversByPrio =
                new TreeSet<>(RECEIVER_PRIORITIZER);

        final String pkg = appContext.getPackageName();
        // A null package name yields an empty set, which makes scheduleBroadcast quit its thread
        // and warn.
        if (pkg == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Got an unexpected null package host");
            }
            return broadcastReceiversByPrio;
        }

        for (ResolveInfo resolveInfo : resolvedReceivers) {
            // Only receivers in this app's own package are kept; matching receivers in other apps
            // are ignored.
            if (pkg.equals(resolveInfo.activityInfo.packageName)) {
                broadcastReceiversByPrio.add(resolveInfo.activityInfo);
            }
        }

        return broadcastReceiversByPrio;
    }
}
