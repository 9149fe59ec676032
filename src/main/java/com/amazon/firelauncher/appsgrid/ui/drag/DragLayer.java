/*
 * Runs a drag on top of its children. After startDrag, dispatchTouchEvent stops normal dispatch
 * and passes each event to handleDragTouchEvent. That method clamps the point to the layer's
 * visible area, moves the overlay ImageView with the finger, and sends hover and drop calls to the
 * DragContainer under the point, in that container's own coordinates. checkIfChanged tracks the
 * current container and sends leave and enter when it switches. startDrag uses the startX and
 * startY recorded at the latest ACTION_DOWN, so it must be called during a gesture this layer has
 * seen go down.
 */
package com.amazon.firelauncher.appsgrid.ui.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.R;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class DragLayer extends FrameLayout {
    private static final String TAG = FireLog.getTag(DragLayer.class);

    private ImageView dragOverlay;
    private DragContainer currentChild;
    /**
     * Payload given to startDrag and passed unchanged to every onEnter, onLeave, onHover and
     * onDrop call.
     */
    private Object data;

    private final Rect childRect = new Rect();
    /**
     * The layer's visible area, measured once at startDrag, used to clamp pointer positions.
     */
    private final Rect dragRect = new Rect();
    private final Map<String, ImageView> helperViews = new HashMap<>();

    /**
     * Set on each ACTION_DOWN and cleared only when a drag ends through UP, CANCEL or cancelDrag.
     */
    private boolean pointerDown;
    private boolean isDragging;
    /**
     * True from startDrag until the next dispatched event has been turned into a cancel for the
     * children.
     */
    private boolean startDrag;
    private boolean doScaleOnDrag = false;
    private int startX, startY;
    private int offsetX, offsetY;

    public DragLayer(Context context) {
        super(context);
        init(context, null);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DragLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Initialize the layer with the overlay drag ImageView.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragLayer);
            // Reads the first attribute of the DragLayer styleable; without attrs scaling stays
            // off.
            doScaleOnDrag = a.getBoolean(0, false);
            a.recycle();
        }
        dragOverlay = new ImageView(getContext());
        dragOverlay.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Added as the first child, so helper views added later are drawn above it.
        addView(dragOverlay);
    }

    /**
     * Get an ImageView used to display the items being dragged.
     */
    public ImageView getDragOverlay() {
        return dragOverlay;
    }

    /**
     * Get an ImageView that can be used by an outside view to show
     * UI elements on top of the drag overlay.
     */
    public ImageView getHelperView(String id) {
        // Created once per id; repeated calls with the same id return the same view.
        if (!helperViews.containsKey(id)) {
            ImageView imageView = new ImageView(getContext());
            addView(imageView);
            helperViews.put(id, imageView);
        }
        return helperViews.get(id);
    }

    /**
     * Remove a helper ImageView.
     */
    public void removeHelperView(String id) {
        if (helperViews.containsKey(id)) {
            removeView(helperViews.get(id));
            helperViews.remove(id);
        }
    }

    /**
     * Find the nearest ancestor of the given view that is a DragLayer.
     */
    public static DragLayer findDragLayer(View view) {
        // Starts at the parent, so the view itself is never returned; null when no ancestor is a
        // DragLayer.
        ViewParent viewParent = view.getParent();
        while (viewParent != null) {
            if (viewParent instanceof DragLayer) {
                return (DragLayer) viewParent;
            }
            viewParent = viewParent.getParent();
        }
        return null;
    }

    /**
     * Start sending MotionEvents to this layer.
     */
    public void startDrag(Object data) {
        // A second call while dragging is ignored and the first payload is kept.
        if (isDragging) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "There is already something being dragged");
            }
            return;
        }

        isDragging = true;
        this.data = data;
        // Picked at the down point and may be null, in which case the first container found later
        // gets no onEnter.
        currentChild = findChildUnder(startX, startY);

        // Example: overlay at translation 100 and a down at x 130 give offset -30, so a move to x
        // 200 puts the overlay at 170, keeping the grab point.
        offsetX = (int) dragOverlay.getTranslationX() - startX;
        offsetY = (int) dragOverlay.getTranslationY() - startY;

        getViewVisibleRect(this, dragRect);
        // Keeps ancestors from intercepting the rest of the gesture.
        disableParentTouch(true);
        startDrag = true;
    }

    /**
     * Cancel the drag operation.
     */
    public void cancelDrag() {
        // Only clears flags: the container gets no onLeave or onDrop and the overlay stays where
        // it is.
        isDragging = false;
        pointerDown = false;
    }

    /**
     * Screen locations make the result relative to this layer however many parents lie between.
     */
    public int getViewLeft(View view) {
        int[] dragLayerLocation = new int[2];
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        this.getLocationOnScreen(dragLayerLocation);
        int viewX = viewLocation[0] - dragLayerLocation[0];
        return viewX;
    }

    public int getViewTop(View view) {
        int[] dragLayerLocation = new int[2];
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        this.getLocationOnScreen(dragLayerLocation);
        int viewY = viewLocation[1] - dragLayerLocation[1];
        return viewY;
    }

    /**
     * Similar to {@link #getGlobalVisibleRect(Rect)} except the resulting Rect is exclusive of any
     * relative X and Y position of this layer.
     */
    private void getViewVisibleRect(View view, Rect rect) {
        Rect scratchRect = new Rect();
        this.getGlobalVisibleRect(scratchRect);
        view.getGlobalVisibleRect(rect);
        rect.offset(-scratchRect.left, -scratchRect.top);
    }

    /**
     * Find a child that exists under specified screen coordinates.
     */
    private DragContainer findChildUnder(int x, int y) {
        // Used as a stack, so the search is depth first and later children are examined before
        // earlier ones.
        Deque<View> queue = new ArrayDeque<>();
        queue.push(this);
        while (!queue.isEmpty()) {
            View childView = queue.pop();
            // GONE views and any view whose visible rect misses the point are not descended into.
            if (childView.getVisibility() == GONE) {
                continue;
            }
            getViewVisibleRect(childView, childRect);
            if (childRect.contains(x, y)) {
                if (childView instanceof DragContainer) {
                    // The first match wins and a container's own children are never searched.
                    return (DragContainer) childView;
                }
                if (childView instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) childView;
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        queue.push(parent.getChildAt(i));
                    }
                }
            }
        }
        return null;
    }


    private void disableParentTouch(boolean disable) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disable);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = (int) event.getX();
            startY = (int) event.getY();
            if (isDragging) {
                // A new gesture drops any stale drag without notifying the container.
                isDragging = false;
            }
            pointerDown = true;
        }

        if (!isDragging) {
            return super.dispatchTouchEvent(event);
        }

        handleDragTouchEvent(event);

        // Runs after handleDragTouchEvent so the drag logic sees the real action; the event is
        // then rewritten in place as a cancel, keeping the pointer index, so children tracking the
        // press let go once.
        if (startDrag) {
            event.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            super.dispatchTouchEvent(event);
            startDrag = false;
        }
        return true;
    }

    private void handleDragTouchEvent(MotionEvent event) {
        // Clamps to the half-open dragRect: with left 0 and right 1080, x -20 becomes 0 and x 1100
        // becomes 1079.
        int x = Math.min(dragRect.right - 1, Math.max(dragRect.left, (int) event.getX()));
        int y = Math.min(dragRect.bottom - 1, Math.max(dragRect.top, (int) event.getY()));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                checkIfChanged(x, y);
                if (currentChild != null) {
                    sendHover(x, y);
                }
                dragOverlay.setTranslationX(x + offsetX);
                dragOverlay.setTranslationY(y + offsetY);
                break;
            // A cancelled gesture still delivers a drop, same as a release; other actions are
            // ignored.
            case MotionEvent.ACTION_CANCEL:
                checkIfChanged(x, y);
                if (currentChild != null) {
                    sendDrop(x, y);
                }
                isDragging = false;
                pointerDown = false;
                break;
            case MotionEvent.ACTION_UP:
                checkIfChanged(x, y);
                if (currentChild != null) {
                    sendDrop(x, y);
                }
                isDragging = false;
                pointerDown = false;
                break;
        }
    }

    private void sendHover(int x, int y) {
        // The cast holds because findChildUnder only returns views.
        int childX = x - getViewLeft((View) currentChild);
        int childY = y - getViewTop((View) currentChild);
        currentChild.onHover(childX, childY, data);
    }

    private void sendDrop(int x, int y) {
        int childX = x - getViewLeft((View) currentChild);
        int childY = y - getViewTop((View) currentChild);
        currentChild.onDrop(childX, childY, data);
    }

    /**
     * Check if a user changed child containers. Notify each container accordingly.
     */
    private void checkIfChanged(int x, int y) {
        // With no container under the point, currentChild keeps its old value, so hover and drop
        // still go to it.
        DragContainer container = findChildUnder(x, y);
        if (container != null) {
            if (currentChild != null && container != currentChild) {
                currentChild.onLeave(data);
                container.onEnter(data);
            }
            currentChild = container;
        }
    }

    public boolean isPointerDown() {
        return pointerDown;
    }

    public boolean isDragging() {
        return isDragging;
    }


    boolean doScaleOnDrag() {
        return doScaleOnDrag;
    }

}
