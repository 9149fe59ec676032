/*
 * Reuses the shared library row adapter for the For You Library, passing every constructor
 * argument straight through to RowAdapter and replacing only the view-builder lookup. When
 * RowAdapter needs a builder for a row, it hands over the template id, row type and expansion
 * state, and this class sends that request to FylRowViewBuilderFactory instead of the default
 * lookup.
 */
package com.amazon.firecard.view.foryoulibrary;

import android.view.ViewGroup;

import com.amazon.firecard.template.WrapperRowTemplate;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.library.BaseSectionViewBuilder;
import com.amazon.firecard.view.library.ExpansionStateResponder;
import com.amazon.firecard.view.library.RowAdapter;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;

import java.util.List;

public class FylRowAdapter extends RowAdapter {
    public FylRowAdapter(final List<WrapperRowTemplate> wrapperRowTemplates,
                         final ImageLoader imageLoader,
                         final TextColorProvider primaryTextColorProvider,
                         final TextColorProvider secondaryTextColorProvider,
                         final ActionExecutor actionExecutor,
                         final DownloadDataProvider downloadDataProvider,
                         final ActivityBadgeCountProvider activityBadgeCountProvider,
                         String cardId,
                         boolean isTraySectionCard,
                         String sectionTitle,
                         boolean isDownloadsMode,
                         ExpansionStateResponder.State expansionState,
                         final ReportableSnapshot reportableSnapshot) {
        // No argument is changed or checked here, so null and empty handling for the templates,
        // card id and section title is left to RowAdapter.
        super(wrapperRowTemplates, imageLoader, primaryTextColorProvider,
                secondaryTextColorProvider, actionExecutor, downloadDataProvider,
                activityBadgeCountProvider, cardId, isTraySectionCard, sectionTitle, isDownloadsMode,
                expansionState, reportableSnapshot);
    }

    /**
     * The factory takes the template id first and the row type last, so the arguments are
     * reordered here. Template ids the factory has no case for fall through to
     * LibraryRowViewBuilderFactory, so this override changes the result only for the ids listed in
     * FylRowViewBuilderFactory.
     */
    @Override
    protected ViewBuilder getViewBuilder(ViewGroup parent, int templateId, BaseSectionViewBuilder.RowType rowType,
                                         ExpansionStateResponder.State expansionState) {
        return FylRowViewBuilderFactory.getViewBuilder(templateId, parent, expansionState, rowType);
    }
}
