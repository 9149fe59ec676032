/*
 * Merges the card blacklist and override lists from remote settings with local entries, and
 * returns the result as JSON when either of the two config keys is read. Any other key is passed
 * through to the wrapped settings. Local entries are kept in hash sets, so adding the same entry
 * twice stores it once. One forwarding listener sits between the remote settings and the
 * registered listeners. It receives remote events once create() has registered it, and it also
 * receives local change events from add and remove calls. Objects must therefore be built through
 * create().
 */
package com.amazon.firecard.deviceagent.remotesettings;

import android.content.ContentValues;
import android.util.Log;

import com.amazon.firecard.cda.contract.remote.config.BlacklistEntry;
import com.amazon.firecard.cda.contract.remote.config.OverrideEntry;
import com.amazon.firecard.remotesettings.DecoratedRemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default implementation of {@link CombinedCardOverrideSettings}.
 *
 * <p>Combines the blacklist and card override configurations from the remote settings with
 * additional, locally provided entries onto a single configuration list.
 *
 * <p>If {@link RemoteSettingsAccess#getJsonObject(String, JSONObject)} is called with one of the
 * blacklist / override keys, the combination of the configurations will be returned as a
 * {@link org.json.JSONObject}.
 */
public class DefaultCombinedCardOverrideSettings extends DecoratedRemoteSettingsAccess implements CombinedCardOverrideSettings {
    private static final String TAG = FireLog.getTag(DefaultCombinedCardOverrideSettings.class);
    /**
     * Hash sets, so iteration order, and with it the order of local entries in the JSON output, is
     * not fixed.
     */
    private final Set<BlacklistEntry> additionalBlacklistEntries = new HashSet<>();
    private final Set<OverrideEntry> additionalOverrideEntries = new HashSet<>();
    private final ForwardingSettingsListener forwardingSettingListener;

    /**
     * Copies the given lists into the sets; passing a null list makes addAll throw
     * NullPointerException. The forwarder is made here but not yet registered with the remote
     * settings.
     */
    private DefaultCombinedCardOverrideSettings(final RemoteSettingsAccess remoteSettings,
                                                final List<BlacklistEntry> additionalBlacklistEntries,
                                                final List<OverrideEntry> additionalOverrideEntries) {
        super(remoteSettings);
        this.additionalBlacklistEntries.addAll(additionalBlacklistEntries);
        this.additionalOverrideEntries.addAll(additionalOverrideEntries);
        forwardingSettingListener = new ForwardingSettingsListener();
    }

    public static DefaultCombinedCardOverrideSettings create(final RemoteSettingsAccess remoteSettings,
                                                             final List<BlacklistEntry> additionalBlacklistEntries,
                                                             final List<OverrideEntry> additionalOverrideEntries) {
        // Registers the forwarder only after the constructor has finished. Without this call,
        // remote readiness and change events would never reach listeners added through
        // addSettingsListener.
        final DefaultCombinedCardOverrideSettings settings = new DefaultCombinedCardOverrideSettings(remoteSettings,
                additionalBlacklistEntries, additionalOverrideEntries);
        remoteSettings.addSettingsListener(settings.forwardingSettingListener);
        return settings;
    }

    /**
     * Listeners go to the forwarder rather than to the wrapped settings, so they are also told
     * about local entry changes.
     */
    @Override
    public void addSettingsListener(final RemoteSettingsListener listener) {
        forwardingSettingListener.addListener(listener);
    }

    @Override
    public void removeSettingsListener(final RemoteSettingsListener listener) {
        forwardingSettingListener.removeListener(listener);
    }

    /**
     * For the two config keys this returns the merged JSON as text. For any other key, a value
     * that getJsonObject can read as a JSON object is also returned as JSON text. Only when
     * getJsonObject yields null (nothing merged, or no JSON object) does the call fall back to
     * super.getString with the caller's default.
     */
    @Override
    public String getString(final String key, final String defaultValue) {
        JSONObject jsonObject = getJsonObject(key, null);
        if (jsonObject != null) {
            return jsonObject.toString();
        } else {
            return super.getString(key, defaultValue);
        }
    }

    @Override
    public JSONObject getJsonObject(final String key, final JSONObject defaultValue) {
        try {
            // A null key throws NullPointerException here, outside the JSONException handler.
            if (key.equals("CDA_BLACKLIST_CONFIG_KEY")) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Fetching card blacklists");
                }

                final List<BlacklistEntry> blacklistEntries = getRemoteBlacklistEntries();
                // When both sources are empty, the caller's default is returned instead of an
                // empty JSON list.
                if (blacklistEntries.isEmpty() && additionalBlacklistEntries.isEmpty()) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "No blacklists to return, returning default");
                    }
                    return defaultValue;
                }

                // Local entries come first, then remote ones. Nothing removes duplicates between
                // the two sources, so an entry present in both appears twice.
                final List<BlacklistEntry> configuredBlacklistEntries = new ArrayList<>(additionalBlacklistEntries);
                configuredBlacklistEntries.addAll(blacklistEntries);

                return new JSONObject(BlacklistEntry.entriesToJson(configuredBlacklistEntries));
            } else if (key.equals("CDA_OVERRIDE_CONFIG_KEY")) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Fetching card overrides");
                }

                final List<OverrideEntry> remoteOverrideEntries = getRemoteOverrideEntries();
                if (remoteOverrideEntries.isEmpty() && additionalOverrideEntries.isEmpty()) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "No overrides to return, returning default");
                    }
                    return defaultValue;
                }

                // Only remote entries exist, so they are serialized as is and the merge is
                // skipped.
                if (additionalOverrideEntries.isEmpty()) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "No additional overrides, returning overrides from remote settings");
                    }
                    return new JSONObject(OverrideEntry.entriesToJson(remoteOverrideEntries));
                } else if (remoteOverrideEntries.isEmpty()) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "No overrides in remote settings, returning additional overrides");
                    }
                    // Only local entries exist, so the set is copied into a list for
                    // serialization.
                    return new JSONObject(OverrideEntry.entriesToJson(new ArrayList<>(additionalOverrideEntries)));
                } else {
                    // Both sources have entries, so entries with the same producer, card and
                    // target are merged into one.
                    return new JSONObject(OverrideEntry.entriesToJson(combineOverrideEntries(remoteOverrideEntries, additionalOverrideEntries)));
                }
            } else {
                return super.getJsonObject(key, defaultValue);
            }
        } catch (JSONException e) {
            // Covers a bad remote JSON value and a failure to build the merged object. If
            // warnOrDie returns, the caller gets its default value.
            RuntimeUtils.warnOrDie(TAG, "Error parsing json for card override", e);
            return defaultValue;
        }
    }

    /**
     * Reads the remote value through super.getJsonObject. Calling this class's own getJsonObject
     * would come straight back here for the same key and recurse without end. If no value is set,
     * this returns an empty list that cannot be changed.
     */
    private List<BlacklistEntry> getRemoteBlacklistEntries() throws JSONException {
        List<BlacklistEntry> blacklistEntries = Collections.emptyList();
        JSONObject jsonObject = super.getJsonObject("CDA_BLACKLIST_CONFIG_KEY", null);
        if (jsonObject != null) {
            blacklistEntries = BlacklistEntry.jsonToEntries(jsonObject.toString());
        }
        return blacklistEntries;
    }

    /**
     * Uses super for the same reason as getRemoteBlacklistEntries, so only the remote override
     * list is read here.
     */
    private List<OverrideEntry> getRemoteOverrideEntries() throws JSONException {
        List<OverrideEntry> overrideEntries = Collections.emptyList();
        JSONObject jsonObject = super.getJsonObject("CDA_OVERRIDE_CONFIG_KEY", null);
        if (jsonObject != null) {
            overrideEntries = OverrideEntry.jsonToEntries(jsonObject.toString());
        }
        return overrideEntries;
    }

    @Override
    public void addBlacklistEntries(final List<BlacklistEntry> blacklistEntries) {
        addEntry(blacklistEntries, additionalBlacklistEntries);
    }

    @Override
    public void removeBlacklistEntries(final List<BlacklistEntry> blacklistEntries) {
        removeEntry(blacklistEntries, additionalBlacklistEntries);
    }

    @Override
    public void addOverrideEntries(final List<OverrideEntry> overrideEntries) {
        addEntry(overrideEntries, additionalOverrideEntries);
    }

    @Override
    public void removeOverrideEntries(final List<OverrideEntry> overrideEntries) {
        removeEntry(overrideEntries, additionalOverrideEntries);
    }

    /**
     * Uses |= so every entry is still added after the first success, which a short-circuit ||
     * would skip. For example, adding [A, B] when A is already stored gives false then true, so
     * listeners are notified once. An empty list, or all duplicates, sends no notification.
     */
    private <T> void addEntry(final List<T> newEntries, final Set<T> existingEntries) {
        boolean isNewEntries = false;
        for (T entry : newEntries) {
            isNewEntries |= existingEntries.add(entry);
        }

        if (isNewEntries) {
            forwardingSettingListener.onSettingsChanged();
        }
    }

    /**
     * Same rule as addEntry, applied to removal: listeners are notified once if at least one entry
     * was actually present and removed. Removing entries that are not stored changes nothing and
     * notifies no one.
     */
    private <T> void removeEntry(final List<T> newEntries, final Set<T> existingEntries) {
        boolean isNewEntries = false;
        for (T entry : newEntries) {
            isNewEntries |= existingEntries.remove(entry);
        }

        if (isNewEntries) {
            forwardingSettingListener.onSettingsChanged();
        }
    }

    /**
     * Entries are keyed by producer, card and target. Local entries fill the map first; a remote
     * entry with a matching key has its override values laid over a copy of the local ones, key by
     * key. For example, local {a=1, b=2} and remote {b=3} give {a=1, b=3}. Remote entries with no
     * match are added whole, and local entries with no match are kept.
     */
    private List<OverrideEntry> combineOverrideEntries(final Collection<OverrideEntry> remoteOverrideEntries,
                                                       final Collection<OverrideEntry> additionalOverrideEntries) {
        // Start from the additional overrides.
        final Map<OverrideKey, OverrideEntry> overrideEntryMap = createOverrideEntryMap(additionalOverrideEntries);

        // Combine the overrides from the remote settings with the local overrides, prioritizing
        // the remote settings' values over that of the local.
        for (OverrideEntry entry : remoteOverrideEntries) {
            final OverrideKey overrideKey = createOverrideEntryKey(entry);
            // If the override key already exists
            if (overrideEntryMap.containsKey(overrideKey)) {
                // Remote values replace the local values for the same override keys, in a copy, so
                // the stored local entry stays as it is.
                final OverrideEntry local = overrideEntryMap.get(overrideKey);
                final ContentValues overrides = new ContentValues(local.getOverrides());
                overrides.putAll(entry.getOverrides());
                // The merged entry keeps the local priority. Producer, card and target are equal
                // to the remote ones because they form the key.
                overrideEntryMap.put(overrideKey, new OverrideEntry(local.getProducerId(), local.getCardID(),
                        local.getTargetKey(), local.getPriority(), overrides));
            } else {
                // Otherwise, add the entire override entry.
                overrideEntryMap.put(overrideKey, entry);
            }
        }
        // Order follows the HashMap and is not fixed.
        return new ArrayList<>(overrideEntryMap.values());
    }

    /**
     * If two entries share a key, the one iterated later replaces the earlier one.
     */
    private Map<OverrideKey, OverrideEntry> createOverrideEntryMap(final Collection<OverrideEntry> overrideEntries) {
        final Map<OverrideKey, OverrideEntry> overrideEntryKeys = new HashMap<>(overrideEntries.size());
        for (OverrideEntry entry : overrideEntries) {
            overrideEntryKeys.put(createOverrideEntryKey(entry), entry);
        }
        return overrideEntryKeys;
    }

    /**
     * Priority and override values are left out of the key, so entries that differ only in those
     * still count as the same override.
     */
    private OverrideKey createOverrideEntryKey(final OverrideEntry overrideEntry) {
        return new OverrideKey(overrideEntry.getProducerId(), overrideEntry.getCardID(), overrideEntry.getTargetKey());
    }

    /**
     * Fans one event out to every listener registered on this object. Loops run by index from the
     * end, so a listener that removes itself during a callback does not cause another listener to
     * be skipped. A listener added during a callback is not called in that pass.
     */
    private final class ForwardingSettingsListener implements RemoteSettingsListener {
        private final List<RemoteSettingsListener> listeners = new ArrayList<>();

        /**
         * The list allows duplicates, so registering twice gives two callbacks. A listener added
         * after initialization gets onReady at once, so it does not miss readiness.
         */
        void addListener(final RemoteSettingsListener listener) {
            listeners.add(listener);
            if (isInitialized()) {
                listener.onReady();
            }
        }

        /**
         * ArrayList.remove(Object) removes only the first matching registration.
         */
        void removeListener(final RemoteSettingsListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void onReady() {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onReady();
            }
        }

        /**
         * Called by the remote settings and by addEntry and removeEntry, on whichever thread made
         * the call.
         */
        @Override
        public void onSettingsChanged() {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onSettingsChanged();
            }
        }
    }

    /**
     * Key for merging overrides. It uses Objects.equals, so null fields are allowed and a null
     * matches only another null.
     */
    private static class OverrideKey {
        private final String producerId;
        private final String cardId;
        private final String targetId;

        private OverrideKey(final String producerId, final String cardId, final String targetId) {
            this.producerId = producerId;
            this.cardId = cardId;
            this.targetId = targetId;
        }

        @Override
        public boolean equals(final Object obj) {
            if (!(obj instanceof OverrideKey)) {
                return false;
            }

            final OverrideKey overrideKey = (OverrideKey) obj;
            return Objects.equals(producerId, overrideKey.producerId)
                    && Objects.equals(cardId, overrideKey.cardId)
                    && Objects.equals(targetId, overrideKey.targetId);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, which HashMap needs in order to
            // find matching keys.
            return Objects.hash(producerId, cardId, targetId);
        }
    }
}
