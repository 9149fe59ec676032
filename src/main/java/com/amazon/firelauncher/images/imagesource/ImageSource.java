package com.amazon.firelauncher.images.imagesource;

/**
 * An image source can provide lists of image URLs to be loaded into SICS. These would usually be aggregated together for more efficient loading.
 */
public interface ImageSource<DataType, GroupType extends ImageGroup> {
    /**
     * Acquire an {@link ImageGroup} at a given index. If there are multiple data items loaded from a single object,
     * they should all be combined into a single group which will be loaded into SICS at the same time. The caller is
     * responsible for {@link ImageGroup#release() releasing} the returned object.
     *
     * OR: {@link ImageGroup#EMPTY} can be returned if this image source has no data for the given index.
     */
    GroupType acquire(int index);

    /**
     * Acquire an {@link ImageGroup} for the given data item.
     * The caller is responsible for {@link ImageGroup#release() releasing} the returned object.
     **/
    GroupType acquire(DataType object);

    /**
     * Number of data items in this {@link ImageSource}
     */
    int size();

    /**
     * Release any resources associated with this image source
     */
    void release();

    /**
     * Register a listener to be notified of image source data updates
     */
    void registerListener(Listener<DataType, GroupType> listener);

    /**
     * Unregister a listener from image source data updates.
     */
    void unregisterListener(Listener<DataType, GroupType> listener);

    /**
     * A listener for updates to an image source
     */
    interface Listener<DataType, GroupType extends ImageGroup> {
        /**
         * Listener for image source adding a data item.
         */
        void onAdded(ImageSource<DataType, GroupType> imageSource, int index);

        /**
         * Listener for image source data changes.
         */
        void onUpdated(ImageSource<DataType, GroupType> imageSource, int index, int mappedIndex, ImageSource<DataType, GroupType> oldSource);

        /**
         * Listener for image source removing a data item.
         */
        void onRemoved(ImageSource<DataType, GroupType> imageSource, int index, ImageSource<DataType, GroupType> oldSource);

        /**
         * The image source has reloaded its data.
         */
        void onReloaded(ImageSource<DataType, GroupType> newSource);
    }
}
