package com.amazon.firelauncher.debugsettings;

import com.amazon.firelauncher.channels.ContentChannels;

/**
 * Static holder used to determine when we're using a mock restriction provider or not.
 *
 */
public final class MockRestrictions {
    private MockRestrictions() {
        //No instances, all members are static.
    }

    /**
     * If true, ContentChannels are told to use a mock restrictions provider.
     */
    private static boolean mockAccountRestrictionsEnabled = false;

    public static void setMockAccountRestrictionsEnabled(final boolean useRestrictions) {
        // Channels are only told when the flag actually changes. Setting the current value again
        // leaves every ContentChannels value untouched.
        if (useRestrictions != mockAccountRestrictionsEnabled) {
            mockAccountRestrictionsEnabled = useRestrictions;
            for (ContentChannels channel : ContentChannels.values()) {
                channel.useMockRestrictionsProvider(useRestrictions);
            }
        }
    }

    public static boolean areMockRestrictionsEnabled() {
        return mockAccountRestrictionsEnabled;
    }
}
