/*
 * Picks between two values fixed at construction by asking the Condition on every value() call, so
 * the result can change between calls.
 */
package com.amazon.firelauncher.reccardproducer.settings.conditions;

public final class If<T> implements Conditional<T> {
    private final Condition condition;
    private final T trueBranch;
    private final T falseBranch;

    public If(Condition condition, T trueBranch, T falseBranch) {
        this.condition = condition;
        this.trueBranch = trueBranch;
        this.falseBranch = falseBranch;
    }

    @Override public T value() {
        return condition.isTrue() ? trueBranch : falseBranch;
    }
}
