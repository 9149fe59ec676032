package com.amazon.firelauncher.reccardproducer.settings;

/**
 * A wrapper that returns a fallback default when the wrapped setting throws. This means the
 * {@link SafeSetting#value()} cannot throw.
 */
public final class DefaultSetting<T> extends DecoratedSetting<T> implements SafeSetting<T> {
    private final T defaultValue;

    public DefaultSetting(Setting<T> setting, T defaultValue) {
        super(setting);
        this.defaultValue = defaultValue;
    }

    @Override
    public String key() {
        return super.key();
    }

    @Override
    public T value() {
        // Any exception, including parse errors from adapted settings, returns the default. A null
        // returned without throwing is passed through as is.
        try {
            return super.value();
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
