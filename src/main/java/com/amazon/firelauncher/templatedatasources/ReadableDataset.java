package com.amazon.firelauncher.templatedatasources;

import java.util.List;

/**
 * Represents a read-only collection of data
 *
 */
public interface ReadableDataset<T> {

    /**
     * @return the number of elements in the dataset.
     */
    int getCount();

    /**
     * Returns the element at the given index, with a runtime check on the bounds.
     *
     * @throws IndexOutOfBoundsException if index does not match an element in this dataset
     */
    T getItem(final int index) throws IndexOutOfBoundsException;

    /**
     * Method to get the list of elements contained by this dataset.
     *
     * @return the elements of this dataset
     */
    List<T> getItems();
}
