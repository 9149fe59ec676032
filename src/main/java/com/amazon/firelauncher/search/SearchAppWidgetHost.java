/*
 * Widget host whose onCreateView gives every hosted widget a SearchAppWidgetHostView instead of
 * the platform's default view.
 */
package com.amazon.firelauncher.search;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Hosts the search app widget; its views are {@link SearchAppWidgetHostView}s.
 */
public class SearchAppWidgetHost extends AppWidgetHost {
    public SearchAppWidgetHost(final Context context, final int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(final Context context, final int appWidgetId,
                                             final AppWidgetProviderInfo appWidget) {
        // The widget id and provider info are ignored, so each hosted view is built from the
        // context alone.
        return new SearchAppWidgetHostView(context);
    }
}
