package com.amazon.firecard.view.drawer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.utils.ViewPropertyAnimatorAdapter;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A layout that supervises its own inflation to track its items, static elements and layout
 * components.
 */
public interface ExpandableTemplateLayout extends ParentalSupervisingInflater.ParentalSupervisor {
    /**
     * Marker interface for certain components that can reside in the layout.
     */
    interface LayoutComponent {}

    /**
     * An extra element for user interaction with the expandable content.
     *
     * <p>When configured for that purpose, its position and display can be modified by the owning
     * layout.
     */
    interface Indicator extends LayoutComponent {
        /**
         * The returned animators are not started here; animateIndicatorTo plays them, alone or
         * together in one AnimatorSet.
         */
        Animator animateTo(View anchor);
        Animator animateAway();
        
        /**
         * Immediate counterparts of animateTo and animateAway, with no animation.
         */
        void placeAt(View anchor);
        void hide();
    }

    /**
     * An element overlaying the template's selectable elements to focus attention on the detail
     * view.
     *
     * <p>When configured for that purpose, its position and display can be modified by the owning
     * layout.
     */
    interface Scrim extends LayoutComponent {
        void placeAt(View anchor);
        void hide();
    }

    /**
     * The layout component that supplies the detail view's content.
     */
    interface DetailView extends LayoutComponent {
        /**
         * Clear out any previous rendering of content.
         *
         * <p>This allows the renderer to make immediate visual changes of content when a new card is
         * bound without jarring the user with a full animated close/open cycle. The subsequent open
         * should then animate the new content.
         */
        void close();

        /**
         * Subsequently show rendered content in the same location and state as content that rendered
         * during a close animation.
         */
        void open();

        /**
         * Reached through the layout's animateOpen and animateClosed, which return null when no
         * detail view was inflated.
         */
        Animator animateOpen();
        Animator animateClosed();

        Animator animateHeight(int height);

        /**
         * Animate a slight exit of the detail view content.
         */
        Animator animateOutContent();

        /**
         * Animate the detail view content being revealed as whole.
         */
        Animator animateInContent();

        /**
         * Immediate versions behind showDetails and hideDetails.
         */
        void showContent();
        void hideContent();
    }

    /**
     * Clear out any previous rendering of the content, to be refreshed and animated into view by a
     * subsequent open.
     *
     * <p>This allows the renderer to make immediate visual changes of content when a new card is
     * bound without jarring the user with a full animated close/open cycle. The subsequent open
     * should then animate the new content.
     */
    void close();

    /**
     * Subsequently show rendered content in the same location and state as content that rendered
     * during a close animation.
     */
    void open();

    /**
     * Applies to every inflated scrim, and does nothing when there are none.
     */
    void placeScrimAt(View anchor);
    void hideScrim();

    /**
     * Align the position of the layout's {@link Indicator} (if present) at the given view.
     */
    void placeIndicatorAt(View anchor);

    /**
     * Hide the layout's indicator (if present).
     */
    void hideIndicator();

    /**
     * Show the details view's contents, if there is a details view.
     */
    void showDetails();

    /**
     * Hide the details view's contents.
     */
    void hideDetails();

    /**
     * Offset the details view from its normal position. This is useful during drags and animations.
     */
    void offsetDetailsBy(int deltaX, int deltaY);

    /**
     * Reveal the view's previously hidden items.
     */
    void showItems();

    /**
     * Hide the view's items so that they are absent from the accessibility hierarchy.
     */
    void hideItems();

    /**
     * Animate the {@link Indicator}s (if any) to the given view. Returns null if there's no
     * indicator in the hierarchy.
     */
    Animator animateIndicatorTo(View anchor);

    /**
     * Animate the {@link DetailView} (if any) open. Returns null if no detail view has been
     * configured.
     */
    Animator animateOpen();

    /**
     * Returns null if no detail view has been configured, like animateOpen.
     */
    Animator animateClosed();

    /**
     * Animate out the {@link DetailView}'s content (if any). Returns null if no detail view has
     * been configured.
     */
    Animator fadeOutDetails();

    /**
     * Counterpart of fadeOutDetails; returns null if no detail view has been configured.
     */
    Animator fadeInDetails();

    /**
     * Animate the details view to the given offset from its normal position.
     */
    Animator animateDetailsToOffset(int x, int y);

    /**
     * Return view group rendered in a detail view, or null if there isn't one.
     */
    ViewGroup getDetailView();

    /**
     * Get the item views, ordered by binding index, as instances of the given type.
     *
     * <p>Entries whose view is absent or isn't an instance of the given type are null.
     */
    <T> T[] getItemViewsOfType(Class<T> expected);

    /**
     * Get all descendants of the view in the layout that aren't targets of binding.
     */
    Set<View> getSecondaryViews();

    /**
     * Keyed by view ID. Only static elements that had an ID at inflation are included, and the map
     * is read-only.
     */
    Map<Integer, View> getStaticElements();

    /**
     * Base implementation of parental supervision of a template inflated from a layout.
     */
    class BaseImplementation implements ExpandableTemplateLayout {
        private static final String TAG = FireLog.getTag(BaseImplementation.class);

        /**
         * The supervised layout; its hierarchy change listener is used only between onBeginInflate
         * and onFinishInflate.
         */
        private final ViewGroup expandableLayout;
        /**
         * Keyed by bindIndex. A SparseArray allows gaps between indices.
         */
        private SparseArray<View> itemViews = new SparseArray<>();

        private Map<Integer, View> staticElements = new HashMap<>();
        /**
         * Read-only live view over staticElements, so later puts show through it but callers
         * cannot change it.
         */
        private Map<Integer, View> staticElementsExternal =
                Collections.unmodifiableMap(staticElements);

        /**
         * Item views flagged as expandable.
         */
        private Set<View> expandableViews = new HashSet<>();

        /**
         * At most one is expected. If warnOrDie only warns, a later detail view replaces the
         * earlier one.
         */
        private DetailView detailView;
        /**
         * Created in onFinishInflate, and only when the detail view is a View; returned by
         * animateDetailsToOffset.
         */
        private ViewPropertyAnimatorAdapter detailViewAnimator;

        private Set<Indicator> indicators = new HashSet<>();
        private Set<Scrim> scrims = new HashSet<>();

        private Set<View> secondaryViews = new HashSet<>();

        /**
         * Non-null only between onBeginInflate and onFinishInflate. onDescendantInflated
         * dereferences it, so it must only run inside that window.
         */
        private InflationState inflationState;

        public BaseImplementation(ViewGroup expandableLayout) {
            this.expandableLayout = expandableLayout;
        }

        /**
         * Adds a view to the hierarchy, tracking its role within the layout.
         *
         * @param view the view to be added
         * @param elementAttrs the layout-specific view attributes
         */
        @Override
        public void onDescendantInflated(View view, AttributeSet elementAttrs) {
            final TypedArray a = view.getContext().obtainStyledAttributes(
                    elementAttrs,
                    R.styleable.ExpandableTemplateLayout);

            // The default -1 marks a view that is not an item; only bindIndex >= 0 registers one.
            int bindIndex = a.getInt(R.styleable.ExpandableTemplateLayout_bindIndex, -1);
            boolean expandable =
                    a.getBoolean(R.styleable.ExpandableTemplateLayout_expandable, false);
            boolean staticElement =
                    a.getBoolean(R.styleable.ExpandableTemplateLayout_staticElement, false);
            boolean secondaryView =
                    a.getBoolean(R.styleable.ExpandableTemplateLayout_secondaryView, false);

            int zIndex = a.getInt(R.styleable.ExpandableTemplateLayout_zIndex, 0);
            // Recycled before any warnOrDie below can throw, so the TypedArray always goes back to
            // the pool.
            a.recycle();

            // A zIndex of 0 is the default and is not recorded.
            if (zIndex != 0) {
                inflationState.setDrawDepth(view, zIndex);
            }

            // Roles are checked in priority order: item, then static, then secondary. A view
            // flagged both static and secondary is only static.
            if (bindIndex >= 0) {
                itemViews.put(bindIndex, view);
                if (expandable) {
                    expandableViews.add(view);
                }

                if (staticElement) {
                    RuntimeUtils.warnOrDie(TAG, "Items aren't static.", new IllegalStateException());
                }
                // Marks the branch now being inflated as important, so its direct child of the
                // layout is not classed as secondary.
                inflationState.setViewImportant();
            } else if (expandable) {
                RuntimeUtils.warnOrDie(TAG, "Can't expand unselectable items.", new IllegalStateException());
            } else if (staticElement) {
                int id = view.getId();
                // A view without an ID cannot be keyed, so it is skipped but still marked
                // important.
                if (id == View.NO_ID) {
                    RuntimeUtils.warnOrDie(TAG, "Static elements should have IDs.", new IllegalStateException());
                } else {
                    staticElements.put(id, view);
                }
                inflationState.setViewImportant();
            } else if (secondaryView) {
                secondaryViews.add(view);
            }

            // Layout components are validated separately. Scrims are the only components allowed
            // to also be items.
            if (view instanceof LayoutComponent) {
                boolean isScrim = view instanceof Scrim;
                if (isScrim) {
                    scrims.add((Scrim) view);
                } else if (bindIndex >= 0) {
                    RuntimeUtils.warnOrDie(TAG,
                            "LayoutComponents (except Scrims) aren't items.",
                            new IllegalStateException());
                } else if (expandable) {
                    RuntimeUtils.warnOrDie(TAG, "LayoutComponents aren't expandable.", new IllegalStateException());
                }
                if (staticElement) {
                    RuntimeUtils.warnOrDie(TAG, "LayoutComponents aren't static.", new IllegalStateException());
                } else if (secondaryView) {
                    RuntimeUtils.warnOrDie(TAG, "LayoutComponents aren't secondary.", new IllegalStateException());
                }

                // DetailView is checked before Indicator, so a view implementing both is only
                // treated as the detail view.
                if (view instanceof DetailView) {
                    if (detailView != null) {
                        RuntimeUtils.warnOrDie(
                                TAG,
                                "Can't specify more than one detailView.",
                                new IllegalStateException());
                    }
                    detailView = (DetailView) view;
                } else if (view instanceof Indicator) {
                    indicators.add((Indicator) view);
                } else if (isScrim) {
                    scrims.add((Scrim) view);
                }

                // Components are never counted among the secondary views.
                inflationState.setViewImportant();
            }
        }

        @Override
        public void onBeginInflate() {
            // fresh state for each inflation
            inflationState = new InflationState();

            // Watches children added directly to the layout, so InflationState can tell which
            // branches hold no tracked views.
            expandableLayout.setOnHierarchyChangeListener(inflationState);
        }

        @Override
        public void onFinishInflate() {
            // Null means onBeginInflate never ran, because the layout was not inflated through
            // ParentalSupervisingInflater. This only logs.
            if (inflationState == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(
                            TAG,
                            BaseImplementation.class.getSimpleName()
                            + " should be inflated with a "
                            + ParentalSupervisingInflater.class.getSimpleName());
                }
            }
            if (itemViews.size() < 1) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, BaseImplementation.class.getSimpleName() + " has no items.");
                }
            }

            // Detached so children added later at runtime are not classified.
            expandableLayout.setOnHierarchyChangeListener(null);

            if (inflationState != null) {
                // Secondary views accumulate across inflations and are never cleared here.
                secondaryViews.addAll(inflationState.getSecondaryViews());
            }
            inflationState = null;

            // instanceof is also false for null, so detailViewAnimator stays null when there is no
            // detail view.
            if (detailView instanceof View) {
                detailViewAnimator =
                    new ViewPropertyAnimatorAdapter((View) detailView, ((View)detailView).animate());
            }
        }

        @Override
        public ViewGroup getDetailView() {
            // Returns null without a detail view. A detail view that is not a ViewGroup throws
            // ClassCastException.
            return (ViewGroup) detailView;
        }
        
        @Override
        public Animator animateOpen() {
            return (detailView == null) ? null : detailView.animateOpen();
        }

        @Override
        public Animator animateClosed() {
            return (detailView == null) ? null : detailView.animateClosed();
        }

        @Override
        public Animator animateIndicatorTo(View anchor) {
            // No indicators gives null. A single indicator's animator is returned directly,
            // without wrapping.
            if (indicators.isEmpty()) {
                return null;
            } 
            if (indicators.size() == 1) {
                return indicators.iterator().next().animateTo(anchor);
            } 

            // Each animator is played with no ordering, so all indicators move together.
            AnimatorSet animator = new AnimatorSet();
            for (Indicator indicator : indicators) {
                animator.play(indicator.animateTo(anchor));
            }
            return animator;
        }

        @Override
        public Animator fadeOutDetails() {
            return (detailView == null) ? null : detailView.animateOutContent();
        }

        @Override
        public Animator fadeInDetails() {
            return (detailView == null) ? null : detailView.animateInContent();
        }

        @Override
        public Animator animateDetailsToOffset(int x, int y) {
            if (detailView == null) {
                return null;
            } 
            ((View)detailView)
                    .animate()
                    .translationX(x)
                    .translationY(y);
            // The translation runs on the view's own ViewPropertyAnimator. The adapter wraps that
            // same animator so callers can treat it as an Animator.
            return detailViewAnimator;
        }

        @Override
        public void open() {
            if (detailView != null) {
                detailView.open();
            }
        }

        @Override
        public void close() {
            if (detailView != null) {
                detailView.close();
            }
        }

        @Override
        public void placeScrimAt(View anchor) {
            for (Scrim scrim : scrims) {
                scrim.placeAt(anchor);
            }
        }

        @Override
        public void hideScrim() {
            for (Scrim scrim : scrims) {
                scrim.hide();
            }
        }

        @Override
        public void placeIndicatorAt(View anchor) {
            for (Indicator indicator : indicators) {
                indicator.placeAt(anchor);
            }
        }

        @Override
        public void hideIndicator() {
            for (Indicator indicator : indicators) {
                indicator.hide();
            }
        }

        @Override
        public void showDetails() {
            if (detailView != null) {
                detailView.showContent();
            }
        }

        @Override
        public void hideDetails() {
            if (detailView != null) {
                detailView.hideContent();
            }
        }

        @Override
        public void offsetDetailsBy(int deltaX, int deltaY) {
            if (detailView == null) {
                return;
            }

            View view = (View) detailView;
            // The offset is measured from the normal position and does not accumulate: two calls
            // with (10, 0) leave translationX at 10.
            view.setTranslationX(deltaX);
            view.setTranslationY(deltaY);
        }

        @Override
        public void showItems() {
            setItemVisibility(View.VISIBLE);
        }

        @Override
        public void hideItems() {
            // INVISIBLE keeps the items' layout space, so the template's geometry stays fixed
            // while they are hidden.
            setItemVisibility(View.INVISIBLE);
        }

        private void setItemVisibility(int visibility) {
            for (int i = 0; i < itemViews.size(); i++) {
                View view = itemViews.valueAt(i);

                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        }

        @Override
        public <T> T[] getItemViewsOfType(Class<T> expected) {
            // Array.newInstance creates an array of the runtime type expected, so it really is a
            // T[].
            @SuppressWarnings({"unchecked", "rawtypes"})
            T[] items = (T[]) Array.newInstance(expected,
                    itemViews.size() == 0 ? 0 : itemViews.keyAt(itemViews.size() - 1) + 1);

            // Index i holds the view bound at bindIndex i, or null if there is none or it is of
            // another type.
            for (int index = 0; index < items.length; index++) {
                View view = itemViews.get(index);
                @SuppressWarnings("unchecked")
                T item = expected.isInstance(view) ? (T) view : null;

                items[index] = item;
            }

            return items;
        }

        @Override
        public Set<View> getSecondaryViews() {
            // Returns the live set, not a copy.
            return secondaryViews;
        }

        @Override
        public Map<Integer, View> getStaticElements() {
            return staticElementsExternal;
        }

        /**
         * Per-inflation state. Records draw depths and finds direct children of the layout whose
         * branch registered no item, static element or component.
         */
        private static class InflationState
                implements ViewGroup.OnHierarchyChangeListener {
            private boolean importantBranch;
            private Map<View, Integer> zIndices = new HashMap<>();
            private Set<View> secondaryViews = new HashSet<>();

            public void setViewImportant() {
                importantBranch = true;
            }

            public void setDrawDepth(View view, int zIndex) {
                zIndices.put(view, zIndex);
            }

            public Set<View> getSecondaryViews() {
                return Collections.unmodifiableSet(secondaryViews);
            }

            /**
             * A direct child is added only after its whole subtree has inflated, so the flag
             * covers that branch. Resetting it starts the next branch.
             */
            public void onChildViewAdded(View parent, View child) {
                if (!importantBranch) {
                    secondaryViews.add(child);
                }
                importantBranch = false;
            }

            public void onChildViewRemoved(View parent, View child) {}
        }
    }
}
