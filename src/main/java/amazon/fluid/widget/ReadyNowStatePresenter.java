package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Shows the Ready Now state as a label along the bottom of the cover. The label is the state's
 * text, or "Ready Now" when it has none.
 */
class ReadyNowStatePresenter extends AbstractViewStatePresenter<TextView, State> {

    @Override
    public void create(Context context) {
        mStatePresentation = new TextView(context, null, R.attr.f_readyNowPresentationTextStyle);
        if (mStatePresentation.getBackground() == null) {
            mStatePresentation.setTextColor(Color.WHITE);
            mStatePresentation.setBackgroundColor(0x99000000);
        }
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
        CharSequence text = state instanceof TextState ? ((TextState) state).getText() : null;
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.f_ready_now_state_text);
        }
        mStatePresentation.setText(text);
        super.update(context);
    }

    @Override
    public CharSequence getContentDescription() {
        return mStatePresentation == null ? null : mStatePresentation.getText();
    }
}
