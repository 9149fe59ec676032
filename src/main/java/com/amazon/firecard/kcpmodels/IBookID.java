package com.amazon.firecard.kcpmodels;

/**
 * Definition of the BookID interface.
 */
public interface IBookID {
    /**
     * Get the BookID-specific serialized form of the BookID.
     *
     * @return the serialized form of the BookID
     */
    public abstract String getSerializedForm();
}
