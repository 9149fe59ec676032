/*
 * Checks a tab name against a fixed set on every value() call and rejects null at construction.
 */
package com.amazon.firelauncher.reccardproducer.settings.keys;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Passes known tab names through unchanged; any other name becomes "not_found".
 */
public final class TargetKey implements Key {
    /**
     * Matching is exact and case-sensitive, so "games" yields not_found; VIDEOS is not in this set
     * either.
     */
    private final static Set<String> TARGETS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "APPSTORE", "AUDIOBOOKS", "BOOKS", "FOR_YOU", "GAMES", "MUSIC", "NEWSSTAND", "SHOP")));

    private final String target;

    public TargetKey(String target) {
        // Without this check a null target would quietly map to not_found, because
        // HashSet.contains(null) just returns false.
        this.target = Objects.requireNonNull(target);
    }

    @Override public String value() {
        return TARGETS.contains(target) ? target : "not_found";
    }
}
