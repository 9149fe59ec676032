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
 * A compacting row lays out no wider or taller than the maximum size set on it after construction.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompactingRecyclerViewTest {

    @Test
    public void maximumSizeSetAfterConstructionBoundsTheMeasuredSize() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CompactingRecyclerView row = new CompactingRecyclerView(activity);
        row.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final View item = new View(parent.getContext());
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

        row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(300, row.getMeasuredWidth());
        assertEquals(200, row.getMeasuredHeight());
    }
}
