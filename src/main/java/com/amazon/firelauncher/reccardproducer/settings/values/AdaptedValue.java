package com.amazon.firelauncher.reccardproducer.settings.values;

import com.amazon.firelauncher.reccardproducer.settings.Mapping;

/* A value that may be converted into another type */
public final class AdaptedValue<T, U> implements Value<U> {
    /**
     * The wrapped value is read and mapped again on every call. No result is cached between calls.
     */
    private final Value<T> value;
    private final Mapping<T, U> mapping;

    public AdaptedValue(final Value<T> value, final Mapping<T, U> mapping) {
        this.value = value;
        this.mapping = mapping;
    }

    /* If there is an exception map will not be executed */
    public U value() throws Exception {
        return mapping.map(value.value());
    }
}
