package com.amazon.firecard.view;

/**
 * A display that shows a user identity.
 */
public interface IdentityDisplay {
    /**
     * Displays the given identity.
     * @param profileId   profileId for identification
     */
    void setIdentity(final String profileId);
}
