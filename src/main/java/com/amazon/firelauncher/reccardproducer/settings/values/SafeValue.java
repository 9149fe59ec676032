package com.amazon.firelauncher.reccardproducer.settings.values;

/* Values that will not throw exceptions on retrieval */
public interface SafeValue<T> extends Value<T> {
    /* May not throw an exception */
    T value();
}
