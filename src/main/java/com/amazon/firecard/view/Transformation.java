package com.amazon.firecard.view;

import org.json.JSONException;

/**
 * Transforms objects of type E into objects of type T.
 */
public interface Transformation<E, T> {

    /**
     * Given an object of type E, transform it to an object of type T.
     * @param input The input object.
     * @return The result of transforming E -> T.
     * @throws JSONException From implementation if the transformation cannot be performed due to
     * data issues.
     */
    public T transform(E input) throws JSONException;
}
