/*
 * Persists treatment overrides in a private SharedPreferences file, with one string entry per
 * weblab name holding the treatment's enum name. Each write commits the edit and then notifies
 * every registered change listener, and reads parse the stored string back into a Treatment. The
 * Weblab overloads just use the weblab's name as the key.
 */
package com.amazon.firelauncher.weblab.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firelauncher.utils.Utils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A weblab override storage implementation which stores the overrides in preferences, so they persist across
 * launches.
 */
public final class PrefsWeblabOverrideCache implements WeblabOverrideCache {

    private static final String TAG = FireLog.getTag(PrefsWeblabOverrideCache.class);

    private final SharedPreferences prefs;
    /**
     * Copy-on-write, so a listener may add or remove listeners inside onChanged without breaking
     * the notification loop; duplicate registrations are ignored.
     */
    private final Set<ChangeListener> listeners = new CopyOnWriteArraySet<ChangeListener>();

    public PrefsWeblabOverrideCache(final Context context, final String prefName) {
        this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    @Override
    public void setWeblabTreatment(final Weblab weblab, final String treatmentName) {
        setWeblabTreatment(weblab.getName(), treatmentName);
    }

    @Override
    public void setWeblabTreatment(final String weblabName, final String treatmentName) {
        final SharedPreferences.Editor editor = prefs.edit();
        // A null treatment removes the key, so a later read returns null as a miss.
        if (treatmentName == null) {
            editor.remove(weblabName);
        } else {
            editor.putString(weblabName, treatmentName);
        }
        Utils.commitPreferenceEdit(editor);
        // Listeners run after the commit, so they read the new value. They are notified on every
        // call, even when nothing changed.
        notifyListeners();
    }

    @Override
    public Weblab.Treatment getWeblabTreatment(final Weblab weblab) {
        return getWeblabTreatment(weblab.getName());
    }

    @Override
    public Weblab.Treatment getWeblabTreatment(final String weblabName) {
        final String treatmentName = prefs.getString(weblabName, null);
        if (treatmentName != null) {
            // Throws IllegalArgumentException if the stored string is not a Treatment constant.
            return Weblab.Treatment.valueOf(treatmentName);
        }
        return null;
    }

    @Override
    public String getWeblabTreatmentName(final Weblab weblab) {
        final Weblab.Treatment treatment = getWeblabTreatment(weblab);
        if (treatment != null) {
            return treatment.name();
        }
        return null;
    }

    @Override
    public void addChangeListener(final ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeChangeListener(final ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Set<ChangeListener> getListeners() {
        // Returns a copy, so callers can iterate it while removing listeners from this cache.
        return new HashSet<ChangeListener>(listeners);
    }

    @Override
    public void tearDown() {
    }

    /**
     * Notify listeners that treatments have changed.
     */
    private void notifyListeners() {
        for (final ChangeListener l : listeners) {
            l.onChanged();
        }
    }

    @Override
    public boolean updateEnabled() {
        return true;
    }
}
