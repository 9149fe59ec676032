package com.amazon.firelauncher.view;

import com.amazon.firelauncher.OnVisibilityChangedListener;

/**
 * Any component that needs to receive both view lifecycle events and visibility change events
 * should implement this interface.
 */
public interface ViewModel extends LifecycleCallbacks, OnVisibilityChangedListener
{
}
