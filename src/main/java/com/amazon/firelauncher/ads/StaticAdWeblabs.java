/*
 * Maps screen ids to the weblabs that affect ad behaviour on that screen. The shared INSTANCE
 * answers lookups from a fixed static map.
 */
package com.amazon.firelauncher.ads;

import com.amazon.firecard.utility.weblab.Weblab;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages static assignment of weblabs to screen ids
 */
public abstract class StaticAdWeblabs {
    /**
     * Double-brace initialization builds an anonymous HashMap subclass holding a single screen
     * entry.
     */
    private static final Map<String, List<Weblab>> SCREEN_ID_TO_WEBLAB = new HashMap<String, List<Weblab>>(){{
        put("TABLET_LAUNCHER_UP_NEXT", Arrays.asList(WeblabbedExpiryTrackerDelegate.WEBLAB, DisruptiveUpdateSwitch.WEBLAB));
    }};

    public static final StaticAdWeblabs INSTANCE = new StaticAdWeblabsImpl();

    public abstract List<Weblab> getActiveWeblabs(final String screenId);

    private static class StaticAdWeblabsImpl extends StaticAdWeblabs {
        @Override
        public List<Weblab> getActiveWeblabs(final String screenId) {
            final List<Weblab> result = SCREEN_ID_TO_WEBLAB.get(screenId);
            // Unknown ids get an empty list instead of null, so callers can iterate without a
            // check.
            return result == null ? Collections.<Weblab>emptyList() : result;
        }
    }
}
