package com.amazon.firelauncher.magazine.LaunchAnimation;

/**
 * A null implementation of {@link LaunchAnimationDelegator.LaunchAnimationDelegate} to be used in places where no animation should be fired.
 */
public enum NullLaunchAnimationDelegate implements LaunchAnimationDelegator.LaunchAnimationDelegate {
    /**
     * An enum gives a single shared, stateless instance.
     */
    INSTANCE;

    @Override
    public void animateLaunch() {
        // intentional no-op
    }
}
