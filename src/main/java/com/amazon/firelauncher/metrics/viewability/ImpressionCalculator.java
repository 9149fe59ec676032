/*
 * Decides when slots on a page have been visible enough for long enough to count as an impression
 * for one ImpressionMetric, and publishes each such impression once. track is fed successive page
 * snapshots. Slots that reach the visibility threshold are tracked in visibleSlots from the time
 * they were first seen and are published once the duration has passed. Slots that vanish or lose
 * visibility stop being tracked. Published ids are remembered separately for foreground and
 * background snapshots so repeats are skipped; clearImpressions resets only the foreground set,
 * and onTimeout flushes every slot still tracked.
 */
package com.amazon.firelauncher.metrics.viewability;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.List;
import java.util.RandomAccess;
import java.util.Set;

class ImpressionCalculator {
    private static final String TAG = FireLog.getTag(ImpressionCalculator.class);

    /**
     * Supplies the event to publish, plus the threshold and duration that every check compares
     * against.
     */
    private final ImpressionMetric metric;

    // Slot are added to this set after an impression is published
    /* package */ final Set<String> impressedSlots;
    /* package */ final Set<String> impressedSlotsInBg;

    /* package */ final ArrayMap<String, SlotSnapshot> visibleSlots;

    /**
     * Receives every impression. The id is recorded as impressed only after this delegate returns.
     */
    private final Publisher publisherDelegate;

    ImpressionCalculator(ImpressionMetric metric, Publisher publisherDelegate) {
        this(metric, new ArraySet<String>(), new ArraySet<String>(), new ArrayMap<String, SlotSnapshot>(),
                publisherDelegate);
    }

    /**
     * Uses the caller's collections directly, so whoever builds the calculator shares and can
     * inspect the same state.
     */
    ImpressionCalculator(
            ImpressionMetric metric,
            Set<String> impressedSlots,
            Set<String> impressedSlotsInBg,
            ArrayMap<String, SlotSnapshot> visibleSlots,
            Publisher publisherDelegate) {
        this.metric = metric;
        this.impressedSlots = impressedSlots;
        this.visibleSlots = visibleSlots;
        this.publisherDelegate = publisherDelegate;
        this.impressedSlotsInBg = impressedSlotsInBg;
    }

    void clearImpressions() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("[%s] Clearing cached impressions", metric.getEvent().name()));
        }
        // Background impressions are kept, so a slot already published from a background snapshot
        // stays suppressed.
        impressedSlots.clear();
    }

    void track(@NonNull PageSnapshot page) {
        List<SlotSnapshot> slots = page.getSlots();

        // This only warns; a list without RandomAccess still works, but its indexed get calls may
        // be slow.
        if (!(slots instanceof RandomAccess)) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, String.format("[%s] Slots list should be RandomAccess to avoid allocating " +
                        "Iterators during calculations.", metric.getEvent().name()));
            }
        }

        // Remove all invisible slots
        Set<String> existingImpressionIds = new ArraySet<>(slots.size());
        // Collects the ids present in this snapshot. Any tracked slot missing from it has left the
        // page.
        for (int i = slots.size() - 1; i >= 0; i--) {
            existingImpressionIds.add(slots.get(i).getImpressionId());
        }

        // Removal is deferred to a second pass so visibleSlots is not changed while it is being
        // iterated by index.
        Set<SlotSnapshot> invisibleSlots = new ArraySet<>(visibleSlots.size());
        for (int i = 0; i < visibleSlots.size(); i++) {
            SlotSnapshot slotSnapshot = visibleSlots.valueAt(i);
            if (!existingImpressionIds.contains(slotSnapshot.getImpressionId())) {
                invisibleSlots.add(slotSnapshot);
            }
        }

        for (SlotSnapshot invisibleSlot : invisibleSlots) {
            stopTracking(invisibleSlot);
        }

        for (int i = slots.size() - 1; i >= 0; i--) {
            SlotSnapshot slot = slots.get(i);
            String impressionId = slot.getImpressionId();
            SlotSnapshot existingSlot = visibleSlots.get(impressionId);

            // update existing slot reference if it was recorded in a different (background/foreground) state
            if (existingSlot != null && existingSlot.recordedInBackground() != slot.recordedInBackground()) {
                // The duration is now measured from the new snapshot's time, so a slot switching
                // between background and foreground restarts its count.
                visibleSlots.put(impressionId, slot);
                existingSlot = slot;
            }

            if (existingSlot != null) {
                if (isVisibleEnough(page, slot)) {
                    // Example: a duration of 1000 ms, first seen at 5000 and the page at 6200
                    // gives 1200 ≥ 1000, so the slot is published; either way it then leaves
                    // tracking.
                    if (isLongEnough(existingSlot, page.getTimeUTC())) {
                        publish(slot);
                        stopTracking(existingSlot);
                    } else {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, String.format("[%s] existing slot %s in '%s' visible enough, but " +
                                            "not for long enough yet", metric.getEvent().name(), impressionId,
                                    slot.getSlotName()));
                        }
                    }
                } else {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, String.format("[%s] %s in slot '%s' is not visible anymore",
                                metric.getEvent().name(), impressionId, slot.getSlotName()));
                    }
                    // Losing visibility discards the start time, so if the slot becomes visible
                    // again its duration starts from zero.
                    stopTracking(existingSlot);
                }
            } else {
                // Duplicates are checked per state, so an id impressed in the foreground can still
                // be published from a background snapshot, and the other way round.
                if (slot.recordedInBackground() && impressedSlotsInBg.contains(impressionId)) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, String.format("[%s] Already logged impression in background for %s, "
                                + "therefore ignoring.", metric.getEvent().name(), impressionId));
                    }
                } else if (!slot.recordedInBackground() && impressedSlots.contains(impressionId)) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, String.format("[%s] Already logged impression for %s, therefore ignoring.",
                                metric.getEvent().name(), impressionId));
                    }
                } else if (isVisibleEnough(page, slot)) {
                    // A new slot publishes at once if its own snapshot time is already old enough
                    // relative to the page time; otherwise it starts being tracked.
                    if (isLongEnough(slot, page.getTimeUTC())) {
                        publish(slot);
                    } else {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, String.format("[%s] %s in slot '%s' visible enough, but not for long " +
                                            "enough yet", metric.getEvent().name(), impressionId, slot.getSlotName()));
                        }
                        startTracking(slot);
                    }
                } else {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, String.format("[%s] %s in slot '%s' is not yet visible enough",
                                metric.getEvent().name(), impressionId, slot.getSlotName()));
                    }
                }
            }
        }
    }

    void onTimeout(long time) {
        for (int i = visibleSlots.size() - 1; i >= 0; i--) {
            // Empties visibleSlots. Each slot whose duration has passed by time is published as a
            // copy stamped with that time, without rechecking visibility; any slot that has not
            // qualified is dropped after warnOrDie.
            SlotSnapshot slot = visibleSlots.removeAt(i);

            if (isLongEnough(slot, time)) {
                SlotSnapshot impressionSnapshot = slot.copyWithTimestamp(time);
                publish(impressionSnapshot);
            } else {
                RuntimeUtils.warnOrDie(TAG, String.format("[%s] Should not have slots that are not visible or long enough " +
                        "upon timeout.", metric.getEvent().name()));
            }
        }
    }

    ImpressionMetric getMetric() {
        return metric;
    }

    private void stopTracking(SlotSnapshot slot) {
        String impressionId = slot.getImpressionId();

        // A miss is only reported through Log.wtf. track calls this only with slots taken from
        // visibleSlots.
        if (visibleSlots.remove(impressionId) != null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("[%s] %s in slot '%s' is removed from tracking",
                        metric.getEvent().name(), impressionId, slot.getSlotName()));
            }
        } else {
            Log.wtf(TAG, String.format("[%s] %s for slot '%s' is not in visibleSlots when attempt to " +
                            "remove it!!", metric.getEvent().name(), impressionId, slot.getSlotName()));
        }
    }

    private void startTracking(SlotSnapshot slot) {
        String impressionId = slot.getImpressionId();
        // The stored snapshot's time marks the start of the visibility duration.
        visibleSlots.put(impressionId, slot);
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("[%s] %s in slot '%s' is added for tracking", metric.getEvent().name(),
                    impressionId, slot.getSlotName()));
        }
    }

    private boolean isVisibleEnough(PageSnapshot page, SlotSnapshot slot) {
        // The threshold is inclusive: a slot exactly at the threshold counts as visible enough.
        return slot.getVisibility(page) >= metric.getVisibilityThreshold();
    }

    private boolean isLongEnough(SlotSnapshot slot, long time) {
        // Also inclusive: with a duration of 1000 and a start of 5000, the slot qualifies from
        // time 6000 on.
        return time - slot.getTimeUTC() >= metric.getVisibilityDuration();
    }

    private void publish(SlotSnapshot slot) {
        String impressionId = slot.getImpressionId();
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("[%s] Publishing impression for %s in slot '%s'", metric.getEvent().name(),
                    impressionId, slot.getSlotName()));
        }
        publisherDelegate.publish(metric.getEvent(), slot);
        // The id goes into the set for the snapshot's state, which is the set the duplicate checks
        // in track consult.
        if (slot.recordedInBackground()) {
            impressedSlotsInBg.add(impressionId);
        } else {
            impressedSlots.add(impressionId);
        }
    }
}
