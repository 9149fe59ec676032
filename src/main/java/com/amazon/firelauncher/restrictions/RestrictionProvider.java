package com.amazon.firelauncher.restrictions;

/**
 * An interface for a component used to manage restriction information for a particular service
 * or app. Events are broadcasted as a boolean state. This state does not have to be calculated when
 * called, for example a static variable may become set by an asynchronous component when the launcher
 * is initially constructed. Listeners get notified when that state is changed, not necessarily every
 * time that it is called. Whenever related values return `false` one must assume that the
 * restriction is not in place.
 */
public interface RestrictionProvider {

    /**
     * Returns stored state that implementations may fill in asynchronously, so an early value can
     * change later, followed by a listener call.
     */
    boolean isRestricted();

    /**
     * Switches between the mock and the real source. Must not be null, because implementations
     * unbox it. Constant providers ignore it.
     */
    void useMockRestrictionsProvider(final Boolean mock);

    /**
     * Register a listener with this provider to get notified when the value of
     * {@link RestrictionProvider#isRestricted()} changes. It is the client's responsibility to determine
     * whether or not a change has actually occurred. This should not be called more than once
     * with the same listener.
     *
     * @param listener A client to notify when the restriction state has changed
     */
    void registerListener(RestrictionChangeListener listener);

    /**
     * Remove a notification listener from receiving events.
     *
     * @param listener A listener to un-register
     */
    void unregisterListener(RestrictionChangeListener listener);
}
