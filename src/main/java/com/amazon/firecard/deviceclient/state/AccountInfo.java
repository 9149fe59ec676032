package com.amazon.firecard.deviceclient.state;

/**
 * Interface to a class that manages information about the user's account
 */
public interface AccountInfo {
    /**
     * @return user's account name (ie email address); null if no user signed in
     */
    String getAccount();

    /**
     * @return true if a user is signed in, false otherwise
     */
    boolean isRegistered();

    /**
     * Get country of record
     * @return user country of record
     * @throws Exception
     */
    String getCor() throws Exception;

    /**
     * Get preferred marketplace
     * @return user preferred marketplace
     * @throws Exception
     */
    String getPfm() throws Exception;
}
