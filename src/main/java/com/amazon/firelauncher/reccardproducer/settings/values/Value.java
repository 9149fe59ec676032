package com.amazon.firelauncher.reccardproducer.settings.values;

/* Object that will return its value */
public interface Value<T> {
    /* This may throw an exception */
    T value() throws Exception;
}
