/*
 * Checks two behaviours of CompactingRecyclerView with hand-built adapters on a Robolectric
 * activity. A maximum width and height set after construction must cap the measured size even when
 * the item asks for more. A gutter set on a row that is already laid out must change the gap
 * between items at the next measure and layout. Measure and layout are called directly with fixed
 * specs, so the results do not depend on the activity's window size.
 */
package com.amazon.firecard.view.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A compacting row lays out no wider or taller than the maximum size set on it after construction,
 * and a gutter set on a laid-out row moves its items at the next layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompactingRecyclerViewTest {

    @Test
    public void maximumSizeSetAfterConstructionBoundsTheMeasuredSize() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The row is built before any maximum size is set, so the maximum comes only from the
        // setters.
        final CompactingRecyclerView row = new CompactingRecyclerView(activity);
        row.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final View item = new View(parent.getContext());
                // The only item asks for 400 by 500, which is larger than the maximum in both
                // directions.
                item.setLayoutParams(new RecyclerView.LayoutParams(400, 500));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        row.setMaxWidth(300);
        row.setMaxHeight(200);

        // UNSPECIFIED specs put no limit on the row, so the maximum size is the only bound; the
        // 400 by 500 item must still yield 300 by 200.
        row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(300, row.getMeasuredWidth());
        assertEquals(200, row.getMeasuredHeight());
    }

    @Test
    public void gutterSetOnALaidOutRowMovesItsItems() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CompactingRecyclerView row = new CompactingRecyclerView(activity);
        row.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // A wrapping item, whose measure takes the gutter into account.
                final View item = new View(parent.getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // The item is always 100 by 100, whatever spec it gets.
                        setMeasuredDimension(100, 100);
                    }
                };
                item.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Two items give one gap to measure between them.
                return 2;
            }
        });
        // Attaching the row to the activity puts it in a window before the explicit measure and
        // layout.
        activity.setContentView(row);
        // Exact specs of 1000 by 200 fix the row's size, so the only thing that changes between
        // the two layouts is the gutter.
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 1000, 200);
        // The gap is taken from the default layout, so the test does not depend on the default
        // gutter size.
        final int gapBefore = row.getChildAt(1).getLeft() - row.getChildAt(0).getRight();

        // The new gutter is 40 more than the current gap; the row is then measured and laid out
        // again with the same specs.
        row.setGutterSize(gapBefore + 40);
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 1000, 200);

        // The gap is expected to grow by exactly 40, showing the gutter was applied at the next
        // layout.
        assertEquals(gapBefore + 40, row.getChildAt(1).getLeft() - row.getChildAt(0).getRight());
    }
}
