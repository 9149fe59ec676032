package com.amazon.firelauncher.domain

import com.amazon.firelauncher.domain.filter.Reason

/**
 * Orders filter reasons by ascending priority.
 */
class FilterOrderComparator : Comparator<Reason> {
    override fun compare(r1: Reason, r2: Reason): Int {
        // A lower priority number sorts first. Equal priorities compare as 0.
        return r1.priority.compareTo(r2.priority)
    }
}
