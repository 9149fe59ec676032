package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a state as an icon: downloaded, HD, selected, and the clickable play, cancel, alert and
 * retry states. A clickable state's listener handles taps on the icon.
 */
class IconStatePresenter extends AbstractViewStatePresenter<ImageView, State> {

    /** Placeholder colours, one per neighbouring state id. */
    private static final int[] PLACEHOLDER_COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFFFB8C00, 0xFF8E24AA, 0xFF00897B, 0xFFFDD835, 0xFF6D4C41};

    /** Placeholder size in dp. */
    private static final int PLACEHOLDER_SIZE_DP = 24;

    @Override
    public void create(Context context) {
        mStatePresentation = new ImageView(context, null, mStyleResourceId);
        if (mStatePresentation.getDrawable() == null) {
            mStatePresentation.setImageDrawable(getIcon(context));
        }
        final Object anchorPoint = getAnchorPoint();
        if (anchorPoint instanceof AnchorLayout.LayoutParams) {
            final AnchorLayout.LayoutParams params = (AnchorLayout.LayoutParams) anchorPoint;
            if (isAction()) {
                params.mHorizontalAlign = AnchorLayout.LayoutParams.Horizontal.MIDDLE;
                params.mVerticalAlign = AnchorLayout.LayoutParams.Vertical.MIDDLE;
            } else {
                params.mHorizontalAlign = AnchorLayout.LayoutParams.Horizontal.RIGHT;
                params.mVerticalAlign = AnchorLayout.LayoutParams.Vertical.BOTTOM;
            }
        }
    }

    @Override
    public void update(Context context) {
        View.OnClickListener listener = null;
        for (int i = 0; i < getStateCount(); i++) {
            final State state = getStates().valueAt(i);
            if (state instanceof ClickableState && ((ClickableState) state).getOnClickListener() != null) {
                listener = ((ClickableState) state).getOnClickListener();
            }
        }
        mStatePresentation.setOnClickListener(listener);
        mStatePresentation.setClickable(listener != null);
        mStatePresentation.setContentDescription(getContentDescription());
        super.update(context);
    }

    /**
     * @return The icon the presentation shows when its style gives none.
     */
    protected Drawable getIcon(Context context) {
        return placeholder(context, getStateId());
    }

    /**
     * @return The id of the first applied state, or 0.
     */
    int getStateId() {
        return getStateCount() > 0 ? getStates().keyAt(0) : 0;
    }

    private boolean isAction() {
        final int id = getStateId();
        return id == R.id.f_state_play || id == R.id.f_state_cancel || id == R.id.f_state_alert
                || id == R.id.f_state_retry;
    }

    /**
     * A plain round placeholder icon whose colour tells neighbouring states apart.
     */
    static Drawable placeholder(Context context, int stateId) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(placeholderColor(stateId));
        final int size = Math.round(PLACEHOLDER_SIZE_DP * context.getResources().getDisplayMetrics().density);
        drawable.setSize(size, size);
        return drawable;
    }

    /**
     * @return The placeholder colour of a state.
     */
    static int placeholderColor(int stateId) {
        return PLACEHOLDER_COLORS[Math.floorMod(stateId, PLACEHOLDER_COLORS.length)];
    }
}
