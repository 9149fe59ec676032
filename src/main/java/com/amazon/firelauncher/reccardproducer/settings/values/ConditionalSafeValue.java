/*
 * Chooses between two non-throwing values through a Conditional and returns the chosen one's
 * result, so the whole choice is itself a SafeValue.
 */
package com.amazon.firelauncher.reccardproducer.settings.values;

import com.amazon.firelauncher.reccardproducer.settings.conditions.Condition;
import com.amazon.firelauncher.reccardproducer.settings.conditions.Conditional;
import com.amazon.firelauncher.reccardproducer.settings.conditions.If;

/* A condition-based choice of two values */
public final class ConditionalSafeValue<T> implements SafeValue<T> {
    private final Conditional<SafeValue<T>> conditional;

    public ConditionalSafeValue(final Condition condition, final SafeValue<T> positive, final SafeValue<T> negative) {
        this(new If<SafeValue<T>>(condition, positive, negative));
    }

    public ConditionalSafeValue(final Conditional<SafeValue<T>> conditional) {
        this.conditional = conditional;
    }

    public T value() {
        // The conditional is asked on every call rather than once in the constructor, and only the
        // SafeValue it returns has value() called here.
        return conditional.value().value();
    }
}
