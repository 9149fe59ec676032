/*
 * Decorates another carousel adapter and passes most calls to the wrapped base. It caps the base's
 * items at ITEM_LIMIT. When the template is a TailActionDisplay with a non-null tail action and
 * the base holds more than the limit, it appends one extra tail item after them. The tail item
 * uses the carousel_tail_item layout id as its view type. onCreateViewHolder, onBindViewHolder,
 * getItemViewType, getItemId and onViewRecycled each test for it, so the base never handles the
 * tail holder. Clicking the tail runs the template's tail action through the ViewHelper.
 */
package com.amazon.firecard.view.carousel;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.TailActionDisplay;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * Wrapper on top of any other adapter to allow for an extra tail item. Specify a template that
 * also implements {@link TailActionDisplay} to use this feature.
 */
public class TailItemCarouselAdapter extends CarouselViewBuilder.BaseAdapterWrapper {
    private static final String TAG = FireLog.getTag(TailItemCarouselAdapter.class);

    /**
     * Maximum number of base items shown; the tail item appears only when the base has strictly
     * more items than this.
     */
    public static final int ITEM_LIMIT = 20;

    private final Template template;
    private final ViewHelper helper;

    public TailItemCarouselAdapter(CarouselViewBuilder.AdapterWrapper actualAdapter, Template template,
            ViewHelper viewHelper) {
        super(actualAdapter);
        this.template = template;
        this.helper = viewHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are layout resource ids, so the tail layout id marks the tail item;
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        if (viewType == R.layout.carousel_tail_item) {
            if(FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Adding carousel tail item"));
            }
            final View tailView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.carousel_tail_item, parent, false);
            return new RecyclerView.ViewHolder(tailView) {
            };
        }

        return base.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int windowPosition) {
        // Guards positions past the capped count plus tail: the problem is reported through
        // warnOrDie and nothing is bound.
        if (position >= getItemCount()) {
            RuntimeUtils.warnOrDie(TAG, "Index exceeds total image count with optional tail item.");
            return;
        }
        if (isTailItem(position)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Adding click action on tail item at position %d", position));
            }
            // Only a click action for the tail action is set on the tail view; nothing else is
            // bound to it here.
            helper.setUpClickAction(holder.itemView, template, getTailAction());
        } else {
            base.onBindViewHolder(holder, position, windowPosition);
        }
    }

    @Override
    public int getItemCount() {
        // base's item count truncated to a max number
        int itemCount = Math.min(base.getItemCount(), ITEM_LIMIT);
        // Example: with a tail action and 25 base items this gives min(25, 20) + 1 = 21, with the
        // tail at position 20; with exactly 20 base items no tail is added and the count stays 20.
        return hasTailItem() ? itemCount + 1 : itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return isTailItem(position) ? R.layout.carousel_tail_item
            : base.getItemViewType(position);
    }

    protected boolean hasTailItem() {
        // Compares the untruncated base count, so the tail only appears when the cap actually
        // hides base items.
        return getTailAction() != null && base.getItemCount() > ITEM_LIMIT;
    }

    protected boolean isTailItem(int position) {
        // The tail is always the last adapter position, right after the capped base items.
        return hasTailItem() && position == getItemCount() - 1;
    }

    private Action getTailAction() {
        // Templates that don't implement TailActionDisplay yield null, which turns the tail item
        // off.
        if (template instanceof TailActionDisplay) {
            return ((TailActionDisplay) template).getTailAction();
        }
        return null;
    }

    /**
     * Overrides {@link RecyclerView.Adapter#onViewRecycled(RecyclerView.ViewHolder)} so that
     * the tail item is not passed on for recycling.
     * @param holder The holder being recycled
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Tail holders were created here, not by the base, so they are kept out of the base's
        // recycling.
        if (holder.getItemViewType() == R.layout.carousel_tail_item) {
            return;
        }
        super.onViewRecycled(holder);
    }

    @Override
    public long getItemId(int position) {
        if (isTailItem(position)) {
            Action action = getTailAction();
            // Reports the missing action and falls back to the position as the id.
            if (action == null) {
                RuntimeUtils.warnOrDie(TAG, "TailAction is null");
                return position;
            } else {
                /*
                 * Returning hashcode of tailAction as the id to distinguish the tailItem from the
                 * other items in the carousel.
                 */
                return action.hashCode();
            }
        }
        return super.getItemId(position);
    }

}
