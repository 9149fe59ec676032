/*
 * A LinearLayout that acts as an expandable template layout by forwarding every interface method
 * to a BaseImplementation bound to this view. That delegate handles inflation callbacks, the
 * static elements, secondary views and item views, the detail view, and the scrim and indicator.
 * It also handles the open, close, fade and offset operations and the animators for them. Each
 * constructor creates the delegate, so it exists before inflation delivers onBeginInflate,
 * onDescendantInflated or onFinishInflate. The only logic this class adds is the order of the
 * super call in onFinishInflate. The same delegate pattern lets any other layout type share this
 * behaviour without extending a common base.
 */
package com.amazon.firecard.view.drawer;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Map;
import java.util.Set;

public class ExpandableLinearLayout extends LinearLayout implements ExpandableTemplateLayout {

    /**
     * Set once in initialize() from every constructor; each forwarding method below depends on it
     * being non-null.
     */
    private ExpandableTemplateLayout expanderBaseImpl;

    public ExpandableLinearLayout(Context context) {
        super(context);
        initialize();
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // Passes this so the delegate can work on this layout's own children and hierarchy.
        expanderBaseImpl = new ExpandableTemplateLayout.BaseImplementation(this);
    }

    @Override
    public void onDescendantInflated(View child, AttributeSet attrs) {
        expanderBaseImpl.onDescendantInflated(child, attrs);
    }

    @Override
    public void onBeginInflate() {
        expanderBaseImpl.onBeginInflate();
    }

    @Override
    public void onFinishInflate() {
        // LinearLayout finishes its own inflation first, so the delegate sees the fully inflated
        // children.
        super.onFinishInflate();
        expanderBaseImpl.onFinishInflate();
    }

    @Override
    public Map<Integer, View> getStaticElements() {
        return expanderBaseImpl.getStaticElements();
    }

    @Override
    public Set<View> getSecondaryViews() {
        return expanderBaseImpl.getSecondaryViews();
    }

    @Override
    public <T> T[] getItemViewsOfType(Class<T> viewType) {
        // Returns the delegate's array as is; its element type comes from viewType.
        return expanderBaseImpl.getItemViewsOfType(viewType);
    }

    @Override
    public ViewGroup getDetailView() {
        return expanderBaseImpl.getDetailView();
    }

    @Override
    public Animator animateOpen() {
        // The returned Animator is not started here; the caller runs or combines it.
        return expanderBaseImpl.animateOpen();
    }

    @Override
    public Animator animateClosed() {
        return expanderBaseImpl.animateClosed();
    }

    @Override
    public Animator animateIndicatorTo(View indicatorView) {
        return expanderBaseImpl.animateIndicatorTo(indicatorView);
    }

    @Override
    public Animator fadeOutDetails() {
        return expanderBaseImpl.fadeOutDetails();
    }

    @Override
    public Animator fadeInDetails() {
        return expanderBaseImpl.fadeInDetails();
    }

    @Override
    public Animator animateDetailsToOffset(int x, int y) {
        return expanderBaseImpl.animateDetailsToOffset(x, y);
    }

    @Override
    public void open() {
        expanderBaseImpl.open();
    }

    @Override
    public void close() {
        expanderBaseImpl.close();
    }

    @Override
    public void placeScrimAt(View indicatorView) {
        expanderBaseImpl.placeScrimAt(indicatorView);
    }

    @Override
    public void hideScrim() {
        expanderBaseImpl.hideScrim();
    }

    @Override
    public void placeIndicatorAt(View indicatorView) {
        expanderBaseImpl.placeIndicatorAt(indicatorView);
    }

    @Override
    public void hideIndicator() {
        expanderBaseImpl.hideIndicator();
    }

    @Override
    public void showDetails() {
        expanderBaseImpl.showDetails();
    }

    @Override
    public void hideDetails() {
        expanderBaseImpl.hideDetails();
    }

    @Override
    public void offsetDetailsBy(int x, int y) {
        expanderBaseImpl.offsetDetailsBy(x, y);
    }

    @Override
    public void showItems() {
        expanderBaseImpl.showItems();
    }

    @Override
    public void hideItems() {
        expanderBaseImpl.hideItems();
    }
}
