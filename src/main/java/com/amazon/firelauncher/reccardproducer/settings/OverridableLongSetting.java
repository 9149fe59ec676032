package com.amazon.firelauncher.reccardproducer.settings;

import com.amazon.firelauncher.reccardproducer.settings.keys.Key;
import com.amazon.firelauncher.reccardproducer.settings.keys.SimpleKey;
import com.amazon.firelauncher.reccardproducer.settings.settings_store.RemoteSettingsStore;

/**
 * Setting with which to retrieve the value associated with the given key within the remote settings store
 */
public final class OverridableLongSetting extends DecoratedSafeSetting<Long> {

    public OverridableLongSetting(
        final String key,
        final RemoteSettingsStore<String> store,
        final long fallback
    ) {
        this(new SimpleKey(key), store, fallback);
    }

    /**
     * If the remote setting is found with a valid long, it will be used as the value. Otherwise,
     * the provided fallback value will be used instead.
     *
     * @param key for which to retrieve an associated string
     * @param store from which to retrieve the remote setting
     * @param fallback value to use if the remote setting with the provided key cannot be found
     */
    public OverridableLongSetting(
        final Key key,
        final RemoteSettingsStore<String> store,
        final long fallback
    ) {
        super(
            new DefaultSetting<Long>(
                new AdaptedSetting<String, Long>(
                    new RemoteSetting<String>(key, store),
                    new Mapping<String, Long>() {
                        @Override
                        public Long map(final String string) throws Exception {
                            // Throws for text that is not a plain decimal long, such as "1.5", ""
                            // or a number past Long.MAX_VALUE. Per this constructor's contract,
                            // the fallback is then used.
                            return Long.parseLong(string);
                        }
                    }
                ),
                fallback
            )
        );
    }
}
