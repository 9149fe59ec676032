package com.amazon.firelauncher.reccardproducer.settings;

import com.amazon.firelauncher.reccardproducer.settings.conditions.Condition;
import com.amazon.firelauncher.reccardproducer.settings.conditions.Conditional;
import com.amazon.firelauncher.reccardproducer.settings.conditions.If;

/**
 * Chooses between two {@link SafeSetting} based on a {@link Condition}.
 */
public final class ConditionalSafeSetting<T> implements SafeSetting<T> {
    private final Conditional<SafeSetting<T>> conditional;

    /**
     * Chooses between two {@link SafeSetting} based on a {@link Condition}.
     */
    public ConditionalSafeSetting(
            Condition condition,
            SafeSetting<T> passed,
            SafeSetting<T> failed
    ) {
        this(new If<>(condition, passed, failed));
    }

    /**
     * Chooses between two {@link SafeSetting}. which one value is dictated by conditional.
     */
    public ConditionalSafeSetting(Conditional<SafeSetting<T>> conditional) {
        this.conditional = conditional;
    }

    /**
     * conditional.value() is called separately for key() and value(), and no choice is kept here.
     * If the condition changes between the calls, the key and value can come from different
     * settings.
     */
    @Override
    public String key() {
        return conditional.value().key();
    }

    @Override
    public T value() {
        // The chosen setting is a SafeSetting, so this does not declare exceptions.
        return conditional.value().value();
    }
}
