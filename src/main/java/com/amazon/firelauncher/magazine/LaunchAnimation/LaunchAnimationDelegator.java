/*
 * Holds a settable launch animation delegate; callers fetch it with the getter and invoke
 * animateLaunch on it.
 */
package com.amazon.firelauncher.magazine.LaunchAnimation;

public interface LaunchAnimationDelegator {
    void setLaunchAnimationDelegate(final LaunchAnimationDelegate launchAnimationDelegate);

    LaunchAnimationDelegate getLaunchAnimationDelegate();

    interface LaunchAnimationDelegate {
        void animateLaunch();
    }
}
