package amazon.fluid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Shows the action progress state as a bar along the bottom of the cover, and the ready to use
 * state as an icon in the same place.
 */
class ProgressStatePresenter extends AbstractViewStatePresenter<FrameLayout, State> {

    private int mActionProgressStyle;
    private int mReadyToUseStyle;

    private ProgressBar mProgressBar;
    private ImageView mReadyToUseIcon;

    public void setActionProgressStyle(int actionProgressStyleAttr) {
        mActionProgressStyle = actionProgressStyleAttr;
    }

    public void setReadyToUseStyle(int readyToUseStyleAttr) {
        mReadyToUseStyle = readyToUseStyleAttr;
    }

    @Override
    public void create(Context context) {
        mStatePresentation = new FrameLayout(context);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        final Drawable progressDrawable =
                getDrawableFromStyle(context, mActionProgressStyle, android.R.attr.progressDrawable);
        if (progressDrawable != null) {
            mProgressBar.setProgressDrawable(progressDrawable);
        }
        mStatePresentation.addView(mProgressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mReadyToUseIcon = new ImageView(context, null, mReadyToUseStyle);
        mStatePresentation.addView(mReadyToUseIcon, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        final Object anchorPoint = getAnchorPoint();
        if (anchorPoint instanceof AnchorLayout.LayoutParams) {
            final AnchorLayout.LayoutParams params = (AnchorLayout.LayoutParams) anchorPoint;
            params.width = AnchorLayout.LayoutParams.MATCH_PARENT;
            params.mVerticalAlign = AnchorLayout.LayoutParams.Vertical.BOTTOM;
        }
    }

    @Override
    public void update(Context context) {
        final State state = getStateCount() > 0 ? getStates().valueAt(0) : null;
        if (state instanceof ProgressState) {
            final ProgressState progressState = (ProgressState) state;
            mProgressBar.setMax(progressState.getMax());
            mProgressBar.setProgress(progressState.getProgress());
            mProgressBar.setVisibility(View.VISIBLE);
            mReadyToUseIcon.setVisibility(View.GONE);
        } else if (state != null) {
            if (mReadyToUseIcon.getDrawable() == null) {
                mReadyToUseIcon.setImageDrawable(IconStatePresenter.placeholder(context, state.getStateId()));
            }
            mProgressBar.setVisibility(View.GONE);
            mReadyToUseIcon.setVisibility(View.VISIBLE);
        }
        mStatePresentation.setContentDescription(getContentDescription());
        super.update(context);
    }
}
