package com.amazon.firelauncher.reccardproducer.settings;

import android.content.Context;

import com.amazon.firelauncher.reccardproducer.settings.conditions.Condition;
import com.amazon.firelauncher.reccardproducer.settings.keys.Key;

import org.json.JSONArray;

/**
 * Decides whether a store is enabled based on the list of unavailable stores.
 */
public final class StoreEnabledSetting extends DecoratedSafeSetting<JSONArray>
    implements SuppressionSetting<JSONArray, Key> {

    /**
     * Uses the {@link StoresUnavailableSetting} for the platform and cor if it holds any entries, otherwise the
     * {@link StoresUnavailableSetting} for the platform alone.
     *
     * @param platformId identifies the platform from which the application is running
     * @param cor identifies the cor of the device for which the configs are being read
     * @param context within which the application resides
     */
    public StoreEnabledSetting(
        final String platformId,
        final String cor,
        final Context context
    ) {
        this(
            new ConditionalSafeSetting<JSONArray>(
                new Condition() {
                    @Override
                    public boolean isTrue() {
                        // Reads through its own instance, separate from the one passed as the true
                        // branch below.
                        final JSONArray storesUnavailable =
                            new StoresUnavailableSetting(platformId, cor, context).value();

                        // An empty platform-and-cor list counts as absent, so the platform-only
                        // list is used instead.
                        return storesUnavailable.length() > 0;
                    }
                },
                new StoresUnavailableSetting(platformId, cor, context),
                new StoresUnavailableSetting(platformId, context)
            )
        );
    }

    /**
     * @param safeSetting from which to get the store keys that the device does not support
     */
    public StoreEnabledSetting(SafeSetting<JSONArray> safeSetting) {
        super(safeSetting);
    }

    /**
     * Returns true if the key does not exist within the storesUnavailable array
     *
     * @param key representing one of the stores
     * @return boolean representing if the store is available or not
     */
    @Override
    public boolean isEnabled(final Key key) {
        // Re-read on every call. An empty array leaves every store enabled.
        final JSONArray storesUnavailable = super.value();

        for (int i = 0; i < storesUnavailable.length(); i++) {
            // Exact, case-sensitive match of the key against each entry's string form.
            if (key.value().equals(storesUnavailable.optString(i))) {
                return false;
            }
        }

        return true;
    }
}
