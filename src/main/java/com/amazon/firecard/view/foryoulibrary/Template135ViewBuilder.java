/*
 * Binds a section template into a layout that holds a header title, a RecyclerView of filter
 * buttons and a spacer shown only while collapsed. On each bind, the filter adapter is created
 * once and afterwards refreshed in place, and the visible filter buttons resync their selection.
 * The base builder then binds the rows through a FylRowAdapter, and the header text and its
 * content description are set last. The expand state comes from the FylFilters object and the
 * number of items per row, and expand-state listeners are notified in a later main-thread message.
 * The ViewHelper is prepared on every bind and reset when the view is recycled.
 */
package com.amazon.firecard.view.foryoulibrary;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.HeaderDisplay;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.WrapperRowTemplate;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.library.BaseSectionViewBuilder;
import com.amazon.firecard.view.library.ExpansionStateResponder;
import com.amazon.firecard.view.library.RowAdapter;
import com.amazon.firecard.view.library.SectionInfo;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.List;

public class Template135ViewBuilder extends BaseSectionViewBuilder {
    private static final String TAG = FireLog.getTag(Template135ViewBuilder.class);

    /**
     * Created on the first onBindView and kept for later binds, so the RecyclerView keeps one
     * adapter that is refreshed in place instead of being replaced.
     */
    private FylFilterRowAdapter filterRowAdapter = null;
    /**
     * Filter state obtained from FylFilters.getInstance(); the same object feeds the filter
     * adapter and the row-title rule in shouldAlwaysShowRowTitles.
     */
    private final FylFilters fylFilters = FylFilters.getInstance();
    /**
     * Extra space that is visible only in the collapsed state; updateViewsOnCollapsed and
     * updateViewsOnExpanded toggle it.
     */
    private final View collapsedSpace;
    private final TextView title;
    private final RecyclerView filterRow;
    /**
     * Prepared with the template, loader, executor and snapshot on every bind and reset in
     * onViewRecycled, so each bind starts from a reset helper.
     */
    private final ViewHelper helper = new ViewHelper(TAG);


    /**
     * Looks up the header, filter row and spacer once, so later binds reuse these views.
     */
    public Template135ViewBuilder(@NonNull final ViewGroup parent) {
        super(parent, R.layout.template_135, R.id.library_child_container, true);
        title = getView().findViewById(R.id.header);
        filterRow = getView().findViewById(R.id.fyl_filter_row);
        collapsedSpace = getView().findViewById(R.id.collapsed_section_additional_space);
    }

    /**
     * Does nothing for each item; this section's rows come from the FylRowAdapter returned by
     * constructRowAdapter.
     */
    @Override
    protected void setUpItem(int col, @NonNull final ImageItem imageItem,
                             @NonNull final DownloadDataProvider downloadDataProvider,
                             @NonNull final ActivityBadgeCountProvider activityBadgeCountProvider,
                             @Nullable final String cardId, @Nullable final String requestId,
                             @NonNull final ReportableSnapshot reportableSnapshot) {
        // noop
    }

    @Override
    protected boolean canHandleNoCollapseExpandButton() {
        return true;
    }

    @Override
    public void onBindView(@NonNull final Template template,
                           @NonNull final ImageLoader imageLoader,
                           @NonNull final TextColorProvider textColorProvider,
                           @NonNull final TextColorProvider secondaryTextColorProvider,
                           @NonNull final ActionExecutor actionExecutor,
                           @NonNull final DownloadDataProvider downloadDataProvider,
                           @NonNull final ActivityBadgeCountProvider activityBadgeCountProvider,
                           @NonNull final String requestId,
                           final boolean showLabels,
                           @NonNull final String cardId, final boolean showTransparentHeaderIfNeeded,
                           @NonNull final ReportableSnapshot reportableSnapshot) {
        // The template must be a SectionInfo, or this cast throws ClassCastException before
        // anything is bound; its card id names the section for the filter adapter.
        String sectionName = ((SectionInfo) template).getCardId();

        if (filterRowAdapter == null) {
            filterRowAdapter = new FylFilterRowAdapter(sectionName, fylFilters);
            filterRow.setAdapter(filterRowAdapter);
        } else {
            // The whole filter list is redrawn with notifyDataSetChanged only when updateFilters
            // reports a change; otherwise the existing filter views stay as they are.
            if (filterRowAdapter.updateFilters(sectionName, fylFilters)) {
                filterRowAdapter.notifyDataSetChanged();
            }
        }
        // Refresh the selection state of the filter buttons currently shown.
        updateFilterButtonSelection();
        super.onBindView(template, imageLoader, textColorProvider,
                secondaryTextColorProvider, actionExecutor, downloadDataProvider,
                activityBadgeCountProvider, requestId, showLabels,
                cardId, showTransparentHeaderIfNeeded, reportableSnapshot);
        // The helper is prepared before the HeaderDisplay check, so it is ready even when the
        // header step is skipped.
        helper.withTemplate(template)
              .withImageLoader(imageLoader)
              .withActionExecutor(actionExecutor)
              .withSnapshot(reportableSnapshot)
              .prepare();

        // A template that is not a HeaderDisplay has still been bound by the base builder above
        // but gets no header; warnOrDie reports it, and if that call returns, the method stops
        // here.
        if (!(template instanceof HeaderDisplay)) {
            RuntimeUtils.warnOrDie(TAG,
                    "Cannot build unsupported template: " + template.getClass().getSimpleName());
            return;
        }

        @Nullable final TextItem headerText = ((HeaderDisplay) template).getHeaderLines();
        // AUTO_SIZE_TEXT_TYPE_NONE turns off text autosizing for the title; headerText is passed
        // on even when it is null.
        helper.setUpHeader(headerText, TextView.AUTO_SIZE_TEXT_TYPE_NONE, title);
        if (headerText != null) {
            // The first header line becomes the content description with '&' escaped, so "Books &
            // Audio" gives "Books &amp; Audio". The header must have at least one line, or get(0)
            // throws.
            String contentDescription = headerText.lines().get(0).replace("&", "&amp;");
            title.setContentDescription(null);
            title.setContentDescription(contentDescription);
            // The header only displays text and does not take clicks.
            title.setClickable(false);
        }
    }

    @Override
    protected ExpansionStateResponder.State assignState(final Template template,
                                       final int itemsPerRow, final ExpansionStateResponder.State previousDisplayState) {
        // EXPANDED when the filters force row titles for this section or more than one item fits
        // in a row; for example, itemsPerRow 1 with no forced titles gives COLLAPSED, while
        // itemsPerRow 3 gives EXPANDED.
        ExpansionStateResponder.State displayState = (shouldAlwaysShowRowTitles(template) || itemsPerRow > 1) ?
                ExpansionStateResponder.State.EXPANDED : ExpansionStateResponder.State.COLLAPSED;
        if (previousDisplayState != displayState) {
            // On the first assignment only the expand state is recorded; later changes also push
            // the new state to the row adapter and to the container.
            if (previousDisplayState == null) {
                getExpandState().setState(displayState);
            } else {
                if (displayState == ExpansionStateResponder.State.COLLAPSED) {
                    getExpandState().setState(ExpansionStateResponder.State.COLLAPSED);
                    rowAdapter.setState(displayState);
                    container.notifyStateChange(displayState);
                } else {
                    getExpandState().setState(ExpansionStateResponder.State.EXPANDED);
                    rowAdapter.setState(displayState);
                    container.notifyStateChange(displayState);
                }
            }
            // Listeners are told only when the state actually changed, and through a post to the
            // main looper, so they run in a later main-thread message after assignState has
            // returned its value.
            queueNotifyingSectionExpandStateListeners();
        }
        return displayState;
    }

    @Override
    public void updateViewsOnExpanded() {
        super.updateViewsOnExpanded();
        // The spacer is removed from the layout while expanded and shown again on collapse.
        collapsedSpace.setVisibility(View.GONE);
    }

    @Override
    public void updateViewsOnCollapsed() {
        super.updateViewsOnCollapsed();
        collapsedSpace.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Clears what onBindView prepared on the helper.
        helper.reset();
    }

    @NonNull
    @Override
    protected RowAdapter constructRowAdapter(@NonNull final List<WrapperRowTemplate> wrapperRowTemplates,
                                             @NonNull final ImageLoader imageLoader,
                                             @NonNull final TextColorProvider textColorProvider,
                                             @NonNull final TextColorProvider secondaryTextColorProvider,
                                             @NonNull final ActionExecutor actionExecutor,
                                             @NonNull final DownloadDataProvider downloadDataProvider,
                                             @NonNull final ActivityBadgeCountProvider activityBadgeCountProvider,
                                             @NonNull final String requestId,
                                             final boolean showLabels, @NonNull final String cardId,
                                             final boolean showTransparentHeaderIfNeeded,
                                             @NonNull final ExpansionStateResponder.State initialState,
                                             @NonNull final ReportableSnapshot reportableSnapshot) {
        // Every argument is handed on unchanged, including initialState, so the rows start in the
        // state chosen for the section.
        return new FylRowAdapter(wrapperRowTemplates, imageLoader, textColorProvider,
                secondaryTextColorProvider, actionExecutor, downloadDataProvider,
                activityBadgeCountProvider, requestId, showLabels, cardId,
                showTransparentHeaderIfNeeded, initialState, reportableSnapshot);
    }

    @Override
    public Animator getExpandAnimations() {
        // An empty AnimatorSet, so expanding and collapsing change the views without any
        // animation.
        return new AnimatorSet();
    }

    @Override
    @Nullable
    public Animator getCollapseAnimations() {
        return new AnimatorSet();
    }

    /**
     * False for any template that is not a SectionInfo; otherwise the filters decide by the
     * section's card id.
     */
    boolean shouldAlwaysShowRowTitles(final Template template) {
        return (template instanceof SectionInfo) && fylFilters
                .shouldAlwaysShowRowTitles(((SectionInfo) template).getCardId());
    }

    @Override
    protected int getMaxChildCount() {
        return 10;
    }

    private void updateFilterButtonSelection() {
        // Walks only the filter buttons currently attached to the RecyclerView; each holder must
        // be a FylFilterRowViewHolder, or the cast throws.
        for (int i = 0; i < filterRow.getChildCount(); i++) {
            ((FylFilterRowAdapter.FylFilterRowViewHolder) filterRow.getChildViewHolder(
                    filterRow.getChildAt(i))).updateSelection();
        }
    }

    private void queueNotifyingSectionExpandStateListeners() {
        // A new Handler on the main looper is made for each call; the post defers
        // notifyExpandStateListeners to a later message instead of calling it during assignState.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyExpandStateListeners();
            }
        });
    }
}
