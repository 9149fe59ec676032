package com.amazon.firelauncher.tutorial;

/**
 * Returns a static settings value.
 * @param <T> the value type
 */
class StaticSettingHolder<T> extends SettingHolder<T> {
    /** The static value. */
    private final T value;

    public StaticSettingHolder(final T value) {
        // No key, so there is no setting to read; every read returns the fixed value.
        super(null);
        this.value = value;
    }

    @Override
    protected T readValue() {
        return value;
    }

    @Override
    protected void writeValue(final T value) {
        // Read-only: putValue caches the value, then this throws.
        throw new UnsupportedOperationException();
    }
}
