/*
 * Reports a restriction exactly while DemoModeManager says the device is in demo mode, treating a
 * null answer as not in demo mode, and passes each change on to its listeners.
 */
package com.amazon.firelauncher.restrictions;

import com.amazon.firelauncher.DemoModeManager;

/**
 * Restriction provider that reports a restriction while the device is in demo mode.
 */
public class DemoModeRestrictionProvider extends BaseRestrictionProvider
{

    private DemoModeManager manager;

    public DemoModeRestrictionProvider(DemoModeManager manager)
    {
        this.manager = manager;

        // Subscribing before the first read means a change made in between is still delivered.
        manager.registerListener(listener);
        isRestricted = isRestrictedFromSource();
    }

    private boolean isRestrictedFromSource()
    {
        return manager.isDemo() != null ? manager.isDemo() : false;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        manager.unregisterListener(listener);
    }

    private DemoModeManager.Listener listener = new DemoModeManager.Listener()
    {
        @Override
        public void onDemoModeChange(final Boolean isDemo)
        {
            // Every callback notifies, even when the value is unchanged.
            isRestricted = isDemo != null ? isDemo : false;
            notifyListeners();
        }
    };

    @Override
    public void useMockRestrictionsProvider(final Boolean enable)
    {
        // no-op: mocks do not affect demo mode
    }
}
