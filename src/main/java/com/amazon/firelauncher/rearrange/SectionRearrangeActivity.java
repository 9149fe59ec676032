/*
 * Hosts a screen where the user reorders library sections by long-press dragging and shows or
 * hides each one with a checkbox, then saves or discards the result. onCreate builds the list
 * adapter over LibraryRearrangeOrderManager and wraps it so a header row comes first. It also
 * wires a DragController whose delegate allows only vertical pushes and no merges, plus a
 * ListAnnouncer that listens to drag events. Save writes the adapter's current order and hidden
 * sections back through the order manager and reports metrics, while cancel and back only mark the
 * session cancelled. onStop reports exit metrics and ends any drag, and onRestart rebinds every
 * row.
 */
package com.amazon.firelauncher.rearrange;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.HeaderAdapterWrapper;
import com.amazon.firelauncher.appsgrid.ui.ListDragRecyclerView;
import com.amazon.firelauncher.appsgrid.ui.drag.DragController;
import com.amazon.firelauncher.appsgrid.ui.drag.DragDelegate;
import com.amazon.firelauncher.channels.LibraryParentSectionInfo;
import com.amazon.firelauncher.images.LauncherSicsCache;
import com.amazon.firemetrics.MetricReporterProvider;

public class SectionRearrangeActivity extends Activity {
    private static final String TAG = FireLog.getTag(SectionRearrangeActivity.class);
    /**
     * Scale factor handed to the DragController in initRecyclerView; 1.03125 equals 33/32.
     */
    public static final float DRAG_SCALE = 1.03125f;

    private ListDragRecyclerView recyclerView;
    private ListAnnouncer listAnnouncer;
    private Button saveButton;

    private DragController dragController;
    private SectionRearrangeMetricsHandler metricsHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because both button handlers, onBackPressed, onStop and the onEnter call
        // at the end of onCreate all use it.
        metricsHandler = new SectionRearrangeMetricsHandler(this, MetricReporterProvider.getMetricReporter(this));

        setContentView(R.layout.section_rearrange_activity);
        recyclerView = (ListDragRecyclerView)findViewById(R.id.section_recycler_view);

        // The same manager instance supplies the adapter's initial data and receives the saved
        // order and hidden sections.
        final LibraryRearrangeOrderManager libraryRearrangeOrderManager = LibraryRearrangeOrderManager.getInstance(this);
        final SectionRearrangeListAdapter adapter = new SectionRearrangeListAdapter(libraryRearrangeOrderManager,
                new SectionRearrangeListAdapter.OnLongClickListener() {
                    @Override
                    public void onLongClick(View v) {
                        // The filler view is looked up again on every long press, not cached.
                        final TextView fillerText = (TextView)findViewById(R.id.filler_text);
                        // Send a focus event from the filler text before the drag starts.
                        fillerText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        // dragController is still null when this listener object is built;
                        // initRecyclerView assigns it later in onCreate, before a long press can
                        // reach this code.
                        dragController.startDrag(v);
                    }
                },
                LauncherSicsCache.getInstance(this));

        // Vertical, non-reversed layout whose smooth scrolls end with the target row aligned to
        // the top of the list.
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        // The wrapper puts a header row ahead of the sections, so RecyclerView positions differ
        // from indexes in the inner adapter; DefaultRearrangeAnnouncerDelegate translates between
        // them.
        final HeaderAdapterWrapper<SectionRearrangeListAdapter> wrappedAdapter =
                new HeaderAdapterWrapper<>(adapter, new SectionRearrangeHeaderBinder());
        recyclerView.setAdapter(wrappedAdapter);

        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getItemList returns the adapter's live list, so this saves the order as it
                // stands after any drags.
                libraryRearrangeOrderManager.saveSectionOrder(adapter.getItemList());
                libraryRearrangeOrderManager.saveHiddenSections(adapter.getHiddenSections());
                // Metrics receive the same hidden list that was just saved.
                metricsHandler.reportHiddenSections(adapter.getHiddenSections());
                metricsHandler.setSaved();
                // Finishing leads to onStop, which reports exit metrics with the saved flag set
                // here.
                finish();
            }
        });
        View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Nothing is written to the order manager; the in-memory changes are dropped with
                // the activity.
                metricsHandler.setCancelled();
                finish();
            }
        });

        // Must run before the first long press, because it creates the dragController the
        // long-press listener uses.
        initRecyclerView();

        metricsHandler.onEnter();
    }

    @Override
    public void onBackPressed() {
        // Back is reported the same way as the cancel button before the default finish.
        metricsHandler.setCancelled();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Runs on every stop, including the one that follows finish() from save or cancel.
        metricsHandler.reportOnExit();
        // Called unconditionally, so any drag in progress is ended when the screen is no longer
        // visible.
        dragController.onDragEnd();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        if (FireLog.isLoggable(TAG, Log.INFO))
            FireLog.i(TAG, "onRestart");
        // Rebinds every row, header included, so row visibility, checkboxes and icons reflect the
        // adapter's current state when the user returns.
        recyclerView.getAdapter().notifyDataSetChanged();
        super.onRestart();
    }

    private void initRecyclerView() {
        // The controller works directly on recyclerView; the list's init builder then gets the
        // same instance.
        dragController = new DragController(recyclerView, DRAG_SCALE);
        initDragController(dragController);

        recyclerView.init()
            .dragController(dragController)
            .commit();
    }

    //region DragDelegate
    private void initDragController(final DragController controller) {
        // Delegate settings: dragging is always enabled, items push only vertically, nothing can
        // merge, and every point counts as in bounds.
        controller.setDragDelegate(new DragDelegate() {
            @Override
            public void onEnter(final Object item) {

            }

            @Override
            public void onMerge(final Object item, final Object target) {

            }

            @Override
            public void onCancelled() {
                // A cancelled drag also takes the save button out of focus.
                setSaveButtonFocusState(false);

            }

            @Override
            public boolean isDragEnabled() {
                return true;
            }

            @Override
            public boolean canMerge(final Object item, final Object target) {
                // Merging is disabled, so a dropped row only changes position.
                return false;
            }

            @Override
            public boolean canPushHorizontal() {
                // Horizontal pushes are off because the list is a single vertical column.
                return false;
            }

            @Override
            public boolean canPushVertical() {
                return true;
            }

            @Override
            public boolean isWithinBounds(final int x, final int y) {
                // No bounds check, so a drag is never rejected for its position.
                return true;
            }

            @Override
            public void onLeavingPressBoundary() { }

            @Override
            public void onItemMoved(final Object item, final int newPos) {
                // Each move and each settle clear focus from the save button and make it
                // unfocusable.
                setSaveButtonFocusState(false);
            }

            @Override
            public void onItemSettled(final Object item) {
                setSaveButtonFocusState(false);
            }
        });

        // The announcer reads row labels through the delegate and receives drag events from the
        // controller.
        listAnnouncer = new ListAnnouncer(recyclerView,
                new DefaultRearrangeAnnouncerDelegate(recyclerView));
        controller.addEventListener(listAnnouncer);
    }

    /**
     * Maps RecyclerView positions to spoken labels, going through the header wrapper to reach the
     * inner adapter.
     */
    private static class DefaultRearrangeAnnouncerDelegate implements ListAnnouncer.ListItemDelegate {

        private final ListDragRecyclerView list;

        private DefaultRearrangeAnnouncerDelegate(final ListDragRecyclerView list) {
            this.list = list;
        }

        @Override
        public String getLabelForAdapterPosition(final int position) {
            Resources res = list.getResources();
            LibraryParentSectionInfo section = getItem(position);

            // When no section is found, for example on the header row, a fixed resource label is
            // returned.
            return section != null ? section.getLabel() : res.getString(R.string.appsgrid_customize_acc_null_row_label);
        }

        @Nullable
        protected LibraryParentSectionInfo getItem(final int position) {
            // The cast relies on the adapter being the HeaderAdapterWrapper set in onCreate.
            @SuppressWarnings("unchecked")
            final HeaderAdapterWrapper<SectionRearrangeListAdapter> adapter =
                    (HeaderAdapterWrapper<SectionRearrangeListAdapter>) list.getAdapter();
            if (adapter != null) {
                SectionRearrangeListAdapter innerAdapter = adapter.getWrappedAdapter();
                // getAdapterIndex converts the list position into an inner index; the inner
                // getItem returns null for any index outside its list.
                return innerAdapter.getItem(adapter.getAdapterIndex(position));
            }
            return null;
        }
    }
    //endregion

    private void setSaveButtonFocusState(boolean focused) {
        // Unfocusing clears focus before the button is made unfocusable; focusing only needs the
        // flags set below.
        if (focused) {
            saveButton.setFocusable(true);
        } else {
            saveButton.clearFocus();
        }
        saveButton.setFocusableInTouchMode(focused);
        saveButton.setFocusable(focused);
    }

    /**
     * A custom LinearLayoutManager that uses the {@link TopSnappedSmoothScroller}.
     */
    private static class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

        public LinearLayoutManagerWithSmoothScroller(Context context) {
            // VERTICAL with reverseLayout false: rows run top to bottom.
            super(context, VERTICAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // A new scroller is created for each call, so each smooth scroll has its own target.
            final RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class TopSnappedSmoothScroller extends LinearSmoothScroller {

            public TopSnappedSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The scroll direction comes from the outer layout manager, which this inner class
                // can reach.
                return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START stops the scroll with the target row's top edge at the top of the
                // list.
                return SNAP_TO_START;
            }
        }
    }
}
