package com.amazon.firecard.template.utils;

/**
 * Base of the card model builders: {@link #build()} creates the object and validates it.
 *
 * @param <T> Class of the object to construct
 * @param <B> Class of the object's builder
 */
public abstract class BaseBuilder<T, B> {

    /**
     * Create and validate the object.
     *
     * @return the built object
     * @throws ValidationException if the built object is not valid
     */
    public T build() throws ValidationException {
        final T object = create();
        validate(object);
        return object;
    }

    /**
     * @return a new object from the builder's fields
     */
    protected abstract T create();

    /**
     * Check a newly created object. Accepts everything unless overridden.
     *
     * @param object Object to check
     * @throws ValidationException if the object is not valid
     */
    protected void validate(T object) throws ValidationException {
    }

    /**
     * @return this builder
     */
    protected abstract B getBuilder();
}
