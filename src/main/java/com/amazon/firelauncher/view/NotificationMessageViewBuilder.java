/*
 * Base builder for notification-style messages. createView inflates the subclass's layout and
 * caches the title, body and icon views it finds there. bindView fills each cached view from its
 * resource id, and getDescendantView lets subclasses reach a cached view. A null view or null id
 * is skipped, so layouts may leave out any of the three views and subclasses may pass null ids.
 * bindView works on the views cached by the latest createView, not on its view argument, so it
 * must follow createView.
 */
package com.amazon.firelauncher.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.firelauncher.R;

import javax.annotation.Nullable;

/**
 * Builds the views to display notification card-like messages
 *
 * Includes a title, body, and icon
 */
public abstract class NotificationMessageViewBuilder implements FixedViewAdapter.ViewBuilder {

    // Types of views represented by this view builder
    protected enum ViewType {
        /**
         * Each constant maps to one cached child view in getDescendantView.
         */
        TITLE,
        BODY,
        IMAGE
    }

    // Resource ids supplied by the subclass
    private final Integer layoutId;
    private final Integer bodyStringId;
    private final Integer titleStringId;
    private final Integer imageResourceId;

    /**
     * Replaced on each createView call; null before the first call, or when the layout has no view
     * with the matching id.
     */
    private TextView bodyView;
    private TextView titleView;
    private ImageView imageView;

    /**
     * Arguments come in the order layout, title, body, image; for example,
     * NoDownloadedMessageViewBuilder passes its message as the title and null for the body.
     * layoutId is unboxed by inflate, so a null layout id throws NullPointerException.
     */
    public NotificationMessageViewBuilder(final Integer layoutId,
                                          final @Nullable Integer titleStringId,
                                          final @Nullable Integer bodyStringId,
                                          final @Nullable Integer imageResourceId) {
        this.layoutId = layoutId;
        this.titleStringId = titleStringId;
        this.bodyStringId = bodyStringId;
        this.imageResourceId = imageResourceId;
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        titleView = (TextView) view.findViewById(R.id.notification_title);
        bodyView = (TextView) view.findViewById(R.id.notification_body);
        imageView = (ImageView) view.findViewById(R.id.notification_icon);
        return view;
    }

    @Override
    public void bindView(View view) {
        if (titleView != null && titleStringId != null) {
            titleView.setText(titleStringId);
        }
        if (bodyView != null && bodyStringId != null) {
            bodyView.setText(bodyStringId);
        }
        if (imageView != null && imageResourceId != null) {
            imageView.setImageResource(imageResourceId);
        }
    }

    /**
     * Gets the view corresponding to the desired descendant
     *
     * @param type Descendant type
     * @return View of the descendant
     */
    protected @Nullable View getDescendantView(final ViewType type) {
        // Returns null before createView has run, or when the layout lacks that view;
        // NoDownloadedMessageViewBuilder checks for null before hiding the body.
        View view;
        switch (type) {
            case TITLE:
                view = titleView;
                break;
            case BODY:
                view = bodyView;
                break;
            case IMAGE:
                view = imageView;
                break;
            // Cannot be reached with the three current constants, but it makes view definitely
            // assigned, which the compiler requires before the return.
            default:
                view = null;
        }
        return view;
    }
}
