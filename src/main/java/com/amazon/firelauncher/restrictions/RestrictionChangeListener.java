package com.amazon.firelauncher.restrictions;

/**
 * Receives a call whenever a change occurs in {@link RestrictionProvider#isRestricted()}. This only
 * means that a potential change has occurred. The client of this listener may need to inspect the
 * restriction value to determine if a change actually happened
 */
public interface RestrictionChangeListener {
    /**
     * Carries no value; the listener reads isRestricted itself. A call can come without any
     * change, for example after a switch to or from mock mode.
     */
    void onRestrictionChanged();
}
