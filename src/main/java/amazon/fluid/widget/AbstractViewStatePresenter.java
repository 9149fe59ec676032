package amazon.fluid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

/**
 * Shows one or more states of a container as a view (the presentation). A presenter is created
 * by a presenter factory, which sets its style and anchor point; the container's anchoring
 * delegate places the presentation at the anchor point.
 *
 * @param <V> The kind of view the states are shown in.
 * @param <S> The kind of state shown.
 */
public abstract class AbstractViewStatePresenter<V extends View, S extends State> {

    /** The view showing the states; null until {@link #create(Context)}. */
    protected V mStatePresentation;

    /** The theme attribute holding the presentation's style, or 0 for none. */
    protected int mStyleResourceId;

    private Object mAnchorPoint;

    private final SparseArray<S> mStates = new SparseArray<S>();

    /**
     * Creates the presentation in {@link #mStatePresentation}.
     */
    public abstract void create(Context context);

    /**
     * Brings the presentation up to date with the applied states. Subclasses update their views and
     * then call this; it shows the presentation while a state is applied and hides it otherwise.
     */
    public void update(Context context) {
        if (mStatePresentation != null) {
            mStatePresentation.setVisibility(getStateCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @return The descriptions of the applied states, joined, or null when none has one.
     */
    public CharSequence getContentDescription() {
        if (mStatePresentation == null) {
            return null;
        }
        final Context context = mStatePresentation.getContext();
        final StringBuilder description = new StringBuilder();
        for (int i = 0; i < mStates.size(); i++) {
            final State state = mStates.valueAt(i);
            CharSequence text = state.getContentDescription();
            if (text == null && state.getContentDescriptionResourceId() != null) {
                text = context.getString(state.getContentDescriptionResourceId());
            }
            if (!TextUtils.isEmpty(text)) {
                if (description.length() > 0) {
                    description.append(", ");
                }
                description.append(text);
            }
        }
        return description.length() > 0 ? description : null;
    }

    /**
     * @return Where the presentation is placed in the container, for example
     * {@link AnchorLayout.LayoutParams}.
     */
    public Object getAnchorPoint() {
        return mAnchorPoint;
    }

    public void setAnchorPoint(Object anchorPoint) {
        mAnchorPoint = anchorPoint;
    }

    public void setStyleResourceId(int styleResourceId) {
        mStyleResourceId = styleResourceId;
    }

    public V getStatePresentation() {
        return mStatePresentation;
    }

    public void addState(S state) {
        mStates.put(state.getStateId(), state);
    }

    public void removeState(S state) {
        if (mStates.get(state.getStateId()) == state) {
            mStates.remove(state.getStateId());
        }
    }

    public int getStateCount() {
        return mStates.size();
    }

    /**
     * @return The applied state of this id, or null.
     */
    public S getState(int stateId) {
        return mStates.get(stateId);
    }

    /**
     * @return The applied states, keyed by id.
     */
    public SparseArray<S> getStates() {
        return mStates;
    }

    /**
     * Reads the layout margins of the style held by a theme attribute.
     *
     * @return left, top, right and bottom margin in pixels; 0 where the style sets none.
     */
    protected int[] getMarginsFromStyle(Context context, int styleAttr) {
        final TypedArray a = context.obtainStyledAttributes(null, new int[] {
                android.R.attr.layout_marginLeft, android.R.attr.layout_marginTop,
                android.R.attr.layout_marginRight, android.R.attr.layout_marginBottom}, styleAttr, 0);
        final int[] margins = new int[4];
        for (int i = 0; i < margins.length; i++) {
            margins[i] = a.getDimensionPixelSize(i, 0);
        }
        a.recycle();
        return margins;
    }

    /**
     * Reads a drawable attribute of the style held by a theme attribute.
     *
     * @return The drawable, or null when the style sets none.
     */
    protected static Drawable getDrawableFromStyle(Context context, int styleAttr, int drawableAttr) {
        final TypedArray a = context.obtainStyledAttributes(null, new int[] {drawableAttr}, styleAttr, 0);
        final Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }
}
