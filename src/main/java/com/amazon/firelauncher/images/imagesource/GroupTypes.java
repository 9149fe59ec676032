package com.amazon.firelauncher.images.imagesource;

/**
 * Container for common collection and group types.
 */
public abstract class GroupTypes {
    /**
     * Not instantiable; this class only holds nested types.
     */
    private GroupTypes() {
    }

    public interface HiddenGroup<T> extends AggregateImageGroup<T> {}
}
