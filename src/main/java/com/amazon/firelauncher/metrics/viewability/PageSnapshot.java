/*
 * Captures a page's visible bounds, page type, background flag and creation time, and collects
 * slot snapshots that all share those values; the timestamp is taken once, at construction.
 */
package com.amazon.firelauncher.metrics.viewability;

import android.graphics.Rect;
import android.view.ViewGroup;

import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

public class PageSnapshot {
    private static final String TAG = FireLog.getTag(PageSnapshot.class);
    private final Rect bounds;
    private String pageType;
    private final boolean takenInBackground;
    private final List<SlotSnapshot> slots;
    private long timestamp;

    /**
     * Trims headerSize off the top of the rect in place only when some height remains: top 0,
     * bottom 100 and header 30 give top 30, while a header of 100 or more leaves the rect
     * unchanged. The caller's Rect is stored and modified, not copied.
     */
    PageSnapshot(Rect rect, String pageType, int headerSize, boolean isBackgroundSnapshot) {
        this.slots = new ArrayList();
        this.timestamp = System.currentTimeMillis();

        this.bounds = rect;

        if (rect.top + headerSize < rect.bottom) {
            rect.set(rect.left, rect.top + headerSize, rect.right, rect.bottom);
        }
        this.pageType = pageType;
        this.takenInBackground = isBackgroundSnapshot;
    }

    public static PageSnapshot createBlank(String pageType) {
        // An all-zero rect with no header never meets the trim condition, so the bounds stay
        // empty.
        return new PageSnapshot(new Rect(0, 0, 0, 0), pageType, 0, false);
    }

    public static PageSnapshot of(ViewGroup page, String pageType, int headerSize, boolean isBackgroundSnapshot) {
        Rect globalDrawingRect = new Rect();
        page.getGlobalVisibleRect(globalDrawingRect);
        return new PageSnapshot(globalDrawingRect, pageType, headerSize, isBackgroundSnapshot);
    }

    public String getPageType() {
        return this.pageType;
    }

    public long getTimeUTC() {
        return this.timestamp;
    }

    /**
     * Returns the stored Rect itself, so changes to it alter this snapshot.
     */
    public Rect bounds() {
        return this.bounds;
    }

    public boolean isTakenInBackground() {
        return this.takenInBackground;
    }

    List<SlotSnapshot> getSlots() {
        return this.slots;
    }

    void addSlot(RowSnapshot.ImageSlot slotMetadata, int rowIndex) {
        SlotSnapshot slotSnapshot = new SlotSnapshot(slotMetadata, this.timestamp, this.pageType, this.takenInBackground, rowIndex);
        this.slots.add(slotSnapshot);
    }

    @Override
    public String toString() {
        return "Snapshot{timestamp=" + this.timestamp + ", bounds=" + this.bounds + ", page type=" + this.pageType + ", slots=" + this.slots + "}";
    }
}
