/*
 * Feeds a card's list of WrapperRowTemplate rows to a RecyclerView, with one view holder per row.
 * Each row's view type packs its template id with a flag for first versus later position.
 * onCreateViewHolder unpacks both and asks LibraryRowViewBuilderFactory for a primary or secondary
 * builder. onBindViewHolder then passes the row's template, along with the providers and flags
 * captured in the constructor, to that builder through RowViewHolder. The shared expansion state
 * decides both how many rows are exposed and how each is bound.
 */
package com.amazon.firecard.view.library;

import android.animation.Animator;
import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.WrapperRowTemplate;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.StatefulTemplateViewBuilder;
import com.amazon.firecard.view.TextOnlyTemplateViewBuilder;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the row list in its own ArrayList. setData, setState and setImageLoader replace data
 * without notifying the RecyclerView; any notify call has to be made separately.
 */
public class RowAdapter extends RecyclerView.Adapter<RowAdapter.RowViewHolder> {
    private static final String TAG = FireLog.getTag(RowAdapter.class);

    /**
     * Not final, unlike the other providers, because setImageLoader can swap it after
     * construction. Later binds use the new loader.
     */
    private ImageLoader imageLoader;

    private final TextColorProvider textColorProvider;
    private final TextColorProvider subTextColorProvider;
    private final ActionExecutor actionExecutor;
    private final DownloadDataProvider downloadDataProvider;
    private final ActivityBadgeCountProvider activityBadgeCountProvider;
    private final String preferredMarketplace;
    private final boolean isScrolling;
    private final String placeholderId;
    private final boolean isTouchExplorationEnabled;
    private final ReportableSnapshot snapshot;

    /**
     * This adapter's own list. The constructor and setData copy the caller's elements into it, so
     * later changes to the caller's list do not reach the adapter.
     */
    private List<WrapperRowTemplate> templates = new ArrayList<>();

    /**
     * Drives both getItemCount and the state passed to each bind. It is replaced through setState.
     */
    private ExpansionStateResponder.State state;

    public RowAdapter(List<WrapperRowTemplate> templates,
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
                      ExpansionStateResponder.State expansionState,
                      ReportableSnapshot snapshot) {
        // Copies the caller's rows rather than keeping the caller's list.
        this.templates.clear();
        this.templates.addAll(templates);
        this.imageLoader = imageLoader;
        this.textColorProvider = textColorProvider;
        this.subTextColorProvider = subTextColorProvider;
        this.actionExecutor = actionExecutor;
        this.downloadDataProvider = downloadDataProvider;
        this.activityBadgeCountProvider = activityBadgeCountProvider;
        this.preferredMarketplace = preferredMarketplace;
        this.isScrolling = isScrolling;
        this.placeholderId = placeholderId;
        this.isTouchExplorationEnabled = isTouchExplorationEnabled;
        this.state = expansionState;
        this.snapshot = snapshot;
    }

    @Override
    public int getItemCount() {
        // While COLLAPSED or COLLAPSING only the first row is exposed, and zero rows when the list
        // is empty. For example, with 4 rows: collapsed gives 1, any other state gives 4.
        return (state == ExpansionStateResponder.State.COLLAPSED || state == ExpansionStateResponder.State.COLLAPSING)
                ? Math.min(1, templates.size()) : templates.size();
    }

    @Override
    public long getItemId(int position) {
        // Sum of the row id's hashCode, the template id and the position, widened to long. For
        // example, a hash of 1000, template 97 and position 2 give 1099.
        return encodeViewId(templates.get(position).getRowId(), templates.get(position).getTemplateId(), position);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and later positions get different view types for the same template, so
        // primary and secondary holders are never reused for each other.
        return encodeViewType(templates.get(position).getTemplateId(), position);
    }

    @Override
    public RowViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Unpacks the view type back into the template id and row type; the current expansion
        // state decides how a primary row's subheader starts.
        final ViewBuilder viewBuilder = getViewBuilder(parent, decodeTemplateId(viewType), decodePosition(viewType),
                                                       state);
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("onCreateViewHolder :: template(%d) rowType(%s) viewBuilder(%s)",
                                 decodeTemplateId(viewType),
                                 decodePosition(viewType),
                                 viewBuilder.getClass().getSimpleName()));
        }
        // RowViewHolder rejects any builder that is neither a LibraryRowViewBuilder nor a
        // TextOnlyTemplateViewBuilder.
        return new RowViewHolder(viewBuilder);
    }

    @Override
    public void onBindViewHolder(final RowViewHolder holder, int position) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("onBindViewHolder :: template(%d) position(%d)",
                                 templates.get(position).getTemplateId(),
                                 position));
        }
        // The row id from the WrapperRowTemplate, not its template id, is passed in bindView's
        // parameter named templateId.
        holder.bindView(templates.get(position).getTemplate(),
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
                        state,
                        templates.get(position).getRowId(),
                        snapshot);
    }

    @Override
    public void onViewRecycled(RowViewHolder holder) {
        // The base class runs first, then the builder gets its own recycle hook.
        super.onViewRecycled(holder);
        holder.onViewRecycled();
    }

    /**
     * Allows replacing all rows in the card with new data
     *
     * @param templates New rows in the card
     */
    public void setData(List<WrapperRowTemplate> templates, ExpansionStateResponder.State expansionState) {
        // The rows are replaced before the state is set. Neither step notifies the RecyclerView.
        setData(templates);
        setState(expansionState);
    }

    /**
     * Get LibraryRowViewBuilder for specified template id and row type
     *
     * @param templateId template id to get a viewBuilder for
     * @param rowType row type to get a viewBuilder for
     * @return LibraryRowViewBuilder for specified template id and row type
     */
    protected ViewBuilder getViewBuilder(final ViewGroup parent,
                                         final int templateId,
                                         final BaseSectionViewBuilder.RowType rowType,
                                         final ExpansionStateResponder.State state) {
        // Overridable hook; subclasses can supply different builders while reusing the view type
        // encoding.
        return LibraryRowViewBuilderFactory.getViewBuilder(templateId, parent, state, rowType);
    }

    /**
     * Clears and refills the existing list, so the list that getData previously returned shows the
     * new rows.
     */
    public void setData(List<WrapperRowTemplate> templates) {
        this.templates.clear();
        this.templates.addAll(templates);
    }

    public List<WrapperRowTemplate> getData() {
        // A read-only view backed by the live list, not a snapshot.
        return Collections.unmodifiableList(templates);
    }

    public void setState(final ExpansionStateResponder.State state) {
        // Changes the row count that getItemCount reports from the next call onward.
        this.state = state;
    }

    ImageLoader getImageLoader() {
        // Package-private accessor for the loader currently used for binding.
        return imageLoader;
    }

    public void setImageLoader(final ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    private int encodeViewId(String cardId, int templateId, int position) {
        // The int sum can wrap around on overflow before being widened in getItemId.
        return cardId.hashCode() + templateId + position;
    }

    private int encodeViewType(int templateId, int position) {
        // The template id is shifted left one bit and the low bit marks later rows. For example,
        // template 97 at position 0 gives 194, and at position 3 gives 195.
        return (templateId << 1) | encodePosition(position);
    }

    private BaseSectionViewBuilder.RowType decodePosition(int encoding) {
        // Low bit 0 means PRIMARY, 1 means SECONDARY. For example, 195 & 1 is 1, so SECONDARY.
        return ((encoding & 1) == 0) ? BaseSectionViewBuilder.RowType.PRIMARY : BaseSectionViewBuilder.RowType.SECONDARY;
    }

    private int decodeTemplateId(int encoding) {
        // An arithmetic shift undoes encodeViewType. For example, 195 >> 1 is 97.
        return (encoding >> 1);
    }

    private int encodePosition(int position) {
        // Collapses every position after 0 to the single flag value 1.
        return (position == 0) ? 0 : 1;
    }

    /**
     * Wraps a row builder's view and routes bind, recycle and expansion animation requests to it
     * according to the builder's kind.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder implements ExpansionStateResponder {
        private final ViewBuilder viewBuilder;

        public RowViewHolder(final ViewBuilder viewBuilder) {
            super(viewBuilder.getView());
            // super must come first in Java, so getView has already been called on the builder
            // before this type check runs.
            if (!(viewBuilder instanceof LibraryRowViewBuilder) &&
                    !(viewBuilder instanceof TextOnlyTemplateViewBuilder)) {
                // Fails at creation time instead of leaving a holder that bindView would silently
                // skip.
                throw new RuntimeException("Unsupported view builder " + viewBuilder);
            }
            this.viewBuilder = viewBuilder;
        }

        @Override
        public Animator getExpandAnimations() {
            // Only library rows animate. Text-only rows return null from both animation getters,
            // so callers must allow a null Animator.
            if (viewBuilder instanceof LibraryRowViewBuilder) {
                return ((LibraryRowViewBuilder) viewBuilder).getExpandAnimations();
            }
            return null;
        }

        @Override
        public Animator getCollapseAnimations() {
            if (viewBuilder instanceof LibraryRowViewBuilder) {
                return ((LibraryRowViewBuilder) viewBuilder).getCollapseAnimations();
            }
            return null;
        }

        public ViewBuilder getViewBuilder() {
            return viewBuilder;
        }

        public void bindView(Template template,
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
                             String templateId,
                             ReportableSnapshot snapshot) {
            // Library rows receive the row id through setTemplateId before binding, plus the
            // expansion state. Text-only rows get neither.
            if (viewBuilder instanceof LibraryRowViewBuilder) {
                ((StatefulTemplateViewBuilder) viewBuilder).setTemplateId(templateId);
                ((LibraryRowViewBuilder) viewBuilder).onBindView(template,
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
                                                                 state,
                                                                 snapshot);
            } else if (viewBuilder instanceof TextOnlyTemplateViewBuilder) {
                // The text-only bind takes no expansion state and no row id.
                viewBuilder.onBindView(template,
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
                                       snapshot);
            }
        }

        public void onViewRecycled() {
            // Passes recycling to the builder, whichever of the two accepted kinds it is.
            viewBuilder.viewRecycled();
        }
    }
}
