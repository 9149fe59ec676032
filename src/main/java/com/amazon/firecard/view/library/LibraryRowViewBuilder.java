/*
 * Abstract base for the carousel rows of a library section, built on CarouselViewBuilder and
 * declared as an ExpansionStateResponder. Its extra onBindView overload takes the section's
 * expansion state and a metrics snapshot. It hands every other argument, unchanged and in the same
 * order, to the carousel's own onBindView. The state itself goes no further, so a subclass that
 * reacts to expansion must override this overload, call through to it, and then use the state.
 */
package com.amazon.firecard.view.library;

import android.view.ViewGroup;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

/**
 * A carousel row inside a library section. Rows are bound with the section's expansion state and
 * animate when the section expands or collapses.
 */
public abstract class LibraryRowViewBuilder extends CarouselViewBuilder<CarouselRecyclerView>
        implements ExpansionStateResponder {

    /**
     * Only subclasses can build a row; the parent, both layout ids and the carousel properties go
     * to the carousel builder untouched.
     */
    protected LibraryRowViewBuilder(ViewGroup parent,
                                    int rowLayout,
                                    int itemLayout,
                                    CarouselProperties carouselProperties) {
        super(parent, rowLayout, itemLayout, carouselProperties);
    }

    /**
     * Binds the row like any carousel; subclasses apply the row state afterwards.
     */
    public void onBindView(Template template,
                           ImageLoader imageLoader,
                           TextColorProvider textColorProvider,
                           TextColorProvider subTextColorProvider,
                           ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider activityBadgeCountProvider,
                           String preferredMarketplace,
                           boolean isScrolling,
                           String placeholderId,
                           boolean isTouchExplorationEnabled,
                           ExpansionStateResponder.State state,
                           ReportableSnapshot reportableSnapshot) {
        // The base overload has no state parameter, so the state is dropped here and the row stays
        // unaware of it unless an override applies it.
        onBindView(template,
                   imageLoader,
                   textColorProvider,
                   subTextColorProvider,
                   actionExecutor,
                   downloadDataProvider,
                   activityBadgeCountProvider,
                   preferredMarketplace,
                   isScrolling,
                   placeholderId,
                   isTouchExplorationEnabled,
                   reportableSnapshot);
    }
}
