package com.amazon.firecard.view.library;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.ManagerDownloadInformation;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextOnlyTemplate;
import com.amazon.firecard.template.WrapperRowTemplate;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.download.DownloadData;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.AnimationUtils;
import com.amazon.firecard.view.widget.ExpandingAggregateView;
import com.amazon.firecard.view.widget.SectionRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This layout represents a section in a card view.
 */
public abstract class BaseSectionViewBuilder extends ViewBuilder
        implements Expandable, ListUpdateCallback {

    /**
     * Shared by every log call and warnOrDie call in this class, including the static nested
     * classes.
     */
    private static final String TAG = FireLog.getTag("BaseSectionViewBuilder");

    /**
     * One interpolator serves both the 333 ms expand/collapse height animation and the 200 ms
     * height corrections after list updates; the factor of 1.7 makes the deceleration steeper than
     * the default of 1.
     */
    private static final DecelerateInterpolator EXPAND_COLLAPSE_INTERPOLATOR =
            new DecelerateInterpolator(1.7f);

    /**
     * Static so that expand states outlive builder instances and view recycling; the outer key is
     * the producer id and the inner key is the card id. All access goes through getExpandStates so
     * that overrideExpandStates can replace it.
     */
    private static final Map<String, Map<String, SectionExpandState>> EXPAND_STATES =
            new HashMap<>(32);

    /**
     * This is used to override expand states for testing.
     * To restore to default states, set it to {@code null}.
     *
     * @see BaseSectionViewBuilder#EXPAND_STATES
     */
    @SuppressWarnings("squid:S1845")
    private static Map<String, Map<String, SectionExpandState>> overrideStates;

    /**
     * This map stores last known download data of the image item in the section.
     */
    private static final ArrayMap<Pair<Long, Integer>, SimpleDownloadData> DOWNLOAD_DATA_MAP =
            new ArrayMap<>();


    /**
     * Either a newly inflated layout or the parent itself, depending on attachToRoot; getView
     * returns it.
     */
    private final View root;
    /**
     * Rows are laid out here; its height is animated directly, it is returned as the
     * ExpandingAggregateView and it receives every state change in setState.
     */
    protected final SectionRecyclerView container;

    /**
     * Null until the first bind, where assignState receives it as the previous state; afterwards
     * the animator listeners and setState update it.
     */
    private ExpansionStateResponder.State state;

    /**
     * Created lazily on the first successful bind and reused on later binds, which diff against
     * its current data instead of replacing it.
     */
    protected RowAdapter rowAdapter;

    /**
     * Together with producerId, this selects this section's entry in the expand-state map; both
     * are refreshed on each bind before the state is looked up.
     */
    private String cardId;
    private String producerId;

    /**
     * Installed on both buttons when they share an id, so a single button alternates between
     * collapse and expand depending on the current state.
     */
    private final View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (BaseSectionViewBuilder.this.state) {
                case EXPANDED:
                    collapse();
                    break;
                case COLLAPSED:
                    expand();
                    break;
                case EXPANDING:
                case COLLAPSING:
                    // Ignore the click,
                    // since animation has been initiated.
                    break;
                default:
                    RuntimeUtils.warnOrDie(TAG, "Unexpected state on clicking expand/collapse button: "
                            + state);
                    break;
            }
        }
    };
    /**
     * Used when the expand button is separate from the collapse button; it acts only from
     * COLLAPSED.
     */
    private final View.OnClickListener expandButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (BaseSectionViewBuilder.this.state) {
                case EXPANDED:
                    // the expand button is disabled and hence does nothing as it is already expanded.
                    break;
                case COLLAPSED:
                    expand();
                    break;
                case EXPANDING:
                case COLLAPSING:
                    // Ignore the click,
                    // since animation has been initiated.
                    break;
                default:
                    RuntimeUtils.warnOrDie(TAG, "Unexpected state on clicking expand button: "
                            + state);
                    break;
            }
        }
    };
    /**
     * Counterpart of expandButtonListener for a separate collapse button; it acts only from
     * EXPANDED, and the COLLAPSED case falls through to the ignore branch.
     */
    private final View.OnClickListener collapseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (BaseSectionViewBuilder.this.state) {
                case EXPANDED:
                    collapse();
                    break;
                case COLLAPSED:
                    // The collapse button is disabled and hence does nothing as it is already collapsed.
                case EXPANDING:
                case COLLAPSING:
                    // Ignore the click.
                    // since animation has been initiated.
                    break;
                default:
                    RuntimeUtils.warnOrDie(TAG, "Unexpected state on clicking collapse button: "
                            + state);
                    break;
            }
        }
    };

    /**
     * Stays null when the constructor gets -1 for the id; a null button marks a buttonless layout,
     * which is acceptable only if canHandleNoCollapseExpandButton returns true.
     */
    private Button expandButton = null;
    private Button collapseButton = null;
    /**
     * Text resources that are applied only when the expand and collapse buttons have the same id;
     * the short constructor passes -1 for both.
     */
    private int expandedButtonTextResourceId = -1;
    private int collapsedButtonTextResourceId = -1;
    /**
     * A single Runnable instance, so that removeCallbacks in updateHeight can cancel a pending run
     * and several diff callbacks in one pass lead to one measurement.
     */
    private final Runnable updateHeight = new Runnable() {
        @Override
        public void run() {
            updateHeightImpl();
        }
    };

    /**
     * On start, moves to EXPANDING so that clicks are ignored and RowItemAnimator plays expand
     * animations for added rows; on end, moves to EXPANDED.
     */
    private final Animator.AnimatorListener expandListener = new AnimationUtils.SimpleAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            setState(ExpansionStateResponder.State.EXPANDING);
            if (container != null && container.getItemAnimator() instanceof RowItemAnimator) {
                ((RowItemAnimator) container.getItemAnimator()).setState(ExpansionStateResponder.State.EXPANDING);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setState(ExpansionStateResponder.State.EXPANDED);
            if (container != null && container.getItemAnimator() instanceof RowItemAnimator) {
                ((RowItemAnimator) container.getItemAnimator()).setState(ExpansionStateResponder.State.EXPANDED);
                // The RowItemAnimator overrides start their own animators without reporting each
                // holder as finished, so completion is reported here once, when the whole section
                // animation ends.
                container.getItemAnimator().dispatchAnimationsFinished();
            }
        }
    };

    /**
     * Mirror of expandListener for collapsing; a cancelled collapse jumps straight to COLLAPSED
     * without updating the RowItemAnimator or dispatching the finished call.
     */
    private final Animator.AnimatorListener collapseListener = new AnimationUtils.SimpleAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            setState(ExpansionStateResponder.State.COLLAPSING);
            if (container != null && container.getItemAnimator() instanceof RowItemAnimator) {
                ((RowItemAnimator) container.getItemAnimator()).setState(ExpansionStateResponder.State.COLLAPSING);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setState(ExpansionStateResponder.State.COLLAPSED);
            if (container != null && container.getItemAnimator() instanceof RowItemAnimator) {
                ((RowItemAnimator) container.getItemAnimator()).setState(ExpansionStateResponder.State.COLLAPSED);
                container.getItemAnimator().dispatchAnimationsFinished();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setState(ExpansionStateResponder.State.COLLAPSED);
        }
    };

    /**
     * Constructor for the base section layout.
     *
     * @param parent                         parent for this layout.
     * @param layoutResourceId               resource id for this layout.
     * @param containerId                    id for recycler view container in the layout.
     * @param expandButtonId                 id for expand button.
     * @param collapseButtonId               id for collapse button.
     * @param expandedButtonTextResourceId   id for expanded button text.
     * @param collapsedButtonTextResourceId  id for collapsed button text.
     * @param attachToRoot                   true to inflate the layout as a new view,
     *                                       false to use the parent itself as the root
     */
    public BaseSectionViewBuilder(ViewGroup parent, int layoutResourceId, int containerId,
                                  int expandButtonId, int collapseButtonId, int expandedButtonTextResourceId,
                                  int collapsedButtonTextResourceId, boolean attachToRoot) {
        super();
        this.expandedButtonTextResourceId = expandedButtonTextResourceId;
        this.collapsedButtonTextResourceId = collapsedButtonTextResourceId;
        // When attachToRoot is true, the layout is inflated with attachToParent false, so the
        // caller adds getView() to the hierarchy itself; when false, the parent becomes the root
        // and no inflation happens.
        if (attachToRoot) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            this.root = inflater.inflate(layoutResourceId, parent, false);
        } else {
            this.root = parent;
        }
        // Later code uses container without null checks, so the layout must contain a view with
        // containerId.
        this.container = root.findViewById(containerId);
        // -1 means the layout has no such button; the lookup is skipped and the field stays null.
        if (expandButtonId != -1) {
            this.expandButton = root.findViewById(expandButtonId);
        }
        if (collapseButtonId != -1) {
            this.collapseButton = root.findViewById(collapseButtonId);
        }
    }

    /**
     * Constructor for the base section layout.
     *
     * @param parent                         parent for this layout.
     * @param layoutResourceId               resource id for this layout.
     * @param containerId                    id for recycler view container in the layout.
     * @param attachToRoot                   true to inflate the layout as a new view,
     *                                       false to use the parent itself as the root
     */
    public BaseSectionViewBuilder(ViewGroup parent, int layoutResourceId, int containerId,
                                  boolean attachToRoot) {
        // Passes -1 for both button ids and both text ids, so sections built this way have no
        // buttons; their subclasses need canHandleNoCollapseExpandButton to return true to avoid
        // warnOrDie during bind.
        this(parent, layoutResourceId, containerId, -1, -1, -1, -1,
                attachToRoot);
    }

    @Override
    public View getView() {
        return root;
    }

    public ExpansionStateResponder.State getState() {
        return state;
    }

    @Override
    public void onBindView(Template template,
                           ImageLoader imageLoader,
                           TextColorProvider textColorProvider,
                           TextColorProvider subtextColorProvider,
                           ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider badgeCountProvider,
                           String cacheKey,
                           boolean isCenterVertical,
                           String familyId,
                           boolean isFireRedEnabled,
                           ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onBindView");
        }

        // The template must be a BaseItemTemplate, which supplies the child items, and also a
        // SectionInfo, which supplies the ids for the expand-state lookup.
        if (!(template instanceof BaseItemTemplate)
                || !(template instanceof SectionInfo)) {
            RuntimeUtils.warnOrDie(TAG, "Unexpected template, cannot build view: " + template);
            return;
        }

        SectionInfo sectionInfo = (SectionInfo) template;
        // The ids are captured before assignState runs further down, because getExpandState uses
        // them to find this section's stored state.
        producerId = sectionInfo.getProducerId();
        cardId = sectionInfo.getCardId();

        // Listeners are attached even if the item check below then aborts the bind.
        setupClickListeners();
        BaseItemTemplate sectionTemplate = (BaseItemTemplate) template;
        // A null or empty item list stops the bind before the state, the adapter or the download
        // map are touched.
        if (sectionTemplate.getItems() == null
                || sectionTemplate.getItems().isEmpty()) {
            RuntimeUtils.warnOrDie(TAG, "This template is not properly aggregated, cannot build view.");
            return;
        }

        List<WrapperRowTemplate> sectionChildTemplates = new ArrayList<>();
        // The cap limits how many items are considered: for example, 5 items with a maximum of 3
        // give indexes 0 to 2. A non-wrapper item among these is skipped with a warning, so the
        // resulting list can be shorter than the cap.
        int currentMaxChildCount = Math.min(sectionTemplate.getItems().size(),
                getMaxChildCount());
        for (int index = 0; index < currentMaxChildCount; index++) {
            if (sectionTemplate.getItems().get(index) instanceof Template
                    && sectionTemplate.getItems().get(index) instanceof WrapperRowTemplate) {
                WrapperRowTemplate childTemplate = (WrapperRowTemplate)
                        sectionTemplate.getItems().get(index);
                sectionChildTemplates.add(childTemplate);
            } else {
                RuntimeUtils.warnOrDie(TAG, String.format("Unexpected item from template at position %d, cannot build view for it", index));
            }
        }

        // The default assignState reads the stored expand state, so a section that is rebound
        // after recycling comes back expanded or collapsed as before.
        state = assignState(template, sectionChildTemplates.size(), state);
        // Any state other than EXPANDED, including an EXPANDING value returned by a subclass, gets
        // the collapsed view treatment.
        if (state == ExpansionStateResponder.State.EXPANDED) {
            updateViewsOnExpanded();
        } else {
            updateViewsOnCollapsed();
        }

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("onBindView:: totalChildItems(%d) sectionChildItems(%d)",
                    sectionTemplate.getItems().size(),
                    sectionChildTemplates.size()));
        }
        if (rowAdapter == null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Creating new row adapter for section");
            }
            rowAdapter = constructRowAdapter(sectionChildTemplates,
                    imageLoader,
                    textColorProvider,
                    subtextColorProvider,
                    actionExecutor,
                    downloadDataProvider,
                    badgeCountProvider,
                    cacheKey,
                    isCenterVertical,
                    familyId,
                    isFireRedEnabled,
                    state,
                    snapshot);
            // RecyclerView rejects a change to stable ids while observers are registered, so this
            // call must come before the adapter is attached below.
            rowAdapter.setHasStableIds(true);
            // swapAdapter with true removes and recycles the existing row views, because they were
            // created by a different adapter instance.
            if (container.getAdapter() == null) {
                container.setAdapter(rowAdapter);
            } else {
                container.swapAdapter(rowAdapter, true);
            }
            ((DefaultItemAnimator) container.getItemAnimator())
                    .setSupportsChangeAnimations(false);
        } else {
            // True only when the existing adapter has no image loader and this bind supplies one;
            // in that case the whole list is rebound instead of only the rows the diff reports.
            boolean isAdapterReset = rowAdapter.getImageLoader() == null
                    && imageLoader != null;
            if (imageLoader != null) {
                // Ensure the ImageLoader is stored in case its not present.
                rowAdapter.setImageLoader(imageLoader);
            }
            // The diff must be calculated before setData, which replaces the old list it compares
            // against. This overload also detects moves, so onMoved can be called, and
            // areContentsTheSame updates DOWNLOAD_DATA_MAP while it runs.
            DiffUtil.DiffResult diffResult =
                    DiffUtil.calculateDiff(
                            new RowDiffCallback(rowAdapter.getData(), sectionChildTemplates,
                                    downloadDataProvider));
            rowAdapter.setData(sectionChildTemplates);
            if (isAdapterReset) {
                // The image loader was only just provided, so every row
                // has to be rebound rather than just the diffed ones.
                rowAdapter.notifyDataSetChanged();
            } else {
                // Otherwise dispatch only the updates from the diff result.
                diffResult.dispatchUpdatesTo(this);
            }
        }
        // Pruning runs after the diff, so entries added during this bind for finished or
        // status-less downloads are dropped at once.
        clearDownloadDataMap(downloadDataProvider);
        sectionChildTemplates.clear();
    }

    /**
     * Fetches the latest {@link DownloadData} from the provider for each entry in
     * {@link #DOWNLOAD_DATA_MAP} and removes the entry if its
     * {@link DownloadData#getStatus()} is missing or downloaded.
     */
    private void clearDownloadDataMap(DownloadDataProvider downloadDataProvider) {
        // Iterates from the end so that removeAt does not shift entries that are still to be
        // visited. Keys are (download id, row position) pairs, and entries survive only while the
        // provider reports a non-null status other than "downloaded".
        for (int index = DOWNLOAD_DATA_MAP.size() - 1; index >= 0 ; index--) {
            Pair<Long, Integer> id = DOWNLOAD_DATA_MAP.keyAt(index);
            DownloadData latest = downloadDataProvider.getDataForId(id.first);
            if (latest.getStatus() == null
                        || "downloaded".equals(latest.getStatus())) {
                DOWNLOAD_DATA_MAP.removeAt(index);
            }
        }
    }

    @Override
    public void onInserted(int position, int count) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("DiffUtil :: onInserted position %d count %d",
                    position, count));
        }
        // The row count changed, so besides notifying the adapter, a deferred height animation is
        // scheduled.
        rowAdapter.notifyItemRangeInserted(position, count);
        updateHeight();
    }

    @Override
    public void onRemoved(int position, int count) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("DiffUtil :: onRemoved position %d count %d",
                    position, count));
        }
        // After notifying the adapter, each carousel row still found at a position in the removed
        // range is told through onRemoved.
        rowAdapter.notifyItemRangeRemoved(position, count);
        updateHeight();
        int removeEnd = position + count;
        for (int index = position; index < removeEnd; index++) {
            RowAdapter.RowViewHolder holder
                    = (RowAdapter.RowViewHolder) container.findViewHolderForLayoutPosition(index);
            if (holder != null
                    && holder.getViewBuilder() instanceof CarouselViewBuilder) {
                ((CarouselViewBuilder) holder.getViewBuilder()).onRemoved();
            }
        }
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("DiffUtil :: onMoved fromPosition %d toPosition %d",
                    fromPosition, toPosition));
        }
        // A move keeps the row count, but row heights can differ by position, so the height is
        // checked again.
        rowAdapter.notifyItemMoved(fromPosition, toPosition);
        updateHeight();
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("DiffUtil :: onChanged position %d count %d",
                    position, count));
        }
        // The payload is ignored and the row count is unchanged, so no height update is scheduled.
        rowAdapter.notifyItemRangeChanged(position, count);
    }

    @Override
    public SectionExpandState getExpandState() {
        // Both levels are created on demand: an inner map with capacity 2 for a new producer, then
        // a BaseSectionExpandState sized by getMaxChildCount for a new card. The same
        // producer/card pair therefore shares one object across builders, and HashMap accepts the
        // null ids that exist before the first bind.
        Map<String, SectionExpandState> map =
                getExpandStates().get(producerId);
        if (map == null) {
            map = new HashMap<>(2);
            getExpandStates().put(producerId, map);
        }

        SectionExpandState state = map.get(cardId);
        if (state == null) {
            state = new BaseSectionExpandState(getMaxChildCount());
            map.put(cardId, state);
        }
        return state;
    }

    @Override
    public ExpandingAggregateView getExpandingAggregateView() {
        return container;
    }

    /**
     * This method is called to determine the expand state of the view.
     * Called during {@link BaseSectionViewBuilder#onBindView(Template,
     * ImageLoader, TextColorProvider, TextColorProvider, ActionExecutor, DownloadDataProvider,
     * ActivityBadgeCountProvider, String, boolean, String, boolean, ReportableSnapshot)}.
     * @param currentTemplate    templated being bound.
     * @param totalItems         total number of items in the section.
     * @param prevState          previous {@link ExpansionStateResponder.State}.
     * @return                   set the state of expansion.
     */
    protected ExpansionStateResponder.State assignState(Template currentTemplate, int totalItems,
                                                        ExpansionStateResponder.State prevState) {
        // The default ignores all three arguments and relies on the stored expanded flag, which is
        // true for both EXPANDING and EXPANDED.
        return getExpandState().getExpanded() ? ExpansionStateResponder.State.EXPANDED
                : ExpansionStateResponder.State.COLLAPSED;
    }

    /** This is called when section is expanded.
     *  Override this to update {@link android.view.View}
     *  state when expanding.
     */
    protected void updateViewsOnExpanded() {
        toggleButtonTextExpanded();
    }

    /** This is called when section is collapsed.
     *  Override this to update {@link android.view.View}
     *  state when collapsing.
     */
    protected void updateViewsOnCollapsed() {
        toggleButtonTextCollapsed();
    }

    /**
     * Hook for subclasses to supply their own adapter; it receives the state that was just
     * assigned, so the rows are created already expanded or collapsed.
     */
    protected RowAdapter constructRowAdapter(List<WrapperRowTemplate> sectionChildTemplates,
                                             ImageLoader imageLoader,
                                             TextColorProvider textColorProvider,
                                             TextColorProvider subtextColorProvider,
                                             ActionExecutor actionExecutor,
                                             DownloadDataProvider downloadDataProvider,
                                             ActivityBadgeCountProvider badgeCountProvider,
                                             String cacheKey,
                                             boolean isCenterVertical,
                                             String familyId,
                                             boolean isFireRedEnabled,
                                             ExpansionStateResponder.State state,
                                             ReportableSnapshot snapshot) {
        return new RowAdapter(sectionChildTemplates,
                imageLoader,
                textColorProvider,
                subtextColorProvider,
                actionExecutor,
                downloadDataProvider,
                badgeCountProvider,
                cacheKey,
                isCenterVertical,
                familyId,
                isFireRedEnabled,
                state,
                snapshot);
    }

    /**
     * This will toggle expanded button text.
     */
    private void toggleButtonTextExpanded() {
        // A missing collapse button ends the method, and it warns unless the subclass accepts
        // buttonless layouts.
        if (collapseButton == null) {
            // if collapse button was not provided in the layout
            // then we have a no collapse/expand layout
            if (!canHandleNoCollapseExpandButton()) {
                RuntimeUtils.warnOrDie(TAG, "Collapse button is missing");
            }
            return;
        }
        // Text changes only for a shared toggle button; separate expand and collapse buttons keep
        // their own text.
        if (collapseButton.getId() == expandButton.getId()) {
            collapseButton.setText(expandedButtonTextResourceId);
        }
    }

    /**
     * This will toggle collapsed button text.
     */
    private void toggleButtonTextCollapsed() {
        if (expandButton == null) {
            // if expand button was not provided in the layout
            // then we have a no collapse/expand layout
            if (!canHandleNoCollapseExpandButton()) {
                RuntimeUtils.warnOrDie(TAG, "Expand button is missing");
            }
            return;
        }
        // Same rule as in toggleButtonTextExpanded: only a button shared by both roles switches to
        // the collapsed text.
        if (collapseButton.getId() == expandButton.getId()) {
            expandButton.setText(collapsedButtonTextResourceId);
        }
    }

    /**
     * Maximum number of child templates this section can hold.
     * @return   max number of child templates this section can hold.
     */
    protected abstract int getMaxChildCount();

    /**
     * Whether this section can work without expand/collapse buttons in its layout.
     * @return   {@code true} if missing expand/collapse buttons are acceptable
     */
    protected boolean canHandleNoCollapseExpandButton() {
        return false;
    }

    /**
     * Expands the section.
     */
    protected void expand() {
        // The primary row is at layout position 0, and it must currently have a view holder. If
        // that holder supplies no expand animation, nothing happens and the state stays COLLAPSED.
        RowAdapter.RowViewHolder primaryViewHolder
                = (RowAdapter.RowViewHolder) this.container.findViewHolderForLayoutPosition(0);
        if (primaryViewHolder.getExpandAnimations() == null) {
            return;
        }
        Animator sectionAnimations = getExpandAnimations();
        Animator primaryAnimations = primaryViewHolder.getExpandAnimations();
        // The primary builder reports the extra height for the target state, which is added to the
        // measured height: for example, measured 400 plus change 24 gives an end height of 424.
        int heightChange = ((PrimaryRowViewBuilder) primaryViewHolder.getViewBuilder())
                .getHeightChange(ExpansionStateResponder.State.EXPANDED);
        Animator animator = animateSectionHeight(ExpansionStateResponder.State.EXPANDING,
                sectionAnimations, primaryAnimations, heightChange, expandListener);
        animator.start();
    }

    /**
     * Collapses the section.
     */
    public void collapse() {
        // Mirror of expand: nothing happens if the primary row has no collapse animation, and
        // otherwise the height change for COLLAPSED is applied.
        RowAdapter.RowViewHolder primaryViewHolder
                = (RowAdapter.RowViewHolder) this.container.findViewHolderForLayoutPosition(0);
        if (primaryViewHolder.getCollapseAnimations() == null) {
            return;
        }
        Animator sectionAnimations = getCollapseAnimations();
        Animator primaryAnimations = primaryViewHolder.getCollapseAnimations();
        int heightChange = ((PrimaryRowViewBuilder) primaryViewHolder.getViewBuilder())
                .getHeightChange(ExpansionStateResponder.State.COLLAPSED);
        Animator animator = animateSectionHeight(ExpansionStateResponder.State.COLLAPSING,
                sectionAnimations, primaryAnimations, heightChange, collapseListener);
        animator.start();
    }

    private Animator animateSectionHeight(ExpansionStateResponder.State state,
                                          Animator sectionAnimations,
                                          Animator primaryAnimations,
                                          int heightChange,
                                          Animator.AnimatorListener listener) {
        // Animate height of the container.
        int startHeight = container.getHeight();

        // The adapter is switched to the transitional state and fully rebound before measuring, so
        // the exact width and unspecified height give the natural height of the target row set.
        rowAdapter.setState(state);
        rowAdapter.notifyDataSetChanged();
        container.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY),
                 View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        AnimatorSet animatorSet = new AnimatorSet();
        int endHeight = container.getMeasuredHeight();
        // The height tween runs for 333 ms together with the section and primary-row animators;
        // the listener is on the set, so its start and end fire once for the whole group.
        animatorSet.playTogether(
                AnimationUtils.heightAnimator(startHeight, endHeight + heightChange,
                        333, container,
                        EXPAND_COLLAPSE_INTERPOLATOR),
                sectionAnimations, primaryAnimations);
        animatorSet.addListener(listener);
        return animatorSet;
    }

    private void setupClickListeners() {
        // If either button is missing, the method returns without attaching any listener, even to
        // the button that does exist.
        if (expandButton == null) {
            // if expand button was not provided in the layout
            // then we have a no collapse/expand layout
            if (!canHandleNoCollapseExpandButton()) {
                RuntimeUtils.warnOrDie(TAG, "Expand button is missing");
            }
            return;
        }
        if (collapseButton == null) {
            // if collapse button was not provided in the layout
            // then we have a no collapse/expand layout
            if (!canHandleNoCollapseExpandButton()) {
                RuntimeUtils.warnOrDie(TAG, "Collapse button is missing");
            }
            return;
        }
        // Equal ids mean both fields point to one toggle button, so toggleListener decides the
        // direction from the state; distinct ids get one-way listeners.
        if (expandButton.getId() == collapseButton.getId()) {
            expandButton.setOnClickListener(toggleListener);
            collapseButton.setOnClickListener(toggleListener);
        } else {
            expandButton.setOnClickListener(expandButtonListener);
            collapseButton.setOnClickListener(collapseButtonListener);
        }
    }

    public void setState(ExpansionStateResponder.State state) {
        // EXPANDING is treated like EXPANDED and COLLAPSING like COLLAPSED for the views and the
        // adapter, so row content switches when an animation starts. The exact value is still
        // stored, saved to the expand state and pushed to the container.
        switch(state) {
            case EXPANDED:
            case EXPANDING:
                updateViewsOnExpanded();
                rowAdapter.setState(ExpansionStateResponder.State.EXPANDED);
                break;
            case COLLAPSED:
            case COLLAPSING:
                updateViewsOnCollapsed();
                rowAdapter.setState(ExpansionStateResponder.State.COLLAPSED);
                break;
        }
        this.state = state;
        getExpandState().setState(state);
        container.notifyStateChange(state);
    }

    /**
     * Marks every stored section state as collapsed, firing listeners only for sections that were
     * expanded. Live builders keep their state field and do not animate; the change shows on their
     * next bind through assignState.
     */
    public static void collapseAllStates() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "collapse all states");
        }
        for (Map<String, SectionExpandState> cardStates
                : getExpandStates().values()) {
            for (SectionExpandState state : cardStates.values()) {
                state.setState(ExpansionStateResponder.State.COLLAPSED);
            }
        }
    }

    public static Map<String, Map<String, SectionExpandState>> getExpandStates() {
        // A non-null override replaces the real map for all reads and writes, including
        // collapseAllStates.
        return overrideStates == null ? EXPAND_STATES : overrideStates;
    }

    /**
     * Notifies listeners assigned to the expand state this component is built with.
     * Derived classes may call this when data in the expand state may have changed.
     */
    protected void notifyExpandStateListeners() {
        // Notifies listeners even when the expanded flag has not changed, unlike setState, which
        // notifies only on a flip.
        SectionExpandState expandState = getExpandState();
        if (expandState instanceof BaseSectionExpandState) {
            ((BaseSectionExpandState) expandState).notifyListeners();
        }
    }

    /**
     * Replaces the expand state objects for cards and sections.
     * This is used to override expand states for testing.
     * To restore to default states, call this with {@code null}
     *
     * @see BaseSectionViewBuilder#EXPAND_STATES
     */
    public static void overrideExpandStates(
            Map<String, Map<String, SectionExpandState>> overrideStates) {
        BaseSectionViewBuilder.overrideStates = overrideStates;
    }

    /**
     * Posting defers the measurement until the RecyclerView has applied the pending adapter
     * changes; removing the pending run first merges bursts of diff callbacks into a single check.
     */
    private void updateHeight() {
        container.removeCallbacks(updateHeight);
        container.post(updateHeight);
    }

    private void updateHeightImpl() {
        int startHeight = container.getHeight();

        container.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Animates for 200 ms only if the natural height differs, for example from 300 to 360
        // after one row is inserted; equal heights start no animation.
        if (startHeight != container.getMeasuredHeight()) {
            Animator animator =
                    AnimationUtils.heightAnimator(startHeight,
                            container.getMeasuredHeight(),
                            200,
                            container,
                            EXPAND_COLLAPSE_INTERPOLATOR);
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Animating to new height oldHeight(%d) newHeight(%d)",
                        startHeight, container.getMeasuredHeight()));
            }
            animator.start();
        }
    }

    /**
     * Position 0 is PRIMARY and every other position is SECONDARY. The diff uses this, so a row
     * moving into or out of position 0 is treated as a different item rather than a move.
     */
    public enum RowType {
        PRIMARY,
        SECONDARY,
    }

    /**
     * Per-section expand state kept in the static map; it starts collapsed, maxRevealed comes from
     * getMaxChildCount, and listeners are registered in an ArraySet.
     */
    private static class BaseSectionExpandState implements SectionExpandState {
        private final int maxRevealed;
        private boolean expanded;
        private ArraySet<ExpandStateListener> listeners = new ArraySet<>();

        private BaseSectionExpandState(int maxRevealed) {
            this.maxRevealed = maxRevealed;
        }

        @Override
        public void setState(ExpansionStateResponder.State state) {
            boolean prevState = this.expanded;
            // Both EXPANDING and EXPANDED count as expanded. For example, COLLAPSED to EXPANDING
            // flips the flag and notifies, while EXPANDING to EXPANDED notifies nobody.
            this.expanded = state == ExpansionStateResponder.State.EXPANDING
                    || state == ExpansionStateResponder.State.EXPANDED;
            if (this.expanded != prevState) {
                notifyListeners();
            }
        }

        @Override
        public boolean getExpanded() {
            return expanded;
        }

        @Override
        public boolean isRevealed(Template template, int position) {
            // Revealed positions are the prefix 0 to revealedCount minus 1.
            return position < revealedCount(template);
        }

        @Override
        public int size(Template template) {
            if (template == null) {
                return 0;
            }
            // Capped by maxRevealed: with a maximum of 3, a template with 5 items has size 3.
            return Math.min(maxRevealed, template.getItemCount());
        }

        @Override
        public int revealedCount(Template template) {
            if (template == null) {
                return 0;
            }
            // When collapsed, at most one item (the primary) is revealed. For example, with a
            // maximum of 3 and 5 items: expanded reveals 3 and hides 0, collapsed reveals 1 and
            // hides 2; an empty template reveals 0.
            return expanded ? size(template) : Math.min(1, template.getItemCount());
        }

        @Override
        public int hiddenCount(Template template) {
            return expanded ? 0 : size(template) - revealedCount(template);
        }

        @Override
        public void registerListener(ExpandStateListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(ExpandStateListener listener) {
            listeners.remove(listener);
        }

        protected void notifyListeners() {
            // Walks the listener set from the last index to the first, by index.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.valueAt(i).onExpandStateChanged(this);
            }
        }
    }

    /**
     * Row identity is the row id plus the row type; content equality depends on the template kind
     * and, for image items with download manager information, on download data.
     */
    private static final class RowDiffCallback extends DiffUtil.Callback {
        private final List<WrapperRowTemplate> oldList;
        private final List<WrapperRowTemplate> newList;
        private final DownloadDataProvider downloadDataProvider;

        RowDiffCallback(List<WrapperRowTemplate> oldList, List<WrapperRowTemplate> newList,
                        DownloadDataProvider downloadDataProvider) {
            this.oldList = oldList;
            this.newList = newList;
            this.downloadDataProvider = downloadDataProvider;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Both the row id and the primary/secondary role must match, so a row that changes
            // position relative to 0 is removed and inserted rather than moved.
            boolean result = (oldList.get(oldItemPosition).getRowId().equals(newList.get(newItemPosition).getRowId())
                    && getRowType(oldItemPosition) == getRowType(newItemPosition));
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("areItemsTheSame():%b oldTemplate %s newTemplate %s",
                        result, oldList.get(oldItemPosition).getRowId(), newList.get(newItemPosition).getRowId()));
            }
            return result;
        }
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Template oldTemplate = oldList.get(oldItemPosition).getTemplate();
            Template newTemplate = newList.get(newItemPosition).getTemplate();

            // Two text-only rows are compared by their text alone; Objects.equals treats two null
            // texts as equal.
            if (oldTemplate instanceof TextOnlyTemplate
                    && newTemplate instanceof TextOnlyTemplate) {
                return Objects.equals(((TextOnlyTemplate) newTemplate).getText(),
                        ((TextOnlyTemplate) oldTemplate).getText());
            }

            // A text-only row and a row of another kind never have the same content.
            if (oldTemplate instanceof TextOnlyTemplate
                    || newTemplate instanceof TextOnlyTemplate) {
                return false;
            }

            // Every template that is not text-only is assumed to be a BaseItemTemplate here.
            List<Item> oldItems = ((BaseItemTemplate) oldTemplate).getItems();
            List<Item> newItems = ((BaseItemTemplate) newTemplate).getItems();
            // Rows match only when the wrapper rows are equal and the item lists are equal or
            // both null.
            boolean equals = oldList.get(oldItemPosition).equals(newList.get(newItemPosition))
                    && (oldItems != null ? oldItems.equals(newItems) : newItems == null);

            // An inequality, or a match where both item lists are null, returns without the
            // download comparison below.
            if (!equals || oldItems == null) {
                if(FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, String.format("areContentsTheSame():%b oldTemplate %s newTemplate %s",
                            equals, oldList.get(oldItemPosition).getRowId(), newList.get(newItemPosition).getRowId()));
                }

                return equals;
            }
            // Every item's download data is refreshed in the map, even after a difference is found.
            for (Item item : oldItems) {
                if (item instanceof ImageItem
                        && ((ImageItem) item).getDownloadInformation() instanceof ManagerDownloadInformation) {
                    Long id = ((ManagerDownloadInformation) ((ImageItem) item).getDownloadInformation()).getId();
                    // The key pairs the download id with the old row position, so the same
                    // download shown in two rows is tracked separately. At the first sighting the
                    // old value is null, so the row is reported as changed.
                    SimpleDownloadData oldDownloadData = DOWNLOAD_DATA_MAP.get(new Pair<>(id, oldItemPosition));
                    // Copies the four values now, so the next diff compares against this moment
                    // rather than against the provider's current data.
                    SimpleDownloadData newDownloadData = new SimpleDownloadData(downloadDataProvider.getDataForId(id));
                    DOWNLOAD_DATA_MAP.put(new Pair<>(id, oldItemPosition), newDownloadData);
                    if (!Objects.equals(oldDownloadData, newDownloadData)) {
                        equals = false;
                    }
                }
            }
            if(FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("areContentsTheSame():%b oldTemplate %s newTemplate %s",
                        equals, oldList.get(oldItemPosition).getRowId(), newList.get(newItemPosition).getRowId()));
            }
            return equals;
        }

        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // Returns the default payload, so onChanged gets none and the adapter rebinds the
            // changed rows fully.
            return super.getChangePayload(oldItemPosition, newItemPosition);
        }

        private RowType getRowType(int position) {
            if (position == 0) {
                return RowType.PRIMARY;
            }
            return RowType.SECONDARY;
        }
    }

    /**
     * Item animator whose state is set by the section's expand and collapse listeners; it adds
     * custom animations only while those animations run.
     */
    static class RowItemAnimator extends DefaultItemAnimator {
        private ExpansionStateResponder.State state;
        @Override
        public boolean animateAdd(RecyclerView.ViewHolder holder) {
            if (holder instanceof Expandable
                    && state == ExpansionStateResponder.State.EXPANDING) {
                Animator animator = ((Expandable) holder).getExpandAnimations();
                // Stagger: the delay is (adapter position + 1) times the duration, so the row at
                // position 2 with a 100 ms animation starts at 300 ms.
                animator.setStartDelay((holder.getAdapterPosition() + 1)*animator.getDuration());
                animator.start();
                return true;
            }
            return super.animateAdd(holder);
        }

        @Override
        public boolean animateRemove(RecyclerView.ViewHolder holder) {
            if (holder instanceof Expandable
                    && state == ExpansionStateResponder.State.COLLAPSING) {
                Animator animator = ((Expandable) holder).getCollapseAnimations();
                // Every removed row waits one duration, whatever its position, before its collapse
                // animation starts.
                animator.setStartDelay(animator.getDuration());
                animator.start();
                return true;
            }
            // Holders that are not Expandable, or removals outside COLLAPSING, use the default
            // fade.
            return super.animateRemove(holder);
        }

        void setState(ExpansionStateResponder.State state) {
            this.state = state;
        }
    }

    /**
     * Immutable snapshot of download data, stored in DOWNLOAD_DATA_MAP and compared with value
     * equality to detect progress or status changes between binds.
     */
    private static final class SimpleDownloadData implements DownloadData {

        private final int progress;
        private final String status;
        private final int downloadManagerStatus;
        private final long downloadManagerReason;

        public SimpleDownloadData(DownloadData downloadData) {
            this.progress = downloadData.getProgress();
            this.status = downloadData.getStatus();
            this.downloadManagerStatus = downloadData.getDownloadManagerStatus();
            this.downloadManagerReason = downloadData.getDownloadManagerReason();
        }

        @Override
        public int getProgress() {
            return progress;
        }

        @Override
        public String getStatus() {
            return status;
        }

        @Override
        public int getDownloadManagerStatus() {
            return downloadManagerStatus;
        }

        @Override
        public long getDownloadManagerReason() {
            return downloadManagerReason;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SimpleDownloadData)) {
                return false;
            }
            SimpleDownloadData other = (SimpleDownloadData) obj;
            // Two snapshots are equal only if progress, status, download manager status and reason
            // all match; hashCode below uses the same four fields.
            return Objects.equals(progress, other.getProgress())
                    && Objects.equals(status, other.getStatus())
                    && Objects.equals(downloadManagerStatus, other.getDownloadManagerStatus())
                    && Objects.equals(downloadManagerReason, other.getDownloadManagerReason());
        }

        @Override
        public int hashCode() {
            return Objects.hash(progress, status, downloadManagerStatus, downloadManagerReason);
        }
    }
}
