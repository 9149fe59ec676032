/*
 * Gives the reason an ad slot went unserved. Each ReasonCode prints as its lower-case name, so
 * USER_PAUSED prints as user_paused.
 */
package com.amazon.firelauncher.metrics.viewability;

import java.util.Locale;

public interface UnservedAdSource {
    enum ReasonCode {
        DUPLICATE,
        USER_PAUSED,
        CDP_UNSUPPORTED;

        private final String reason = name().toLowerCase(Locale.ROOT);

        @Override
        public String toString() {
            return reason;
        }
    }

    ReasonCode getReasonCode();
}
