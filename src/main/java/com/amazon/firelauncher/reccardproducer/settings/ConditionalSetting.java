package com.amazon.firelauncher.reccardproducer.settings;

import com.amazon.firelauncher.reccardproducer.settings.conditions.Condition;
import com.amazon.firelauncher.reccardproducer.settings.conditions.Conditional;
import com.amazon.firelauncher.reccardproducer.settings.conditions.If;

/**
 * Chooses between two {@link Setting} based on a {@link Condition}.
 */
public final class ConditionalSetting<T> implements Setting<T> {
    private final Conditional<Setting<T>> conditional;

    /**
     * Chooses between two {@link Setting} based on a {@link Condition}.
     */
    public ConditionalSetting(
            Condition condition,
            Setting<T> passed,
            Setting<T> failed
    ) {
        this(new If<>(condition, passed, failed));
    }

    /**
     * Chooses between two {@link Setting}. which one value is dictated by conditional.
     */
    public ConditionalSetting(Conditional<Setting<T>> conditional) {
        this.conditional = conditional;
    }

    @Override
    public String key() {
        // conditional.value() is called on every call and is not cached. key() and value() may
        // therefore come from different settings if the condition changes between them.
        return conditional.value().key();
    }

    @Override
    public T value() throws Exception {
        // Exceptions from whichever setting is chosen reach the caller.
        return conditional.value().value();
    }
}
