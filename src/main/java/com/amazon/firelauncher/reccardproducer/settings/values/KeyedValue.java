package com.amazon.firelauncher.reccardproducer.settings.values;

/* value state and identifier */
public interface KeyedValue<T> extends Value<T> {
    /* Identifier for the value */
    String key();
}
