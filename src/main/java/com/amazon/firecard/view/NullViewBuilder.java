/*
 * Supplies a bare View, created from the parent's context, as the root and binds nothing to it. A
 * caller that needs a ViewBuilder but has no content to show still gets a view it can attach.
 */
package com.amazon.firecard.view;

import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;

/**
 * ViewBuilder that provides an empty view and binds nothing to it.
 */
public class NullViewBuilder extends ViewBuilder {
    /**
     * Created once in the constructor and returned by every getView call, so the same instance
     * serves every bind.
     */
    private final View root;

    public NullViewBuilder(ViewGroup parent) {
        root = new View(parent.getContext());
    }

    @Override
    public View getView() {
        return root;
    }

    /**
     * Left empty: the template and all providers are ignored, and the view keeps no state between
     * binds.
     */
    @Override
    public void onBindView(Template template, ImageLoader imageLoader, TextColorProvider textColorProvider, TextColorProvider subTextColorProvider,
                           ActionExecutor actionExecutor, DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider,
                           String pfm, boolean accountLinkingState, String placeholderId, boolean talkbackEnabled, ReportableSnapshot snapshot) {

    }

    @Override
    protected void setUpItem(int position, ImageItem image, DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider,
                             String pfm, String placeholderId, ReportableSnapshot snapshot) {

    }
}
