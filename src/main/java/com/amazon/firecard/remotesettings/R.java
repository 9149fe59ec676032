package com.amazon.firecard.remotesettings;

/**
 * Placeholder resource class.
 */
public final class R {
    private R() {}
}
