/*
 * Lets other code subscribe to, and unsubscribe from, a ScrollingTemplateView's carousel scroll
 * deltas and its item attach or detach notifications.
 */
package com.amazon.firecard.view.widget;

public interface ScrollingTemplateViewCallbacks {
    void addScrollListener(final ScrollingTemplateView.ScrollListener listener);

    void removeScrollListener(final ScrollingTemplateView.ScrollListener listener);

    void addItemVisibilityChangeListener(final ScrollingTemplateView.ItemVisibilityChangeListener listener);

    void removeItemVisibilityChangeListener(final ScrollingTemplateView.ItemVisibilityChangeListener listener);
}
