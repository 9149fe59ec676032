package com.amazon.firecard.deviceclient;

/**
 * Manages the registrations of the application represented by this card consumer with the cloud.
 */
public interface FireCardServiceClientRegistrar {

    /**
     * Represents a callback for notifications about membership changes in the Card Service service.
     *
     */
    public interface Callback {
        /**
         * Called when a change in the registration state is made.
         *
         * @param isRegistered whether or not the device/application instance is still registered with
         *                     the cloud.
         */
        public void onRegistrationChange(final boolean isRegistered);
    }

    /**
     * Adds a callback so that registration status can be reported.
     *
     * <p>
     * Callbacks can be removed via {@link #removeCallback(Callback)}
     *
     * @param callback an instance of a callback to get registration/membership status notifications
     */
    public void addCallback(final Callback callback);

    /**
     * Removes a callback so that registration status is no longer reported to the callback.
     *
     * @param callback the callback to remove, previously added via {@link #addCallback(Callback)}
     */
    public void removeCallback(final Callback callback);

    /**
     * Registers this consumer instance with the cloud.
     *
     * @throws Exception if the registration fails
     */
    public void register() throws Exception;

    /**
     * Checks whether the device/application combination has been registered with the cloud.
     *
     * @return true if this consumer instance is registered with the cloud; false if it is not
     */
    public boolean isRegistered();
}
