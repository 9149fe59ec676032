/*
 * Handles sync requests from the Android sync framework by turning the "__action" extra into a
 * CardProducer event. A request with no action becomes a periodic sync, and each known action
 * string maps to exactly one event. The target heartbeat action also passes the target list from
 * the "TARGETS" extra, wrapped inside an Intent. An exception is rethrown unless an
 * InterruptedException appears somewhere in its cause chain; in that case the sync is logged and
 * abandoned.
 */
package com.amazon.firecard.deviceclient.csf;

import android.accounts.Account;
import android.app.Application;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.deviceclient.CardProducer;
import com.amazon.firecard.deviceclient.utils.ListUtils;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.Objects;

public final class DeviceClientSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = FireLog.getTag(DeviceClientSyncAdapter.class);
    private final Application app;

    public DeviceClientSyncAdapter(final Application app) {
        // Passing false for autoInitialize means the base class does not mark the account syncable
        // for initialization requests; those requests reach onPerformSync like any other.
        super(app, false);
        this.app = app;
    }

    @Override
    public void onPerformSync(
            final Account account,
            final Bundle extras,
            final String authority,
            final ContentProviderClient provider,
            final SyncResult syncResult)  {
        try {
            final String action = extras.getString("__action");
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format(
                        "Performing sync for action %s", Objects.toString(action)));
            }
            final CardProducer cardProducer = CardProducer.getInstance(app);

            // A request without the action extra is treated as a periodic sync and ends here.
            if (action == null) {
                cardProducer.handleEvent(CardProducer.Event.PERIODIC_SYNC);
                return;
            }
            switch (action) {
                case "com.amazon.intent.SYNC":
                    cardProducer.handleEvent(CardProducer.Event.GLOBAL_SYNC);
                    break;
                case "com.amazon.dcp.sso.action.account.added":
                    cardProducer.handleEvent(CardProducer.Event.ACCOUNT_ADDED);
                    break;
                case "com.amazon.dcp.sso.action.account.removed":
                    cardProducer.handleEvent(CardProducer.Event.ACCOUNT_REMOVED);
                    break;
                case "com.amazon.dcp.sso.broadcast.CORPFMHasChanged":
                    cardProducer.handleEvent(CardProducer.Event.COR_PFM_CHANGED);
                    break;
                case "android.intent.action.LOCALE_CHANGED":
                    cardProducer.handleEvent(CardProducer.Event.LOCALE_CHANGED);
                    break;
                case "com.amazon.firecard.deviceclient.action.HEARTBEAT_SYNC":
                    cardProducer.handleEvent(CardProducer.Event.HEARTBEAT_SYNC);
                    break;
                case "com.amazon.firecard.deviceclient.action.TARGET_HEARTBEAT_SYNC":
                    // The targets arrive in the extras as one string. ListUtils.deserializeTargets
                    // turns that string back into a list, which is placed in a new Intent because
                    // handleEvent takes its extra data that way.
                    final Intent intent = new Intent();
                    intent.putStringArrayListExtra(
                            "TARGETS",
                            ListUtils.deserializeTargets(
                                extras.getString("TARGETS")));
                    cardProducer.handleEvent(CardProducer.Event.TARGET_HEARTBEAT_SYNC, intent);
                    break;
                default:
                    // Unrecognized actions are reported through RuntimeUtils.warnOrDie, and no
                    // event is sent.
                    RuntimeUtils.warnOrDie(
                            TAG,
                            String.format("Unable to handle sync with unknown action %s", action));
                    break;
            }
        } catch (final Exception e) {
            // We cannot throw InterruptedException in the signature.
            // So we unwrap and check each exception in the chain to make sure it is not
            // InterruptedException.
            Throwable exception = e;
            // For example, a RuntimeException whose cause is an InterruptedException is matched on
            // the second pass and the method returns quietly. A chain with no InterruptedException
            // ends when getCause returns null, and the original exception is rethrown.
            while (exception != null) {
                if (exception instanceof InterruptedException) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "InterruptedException while handling sync, aborting", exception);
                    }
                    return;
                }

                exception = exception.getCause();
            }

            // If it's not InterruptedException, we still need to throw it.
            throw e;
        }
    }
}
