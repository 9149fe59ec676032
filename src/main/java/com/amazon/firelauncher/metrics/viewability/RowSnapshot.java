/*
 * Collects the slots reported for a row, grouped by section and keyed by impression id within each
 * section. getSlots flattens them into one list, grouped by section in the order each section was
 * first reported. Order within a section is not defined. Each ImageSlot keeps a reference to its
 * live view, so width, height, position and orientation are read from the view when asked for, not
 * when reported.
 */
package com.amazon.firelauncher.metrics.viewability;

import amazon.fluid.widget.SmallCoverStateContainer;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.CoverHolderFrame;
import com.amazon.firecard.view.CropCircle;
import com.amazon.firecard.view.metrics.SectionalReportableSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RowSnapshot implements SectionalReportableSnapshot {
    private static final String TAG = FireLog.getTag(RowSnapshot.class);

    /**
     * Reported slots, keyed by section id and then by impression id.
     */
    private final Map<String, Map<String, ImageSlot>> slots;

    public RowSnapshot() {
        // LinkedHashMap keeps sections in insertion order. clear followed by a new report moves
        // that section to the end.
        this.slots = new LinkedHashMap<>();
    }

    /**
     * @return A list of slots that were snapshotted in this row.
     */
    public final List<ImageSlot> getSlots() {
        // The first pass only counts, so the result list can be sized exactly before the second
        // pass fills it.
        int countAllSlots = 0;
        for (Map<String, ImageSlot> sectionSlots : slots.values()) {
            if (sectionSlots != null) {
                countAllSlots += sectionSlots.size();
            }
        }

        List<ImageSlot> allSlots = new ArrayList<>(countAllSlots);

        for (Map<String, ImageSlot> sectionSlots : slots.values()) {
            if (sectionSlots != null) {
                allSlots.addAll(sectionSlots.values());
            }
        }

        return allSlots;
    }

    @Override
    public void reportSlot(String sectionId, final ImageView view, final MetricReportingInfo metricReportingInfo) {
        // The loggable check avoids building the log string when verbose logging is off.
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "reportSlot " + metricReportingInfo.getSlotName());
        }
        addSectionSlot(sectionId, new ImageSlot(view, metricReportingInfo));
    }

    @Override
    public void reportSlot(String sectionId, final CropCircle view, final MetricReportingInfo metricReportingInfo) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "reportSlot " + metricReportingInfo.getSlotName());
        }
        addSectionSlot(sectionId, new ImageSlot(view, metricReportingInfo));
    }

    @Override
    public void reportSlot(String sectionId, final CoverHolderFrame coverHolderFrame, final MetricReportingInfo metricReportingInfo) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "reportSlot " + metricReportingInfo.getSlotName());
        }
        addSectionSlot(sectionId, new ImageSlot(coverHolderFrame, metricReportingInfo));
    }

    @Override
    public void reportSlot(String sectionId, final SmallCoverStateContainer smallCoverStateContainer, final MetricReportingInfo metricReportingInfo) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "reportSlot " + metricReportingInfo.getSlotName());
        }
        addSectionSlot(sectionId, new ImageSlot(smallCoverStateContainer, metricReportingInfo));
    }

    /**
     * Creates the section's map on first use. A second report with the same impression id in the
     * same section replaces the earlier slot. The same id in two different sections is kept twice.
     */
    private void addSectionSlot(String sectionId, ImageSlot slot) {
        Map<String, ImageSlot> sectionSlots = this.slots.get(sectionId);
        if (sectionSlots == null) {
            sectionSlots = new HashMap<>();
            this.slots.put(sectionId, sectionSlots);
        }

        sectionSlots.put(slot.reportingInfo.getImpressionId(), slot);
    }

    @Override
    public void removeSlot(final View view) {
        // Views are matched by identity, and the method stops at the first match. A view present
        // in several sections is removed from only the first one. A section that becomes empty
        // keeps its map.
        for (Map<String, ImageSlot> sectionSlots : slots.values()) {
            for (Iterator<Map.Entry<String, ImageSlot>> iterator = sectionSlots.entrySet().iterator(); iterator.hasNext(); ) {
                ImageSlot entry = iterator.next().getValue();
                if (entry.view == view) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    @Override
    public void clear(final String sectionId) {
        // Drops the whole section and all its slots. An unknown section id has no effect.
        slots.remove(sectionId);
    }

    /**
     * A reported view together with its reporting info, used to calculate the slot's visibility.
     */
    public static class ImageSlot {

        /**
         * Package-visible so removeSlot can compare views by identity.
         */
        final View view;
        /**
         * Reused on every call, so getGlobalPosition returns this same Rect each time, and each
         * call overwrites it. SlotSnapshot copies it with set.
         */
        private final Rect bounds = new Rect();
        private final MetricReportingInfo reportingInfo;

        ImageSlot(final View view, final MetricReportingInfo reportingInfo) {
            this.view = view;
            this.reportingInfo = reportingInfo;
        }

        public int getWidth() {
            return view.getWidth();
        }

        public int getHeight() {
            return view.getHeight();
        }

        public Rect getGlobalPosition() {
            // When no part of the view is visible on screen, the result is an empty 0,0,0,0 rect
            // instead of stale bounds.
            if (!view.getGlobalVisibleRect(bounds)) {
                bounds.set(0, 0, 0, 0);
            }

            return bounds;
        }

        public String getOrientation() {
            // Any orientation other than portrait, including undefined, is reported as
            // "landscape".
            return view.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ? "portrait"
                    : "landscape";
        }

        public MetricReportingInfo getReportingInfo() {
            return reportingInfo;
        }
    }
}
