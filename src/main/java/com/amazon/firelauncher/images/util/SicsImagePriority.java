/*
 * Defines the ten SICS image request priorities, 0 to 9, as int constants, with a source-only
 * annotation that limits int parameters to them. It also has a lookup that turns a value back into
 * its constant name for log lines.
 */
package com.amazon.firelauncher.images.util;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Priorities of SICS image requests; a higher value is fetched first. Prefetching uses 1 to 4;
 * images a user can see on screen outrank them.
 */
public final class SicsImagePriority {
    public static final int NONE = 0;
    public static final int PREFETCH_NEXT_BTF = 1;
    public static final int PREFETCH_NEXT_ATF = 2;
    public static final int PREFETCH_CURRENT_BTF = 3;
    public static final int PREFETCH_CURRENT_ATF = 4;
    public static final int OTHER_PAGE = 5;
    public static final int NEIGHBOUR_PAGE = 6;
    public static final int PRELOAD = 7;
    public static final int SELECTED_PAGE = 8;
    public static final int VISIBLE = 9;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NONE, PREFETCH_NEXT_BTF, PREFETCH_NEXT_ATF, PREFETCH_CURRENT_BTF, PREFETCH_CURRENT_ATF,
            OTHER_PAGE, NEIGHBOUR_PAGE, PRELOAD, SELECTED_PAGE, VISIBLE})
    public @interface PriorityValue {
    }

    /**
     * Indexed by priority value, so the order here must match the constants 0 through 9; a new
     * priority needs its name at the same position.
     */
    private static final String[] NAMES = {"NONE", "PREFETCH_NEXT_BTF", "PREFETCH_NEXT_ATF", "PREFETCH_CURRENT_BTF",
            "PREFETCH_CURRENT_ATF", "OTHER_PAGE", "NEIGHBOUR_PAGE", "PRELOAD", "SELECTED_PAGE", "VISIBLE"};

    private SicsImagePriority() {
    }

    public static String toString(@PriorityValue final int priority) {
        // Out-of-range values get a fallback instead of an exception, e.g. -1 gives UNKNOWN(-1)
        // and 10 gives UNKNOWN(10).
        return priority >= 0 && priority < NAMES.length ? NAMES[priority] : "UNKNOWN(" + priority + ")";
    }
}
