package com.amazon.firecard.utility;

/**
 * An interface that indicates the wrapped object can be unwrapped.
 *
 * @param <T> The type being wrapped.
 */
public interface Wrapper<T> {
    /**
     * @return The object being wrapped.
     */
    T unwrap();

    /**
     * Utility class for unwrapping any {@link Wrapper}s wrapping the object.
     */
    class Unwrapper {
        /**
         * Recursively unwrap any {@link Wrapper} layers to obtain an object of or assignable to
         * the Class passed in.
         *
         * <p>This method will return a unwrapped object if found, and will return null if no
         * unwrapping is possible.
         *
         * @param clazz The Class of the object to unwrap.
         * @param o The object to unwrap.
         * @param <X> The type of object unwrap.
         * @return The result of the unwrap operation.
         */
        public static <X> X unwrap(Class<? extends X> clazz, Object o) {
            // The instance check comes first, so a Wrapper that already matches clazz is returned
            // as is, without unwrapping further.
            if (clazz.isInstance(o)) {
                return clazz.cast(o);
            } else if (o instanceof Wrapper) {
                return unwrap(clazz, ((Wrapper<?>) o).unwrap());
            }
            // Also reached for a null o, since neither check matches null.
            return null;
        }
    }
}
