package com.amazon.firelauncher.metrics.viewability;

import android.graphics.Rect;

import com.amazon.firecard.template.MetricReportingInfo;

/**
 * Freezes an ImageSlot's geometry, orientation and reporting info at one moment, along with the
 * page type, background flag and row index. getVisibility compares the frozen bounds with a page's
 * bounds to give a visible fraction. copyWithTimestamp re-stamps a snapshot without reading the
 * view again, so the geometry stays exactly as first captured.
 */
public class SlotSnapshot implements SlotMetricInfo {
    /**
     * This snapshot's own copy of the bounds. The constructor copies with set, so later reuse of
     * ImageSlot's Rect does not change it.
     */
    private final Rect bounds = new Rect();
    /**
     * Scratch rect reused by every getVisibility call, so its contents only matter within a single
     * call.
     */
    private final Rect calcRect = new Rect();
    private final long timestamp;
    private final int width, height;
    private final String orientation;
    private final MetricReportingInfo metricReportingInfo;
    private final String pageType;
    private final boolean takenInBackground;
    private final int rowIndex;

    private SlotSnapshot(Rect bounds, long timestamp, int width, int height, String orientation,
                         MetricReportingInfo metricReportingInfo, String pageType,
                         boolean takenInBackground, int rowIndex) {
        this.bounds.set(bounds);
        this.timestamp = timestamp;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.metricReportingInfo = metricReportingInfo;
        this.pageType = pageType;
        this.takenInBackground = takenInBackground;
        this.rowIndex = rowIndex;
    }

    public SlotSnapshot(RowSnapshot.ImageSlot imgSlot, long timestamp, String pageType,
                        boolean takenInBackground, int rowIndex) {
        // Reads the view's live position, size and orientation once, at this point.
        this(imgSlot.getGlobalPosition(), timestamp, imgSlot.getWidth(), imgSlot.getHeight(), imgSlot.getOrientation(),
            imgSlot.getReportingInfo(), pageType, takenInBackground, rowIndex);
    }

    public SlotSnapshot(SlotSnapshot oldSlotSnapshot, long newTimestamp) {
        // Copies every field but the timestamp. The bounds are copied again through set in the
        // private constructor.
        this(oldSlotSnapshot.bounds, newTimestamp, oldSlotSnapshot.width, oldSlotSnapshot.height,
                oldSlotSnapshot.orientation, oldSlotSnapshot.metricReportingInfo, oldSlotSnapshot.pageType,
                oldSlotSnapshot.takenInBackground, oldSlotSnapshot.rowIndex);
    }

    SlotSnapshot copyWithTimestamp(long newTimestamp) {
        return new SlotSnapshot(this, newTimestamp);
    }

    @Override
    public String getPageType() {
        return pageType;
    }

    @Override
    public String getImpressionId() {
        return metricReportingInfo.getImpressionId();
    }

    @Override
    public String getOrientation() {
        return orientation;
    }

    @Override
    public long getTimeUTC() {
        return timestamp;
    }

    @Override
    public String getSlotName() {
        return metricReportingInfo.getSlotName();
    }

    @Override
    public int getSlotRowIndex() {
        return rowIndex;
    }

    @Override
    public boolean recordedInBackground() {
        return takenInBackground;
    }

    @Override
    public MetricReportingInfo getMetricReportingInfo() {
        return metricReportingInfo;
    }

    /**
     * @param page a {@link PageSnapshot} of the page that contains this slot
     * @return the fraction (0 to 1) of this slot that is visible on the provided {@link PageSnapshot}
     */
    public float getVisibility(PageSnapshot page) {
        Rect pageBounds = page.bounds();
        // The work is done on the scratch copy because Rect.intersect clips the rect it is called
        // on.
        calcRect.set(this.bounds);

        // Zero or negative size, empty bounds or no overlap with the page all give 0. When they
        // overlap, intersect clips calcRect to the page.
        if (this.width <= 0 || this.height <= 0 || calcRect.isEmpty() || !calcRect.intersect(pageBounds)) {
            return 0.0f;
        }
        // Visible area over full area. A 200×100 slot whose clipped rect is 200×50 gives 10000 /
        // 20000 = 0.5. The numerator is computed as a float.
        return (float) calcRect.width() * calcRect.height() / (this.width * this.height);
    }

    @Override
    public String toString() {
        return "Slot{"
                + "name='" + getSlotName() + '\''
                + ", impressionId='" + getImpressionId() + '\''
                + ", timestamp=" + timestamp
                + ", bounds=" + bounds
                + ", width=" + width
                + ", height=" + height
                + ", orientation=" + orientation
                + ", pageType=" + pageType
                + ", takenInBackground=" + takenInBackground
                + '}';
    }
}
