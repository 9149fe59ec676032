package com.amazon.firelauncher.appsgrid.db.orm;

/**
 * The result of a lookup that may find nothing. {@code hasValue} tells whether {@code value} holds
 * a found entity.
 *
 * @param <T> type of the value
 */
public class Optional<T> {
    private static final Optional<?> EMPTY = new Optional<>(null, false);

    public final T value;
    public final boolean hasValue;

    public Optional(final T value, final boolean hasValue) {
        this.value = value;
        this.hasValue = hasValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(final T value) {
        return new Optional<>(value, true);
    }
}
