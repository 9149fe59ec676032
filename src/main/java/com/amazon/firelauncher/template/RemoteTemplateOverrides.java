/*
 * create parses the current setting into an id-keyed map and only then registers for settings
 * events. Every later ready or change event re-parses the whole setting and swaps in the new map
 * only when it differs, then calls each registered listener in turn. Readers use get or iterator
 * on whatever map was last published. tearDown stops further reloads but keeps the last map.
 */
package com.amazon.firelauncher.template;

import android.util.Log;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Template overrides read from the remote setting "templateOverrides": an object whose entries
 * (keyed by their id in the settings) each name the producerId, cardId, targetId and templateId of
 * the cards they apply to, the templateOverrideId to use and whether they are enabled. The set is
 * read again whenever the settings change, and listeners are told.
 */
public final class RemoteTemplateOverrides implements TemplateOverrides {
    private static final String TAG = FireLog.getTag(RemoteTemplateOverrides.class);
    static final String SETTING_KEY = "templateOverrides";

    private final RemoteSettingsAccess settings;
    /**
     * Copy-on-write lets a listener add or remove listeners during onChanged without breaking the
     * loop in reload.
     */
    private final CopyOnWriteArrayList<OnChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The map is replaced whole and never changed after it is published. Volatile makes each swap
     * visible to readers on other threads.
     */
    private volatile Map<String, TemplateOverride> overrides = Collections.emptyMap();

    private final RemoteSettingsListener settingsListener = new RemoteSettingsListener() {
        @Override
        public void onReady() {
            reload();
        }

        @Override
        public void onSettingsChanged() {
            reload();
        }
    };

    private RemoteTemplateOverrides(final RemoteSettingsAccess settings) {
        this.settings = settings;
    }

    public static RemoteTemplateOverrides create(final RemoteSettingsAccess settings) {
        final RemoteTemplateOverrides result = new RemoteTemplateOverrides(settings);
        // The first parse runs before the listener is registered, so no change event can reach a
        // half-built instance.
        result.overrides = parse(settings.getJsonObject(SETTING_KEY, null));
        settings.addSettingsListener(result.settingsListener);
        return result;
    }

    private void reload() {
        final Map<String, TemplateOverride> updated = parse(settings.getJsonObject(SETTING_KEY, null));
        // Map equality compares entries with RemoteOverride.equals. For example, a settings push
        // that rewrites the same JSON produces an equal map, and no listener is called.
        if (updated.equals(overrides)) {
            return;
        }
        overrides = updated;
        for (OnChangeListener listener : listeners) {
            listener.onChanged();
        }
    }

    /**
     * A null setting yields an empty map. An entry that is not an object, lacks producerId,
     * cardId, targetId, templateId or templateOverrideId, or has a value of the wrong type throws
     * JSONException and is skipped while the rest are kept. For example, {"a": a valid entry, "b":
     * {"producerId": "p"}} yields only "a". A missing "enabled" counts as false.
     */
    private static Map<String, TemplateOverride> parse(final JSONObject json) {
        final Map<String, TemplateOverride> result = new LinkedHashMap<>();
        if (json == null) {
            return result;
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            try {
                final JSONObject entry = json.getJSONObject(key);
                result.put(key, new RemoteOverride(entry.getString("producerId"), entry.getString("cardId"),
                        entry.getString("targetId"), entry.getInt("templateId"), entry.getInt("templateOverrideId"),
                        entry.optBoolean("enabled", false)));
            } catch (JSONException e) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Skipping malformed template override " + key, e);
                }
            }
        }
        return result;
    }

    @Override
    public void addOnChangedListener(final OnChangeListener listener) {
        // addIfAbsent keeps duplicates out, so a listener added twice is still called once per
        // change.
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeOnChangedListener(final OnChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public TemplateOverride get(final String dataSourceResultId) {
        // Keys are the entry names from the setting. An unknown id returns null.
        return overrides.get(dataSourceResultId);
    }

    @Override
    public Iterator<TemplateOverride> iterator() {
        // The iterator reads the map current at call time, and its remove throws
        // UnsupportedOperationException.
        return Collections.unmodifiableCollection(overrides.values()).iterator();
    }

    @Override
    public void tearDown() {
        // After this call the map stays at its last value, and no further reloads happen.
        settings.removeSettingsListener(settingsListener);
        listeners.clear();
    }

    private static final class RemoteOverride implements TemplateOverride {
        private final String producerId;
        private final String cardId;
        private final String targetId;
        private final int templateId;
        private final int templateOverrideId;
        private final boolean enabled;

        RemoteOverride(final String producerId, final String cardId, final String targetId, final int templateId,
                 final int templateOverrideId, final boolean enabled) {
            this.producerId = producerId;
            this.cardId = cardId;
            this.targetId = targetId;
            this.templateId = templateId;
            this.templateOverrideId = templateOverrideId;
            this.enabled = enabled;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public int getTemplateOverrideId() {
            return templateOverrideId;
        }

        @Override
        public boolean appliesTo(final LauncherCard card) {
            final Template template = card.getFirstTemplate();
            // All four must match, and a card with no first template never matches.
            return template != null && template.getTemplateId() == templateId
                    && producerId.equals(card.getProducerId()) && cardId.equals(card.getCardId())
                    && targetId.equals(card.getTarget());
        }

        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof RemoteOverride)) {
                return false;
            }
            final RemoteOverride other = (RemoteOverride) o;
            return templateId == other.templateId && templateOverrideId == other.templateOverrideId
                    && enabled == other.enabled && producerId.equals(other.producerId)
                    && cardId.equals(other.cardId) && targetId.equals(other.targetId);
        }

        @Override
        public int hashCode() {
            // Uses fewer fields than equals, which still gives equal overrides the same hash.
            return ((producerId.hashCode() * 31 + cardId.hashCode()) * 31 + targetId.hashCode()) * 31 + templateOverrideId;
        }
    }
}
