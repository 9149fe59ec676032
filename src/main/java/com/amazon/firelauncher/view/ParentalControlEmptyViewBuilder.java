/*
 * Builds the notice shown when parental controls leave nothing to display. It uses the shared
 * notification message layout with a guard icon and makes the body view a link that opens the
 * parental password check. createView captures that body view and bindView attaches the click
 * listener, so they must run in that order.
 */
package com.amazon.firelauncher.view;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firelauncher.R;

/**
 * {@link FixedViewAdapter.ViewBuilder} that creates a message notifying the user
 * that there is no content to display because of Parental Controls being enabled.
 */
public class ParentalControlEmptyViewBuilder extends NotificationMessageViewBuilder {

    private View parentalControlLink;

    /**
     * Built once for the class in the static block below, with an explicit component and a flag
     * extra, and the same instance is started on every click.
     */
    private static final Intent CHECK_PARENTAL_PASSWORD_INTENT = new Intent("com.amazon.settings.CHECK_PARENTAL_PASSWORD");

    static {
        CHECK_PARENTAL_PASSWORD_INTENT.setComponent(new ComponentName(
                "com.amazon.parentalcontrols",
                "com.amazon.parentalcontrols.ParentalPasswordAuthentication"));
        CHECK_PARENTAL_PASSWORD_INTENT.putExtra("com.amazon.settings.showParental", true);
    }

    public ParentalControlEmptyViewBuilder() {
        super(R.layout.notification_message, R.string.parental_control_empty_message, R.string.parental_control_link, R.drawable.ic_guard);
    }

    /**
     * @see FixedViewAdapter.ViewBuilder#createView(ViewGroup)
     */
    @Override
    public View createView(final ViewGroup parent) {
        final View view = super.createView(parent);
        parentalControlLink = super.getDescendantView(ViewType.BODY);
        return view;
    }

    @Override
    public void bindView(final View view) {
        super.bindView(view);

        // Skipped when no body view was found, which leaves the link without a click action.
        if (parentalControlLink != null) {
            parentalControlLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.getContext().startActivity(CHECK_PARENTAL_PASSWORD_INTENT);
                }
            });
        }
    }
}
