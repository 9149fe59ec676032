package com.amazon.firelauncher;

/**
 * Allows abstracting how different app flavors reason about user profiles.
 */
public interface CustomUserManager {

    /**
     * Check whether child user profiles exist.
     *
     * @return true if child profiles exist.
     */
    boolean doChildrenExist(boolean mustExist);
}
