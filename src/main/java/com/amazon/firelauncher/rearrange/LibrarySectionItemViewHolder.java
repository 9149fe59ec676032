/*
 * Holds the views of one row in the section rearrange list and turns a long-press into a drag
 * request. The public constructor finds the child views by ID, while the package-private
 * constructor receives them directly. On a long-press the row shrinks, switches to the pressed
 * background and hides its checkbox, then calls the adapter's listener. Afterwards it returns to
 * full size, the normal background and a visible checkbox.
 */
package com.amazon.firelauncher.rearrange;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firelauncher.R;

public class LibrarySectionItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView librarySectionName;
    public final ImageView libraryIconImage;
    public final ImageView dotIconImage;
    public final View librarySectionListItemHolder;
    public final CheckBox checkBox;
    /**
     * Receives the long-pressed view, and from that call the drag begins.
     */
    public final SectionRearrangeListAdapter.OnLongClickListener clickListener;

    public LibrarySectionItemViewHolder(final View itemView, final SectionRearrangeListAdapter.OnLongClickListener clickListener) {
        // Each lookup is cast to its widget type, so the row layout must contain views with these
        // IDs of the matching kinds.
        this(itemView, (TextView)itemView.findViewById(R.id.library_section_name),
                (ImageView)itemView.findViewById(R.id.section_item_icon),
                (ImageView)itemView.findViewById(R.id.dot_icon), itemView.findViewById(R.id.section_item_holder),
                (CheckBox)itemView.findViewById(R.id.checkbox), clickListener);
    }

    /**
     * Takes the child views directly instead of looking them up in itemView, and installs the same
     * long-press handling as the public constructor.
     */
    LibrarySectionItemViewHolder(final View itemView, final TextView librarySectionName, final ImageView libraryIconImage,
                                 final ImageView dotIconImage, final View librarySectionListItemHolder, final CheckBox cb,
                                 final SectionRearrangeListAdapter.OnLongClickListener clickListener) {
        super(itemView);
        this.librarySectionName = librarySectionName;
        this.libraryIconImage = libraryIconImage;
        this.dotIconImage = dotIconImage;
        this.librarySectionListItemHolder = librarySectionListItemHolder;
        this.checkBox = cb;
        this.clickListener = clickListener;

        // The restore step runs as soon as clickListener.onLongClick returns, in the same
        // callback. Returning true consumes the long-press, so no ordinary click follows it.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // zoom out the section item before the drag
                processViewBeforeAndAfterAnimation(0.969697F,
                        R.drawable.section_rearrange_list_item_bg_pressed, View.INVISIBLE);
                // start dragging by calling the dragListener
                clickListener.onLongClick(v);
                // zoom back the section item after the drag
                processViewBeforeAndAfterAnimation(1, R.drawable.section_rearrange_list_item_bg, View.VISIBLE);
                return true;
            }
        });
    }

    private void processViewBeforeAndAfterAnimation(final float dragScale, final int itemViewDrawable,
                                                   final int checkBoxVisibility) {
        // Scaling is applied to the inner holder view, not to itemView, on both axes; a value of 1
        // restores the original size.
        librarySectionListItemHolder.setScaleX(dragScale);
        librarySectionListItemHolder.setScaleY(dragScale);
        librarySectionListItemHolder.setBackgroundResource(itemViewDrawable);
        checkBox.setVisibility(checkBoxVisibility);
    }
}
