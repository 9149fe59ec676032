package com.amazon.firelauncher.reccardproducer.settings;

/**
 * Allows adapting the type of a setting using a mapping. Use this to parse strings in settings into
 * other values.
 */
public final class AdaptedSetting<T, U> implements Setting<U> {
    private final Setting<T> setting;
    private final Mapping<T, U> mapping;

    public AdaptedSetting(Setting<T> setting, Mapping<T, U> mapping) {
        this.setting = setting;
        this.mapping = mapping;
    }

    @Override
    public String key() {
        return setting.key();
    }

    @Override
    public U value() throws Exception {
        // Exceptions from the wrapped setting or from the mapping reach the caller. The key is
        // always the wrapped setting's key.
        return mapping.map(setting.value());
    }
}
