package com.amazon.firelauncher.reccardproducer.settings.values;

/* Returns a value with a fixed fallback value */
public final class DefaultValue<T> extends DecoratedValue<T> implements SafeValue<T> {
    private final T defaultValue;

    /* Construct a default value, with a default */
    public DefaultValue(final Value<T> value, final T defaultValue) {
        super(value);
        this.defaultValue = defaultValue;
    }

    /* Utilize the default value upon failure */
    public T value() {
        try {
            return super.value();
        } catch (final Exception e) {
            // Any Exception, runtime ones included, is swallowed here. A null default makes null a
            // possible result.
            return defaultValue;
        }
    }
}
