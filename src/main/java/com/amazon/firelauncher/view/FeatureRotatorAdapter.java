/*
 * Supplies a RecyclerView with one view per LauncherCard, built from each card's first template.
 * getItemViewType hands that template's id to onCreateViewHolder, which asks ViewBuilderFactory
 * for a matching ViewBuilder and wraps it in a FeaturedCardItemViewHolder. onBindViewHolder then
 * feeds the card into that holder. When infinite scroll is on, the adapter reports three times the
 * card count and maps each adapter position back onto the list by modulo, so the cards repeat in
 * order. The card list and the image loader can be swapped after construction, and both are read
 * at bind time.
 */
package com.amazon.firelauncher.view;

import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.Template133ViewBuilder;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.ViewBuilderFactory;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.SectionalReportableSnapshot;
import com.amazon.firelauncher.metrics.viewability.RowSectionSnapshot;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.CardUtils;

import java.util.List;

/**
 * {@link FeatureRotatorAdapter} is an adapter class that holds a list of LauncherCards.
 * It binds the first template of each card to the viewHolder which is being viewed at the moment.
 */
public class FeatureRotatorAdapter extends RecyclerView.Adapter<FeatureRotatorAdapter.FeaturedCardItemViewHolder> {

    private static final String TAG = FireLog.getTag(FeatureRotatorAdapter.class);

    /**
     * Package-visible and replaced by setItems. Every position lookup takes a modulo by its size,
     * and getItemCount returns 0 for an empty list.
     */
    List<LauncherCard> cards;
    private ImageLoader imageLoader;
    private final DownloadDataProvider downloadDataProvider;
    private final MapCache mapCache;
    private final SectionalReportableSnapshot snapshot;

    private final ActionExecutor actionExecutor;
    /**
     * Starts false, so the adapter reports exactly cards.size() items until enableInfiniteScroll
     * is called.
     */
    private boolean isInfiniteScrollEnabled;

    public FeatureRotatorAdapter(final List<LauncherCard> cards,
                                 final ImageLoader imageLoader, final DownloadDataProvider downloadDataProvider,
                                 final MapCache mapCache, final SectionalReportableSnapshot snapshot, ActionExecutor actionExecutor) {
        this.cards = cards;
        this.imageLoader = imageLoader;
        this.downloadDataProvider = downloadDataProvider;
        this.mapCache = mapCache;
        this.snapshot = snapshot;
        this.actionExecutor = actionExecutor;
    }

    @Override
    public FeatureRotatorAdapter.FeaturedCardItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "In onCreateViewHolder");
        }
        // viewType is the template id returned by getItemViewType, so each template kind gets its
        // own builder. The detail layout is created hidden.
        final ViewBuilder viewBuilder = ViewBuilderFactory.getViewBuilder(viewType, parent,
                ViewBuilder.DetailLayoutState.HIDDEN);
        // A null mapCache gives every holder an empty pfm string instead of failing.
        return new FeatureRotatorAdapter.FeaturedCardItemViewHolder(viewBuilder, downloadDataProvider, mapCache != null ? mapCache.getPfm() : "", snapshot, actionExecutor);
    }

    @Override
    public void onBindViewHolder(final FeatureRotatorAdapter.FeaturedCardItemViewHolder viewHolder, final int position) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "In onBindViewHolder position:" + position);
        }
        //bind the first template on the card to the viewHolder
        viewHolder.bindView(cards.get(getOriginalPosition(position)), imageLoader);
    }

    /**
     * Only positions bound after this call use the new loader; views already bound keep the loader
     * they were given.
     */
    void setImageLoader(final ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Holds the ViewBuilder created for one template id, together with the shared collaborators
     * that are passed to it on every bind.
     */
    public static class FeaturedCardItemViewHolder extends RecyclerView.ViewHolder {
        public final ViewBuilder viewBuilder;
        private final DownloadDataProvider downloadDataProvider;
        private final String pfm;
        private final SectionalReportableSnapshot snapshot;
        private final ActionExecutor actionExecutor;
        /**
         * Overwritten on each bind, even when the bind itself is then skipped.
         */
        private Template template;

        public FeaturedCardItemViewHolder(final ViewBuilder viewBuilder,
                                          final DownloadDataProvider downloadDataProvider,
                                          final String pfm,
                                          final SectionalReportableSnapshot snapshot,
                                          ActionExecutor actionExecutor) {
            super(viewBuilder.getView());
            this.viewBuilder = viewBuilder;
            this.downloadDataProvider = downloadDataProvider;
            this.pfm = pfm;
            this.snapshot = snapshot;
            this.actionExecutor = actionExecutor;
        }

        public void bindView(final LauncherCard card, final ImageLoader imageLoader) {

            //set the template from the card
            template = card.getFirstTemplate();

            //setting content type
            List<String> contentTypes = CardUtils.getContentTypes(card);
            // A content type is passed only when the card reports exactly one; zero or several
            // content types give null.
            final String contentType = (contentTypes.size() == 1) ? contentTypes.get(0) : null;

            //view builder is not a Template133ViewBuilder, do not bind, fail silently
            if (!(viewBuilder instanceof Template133ViewBuilder)) {
                // Only Template133ViewBuilder instances are bound. With any other builder, the
                // view keeps its previous content.
                return;
            }

            //bind the template
            viewBuilder.bindView(template, imageLoader, actionExecutor, downloadDataProvider, pfm, contentType, new RowSectionSnapshot(card.getCardId(), snapshot));
        }
    }

    @Override
    public int getItemCount() {
        if (!isInfiniteScrollEnabled) {
            return getOriginalItemCount();
        }
        // Three copies of the list. With 4 cards this reports 12 positions, and position 9 shows
        // card 9 % 4 = 1.
        return cards.size() * 3;
    }

    /**
     * The item count changes from n to 3n, so the whole data set is re-announced. The guard skips
     * this when infinite scroll is already enabled.
     */
    public void enableInfiniteScroll() {
        if (!isInfiniteScrollEnabled) {
            isInfiniteScrollEnabled = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Shrinks the count back from 3n to n, and positions beyond n disappear. The guard avoids a
     * redundant full rebind.
     */
    public void disableInfiniteScroll() {
        if (isInfiniteScrollEnabled) {
            isInfiniteScrollEnabled = false;
            notifyDataSetChanged();
        }
    }

    /**
     * @return list of cards
     */
    public List<LauncherCard> getCards() {
        return cards;
    }

    /**
     * @return size of list of launcher cards
     */
    public int getOriginalItemCount() {
        return cards.size();
    }

    /**
     * @param cards sets the new cards as data for the adapter
     */
    public void setItems(final List<LauncherCard> cards) {
        // Replaces the list without notifying observers, so counts and views update only after a
        // later notify call, such as the one in enableInfiniteScroll or disableInfiniteScroll.
        this.cards = cards;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the first template of the card at the mapped position, so each repeated copy has
        // the same view type as the original card.
        return cards.get(getOriginalPosition(position)).getFirstTemplate().getTemplateId();
    }

    private int getOriginalPosition(int adapterPosition) {
        // Maps any adapter position back into the card list. Without infinite scroll, positions
        // are already below cards.size() and come back unchanged.
        return adapterPosition % cards.size();
    }
}
