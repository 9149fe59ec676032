package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;

/**
 * Interface to be implemented by templates and items that have a trailing action that will be displayed.
 */
public interface TailActionDisplay {
    /**
     * Returns the tail action for this template or item.
     * @return The tail action.
     */
    Action getTailAction();
}
