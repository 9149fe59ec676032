/*
 * Gives read access to a display's items, typed to an Item subclass.
 */
package com.amazon.firecard.template;

import java.util.List;

public interface ItemDisplay<I extends Item> {
    List<I> getItems();
}
