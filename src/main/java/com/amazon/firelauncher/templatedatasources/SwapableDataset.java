/*
 * Lets a holder replace its whole item list in one call.
 */
package com.amazon.firelauncher.templatedatasources;

import java.util.List;

public interface SwapableDataset<T> {
    void swap(List<T> newItems);
}
