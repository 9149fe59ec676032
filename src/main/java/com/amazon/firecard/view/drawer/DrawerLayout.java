/*
 * Shows expandable detail content by cropping its own canvas vertically and by fading and sliding
 * its marked descendants in timed groups. draw routes every frame through the crop animator, and
 * open, close and the animate methods move the crop offset. During inflation, onDescendantInflated
 * files each descendant that has a displayOrder attribute into a per-level set, and also into a
 * pending set kept under the null key. The internal hierarchy listener then credits that pending
 * set to the next direct child added, so removing that child later drops its views from every
 * level. The content methods walk levels 0 upward and take delays, durations and interpolators
 * from DebugSettings arrays indexed by level.
 */
package com.amazon.firecard.view.drawer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Property;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.DebugSettings;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.utils.ViewPropertyAnimatorAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A detail view that crops its canvas vertically to open and close, and fades or slides in its descendants by their
 * display order.
 */
public class DrawerLayout extends FrameLayout implements ExpandableTemplateLayout.DetailView,
        ParentalSupervisingInflater.ParentalSupervisor {

    private static final String TAG = FireLog.getTag(DrawerLayout.class);
    private static final View NO_VIEW = null;
    /**
     * Custom Property over translationY, so ObjectAnimator can set the value directly instead of
     * looking up a setter by name.
     */
    private static final Property<View, Float> TRANSLATION_PROPERTY = new Property<View, Float>(Float.class,
            "TranslationY") {
        @Override
        public Float get(View object) {
            return object.getTranslationY();
        }

        @Override
        public void set(View object, Float value) {
            object.setTranslationY(value);
        }

        @Override
        public boolean isReadOnly() {
            return false;
        }
    };

    /**
     * Holds the vertical crop offset: 0 shows the full height, and a negative value hides that
     * many pixels from the bottom.
     */
    private final CanvasAnimator.VerticalCropAnimator cropAnimator = new CanvasAnimator.VerticalCropAnimator(this);
    //Our own hierarchy change listener.
    private final ViewGroup.OnHierarchyChangeListener hierarchyChangeListener =
            new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // Pass the event on.
                    if (externalHierarchyChangeListener != null) {
                        externalHierarchyChangeListener.onChildViewAdded(parent, child);
                    }

                    // Update the secondary view data structure.
                    final Set<View> secondaryViews = staggeredViewsByAncestor.remove(null);
                    // Moves the views collected since the last child was added from the null key
                    // to this child. The code counts on descendants being reported through
                    // onDescendantInflated before their enclosing child is attached. When nothing
                    // is pending, the child is stored with a null set.
                    staggeredViewsByAncestor.put(child, secondaryViews);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    // Pass the event on.
                    if (externalHierarchyChangeListener != null) {
                        externalHierarchyChangeListener.onChildViewRemoved(parent, child);
                    }

                    // Invalidate any apparent matches.
                    final Set<View> viewsToRemove = staggeredViewsByAncestor.remove(child);
                    if (viewsToRemove != null) {
                        for (int i = 0; i < staggeredViews.size(); i++) {
                            final Set<View> staggeredViewsForLevel = staggeredViews.valueAt(i);
                            final Iterator<View> iterator = viewsToRemove.iterator();
                            while (iterator.hasNext()) {
                                // A removed view is struck from the pending set so later levels
                                // skip it, and the scan stops once every view is accounted for.
                                if (staggeredViewsForLevel.remove(iterator.next())) {
                                    iterator.remove();
                                    if (viewsToRemove.isEmpty()) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            };
    private ViewGroup.OnHierarchyChangeListener externalHierarchyChangeListener;
    /**
     * Weak keys let removed children be collected without an explicit cleanup, and WeakHashMap
     * accepts the null key used for pending views.
     */
    private final Map<View, Set<View>> staggeredViewsByAncestor = new WeakHashMap<>();
    /**
     * Keyed by displayOrder level; each set holds the views animated together at that level.
     */
    private final SparseArray<Set<View>> staggeredViews = new SparseArray<>();

    public DrawerLayout(Context context) {
        super(context);
        // Installs the internal listener through super, because the override below only records an
        // outside listener for forwarding.
        super.setOnHierarchyChangeListener(hierarchyChangeListener);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnHierarchyChangeListener(hierarchyChangeListener);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnHierarchyChangeListener(hierarchyChangeListener);
    }

    @Override
    public void draw(Canvas canvas) {
        // try-with-resources restores the canvas after the children draw, even if drawing throws.
        try (CanvasAnimator.CanvasRestoration restoration = cropAnimator.animateCanvas(canvas)) {
            super.draw(canvas);
        }
    }

    @Override
    public void open() {
        cropAnimator.setValue(0);
    }

    @Override
    public void close() {
        // Example: at a height of 300 px the offset becomes -300, so the whole view is cropped
        // away; open() resets it to 0.
        cropAnimator.setValue(0 - getHeight());
    }

    @Override
    public Animator animateOpen() {
        return cropAnimator.uncropBottom();
    }

    @Override
    public Animator animateClosed() {
        return cropAnimator.cropBottom();
    }

    @Override
    public Animator animateHeight(int newHeight) {
        // Animates from the current offset to the height difference. Example: height 300 and
        // newHeight 200 give a target of -100.
        return cropAnimator.animate(cropAnimator.getValue(), newHeight - getHeight());
    }

    @Override
    public void showContent() {
        // The bound is the shortest of the three fade-out arrays, so views at higher levels keep
        // their current alpha.
        for (int staggeringLevel = 0; staggeringLevel < min(DebugSettings.DETAIL_VIEW.detailFadeOutDelay.length,
                DebugSettings.DETAIL_VIEW.detailFadeOutDuration.length,
                DebugSettings.DETAIL_VIEW.detailFadeOutInterpolator.length); staggeringLevel++) {
            // A level with no marked views yields an empty set instead of null.
            for (View viewToFadeIn : staggeredViews.get(staggeringLevel, Collections.<View>emptySet())) {
                viewToFadeIn.setAlpha(1.0f);
            }
        }
    }

    @Override
    public void hideContent() {
        for (int staggeringLevel = 0; staggeringLevel < min(DebugSettings.DETAIL_VIEW.detailFadeOutDelay.length,
                DebugSettings.DETAIL_VIEW.detailFadeOutDuration.length,
                DebugSettings.DETAIL_VIEW.detailFadeOutInterpolator.length); staggeringLevel++) {
            for (View viewToFadeOut : staggeredViews.get(staggeringLevel, Collections.<View>emptySet())) {
                viewToFadeOut.setAlpha(0.0f);
            }
        }
    }

    @Override
    public Animator animateOutContent() {
        final AnimatorSet fadeOutAnimation = new AnimatorSet();
        for (int staggeringLevel = 0; staggeringLevel < min(DebugSettings.DETAIL_VIEW.detailFadeOutDelay.length,
                DebugSettings.DETAIL_VIEW.detailFadeOutDuration.length,
                DebugSettings.DETAIL_VIEW.detailFadeOutInterpolator.length); staggeringLevel++) {
            for (View viewToFadeOut : staggeredViews.get(staggeringLevel, Collections.<View>emptySet())) {
                // The start delay at each level staggers the fades. All adapters go into the set
                // with no ordering between them, so they start together.
                viewToFadeOut.animate().alpha(0.0f)
                        .setStartDelay(DebugSettings.DETAIL_VIEW.detailFadeOutDelay[staggeringLevel])
                        .setDuration(DebugSettings.DETAIL_VIEW.detailFadeOutDuration[staggeringLevel])
                        .setInterpolator(DebugSettings.DETAIL_VIEW.detailFadeOutInterpolator[staggeringLevel]);
                fadeOutAnimation.play(new ViewPropertyAnimatorAdapter(viewToFadeOut));
            }
        }

        return fadeOutAnimation;
    }

    @Override
    public Animator animateInContent() {
        final AnimatorSet animation = new AnimatorSet();
        for (int staggeringLevel = 0; staggeringLevel < min(DebugSettings.DETAIL_VIEW.detailFadeInDelay.length,
                DebugSettings.DETAIL_VIEW.detailFadeInDuration.length,
                DebugSettings.DETAIL_VIEW.detailFadeInInterpolator.length); staggeringLevel++) {
            for (View viewToFadeIn : staggeredViews.get(staggeringLevel, Collections.<View>emptySet())) {
                viewToFadeIn.animate().alpha(1.0f)
                        .setStartDelay(DebugSettings.DETAIL_VIEW.detailFadeInDelay[staggeringLevel])
                        .setDuration(DebugSettings.DETAIL_VIEW.detailFadeInDuration[staggeringLevel])
                        .setInterpolator(DebugSettings.DETAIL_VIEW.detailFadeInInterpolator[staggeringLevel]);
                animation.play(new ViewPropertyAnimatorAdapter(viewToFadeIn));
            }
        }
        // Slide-in runs alongside the fades in the same set. Its level count is the shortest of
        // the five slide-in arrays.
        for (int staggeringLevel = 0; staggeringLevel < min(DebugSettings.DETAIL_VIEW.detailSlideInDelay.length,
                DebugSettings.DETAIL_VIEW.detailSlideInDuration.length,
                DebugSettings.DETAIL_VIEW.detailSlideInStart.length,
                DebugSettings.DETAIL_VIEW.detailSlideInEnd.length,
                DebugSettings.DETAIL_VIEW.detailSlideInInterpolator.length); staggeringLevel++) {
            for (View viewToSlideIn : staggeredViews.get(staggeringLevel, Collections.<View>emptySet())) {
                // A level is skipped when its duration is under 1 ms or it has no interpolator, so
                // the views keep their current translation.
                if (DebugSettings.DETAIL_VIEW.detailSlideInDuration[staggeringLevel] < 1 ||
                        DebugSettings.DETAIL_VIEW.detailSlideInInterpolator[staggeringLevel] == null) {
                    continue;
                }
                final DisplayMetrics dm = getResources().getDisplayMetrics();
                // Converts dp to pixels with the screen density. Example: 16 dp at density 2.0
                // gives 32 px.
                final float startTranslation = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, DebugSettings.DETAIL_VIEW.detailSlideInStart[staggeringLevel], dm);
                final float endTranslation = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, DebugSettings.DETAIL_VIEW.detailSlideInEnd[staggeringLevel], dm);

                final Animator slideIn = ObjectAnimator.ofFloat(
                        viewToSlideIn, TRANSLATION_PROPERTY, startTranslation, endTranslation);
                slideIn.setDuration(DebugSettings.DETAIL_VIEW.detailSlideInDuration[staggeringLevel])
                        .setInterpolator(DebugSettings.DETAIL_VIEW.detailSlideInInterpolator[staggeringLevel]);
                animation.play(slideIn);
            }
        }
        return animation;
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Keeps the caller's listener for forwarding, instead of replacing the internal one that
        // maintains staggeredViewsByAncestor.
        externalHierarchyChangeListener = listener;
    }

    @Override
    public void onBeginInflate() {

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onDescendantInflated(View child, AttributeSet attrs) {
        final TypedArray styledAttrs = child.getContext().obtainStyledAttributes(attrs, R.styleable.DetailLayout);
        // A missing displayOrder attribute returns -1, which marks a view that is not staggered.
        final int staggeringLevel = styledAttrs.getInt(R.styleable.DetailLayout_displayOrder, -1);
        // The TypedArray is recycled right after the read because only the one int is needed.
        styledAttrs.recycle();

        if (staggeringLevel != -1) {
            Set<View> staggeredViewsForLevel = staggeredViews.get(staggeringLevel);
            if (staggeredViewsForLevel == null) {
                staggeredViewsForLevel = new HashSet<>();
                staggeredViews.put(staggeringLevel, staggeredViewsForLevel);
            }
            staggeredViewsForLevel.add(child);

            // Also adds the view to the pending set. The hierarchy listener re-keys that set to
            // the next direct child added.
            Set<View> allStaggeredViews = staggeredViewsByAncestor.get(NO_VIEW);
            if (allStaggeredViews == null) {
                allStaggeredViews = new HashSet<>();
                staggeredViewsByAncestor.put(NO_VIEW, allStaggeredViews);
            }
            allStaggeredViews.add(child);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> T min(T... values) {
        if (values.length < 0) {
            throw new IllegalArgumentException("Nothing to compare");
        }

        T result = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i].compareTo(result) < 0) {
                result = values[i];
            }
        }
        return result;
    }
}
