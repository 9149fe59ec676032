package com.amazon.firelauncher.reccardproducer.settings;

/**
 * Base class for a {@link Setting} built by wrapping another {@link Setting} and narrowing down
 * on type. Use this when you are interested in only a narrow subset of the functionality of the
 * setting you are wrapping.
 */
public abstract class DecoratedSetting<T> implements Setting<T> {
    private final Setting<T> setting;

    public DecoratedSetting(final Setting<T> setting) {
        this.setting = setting;
    }

    @Override
    public String key() {
        return setting.key();
    }

    /**
     * Exceptions from the wrapped setting reach the caller unchanged.
     */
    @Override
    public T value() throws Exception {
        return setting.value();
    }
}
