package com.amazon.firecard.view.carousel;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

/**
 * Base class for carousel view builders that can hand their recycler views to a
 * {@link MetricHandler}.
 */
public abstract class UpNextChildCarouselViewBuilder extends CarouselViewBuilder<CarouselRecyclerView> {

    /**
     * This receives the carousel's recycler views so it can track them.
     */
    public interface MetricHandler {
        void addRecyclerView(RecyclerView recyclerView);
        void removeRecyclerView(RecyclerView recyclerView);
    }

    /**
     * Creates a new carousel View builder.
     *
     * @param parent                   The parent view group to contain the carousel view.
     * @param containerLayoutRes       The layout resource of the root carousel view
     * @param containerStyleRes        The styles resource of the root carousel view
     * @param carouselProperties       The properties to use when constructing the carousel view
     *                                 and its internals
     */
    public UpNextChildCarouselViewBuilder(ViewGroup parent, int containerLayoutRes, int containerStyleRes, CarouselProperties carouselProperties, boolean supportsPagination) {
        super(parent, containerLayoutRes, containerStyleRes, carouselProperties, supportsPagination);
    }

    /**
     * A null handler is allowed and does nothing, so the carousel works without metrics.
     */
    public void setHandler(MetricHandler handler, RecyclerView recyclerView) {
        if(handler != null) {
            handler.addRecyclerView(recyclerView);
        }
    }

    /**
     * The null handling mirrors setHandler. Callers must pass the same recycler view they added.
     */
    public void removeHandler(MetricHandler handler, RecyclerView recyclerView) {
        if(handler != null) {
            handler.removeRecyclerView(recyclerView);
        }
    }
}
