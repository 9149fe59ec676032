/*
 * A GridView for folder contents that never forwards drag-enter events to the drag controller.
 * When a drag leaves, it runs the inherited leave handling and then notifies an optional listener.
 */
package com.amazon.firelauncher.appsgrid.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GridView used for viewing folder items.
 */
public class FolderView extends GridView {
    private OnLeaveListener onLeaveListener;

    public FolderView(final Context context) {
        super(context);
    }

    public FolderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLeaveListener(final OnLeaveListener onLeaveListener) {
        this.onLeaveListener = onLeaveListener;
    }

    @Override
    public void onEnter(final Object data) {
        // Ignored; entering is not forwarded to the drag controller
    }

    @Override
    public void onLeave(final Object data) {
        // The base call reports the leave to the drag controller first. The listener runs after
        // that, and only if one has been set.
        super.onLeave(data);

        if (onLeaveListener != null) {
            onLeaveListener.onLeave();
        }
    }

    public interface OnLeaveListener {
        void onLeave();
    }
}
