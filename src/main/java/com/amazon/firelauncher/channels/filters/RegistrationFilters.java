package com.amazon.firelauncher.channels.filters;

import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

/**
 * Enumerates filters which filter out cards according to the "REGISTRATION_STATE" extra.
 */
public enum RegistrationFilters implements Filterable.Filter<LauncherCard> {

    /**
     * Allows only cards where the "REGISTRATION_STATE" extra is "REGISTERED_ONLY" or absent
     */
    REGISTERED_ONLY {
        @Override
        public boolean shouldAllow(LauncherCard card) {
            // Only a String value is compared, and any other value counts as absent. A card marked
            // "DEREGISTERED_ONLY" is dropped here.
            Object result = card.getExtra("REGISTRATION_STATE");
            if (result instanceof String) {
                return result.equals("REGISTERED_ONLY");
            } else {
                return true;
            }
        }
    },
    /**
     * Allows only cards where the "REGISTRATION_STATE" extra is "DEREGISTERED_ONLY" or absent
     */
    DEREGISTERED_ONLY {
        @Override
        public boolean shouldAllow(LauncherCard card) {
            Object result = card.getExtra("REGISTRATION_STATE");
            if (result instanceof String) {
                return result.equals("DEREGISTERED_ONLY");
            } else {
                return true;
            }
        }
    },
    /**
     * Allows only cards where the "REGISTRATION_STATE" extra is "DEREGISTERED_ONLY".
     * Cards without that extra are filtered out.
     */
    UNCONDITIONALLY_DEREGISTERED_ONLY {
        @Override
        public boolean shouldAllow(LauncherCard card) {
            // Unlike DEREGISTERED_ONLY, a missing or non-String extra drops the card.
            Object result = card.getExtra("REGISTRATION_STATE");
            if (result instanceof String) {
                return result.equals("DEREGISTERED_ONLY");
            } else {
                return false;
            }
        }
    };

    /**
     * Constants with bodies are anonymous subclasses, so getDeclaringClass is used to name the
     * enum. Example output: "RegistrationFilters.REGISTERED_ONLY".
     */
    @Override
    public String toString() {
        return getDeclaringClass().getSimpleName() + "." + name();
    }
}
