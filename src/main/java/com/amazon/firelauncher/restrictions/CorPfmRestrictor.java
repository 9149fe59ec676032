/*
 * Declares store-level restriction queries keyed by the Restriction enum. Each constant pairs a
 * restrictionValue, the string that the manager looks up in the cache's store sets, with a target
 * used to map a channel name back to a constant.
 */
package com.amazon.firelauncher.restrictions;

public interface CorPfmRestrictor
{

    public enum Restriction {
        AUDIOBOOKS("AUDIOBOOKS", "AUDIOBOOKS"),
        NEWSSTAND("NEWSSTAND", "NEWSSTAND"),
        VIDEOS("VIDEO", "VIDEOS"),
        MUSIC("MP3", "MUSIC"),
        PRIME("PRIME", "NONE"),
        SHOP("SHOP", "SHOP"),
        GAMES("GAMES", "GAMES"),
        APPSTORE("APPSTORE", "APPSTORE"),
        BOOKS("BOOKS", "BOOKS"),
        NONE("NONE", "NONE");

        private final String restrictionValue;
        private final String target;

        Restriction(final String restrictionValue, final String target)
        {
            this.restrictionValue = restrictionValue;
            this.target = target;
        }

        public String restrictionValue()
        {
            return restrictionValue;
        }

        /**
         * Scans in declaration order and returns the first match, so "NONE" yields PRIME, not
         * NONE. An unmatched target yields NONE, and a null target throws NullPointerException.
         */
        public static Restriction forChannel(final String target)
        {
            for (Restriction value : values())
            {
                if (target.equals(value.target))
                {
                    return value;
                }
            }
            return NONE;
        }
    }

    /**
     * Determines if the provided {@code restriction} is currently set to restricted.
     *
     * @param restriction the restriction to check
     * @return true if the restriction is in effect
     */
    boolean isRestricted(Restriction restriction);

    /**
     * Boxed so that null can mean "unknown"; CorPfmRestrictionManager returns null while its cache
     * is absent or not initialized.
     */
    Boolean hasInternationalAccountRestriction(Restriction restriction);
}
