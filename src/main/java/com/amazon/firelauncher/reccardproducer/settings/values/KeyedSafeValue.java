package com.amazon.firelauncher.reccardproducer.settings.values;

/* safe value state and identifier */
public interface KeyedSafeValue<T> extends SafeValue<T> {
    /* Identifier for the value */
    String key();
}
