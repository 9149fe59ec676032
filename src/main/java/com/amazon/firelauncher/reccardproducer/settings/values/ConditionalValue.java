package com.amazon.firelauncher.reccardproducer.settings.values;

import com.amazon.firelauncher.reccardproducer.settings.conditions.Condition;
import com.amazon.firelauncher.reccardproducer.settings.conditions.Conditional;
import com.amazon.firelauncher.reccardproducer.settings.conditions.If;

/* A condition-based choice of two values */
public final class ConditionalValue<T> implements Value<T> {
    /**
     * Unlike ConditionalSafeValue, either branch may throw, so value() declares Exception.
     */
    private final Conditional<Value<T>> conditional;

    /* Construct a conditional value, only evaluating the chosen value */
    public ConditionalValue(final Condition condition, final Value<T> positive, final Value<T> negative) {
        this(new If<Value<T>>(condition, positive, negative));
    }


    /* Construct a conditional value, only evaluating the chosen value */
    public ConditionalValue(final Conditional<Value<T>> conditional) {
        this.conditional = conditional;
    }

    public T value() throws Exception {
            // An exception from the chosen branch reaches the caller. Wrap in DefaultValue to get
            // a fallback instead.
            return conditional.value().value();
    }
}
