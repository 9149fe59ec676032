/*
 * Fixed-answer RestrictionProvider: isRestricted returns the value chosen at construction, which
 * is false with the no-argument constructor. Mock switching and listener registration do nothing,
 * so listeners are never called.
 */
package com.amazon.firelauncher.restrictions;

/**
 * A {@link RestrictionProvider} that always returns a constant value
 */
public class NullRestrictionProvider implements RestrictionProvider {
    private final boolean restricted;

    public NullRestrictionProvider() {
        //default is unrestricted
        this(false);
    }

    public NullRestrictionProvider(boolean restricted) {
        this.restricted = restricted;
    }

    @Override
    public boolean isRestricted() {
        return restricted;
    }

    @Override
    public void useMockRestrictionsProvider(final Boolean mock) {

    }

    @Override
    public void registerListener(final RestrictionChangeListener listener) {

    }

    @Override
    public void unregisterListener(final RestrictionChangeListener listener) {

    }
}
