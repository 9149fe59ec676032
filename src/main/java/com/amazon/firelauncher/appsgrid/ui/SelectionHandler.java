package com.amazon.firelauncher.appsgrid.ui;

/**
 * Queried per item to decide whether it shows as selected or cannot be selected.
 */
public interface SelectionHandler<T>
{

    /**
     * Checks if the input is selected.
     */
    boolean isSelected(T view);

    /**
     * Checks if the input is disabled for selection.
     */
    boolean isDisabledForSelection(T view);
}
