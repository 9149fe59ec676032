package com.amazon.firecard.view.widget;

/**
 * A view that is not a {@link ScrollingTemplateView} itself but hosts one and passes its item
 * visibility callbacks on.
 */
public interface ScrollingTemplateViewHost extends ScrollingTemplateViewCallbacks {
}
