/*
 * Shows tab filter categories as a row of pill buttons backed by a RecyclerView, plus a bottom
 * sheet for editing optional categories. ViewModel holds the categories and rules in LiveData, and
 * FilterRowAdapter flattens the categories into FilterBackingItem rows and diffs each rebuild
 * against a copied shadow list. A pill click toggles selection inside its category, writes the
 * categories back, reapplies the rules and pushes a FilterSelection to tabFilterSelectionState.
 * The dialog edits a copy of the optional categories and commits it the same way.
 * ViewModel.initialize, categories, filterRules and tabFilterSelectionState must all be set before
 * FilterRowView.initialize creates and uses the adapter.
 */
package com.amazon.firelauncher.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.OnVisibilityChangedListener
import com.amazon.firelauncher.R
import com.amazon.firelauncher.metrics.latency.LatencyMetricsHandler
import com.amazon.firelauncher.metrics.latency.LatencyMetricsTraceTag
import com.amazon.firelauncher.target.data.repository.entity.FilterType
import com.amazon.firelauncher.target.data.repository.entity.TabFilterCategory
import com.amazon.firelauncher.target.data.repository.entity.TabFilterCategoryRule
import com.amazon.firelauncher.ui.FilterInfo
import com.amazon.firelauncher.ui.FilterSelection
import com.amazon.firelauncher.ui.TabFilterSelectionState
import com.amazon.firemetrics.MetricReporter
import com.amazon.firemetrics.MetricReporterProvider
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Log tag shared by every class in this file, including the ViewModel and the rules.
 */
internal val TAG: String = FireLog.getTag(FilterRowView::class.java)
/**
 * Matching goes through List.contains, which uses FilterItem's data class equals, so any item
 * equal in id, text, type, selection and visibility counts. Throws NoSuchElementException when no
 * category holds such an item.
 */
internal fun getCategoryForItem(categories: List<FilterRowView.FilterCategory>, item: FilterRowView.FilterItem) = categories.first { it.contains(item) }
/**
 * A null animator turns off item animations. Both the row and the dialog pass the touch
 * exploration state as disableAnim, so animations run only while it is off.
 */
internal fun setItemAnimator(view: RecyclerView, animator: RecyclerView.ItemAnimator?, disableAnim: Boolean) {
    view.itemAnimator = if (disableAnim) null else animator
}

const val TAB_FILTER_SELECTED_TRIGGER = "TabFilterSelected"

/**
 * A row of pill-shaped [Button]s representing filter items and categories.
 */
class FilterRowView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), OnVisibilityChangedListener {

    /**
     * Close icon drawn at the end of a selected pill; moreButtonCaret below marks the More pill
     * instead.
     */
    private val closeDrawable: Drawable? = context.getDrawable(R.drawable.ic_filter_pill_cancel)
    private val moreButtonCaret: Drawable? = context.getDrawable(R.drawable.ic_caret_down)

    /**
     * inflate attaches the layout to this view and returns this as the root, so the RecyclerView
     * is looked up inside the row itself.
     */
    private val recycler: RecyclerView = (LayoutInflater.from(context)
            .inflate(R.layout.filter_row_view, this) as ViewGroup).findViewById(R.id.recycler)

    /**
     * Fetched once on first use and then reused by inTouchMode and by the attach and detach
     * listener calls.
     */
    private val accessibilityManager: AccessibilityManager by lazy {
        val service = Context.ACCESSIBILITY_SERVICE
        context.getSystemService(service) as AccessibilityManager
    }

    /**
     * One listener instance, so the remove call in onDetachedFromWindow matches the one added in
     * onAttachedToWindow.
     */
    private val touchExplorationStateChangeListener: TouchStateChangeListener by lazy {
        TouchStateChangeListener(recycler)
    }

    /**
     * Set only by initialize; reading any of these three before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ViewModel
    private lateinit var lifecycleOwner: LifecycleOwner
    private lateinit var fragmentManager: FragmentManager

    // Cached reference to the currently bound "More" pill.
    private var moreFiltersButton: Button? = null
    /**
     * Binds the row to [viewModel] and creates its adapter. Must be called before the row is
     * used; [lifecycleOwner] scopes the observation of the categories.
     */
    fun initialize(viewModel: ViewModel, lifecycleOwner: LifecycleOwner, fragmentManager: FragmentManager) {
        this.viewModel = viewModel
        this.lifecycleOwner = lifecycleOwner
        this.fragmentManager = fragmentManager

        // The adapter's init reads viewModel and lifecycleOwner and starts observing the
        // categories, so it must be created after the three fields above are assigned.
        recycler.adapter = FilterRowAdapter()

        // The animator is chosen from the touch exploration state at this moment; later changes
        // arrive through TouchStateChangeListener only while the view is attached.
        setItemAnimator(recycler, DefaultItemAnimator(), inTouchMode)
    }

    /**
     * Reflects touch exploration in AccessibilityManager, not the View's own touch mode.
     */
    private val inTouchMode: Boolean
        get() = accessibilityManager.isTouchExplorationEnabled

    /**
     * React to touch exploration mode changes.
     */
    class TouchStateChangeListener(private val recyclerView: RecyclerView)
        : AccessibilityManager.TouchExplorationStateChangeListener {

        /**
         * One animator is kept per listener and reinstalled each time exploration turns off.
         */
        private val defaultAnimator = DefaultItemAnimator()

        override fun onTouchExplorationStateChanged(enabled: Boolean) {
            setItemAnimator(recyclerView, defaultAnimator, enabled)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationStateChangeListener)
    }

    override fun onDetachedFromWindow() {
        accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationStateChangeListener)
        super.onDetachedFromWindow()
    }

    /**
     * The safe cast makes this a no-op before initialize has set an adapter; otherwise it lets the
     * adapter close an open dialog.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, "on visibility changed: $visible")
        }
        (recycler.adapter as? FilterRowAdapter)?.onVisibilityChanged(visible)
    }

    /**
     * Custom animation on filter row changes.  Calls [TransitionManager.beginDelayedTransition]
     * if not inTouchMode.
     */
    private fun beginDelayedTransition() {
        if (!inTouchMode) {
            TransitionManager.beginDelayedTransition(recycler)
        }
    }

    /**
     * The mutable fields take part in equals and copy, so DiffCallback detects selection and
     * visibility changes only if the old list holds copies rather than the same objects.
     */
    data class FilterItem(
            override val id: String,
            override var text: String,
            val type: FilterType,
            var isSelected: Boolean,
            var isVisible: Boolean
    ) : FilterBackingItem

    /**
     * Represents a group of [FilterItem]s
     */
    data class FilterCategory(
            override val id: String,
            override var text: String,
            val optional: Boolean,
            val items: List<FilterItem>
    ) : List<FilterItem> by items, FilterBackingItem {
        /**
         * Index of the first selected item, or -1 when none is selected; for items [a, b*, c*] it
         * returns 1.
         */
        fun getSelectedPosition() = items.indexOfFirst {
            it.isSelected
        }
    }

    /**
     * Rules mutate FilterItems in place. applyFilterRules applies them in list order and keeps a
     * closure that reverts exactly the rules it applied.
     */
    interface FilterCategoryRule {
        val filterIds: List<String>
        val applyOrder: Int
        fun apply(filterCategories: List<FilterCategory>)
        fun revert(filterCategories: List<FilterCategory>)

        data class IncompatibleFilterCategoryRule(
                override val filterIds: List<String>,
                override val applyOrder: Int,
                val incompatibleFilterCategoryIds: List<String>
        ) : FilterCategoryRule {
            // Deselects and hides every item of each listed category. Categories are matched by
            // id, and ids with no matching category are ignored.
            override fun apply(filterCategories: List<FilterCategory>) {
                val incompatibleItems =
                        filterCategories.filter {
                            incompatibleFilterCategoryIds.contains(it.id)
                        }.flatMap {
                            it.items.asIterable()
                        }

                incompatibleItems.forEach {
                    if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                        FireLog.d(TAG, "Setting ${it.id} filter to not selected and not visible")
                    }
                    it.isSelected = false
                    it.isVisible = false
                }

                if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                    FireLog.i(TAG, IncompatibleFilterCategoryRule::class.simpleName + " applied")
                }
            }

            // Restores visibility only, so items deselected by apply stay deselected after a
            // revert.
            override fun revert(filterCategories: List<FilterCategory>) {
                val incompatibleItems =
                        filterCategories.filter {
                            incompatibleFilterCategoryIds.contains(it.id)
                        }.flatMap {
                            it.items.asIterable()
                        }

                incompatibleItems.forEach {
                    if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                        FireLog.d(TAG, "Setting ${it.id} filter to visible")
                    }
                    it.isVisible = true
                }

                if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                    FireLog.i(TAG, IncompatibleFilterCategoryRule::class.simpleName + " reverted")
                }
            }
        }
    }

    interface FilterBackingItem {
        val id: String
        val text: String
    }

    /**
     * A singleton equal only to itself, so DiffCallback always sees its content as unchanged.
     */
    object DividerItem : FilterBackingItem {
        override val id: String = "DIVIDER"
        override var text: String = id
    }

    /**
     * Its text is shared by every row, because this is a single object; it is set from resources
     * whenever a FilterRowAdapter is created.
     */
    object MoreFiltersItem : FilterBackingItem {
        override val id: String = "MORE_BUTTON"
        // Will be updated during [FilterRowAdapter]'s initialization.
        override var text: String = id

        fun updateText(context: Context) {
            text = context.getString(R.string.more_filters_button)
        }

        /**
         * Changes isEnabled, not visibility: the button is enabled when at least one optional
         * category still has a visible item. A throwaway ViewModel is built only to call
         * snapshotDialogCategories, which reads just its argument. Example: optional categories B
         * (b1 hidden) and C (c1 visible) give one dialog category, so the button is enabled.
         */
        fun updateVisibility(moreFiltersButton: Button, categories: List<FilterCategory>) {
            val dialogCategories = ViewModel()
                    .snapshotDialogCategories(categories)
            if (dialogCategories.isEmpty()) {
                moreFiltersButton.isEnabled = false
                if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                    FireLog.i(TAG, "MoreFiltersButton disabled")
                }
            } else {
                moreFiltersButton.isEnabled = true
                if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                    FireLog.i(TAG, "MoreFiltersButton enabled")
                }
            }
        }
    }

    /**
     *  Model/controller classes deal in [FilterItem]/[FilterCategory] objects, but the actual UI
     *  needs separate/discrete items. We store a flattened List of [FilterBackingItem] to
     *  represent said UI.
     *
     *  Different FilterBackingItems are represented by different view types corresponding to the
     *  visual layout.
     *
     *  The [FilterRowAdapter] operates on FilterBackingItem objects, not
     *  [FilterItem]s and [FilterCategory] objects.
     */
    private inner class FilterRowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
            OnVisibilityChangedListener {
        /**
         * View types are layout resource ids, so onCreateViewHolder inflates the viewType value
         * directly.
         */
        val ROW_DIVIDER_VIEW_TYPE = R.layout.filter_row_divider
        val ROW_FILTER_VIEW_TYPE = R.layout.filter_row_pill_item

        // This is the "real" List that the ViewHolders use. notifyDataSetChanged should not be
        // called on this. We'll use a shadow list below for that purpose.
        private lateinit var flatBackingList: List<FilterBackingItem>
        /**
         * Starts empty, so the first rebuild in init dispatches every row as an insertion.
         */
        private var lastFlatBackingList: List<FilterBackingItem> = listOf()

        /**
         * The most recent dialog opened from the More pill, or null if none has been opened.
         */
        private var dialog: FilterBottomSheetDialog? = null

        /**
         * Reads the ViewModel each time. Its getter requires categories to have been assigned and
         * throws if they have not.
         */
        private val categories: List<FilterCategory> get() = viewModel.categories

        /**
         * If [rowOnlyNoDialog] is true, we will show all [FilterCategory]s in the row, and [dialog]
         * will not be used.
         *
         * [rowOnlyNoDialog] is false only when there are both optional and non-optional
         * [FilterCategory]s.
         */
        private fun rowOnlyNoDialog() = (categories.all { it.optional }
                || categories.none { it.optional })

        /**
         * LiveData calls this only while lifecycleOwner is at least started, and it also delivers
         * the current value when the observer becomes active, so the row rebuilds again soon after
         * init.
         */
        private val categoryChangedObserver = Observer<List<FilterCategory>> {
            // Ensure that the UI gets updated when a category set update is dispatched.
            updateBackingAndNotify()
        }

        /**
         * Rebuilds flatBackingList from categories, then diffs it against the shadow copy and
         * dispatches the changes. Example with mixed kinds: A required (a1 and a2, none selected),
         * B optional (b1 selected) and C optional (none selected) become [a1, a2, Divider, b1,
         * More].
         */
        private fun updateBackingAndNotify() {
            /**
             * 1. Non-optional categories show their selected item, or all items if none is selected.
             * 2. Optional categories show only their selected item; a divider precedes the first
             *    optional category and the "More" button follows the last category.
             */

            if (!rowOnlyNoDialog()) {
                // preProcessCategories puts required categories first, so in this mixed case the
                // first optional index marks the boundary and the last category is optional.
                val firstDialogIndex = categories.indexOfFirst {
                    it.optional
                }

                // The More pill goes after the last category, and because that category is
                // optional, the true branch below emits it.
                val moreItemIndex = categories.lastIndex

                flatBackingList = categories.mapIndexed { categoriesIndex, category ->
                    val prependDivider = if (categoriesIndex == firstDialogIndex) {
                        listOf(DividerItem)
                    } else {

                        listOf()
                    }

                    val prependMore = if (categoriesIndex == moreItemIndex) {
                        listOf(MoreFiltersItem)
                    } else {

                        listOf()
                    }

                    when (category.optional) {
                        true -> {
                            prependDivider + optionalCategoryVisibleItems(category) + prependMore
                        }

                        false -> {
                            // Required categories never carry the divider or the More pill; the
                            // ordering above keeps both indices on optional categories.
                            when (category.getSelectedPosition()) {
                                -1 -> {
                                    category.items
                                }

                                else -> {
                                    listOf(category[category.getSelectedPosition()])
                                }
                            }
                        }
                    }
                }.flatten()
            } else {
                // With only one kind of category there is no divider and no More pill. Here an
                // optional category with nothing selected shows all of its items, unlike in the
                // mixed case.
                flatBackingList = categories.map { category ->
                    when (category.getSelectedPosition()) {
                        -1 -> {
                            category.items
                        }

                        else -> {
                            listOf(category[category.getSelectedPosition()])
                        }
                    }
                }.flatten()
            }

            // lastFlatBackingList is our shadow list. It holds copies of the previous
            // flatBackingList so that DiffUtil can compare the old and new states.
            val diff = DiffUtil.calculateDiff(DiffCallback(lastFlatBackingList, flatBackingList))
            // Applies the computed inserts, removes, moves and changes to this adapter. It runs
            // after flatBackingList is replaced, so onBindViewHolder reads the new rows.
            diff.dispatchUpdatesTo(this)
            // Only FilterItems are copied, because clicks and rules mutate them in place while the
            // singletons never change.
            lastFlatBackingList = flatBackingList.map { item ->
                when (item) {
                    is FilterItem -> {
                        item.copy()
                    }
                    else -> {
                        item
                    }
                }
            }
        }

        /**
         * In the mixed row an optional category shows at most its selected item, and nothing when
         * no item is selected.
         */
        private fun optionalCategoryVisibleItems(category: FilterCategory): List<FilterBackingItem> =
                when (category.getSelectedPosition()) {
                    -1 -> {
                        listOf()
                    }

                    else -> {
                        listOf(category[category.getSelectedPosition()])
                    }
                }

        override fun getItemId(position: Int): Long {
            // Ids come from ViewModel.stableIdMap, which keeps the same value for an id across
            // category updates. More and Divider map to -1 and -2.
            return viewModel.stableIdMap[flatBackingList[position].id] ?: -1
        }

        override fun getItemViewType(position: Int) = when (flatBackingList[position]) {
            is DividerItem -> {
                ROW_DIVIDER_VIEW_TYPE
            }

            else -> {
                ROW_FILTER_VIEW_TYPE
            }
        }

        override fun getItemCount() = flatBackingList.size

        override fun onVisibilityChanged(visible: Boolean) {
            if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                FireLog.d(TAG, "FilterRowAdapter onVisibilityChanged:: $visible")
            }

            // If no dialog has been opened yet, there is nothing to dismiss.
            val shownDialog = dialog ?: return

            when {
                visible -> {
                    // Do nothing
                }

                // Dismisses only when the row becomes hidden while the dialog is showing; becoming
                // visible again does not reopen it.
                !visible && shownDialog.isVisible -> {
                    if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                        FireLog.d(TAG, "Dismiss dialog")
                    }
                    shownDialog.dismiss()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                ROW_DIVIDER_VIEW_TYPE -> {
                    val view = LayoutInflater.from(context).inflate(viewType, parent, false)
                    DividerViewHolder(view)
                }

                else -> {
                    val view = LayoutInflater.from(context).inflate(viewType, parent, false)
                    FilterItemViewHolder(view)
                }
            }
        }

        /**
         * Divider rows have no state to bind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = flatBackingList[position]

            when (item) {
                is DividerItem -> {
                    // Do nothing
                }

                else -> {
                    val filterItemViewHolder = holder as FilterItemViewHolder
                    filterItemViewHolder.bind(item)
                }
            }
        }

        /**
         * The tag is the item bound to the pill. The current item is found again by id in
         * flatBackingList, and the click is ignored if it is gone. FilterCategory.copy is shallow,
         * so the toggles below mutate the same FilterItems held in categories. Clicking a selected
         * pill clears it, and clicking another pill selects it and clears its siblings, leaving at
         * most one selection per category.
         */
        val rowItemClickListener = View.OnClickListener { view ->
            val clickedBackingFilterItem = (view.tag as FilterItem)
            val selectedBackingItem =
                    flatBackingList.firstOrNull {
                        (it.id == clickedBackingFilterItem.id)
                    } as? FilterItem ?: return@OnClickListener

            val relevantOriginalCategory: FilterCategory =
                    getCategoryForItem(categories, selectedBackingItem).copy()

            relevantOriginalCategory.forEach { item ->
                when {
                    item.id == selectedBackingItem.id -> {
                        item.isSelected = (!item.isSelected)
                    }

                    else -> {
                        item.isSelected = false
                    }
                }
            }

            // Assigning categories reorders them, refreshes stable ids and sets the LiveData; for
            // an active observer this rebuilds the row before the rules run.
            viewModel.categories = viewModel.categories.map { category ->
                when (category.id) {
                    relevantOriginalCategory.id -> {
                        relevantOriginalCategory
                    }

                    else -> {
                        category
                    }
                }
            }

            // Starts the transition before the data changes so that the layout change that follows
            // is animated.
            beginDelayedTransition()
            // The rules are reverted and reapplied against the new selection, which can hide or
            // deselect items in other categories, and then the resulting selection is pushed.
            viewModel.applyFilterRules()
            viewModel.sendSelectionUpdate()

            moreFiltersButton?.also {
                MoreFiltersItem.updateVisibility(
                        it,
                        categories
                )
            }

            // Rebuilds again so that rows hidden or deselected by the rules are reflected, because
            // the earlier rebuild ran before the rules.
            updateBackingAndNotify()
        }

        /**
         * A fresh dialog is created on each click, and the snapshot gives it copies of the visible
         * optional items, so edits stay out of categories until commit. The dialog looks up its
         * ViewModel through its parent fragment, so it sees this snapshot only if that lookup
         * returns this same instance.
         */
        val moreFiltersItemClickListener = View.OnClickListener { view ->
            dialog = FilterBottomSheetDialog()
            viewModel.dialogCategories = viewModel.snapshotDialogCategories(categories)

            dialog!!.show(fragmentManager, "FILTER_ROW_DIALOG")
        }

        /**
         * Shared delegates: the More pill is announced as a plain control, and filter pills are
         * announced as checkable radio buttons.
         */
        private val moreFilterDelegate = AccessibilityDelegate(isHeading = false, isCheckable = false)
        private val itemDelegate = AccessibilityDelegate(isHeading = false, isCheckable = true)

        init {
            // This must be set while no observer is registered. That holds here because the
            // RecyclerView is given the adapter only after construction.
            setHasStableIds(true)

            // Updated before the first build so the More pill shows its localized label.
            MoreFiltersItem.updateText(context)

            updateBackingAndNotify()

            // Observation starts after the initial build, and the observer rebuilds the row on
            // every later category assignment.
            viewModel.observableCategories.observe(
                    lifecycleOwner,
                    categoryChangedObserver
            )
        }

        inner class DividerViewHolder(dividerView: View) : RecyclerView.ViewHolder(dividerView)

        inner class FilterItemViewHolder(filterItemView: View) : RecyclerView.ViewHolder(filterItemView) {
            val pillButton: Button = filterItemView.findViewById(R.id.filter_pill_button)

            fun bind(rowItem: FilterBackingItem) {
                // Only More and FilterItem rows use this holder. Any other item raises an error,
                // because dividers have their own view type.
                val (selected, clickListener, accessDelegate) = when (rowItem) {
                    is MoreFiltersItem -> {
                        Triple(false, moreFiltersItemClickListener, moreFilterDelegate)
                    }

                    is FilterItem -> {
                        val isSelected = rowItem.isSelected
                        Triple(isSelected, rowItemClickListener, itemDelegate)
                    }

                    else -> error("Unexpected backing item: $rowItem")
                }

                pillButton.isSelected = selected
                pillButton.setOnClickListener(clickListener)
                // The click listener reads this tag back to find the item.
                pillButton.tag = rowItem
                pillButton.text = rowItem.text

                // The trailing icon is a caret for More, a close icon for a selected filter, and
                // nothing otherwise.
                val closeCaret = if (selected) closeDrawable else null
                val moreCaret =
                        if (rowItem is MoreFiltersItem) moreButtonCaret
                        else closeCaret

                pillButton.setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        moreCaret, null
                )

                pillButton.setAccessibilityDelegate(accessDelegate)

                if (rowItem is MoreFiltersItem) {
                    // Remembers the bound More pill so that clicks can refresh its enabled state.
                    moreFiltersButton = pillButton
                }

                // Each bind reverts and reapplies the rules, then refreshes whether More is
                // enabled, so the bound state matches the current selection.
                viewModel.applyFilterRules()
                moreFiltersButton?.also { MoreFiltersItem.updateVisibility(it, categories) }
            }
        }
    }

    /**
     * Rows count as the same when their ids match and as unchanged when they are equal. Singletons
     * are equal only to themselves, and FilterItems are compared on all fields.
     */
    class DiffCallback(private val oldList: List<FilterBackingItem>, private val newList: List<FilterBackingItem>) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size
    }

    /**
     * Bottom sheet listing the optional filter categories.
     */
    class FilterBottomSheetDialog : BottomSheetDialogFragment() {
        /**
         * Resolved from the parent fragment's ViewModelProvider, so requireParentFragment throws
         * if the dialog has no parent fragment.
         */
        private val viewModel: ViewModel by lazy {
            ViewModelProvider(requireParentFragment()).get(ViewModel::class.java)
        }

        private lateinit var recyclerView: RecyclerView
        private lateinit var commitButton: Button
        private lateinit var dismissButton: Button

        /**
         * Lazy, so it is built in onViewCreated and captures dialogCategories at that moment; the
         * snapshot must therefore be set before show.
         */
        private val dialogAdapter: FilterDialogAdapter by lazy {
            FilterDialogAdapter(
                    context,
                    viewModel
            )
        }
        private val layoutManager: FlexboxLayoutManager by lazy {
            FlexboxLayoutManager(context).apply {
                flexWrap = FlexWrap.WRAP
            }
        }

        /**
         * Dismisses first, then replaces the optional categories with the edited snapshot,
         * reapplies the rules and pushes the new selection.
         */
        private val commitButtonClickListener = View.OnClickListener { view ->
            dismiss()
            viewModel.commitDialogCategories()
            viewModel.applyFilterRules()

            viewModel.sendSelectionUpdate()
        }

        private val accessibilityManager: AccessibilityManager by lazy {
            // Lazy and first evaluated in onViewCreated, while the fragment is attached and
            // context is non-null.
            context!!.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        }
        private val touchExplorationStateChangeListener: TouchStateChangeListener by lazy {
            TouchStateChangeListener(recyclerView)
        }

        private val inTouchMode: Boolean get() = accessibilityManager.isTouchExplorationEnabled

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return LayoutInflater.from(context).inflate(R.layout.filter_dialog, container, false).apply {
                recyclerView = findViewById(R.id.filter_dialog_recycler)
                commitButton = findViewById(R.id.filter_dialog_commit_button)
                dismissButton = findViewById(R.id.filter_dialog_dismiss_button)
            }
        }

        override fun getTheme(): Int {
            return R.style.AppTheme_BottomSheetDialog
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = dialogAdapter

            setItemAnimator(recyclerView, DefaultItemAnimator(), inTouchMode)

            // Removed again in onDetach.
            accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationStateChangeListener)

            commitButton.setOnClickListener(commitButtonClickListener)
            dismissButton.setOnClickListener { dismiss() }
        }

        override fun onStart() {
            super.onStart()
            // True between onStart and onStop, so observers can tell when the sheet is on screen.
            viewModel.isFilterDialogDisplayed.value = true
        }

        override fun onStop() {
            viewModel.isFilterDialogDisplayed.value = false
            super.onStop()
        }

        override fun onDetach() {
            accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationStateChangeListener)
            super.onDetach()
        }
    }

    class FilterDialogAdapter(
            val context: Context?,
            val viewModel: ViewModel
    ) : RecyclerView.Adapter<FilterDialogAdapter.ViewHolder>() {

        /**
         * Layout ids double as view types, as in the row adapter.
         */
        val DIALOG_CATEGORY_VIEW_TYPE = R.layout.filter_dialog_category_item
        val DIALOG_FILTER_VIEW_TYPE = R.layout.filter_dialog_pill_item

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: TextView = itemView.findViewById(R.id.filter_dialog_item)
        }

        private val closeDrawable: Drawable? = context?.getDrawable(R.drawable.ic_filter_pill_cancel)

        /**
         * The list is built once at construction: each dialog category becomes a header followed
         * by its pills, so B (b1, b2) and C (c1) give [B, b1, b2, C, c1]. The pills are the
         * snapshot's own objects, so selecting one here edits dialogCategories, which
         * commitDialogCategories then writes back.
         */
        private val optionalCategories = viewModel.dialogCategories
        private val flatBackingList: List<FilterBackingItem> =
                optionalCategories.flatMap { listOf(it) + it.items }

        init {
            setHasStableIds(true)
        }

        /**
         * Headers and pills share stableIdMap with the row, and snapshot copies keep their ids, so
         * they map to the same values.
         */
        override fun getItemId(position: Int): Long {
            return viewModel.stableIdMap[flatBackingList[position].id] ?: -1
        }

        override fun getItemViewType(position: Int): Int {
            val item = flatBackingList[position]
            return when (item) {
                is FilterCategory -> {
                    DIALOG_CATEGORY_VIEW_TYPE
                }

                else -> {
                    DIALOG_FILTER_VIEW_TYPE
                }
            }
        }

        override fun getItemCount(): Int {
            return flatBackingList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return ViewHolder(view)
        }

        /**
         * The first header gets no top padding; later headers get the category spacing, or 0 when
         * there is no Context.
         */
        private fun getCategoryItemTopPadding(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                context?.resources?.getDimensionPixelSize(R.dimen.frv_dialog_categories_vertical_spacing) ?: 0
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = flatBackingList[position]
            val textView = holder.textView
            textView.text = item.text

            // Headers and pills have separate view types, so a holder never switches between these
            // branches.
            when (item) {
                is FilterCategory -> {
                    textView.tag = null
                    textView.isSelected = false
                    textView.setPadding(0, getCategoryItemTopPadding(position), 0, 0)
                    textView.accessibilityDelegate = headerDelegate
                }

                is FilterItem -> {
                    textView.tag = item
                    textView.isSelected = item.isSelected

                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null,
                            when {
                                textView.isSelected -> {
                                    closeDrawable
                                }

                                else -> {
                                    null
                                }
                            },
                            null
                    )

                    textView.setOnClickListener(itemClickListener)
                    textView.accessibilityDelegate = itemDelegate
                }
            }
        }

        /**
         * We assume that only one item of each optional category can be selected.
         */
        private val itemClickListener = View.OnClickListener { view ->
            // We don't want RecyclerView's adapter to see the same reference for the old and
            // new lists, so we'll create value copies of the items, not references.
            val oldCategories = flatBackingList.map { item ->
                when (item) {
                    is FilterItem -> {
                        item.copy()
                    }
                    else -> {
                        item
                    }
                }
            }
            // The lookup by id returns the object held in flatBackingList, which is the one that
            // gets mutated.
            val clickedId = (view.tag as FilterItem).id
            val clickedItem = flatBackingList.first {
                it.id == clickedId
            } as FilterItem

            // clickedItem is the same object as the category's entry, so contains finds it.
            val clickedCategory = getCategoryForItem(optionalCategories, clickedItem)

            clickedItem.isSelected = !clickedItem.isSelected

            clickedCategory.filter { filterItem ->
                filterItem != clickedItem
            }.forEach { filterItem ->
                filterItem.isSelected = false
            }

            // Diffing the pre-click copies against the mutated list yields a change event for each
            // pill whose selection flipped.
            val diff = DiffCallback(oldCategories, flatBackingList)
            val result = DiffUtil.calculateDiff(diff)
            result.dispatchUpdatesTo(this)
        }

        private val headerDelegate = AccessibilityDelegate(isHeading = true, isCheckable = false)
        private val itemDelegate = AccessibilityDelegate(isHeading = false, isCheckable = true)
    }

    /**
     * Provides our filter items with accessibility state announcements.
     */
    class AccessibilityDelegate(
            private val isHeading: Boolean,
            private val isCheckable: Boolean
    ) : View.AccessibilityDelegate() {

        /**
         * Sets heading and checkable state per instance, and reports the host's isSelected as the
         * checked state.
         */
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)

            info.isHeading = isHeading
            info.isCheckable = isCheckable
            info.isChecked = host.isSelected

            if (isHeading) {
                info.collectionItemInfo = null
            }

            if (isCheckable) {
                // Checkable pills report RadioButton as their class, so accessibility services
                // treat them as radio buttons.
                info.className = RadioButton::class.java.name
            }

            // The content description copies the node text, which the super call filled in from
            // the view.
            info.contentDescription = info.text
        }
    }

    /**
     * Holds the filter categories and rules shown by [FilterRowView] and pushes selection
     * changes to [tabFilterSelectionState].
     */
    class ViewModel() : androidx.lifecycle.ViewModel() {
        /**
         * Observed by FilterRowAdapter; the categories property reads and writes this value.
         */
        val observableCategories = MutableLiveData<List<FilterCategory>>()
        private val observableCategoryRules = MutableLiveData<List<FilterCategoryRule>>()

        val isFilterDialogDisplayed = MutableLiveData(false)

        private val latencyMetricsHandler: LatencyMetricsHandler = LauncherState.getDefaultLatencyMetricsHandler()

        var appliedFilterRules: List<FilterCategoryRule> = mutableListOf()
        lateinit var tabFilterSelectionState: TabFilterSelectionState

        private lateinit var appContext: Context

        private lateinit var metricReporter: MetricReporter

        /**
         * Must run before sendSelectionUpdate, which uses appContext and metricReporter.
         */
        fun initialize(appContext: Context) {
            this.appContext = appContext

            metricReporter = MetricReporterProvider.getMetricReporter(appContext)
        }

        /**
         * Initialized to a no-op lambda so that the first [applyFilterRules] call has nothing
         * to revert.
         */
        private var revertFilterRules: () -> Unit = {}

        var categories: List<FilterCategory>
            get() {
                // Requires a prior assignment, because the LiveData starts with no value.
                return observableCategories.value!!
            }

            set(value) {
                // The stored list is the reordered one, not the list passed in, so required
                // categories always come before optional ones.
                observableCategories.value = preProcessCategories(value)

                // Stable ids follow the reordered list, and ids of categories or items no longer
                // present are dropped.
                updateStableIds(categories)
            }

        /**
         * A stable partition that keeps the order within each group, so [O1, R1, O2, R2] becomes
         * [R1, R2, O1, O2].
         */
        private fun preProcessCategories(categories: List<FilterCategory>): List<FilterCategory> {
            val requiredCategories = mutableListOf<FilterCategory>()
            val optionalCategories = mutableListOf<FilterCategory>()

            categories.forEach {
                when (it.optional) {
                    true -> {
                        optionalCategories.add(it)
                    }

                    false -> {
                        requiredCategories.add(it)
                    }
                }
            }

            return requiredCategories + optionalCategories
        }

        /**
         * RecyclerView and its adapter need to work in cooperation to cross this impedance
         * mismatch. The adapter has its own flattened list, but it needs to synchronize with
         * [categories].
         *
         * Brute force approach - not the most efficient (we could detect deltas),
         * but it should be OK given the length of our lists.
         */
        var stableIdMap: MutableMap<String, Long> = mutableMapOf()
            private set
        private var stableIdGen: Long = 0
        /**
         * Existing ids keep their value, and new ids take the next counter value; category ids and
         * item ids share one map. Example: the map {a=0, b=1} with counter 2 and new ids [a, c]
         * gives {a=0, c=2} and counter 3.
         */
        private fun updateStableIds(newCategories: List<FilterCategory>) {
            val newIds = newCategories.flatMap { category ->
                listOf(category.id) + category.map { item ->
                    item.id
                }
            }

            this.stableIdMap = newIds.map { id ->
                id to when {
                    // We need an entry for every key
                    stableIdMap.containsKey(id) -> {
                        stableIdMap[id]!!
                    }

                    else -> {
                        (stableIdGen++)
                    }
                }
            }.toMap().toMutableMap()

            // Non-[FilterItem] [FilterBackingItem]s need a key too; use values that are unlikely
            // to clash with generated ones.
            this.stableIdMap[MoreFiltersItem.id] = -1
            this.stableIdMap[DividerItem.id] = -2
        }

        /**
         * The working copy edited by the dialog, set from snapshotDialogCategories when the dialog
         * opens.
         */
        var dialogCategories: List<FilterCategory> = emptyList()
        var filterRules: List<FilterCategoryRule>
            get() {
                // Requires a prior assignment, like categories.
                return observableCategoryRules.value!!
            }

            set(value) {
                observableCategoryRules.value = value
            }

        /**
         * Keeps only optional categories and drops any left without visible items. Example: B with
         * b1 visible and b2 hidden, plus C with only hidden items, yields [B(b1)].
         */
        fun snapshotDialogCategories(categories: List<FilterCategory>): List<FilterCategory> =
                categories.filter {
                    it.optional
                }.map { category ->
                    // Copy the visible items so that the originals aren't modified
                    category.copy(items = category.items.filter {
                        it.isVisible
                    }.map {
                        it.copy()
                    })
                }.filter {
                    it.items.isNotEmpty()
                }

        /**
         * Required categories keep their current objects, while the optional ones are replaced
         * wholesale by dialogCategories; the assignment then notifies observers.
         */
        fun commitDialogCategories() {
            val requiredCategories = mutableListOf<FilterCategory>()
            val optionalCategories = mutableListOf<FilterCategory>()

            categories.forEach {
                when (it.optional) {
                    true -> {
                        optionalCategories.add(it)
                    }

                    false -> {
                        requiredCategories.add(it)
                    }
                }
            }

            categories = requiredCategories + dialogCategories
        }

        /**
         * Opens a latency session tagged with the trigger and the target, starts the end-to-end
         * and click-to-check traces on it, and returns the session.
         */
        private fun beginLatencySession(
                target: String,
                trigger: String
        ): String {
            return latencyMetricsHandler.createSession().also { session ->
                latencyMetricsHandler.annotateSession(
                        session,
                        LatencyMetricsHandler.AnnotationKey.Trigger,
                        trigger
                )

                latencyMetricsHandler.annotateSession(
                        session,
                        LatencyMetricsHandler.AnnotationKey.Target,
                        target
                )

                latencyMetricsHandler.traceBegin(
                        session,
                        LatencyMetricsTraceTag.SearchCardsEndToEnd
                )

                latencyMetricsHandler.traceBegin(
                        session,
                        LatencyMetricsTraceTag.TabFilterClickToCheckSearchNeeded
                )
            }
        }

        /**
         * Pushes the selected generative and reductive filters to [tabFilterSelectionState] and
         * reports the selection as a metric.
         */
        fun sendSelectionUpdate() {
            // Example: A with generative a1 selected, B with reductive b1 selected and C with
            // nothing selected give generative {(a1, A)}, reductive {(b1, B)} and a new latency
            // session. With no generative pick, the session is null.
            val selectedReductiveCardIds = mutableSetOf<FilterInfo>()

            // Selected item of every category that has one
            val generativeGroups = categories
                .filter {
                    // Disregard categories without a selected filter
                    it.getSelectedPosition() != -1
                }.associateWith {
                    // Grab only selected state
                    it[it.getSelectedPosition()]
                }

            // generativeGroups holds the selected item of every category, of either type; it is
            // split by type here and below.
            val selectedGenerativeCardIds = generativeGroups.filter {
                it.value.type == FilterType.GENERATIVE
            }.mapTo(mutableSetOf()) {
                // Each entry is built from the item id, then its category id.
                FilterInfo(it.value.id, it.key.id)
            }

            generativeGroups.filter {
                it.value.type == FilterType.REDUCTIVE
            }.mapTo(selectedReductiveCardIds) {
                FilterInfo(it.value.id, it.key.id)
            }

            val latencySession = when (selectedGenerativeCardIds.isNotEmpty()) {
                true -> {
                    beginLatencySession(
                            tabFilterSelectionState.tabTargetId,
                            "TabFilterSelected"
                    )
                }

                false -> {
                    // No generative selection - no latency session
                    null
                }
            }

            FilterSelection(
                    selectedGenerativeCardIds.toSet(),
                    selectedReductiveCardIds.toSet(),
                    latencySession
            ).also { filterSelection ->
                tabFilterSelectionState.setFilterSelectionState(filterSelection)

                // Reporting runs in a coroutine, off the calling thread.
                reportMetricInBackground(appContext, filterSelection)
            }
        }

        fun updateAvailableCategorySet(
                tabFilterCategories: List<TabFilterCategory>
        ) {

            // The first category becomes required and all others optional; items without a
            // filterType are dropped, and every item starts visible. For example, [T0, T1] gives
            // T0 required and T1 optional.
            val newCategories = tabFilterCategories.mapIndexed { index, tabFilterCategory ->
                FilterCategory(
                        tabFilterCategory.id,
                        tabFilterCategory.displayText,
                        index != 0,
                        tabFilterCategory.items.filter {
                            it.filterType != null
                        }.map { item ->
                            FilterItem(
                                    item.id,
                                    item.displayText,
                                    item.filterType!!,
                                    item.isSelected,
                                    true
                            )
                        }
                )
            }

            // Assigns only on change, skipping the LiveData update and the stable id refresh when
            // equal. Because new items are all visible, categories with items hidden by rules
            // compare unequal.
            if (categories != newCategories) {
                if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                    FireLog.i(TAG, "updateAvailableCategorySet - old categories: " +
                            getSimpleCategoryInfo(categories) + ", " +
                            "new categories: " +
                            getSimpleCategoryInfo(newCategories))
                }
                categories = newCategories
            }
        }

        private fun getSimpleCategoryInfo(categoryList: List<FilterCategory>): String {
            return categoryList.map { category ->
                category.id + ":" + category.items.map { item ->
                    item.id + ":" + item.isSelected
                }
            }.toString()
        }

        fun updateAvailableRuleSet(
                tabFilterCategoryRules: List<TabFilterCategoryRule>
        ) {
            val newRules = tabFilterCategoryRules.map { rule ->
                when (rule) {
                    is TabFilterCategoryRule.IncompatibleTabFilterCategoryRule -> {
                        FilterCategoryRule.IncompatibleFilterCategoryRule(
                                rule.filterIds,
                                rule.applyOrder,
                                rule.incompatibleFilterCategoryIds
                        )
                    }
                }
            }.sortedBy {
                // sortedBy is stable, so rules with equal applyOrder keep their input order.
                it.applyOrder
            }

            if (filterRules != newRules) {
                if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                    FireLog.i(TAG, "updateAvailableRuleSet - old rules: $filterRules, new rules: $newRules")
                }
                filterRules = newRules
            }
        }

        private fun reportMetricInBackground(context: Context, filterSelection: FilterSelection) {
            // Launched in GlobalScope on Dispatchers.Default, so the coroutine is not cancelled
            // with this ViewModel.
            GlobalScope.launch(Dispatchers.Default) {
                FilterRowMetrics.reportSelection(context, metricReporter, filterSelection)
            }
        }

        /**
         * Reverts the previous run first, then applies, in filterRules order, each rule whose
         * filterIds are all selected; a rule with empty filterIds always applies. The selection is
         * re-read for each rule, so a rule that deselects items can stop a later rule from
         * matching. Example: a rule with filterIds [x] and incompatible category C hides and
         * deselects C's items while x is selected. Once x is cleared, the next call makes those
         * items visible again but leaves them deselected.
         */
        fun applyFilterRules() {
            revertFilterRules()

            val newAppliedFilterRules = mutableListOf<FilterCategoryRule>()
            filterRules.forEach { rule: FilterCategoryRule ->
                if (getSelectedFilterItemIds().containsAll(rule.filterIds)) {
                    rule.apply(categories)
                    newAppliedFilterRules.add(rule)
                }
            }

            // The closure reads categories when it runs, so it reverts against whatever list is
            // current at that time.
            revertFilterRules = {
                newAppliedFilterRules.forEach { rule ->
                    rule.revert(categories)
                }
            }
        }

        private fun getSelectedFilterItems() = categories.flatMap { category ->
            category.items.filter { item ->
                item.isSelected
            }
        }

        private fun getSelectedFilterItemIds() = getSelectedFilterItems().map {
            it.id
        }
    }
}
