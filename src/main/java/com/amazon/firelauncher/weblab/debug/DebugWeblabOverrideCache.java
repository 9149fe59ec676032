/*
 * Stores weblab treatment overrides in the debug-weblab-override preferences file through a
 * wrapped PrefsWeblabOverrideCache, and lets them be set by broadcast intent. create() builds the
 * cache and then registers its receiver, and tearDown() unregisters it. The receiver validates the
 * pair of extras and writes through setWeblabTreatment. Reads answer only while the build-type
 * debug settings enable weblab overrides and otherwise act as a cache miss. Writes are stored
 * regardless, so turning the setting on later exposes earlier overrides.
 */
package com.amazon.firelauncher.weblab.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;

/**
 * An override cache for debug builds. Can be controlled via an intent broadcast. The intent must be sent to action
 * TAG + ".SET_WEBLAB_OVERRIDE" with intent extra "w" being the weblab name and "t" being a valid weblab treatment
 * name.
 * <p/>
 * Note that overrides are only applied when weblab overrides are enabled in the build type based debug settings.
 */
public final class DebugWeblabOverrideCache extends DecoratedWeblabOverrideCache {

    private static final String TAG = FireLog.getTag(DebugWeblabOverrideCache.class);
    private static final String BROADCAST_ACTION = TAG + ".SET_WEBLAB_OVERRIDE";

    private final DebugWeblabReceiver receiver;

    private DebugWeblabOverrideCache(final Context context) {
        super(new PrefsWeblabOverrideCache(context, "debug-weblab-override"));
        receiver = new DebugWeblabReceiver();
    }

    public static DebugWeblabOverrideCache create(final Context context) {
        final DebugWeblabOverrideCache cache = new DebugWeblabOverrideCache(context);
        // Registration is done here rather than in the constructor because the receiver keeps this
        // context for unregistering and for toasts, and tearDown depends on it being set.
        cache.receiver.register(context);
        return cache;
    }

    @Override
    public void tearDown() {
        receiver.unregister();
    }

    @Override
    public Weblab.Treatment getWeblabTreatment(final String name) {
        // The setting is checked on every call, so toggling it takes effect immediately without
        // clearing stored overrides.
        if (BuildTypeBasedDebugSettings.getInstance().isWeblabOverrideEnabled()) {
            return super.getWeblabTreatment(name);
        }

        return null;
    }

    @Override
    public Weblab.Treatment getWeblabTreatment(final Weblab weblab) {
        if (BuildTypeBasedDebugSettings.getInstance().isWeblabOverrideEnabled()) {
            return super.getWeblabTreatment(weblab);
        }

        return null;
    }

    @Override
    public String getWeblabTreatmentName(final Weblab weblab) {
        if (BuildTypeBasedDebugSettings.getInstance().isWeblabOverrideEnabled()) {
            return super.getWeblabTreatmentName(weblab);
        }

        return null;
    }

    @Override
    public boolean updateEnabled() {
        // Returns true even while override reads are disabled.
        return true;
    }

    private class DebugWeblabReceiver extends BroadcastReceiver {

        Context context;

        void register(final Context context) {
            this.context = context;
            context.registerReceiver(this, new IntentFilter(BROADCAST_ACTION));
        }

        void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only intents with this exact action are handled; null intents and other actions are
            // ignored without logging.
            if ((intent != null) && BROADCAST_ACTION.equals(intent.getAction())) {
                final String weblabName = intent.getStringExtra("w");
                final String treatmentName = intent.getStringExtra("t");
                if (!TextUtils.isEmpty(weblabName) && !TextUtils.isEmpty(treatmentName)) {
                    // need to call Treatment#valueOf to validate input name string
                    try {
                        // The stored name is parsed with valueOf again on every read, so an
                        // unknown name must be rejected here. For example, w=foo with t=C is
                        // stored, while a t that is not a Treatment constant throws, is logged,
                        // and nothing is written.
                        Weblab.Treatment.valueOf(treatmentName);
                        // The toast uses the context saved at registration, not the one passed to
                        // onReceive.
                        Toast.makeText(this.context, "Overriding weblab " + weblabName + " with treatment " +
                                treatmentName, Toast.LENGTH_SHORT).show();
                        setWeblabTreatment(weblabName, treatmentName);
                    } catch (IllegalArgumentException iae) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Invalid treatment name " + treatmentName, iae);
                        }
                    }
                } else if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Must pass non-empty values for weblab (w) and treatment (t) ");
                }
            }
        }
    }
}
