/*
 * Supplies the header row shown above the rearrange list: a view type and a view holder inflated
 * from the header layout. Binding, unbinding, bounds listeners and edit-mode callbacks do nothing,
 * so the header shows whatever the layout defines.
 */
package com.amazon.firelauncher.rearrange;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.ui.HeaderBinder;

public class SectionRearrangeHeaderBinder implements HeaderBinder {
    @Override
    public int getViewType() {
        // String.hashCode is deterministic, so every call returns the same int for this class's
        // tag.
        return FireLog.getTag(SectionRearrangeHeaderBinder.class).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_rearrange_header, parent,
                false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) { }

    @Override
    public void unbindViewHolder(RecyclerView.ViewHolder holder) { }

    @Override
    public void registerBoundsChangedListener(BoundsChangedListener listener) { }

    @Override
    public void unregisterBoundsChangedListener(BoundsChangedListener listener) { }

    @Override
    public void onEditModeStart() { }

    @Override
    public void onEditModeEnd() { }

    /**
     * Holds the header and sub-header text views found when the view is inflated.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView header;
        private TextView subheader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.header);
            subheader = itemView.findViewById(R.id.sub_header);
        }
    }
}
