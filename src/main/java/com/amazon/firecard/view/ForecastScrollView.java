package com.amazon.firecard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.amazon.firecard.utility.FireLog;

/**
 * A horizontal scroll view for the weather forecast.  When the forecast switches between hourly and daily, builds
 * a new layout with new items -- i.e., hours or days -- and transitions them in for the user.
 */
public class ForecastScrollView extends HorizontalScrollView {

    private static final String TAG = FireLog.getTag(WeatherForecastViewBuilder.class);

    /** One of the two forecast layouts the switcher flips between. */
    private LinearLayout layoutA;

    /** One of the two forecast layouts the switcher flips between. */
    private LinearLayout layoutB;

    /** The wrapper around {@link LinearLayout} a and b.  Flips in discrete increments. */
    private ViewSwitcher switcher;

    public ForecastScrollView(final Context context) {
        super(context);
    }

    public ForecastScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ForecastScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Show a new adapter that was populated with data, ready for binding, by filling the next layout of the
     * switcher and flipping to it.
     *
     * @param adapter The new forecast data to show.
     */
    public void setAdapter(final ForecastAdapterFactory.ForecastAdapter adapter) {
        // The hidden layout is filled first and then flipped in, so the current items stay visible
        // until the switch. This does nothing for a null adapter, or before initForecastSwitcher
        // has found the switcher.
        if (adapter != null && switcher != null) {
            populateViews((LinearLayout) switcher.getNextView(), adapter);
            switcher.showNext();
        }
    }

    /** Looks up the switcher and its layouts, and populates the first layout with the adapter's items. */
    public void initForecastSwitcher(final ForecastAdapterFactory.ForecastAdapter adapter) {
        if (adapter != null) {
            // The three ids are looked up among this view's descendants. If any one is missing,
            // the first layout stays empty.
            layoutA = (LinearLayout)findViewById(R.id.forecast_layout_a);
            layoutB = (LinearLayout)findViewById(R.id.forecast_layout_b);
            switcher = (ViewSwitcher)findViewById(R.id.forecast_switcher);
            if (layoutA != null && layoutB != null && switcher != null) {
                populateViews(layoutA, adapter);
            }
        }
    }

    private void populateViews(final LinearLayout layout, final ForecastAdapterFactory.ForecastAdapter adapter) {
        if (layout != null && adapter != null) {
            // Old items are cleared and the view scrolls back to the start, so a new forecast
            // begins at its first item.
            layout.removeAllViews();
            fullScroll(View.FOCUS_LEFT);

            for (int position = 0; position < adapter.getItemCount(); ++position) {
                final View item = getViewForPosition(position, adapter, layout);
                layout.addView(item, position, item.getLayoutParams());
            }
        }
    }

    /**
     * @param position    index in the adapter, which wraps the list of items to populate evenly spaced out the layout.
     */
    private View getViewForPosition(final int position, final ForecastAdapterFactory.ForecastAdapter adapter,
                                    final LinearLayout layout) {
        // Each position gets a freshly inflated holder; nothing is reused between flips.
        final ForecastAdapterFactory.SimpleViewHolder holder = adapter.onCreateViewHolder(layout);
        adapter.onBindViewHolder(holder, position);

        // Every item after the first is indented from its predecessor.
        if (position > 0) {
            // The cast holds because the item was inflated against a LinearLayout parent without
            // being attached, which gives it LinearLayout params.
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.itemView.getLayoutParams();
            final int indent = getContext().getResources().getDimensionPixelSize(R.dimen.forecast_item_padding);
            // Only the left margin is set, so the first item sits flush and each later item is
            // spaced by forecast_item_padding.
            params.setMargins(indent, 0, 0, 0);
            holder.itemView.setLayoutParams(params);
        }

        return holder.itemView;
    }
}
