/*
 * Combines switches with logical AND: enabled() checks them in list order and returns false at the
 * first disabled one, without consulting the rest. An empty list yields true.
 */
package com.amazon.firelauncher.cardproducer.utils;

import java.util.Arrays;
import java.util.List;

public class CompositeSwitch implements Switch {
    private final List<Switch> switches;

    public CompositeSwitch(Switch... switches) {
        this(Arrays.asList(switches));
    }

    public CompositeSwitch(List<Switch> switches) {
        this.switches = switches;
    }

    @Override
    public boolean enabled() {
        for (final Switch switchInstance : switches) {
            if (!switchInstance.enabled()) {
                return false;
            }
        }
        return true;
    }
}
