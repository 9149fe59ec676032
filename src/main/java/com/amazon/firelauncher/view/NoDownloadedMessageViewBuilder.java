package com.amazon.firelauncher.view;

import android.view.View;
import android.view.ViewGroup;

import com.amazon.firelauncher.R;

/**
 * Builds the view that gets displayed when the user hasn't downloaded anything.
 *
 * This view extends the functionality of the notification view by hiding the message body if applicable.
 */
public class NoDownloadedMessageViewBuilder extends NotificationMessageViewBuilder {

    private View body;

    public NoDownloadedMessageViewBuilder() {
        // The body string id is null, so base bindView never writes body text.
        super(R.layout.notification_message_no_link,
              R.string.no_downloaded_message,
              null,
              R.drawable.ic_download_24dp);
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = super.createView(parent);
        // Read after super.createView, because that is where the body view is looked up.
        body = super.getDescendantView(NotificationMessageViewBuilder.ViewType.BODY);
        return view;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        // body is null if the layout has no notification_body element.
        if (body != null) {
            body.setVisibility(View.GONE);
        }
    }
}
