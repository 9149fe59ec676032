package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Shows a label state (new, sample, saved, queued, keep, read) as a sash of text across the top
 * corner of the cover.
 */
class SashStatePresenter extends AbstractViewStatePresenter<TextView, State> {

    private int mSashTextStyle;

    /** True when the style gave the sash no background, so a placeholder colour is used. */
    private boolean mPlaceholderBackground;

    /**
     * @param sashTextStyle The theme attribute holding the style of the sash text.
     */
    public void setSashTextStyle(int sashTextStyle) {
        mSashTextStyle = sashTextStyle;
    }

    @Override
    public void create(Context context) {
        mStatePresentation = new TextView(context, null, mSashTextStyle);
        mPlaceholderBackground = mStatePresentation.getBackground() == null;
        if (mPlaceholderBackground) {
            mStatePresentation.setTextColor(Color.WHITE);
            final int padding = Math.round(4 * context.getResources().getDisplayMetrics().density);
            mStatePresentation.setPadding(padding, 0, padding, 0);
        }
        final Object anchorPoint = getAnchorPoint();
        if (anchorPoint instanceof AnchorLayout.LayoutParams) {
            ((AnchorLayout.LayoutParams) anchorPoint).mHorizontalAlign = AnchorLayout.LayoutParams.Horizontal.LEFT;
            ((AnchorLayout.LayoutParams) anchorPoint).mVerticalAlign = AnchorLayout.LayoutParams.Vertical.TOP;
        }
    }

    @Override
    public void update(Context context) {
        if (getStateCount() > 0) {
            // States sharing this presenter show one label, that of the lowest state id.
            final State state = getStates().valueAt(0);
            mStatePresentation.setText(getLabel(state.getStateId()));
            if (mPlaceholderBackground) {
                mStatePresentation.setBackgroundColor(IconStatePresenter.placeholderColor(state.getStateId()));
            }
        }
        super.update(context);
    }

    @Override
    public CharSequence getContentDescription() {
        return mStatePresentation == null ? null : mStatePresentation.getText();
    }

    private static int getLabel(int stateId) {
        if (stateId == R.id.f_state_sample) {
            return R.string.f_state_container_sample;
        } else if (stateId == R.id.f_state_saved) {
            return R.string.f_state_container_saved;
        } else if (stateId == R.id.f_state_queued) {
            return R.string.f_state_container_queued;
        } else if (stateId == R.id.f_state_keep) {
            return R.string.f_state_container_keep;
        } else if (stateId == R.id.f_state_read) {
            return R.string.f_state_container_read;
        }
        return R.string.f_state_container_new;
    }
}
