/*
 * Carries out remove-from-home and remove-from-device requests for app cards after the inherited
 * bootstrap steps have finished. Three broadcast receivers forward their intents unchanged to this
 * job service through JobIntentService.enqueueWork. handleWorkPostBootstrap then dispatches on the
 * intent action: it suppresses the matching apps and updates their cards, or it opens the system
 * uninstall screen.
 */
package com.amazon.fireappscardproducer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.amazon.fireappscardproducer.apps.App;
import com.amazon.fireappscardproducer.apps.AppId;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.RemoveActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CardActionService extends BootstrappingProducerService {
    private static final String TAG = FireLog.getTag(CardActionService.class);

    /**
     * Passed to the parent constructor, and also used as the job id in enqueueWork, so all three
     * receivers queue work under the same id.
     */
    private static final int SERVICE_TIMEOUT = 3000;

    public CardActionService() {
        super(SERVICE_TIMEOUT);
    }

    @Override
    protected void handleWorkPostBootstrap(final Intent intent) throws Exception {
        // Unknown and null actions throw, so only the four actions tested below are handled.
        final String action = intent.getAction();

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Handling work for %s", action));
        }

        if (action == null) {
            throw new IllegalArgumentException("Intent with null action trying to start service.");
        } else if (action.equals(RemoveActions.getAction(RemoveActions.RemoveType.FROM_HOME, "CONTENT_TYPE_APPS"))
                || action.equals(RemoveActions.getAction(RemoveActions.RemoveType.FROM_HOME, "CONTENT_TYPE_GAMES"))) {
            // ITEM_ID may hold an AppId string or an ASIN. An ASIN can map to several stored apps,
            // or to none, in which case nothing is suppressed.
            final String asin = intent.getStringExtra("ITEM_ID");

            if (asin == null) {
                RuntimeUtils.warnOrDie(TAG, String.format("Unable to process %s, app id extra is missing", action));
                return;
            }

            final List<AppId> appIds = getAppIds(asin);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format(Locale.US, "Received %d app ids", appIds.size()));
            }
            // Each app is suppressed and its cards updated one by one, with a single-element list
            // per call.
            for (final AppId id : appIds) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Processing remove from home for app %s", RuntimeUtils.obscure(id)));
                }
                getRecency().appSuppressed(id);
                updateCards(action, Collections.singletonList(id));
            }
        } else if (action.equals("com.amazon.cmsfirecardproducer.REMOVE_FROM_HOME")) {
            final AppId id = AppId.parse(intent.getStringExtra("APP_ID_KEY"));
            getRecency().appSuppressed(id);
            updateCards(action, Collections.singletonList(id));
        } else if (action.equals("com.amazon.cmsfirecardproducer.REMOVE_FROM_DEVICE")) {
            removeFromDevice(intent.getStringExtra("APP_ID_KEY"));
        } else {
            throw new IllegalArgumentException("Invalid intent trying to start service: " + intent.getAction());
        }
    }

    /**
     * Asks the user to uninstall the given package.
     * @param packageName Package name
     */
    private void removeFromDevice(final String packageName) {
        final Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // Needed because the activity is started from a service context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Return a list of AppIds for the given item id, which is either an AppId or an ASIN.
     * @param appId AppId or ASIN
     * @return List of App ids
     */
    private List<AppId> getAppIds(final String appId) {
        // A string that parses as an AppId is used directly without a DAO lookup. Anything else is
        // treated as an ASIN.
        if (AppId.isAppId(appId)) {
            return Collections.singletonList(AppId.parse(appId));
        } else {
            final List<App> apps = getAppRecencyDao().getAppsByAsin(appId);
            final List<AppId> ids = new ArrayList<>(apps.size());
            for (final App app : apps) {
                ids.add(app.getId());
            }
            return ids;
        }
    }

    private abstract static class DelegatingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.i(TAG, "Received intent: " + intent.getAction() + ". Starting service.");
            }
            // Forwards the intent unchanged, so the action and extras read in
            // handleWorkPostBootstrap are the ones that were broadcast.
            JobIntentService.enqueueWork(context, CardActionService.class, SERVICE_TIMEOUT, intent);
        }
    }

    /**
     * These three receiver classes have no bodies and differ only in name; each enqueues to this
     * service in the same way.
     */
    public static final class RemoveFromHomeReceiver extends DelegatingBroadcastReceiver { }

    public static final class RemoveFromDeviceReceiverOld extends DelegatingBroadcastReceiver { }

    public static final class RemoveFromHomeReceiverOld extends DelegatingBroadcastReceiver { }
}
