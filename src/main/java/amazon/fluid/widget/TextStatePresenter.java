/*
 * Shows the first of its states as a TextView. create builds the view from the style and reads
 * four margins from that style. update picks the text by the state's kind: the state's own text, a
 * progress percentage, or a string resource chosen by state id. getAnchorPoint applies the stored
 * margins to whichever anchor parameters the base class returns. create must run before update or
 * getAnchorPoint, since both use the view, resources and margins it sets.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

class TextStatePresenter extends AbstractViewStatePresenter<TextView, State> {

    private Resources mResources;
    private int mMarginLeft;
    private int mMarginTop;
    private int mMarginRight;
    private int mMarginBottom;

    @Override
    public void create(Context context) {
        mStatePresentation = new TextView(context, null, mStyleResourceId);
        mResources = context.getResources();
        // The returned array is read as left, top, right, bottom; the values are kept until
        // getAnchorPoint applies them.
        int[] margins = getMarginsFromStyle(context, mStyleResourceId);
        mMarginLeft = margins[0];
        mMarginTop = margins[1];
        mMarginRight = margins[2];
        mMarginBottom = margins[3];
    }

    @Override
    public void update(Context context) {
        if (getStateCount() > 0) {
            // Only the state at index 0 is presented, and any other states are ignored here; its
            // description is applied first so every branch starts from it.
            State state = getStates().valueAt(0);
            mStatePresentation.setContentDescription(state.getContentDescription());
            if (state instanceof TextState) {
                TextState ts = (TextState) state;
                mStatePresentation.setText(ts.getText());

                // Re-applies the description already set above, but only when it is non-null.
                String contentDescription = (String)state.getContentDescription();
                if (contentDescription != null) {
                    mStatePresentation.setContentDescription(contentDescription);
                }
            } else if (state instanceof ProgressState) {
                // The shown text is the progress text followed by the percent-sign string
                // resource, so progress text "40" is followed by that sign.
                ProgressState progressState = (ProgressState) state;
                // concatenate progress number with % sign
                mStatePresentation.setText(progressState.getProgressAsText()
                        + mResources.getString(R.string.f_state_container_percent_sign));
            } else {
                // Each of the six listed ids maps to a fixed label; any other id leaves text null,
                // which clears the view's text.
                String text = null;
                int id = state.getStateId();
                if (id == R.id.f_state_new) {
                    text = mResources.getString(R.string.f_state_container_new);
                } else if (id == R.id.f_state_sample) {
                    text = mResources.getString(R.string.f_state_container_sample);
                } else if (id == R.id.f_state_saved) {
                    text = mResources.getString(R.string.f_state_container_saved);
                } else if (id == R.id.f_state_queued) {
                    text = mResources.getString(R.string.f_state_container_queued);
                } else if (id == R.id.f_state_keep) {
                    text = mResources.getString(R.string.f_state_container_keep);
                } else if (id == R.id.f_state_read) {
                    text = mResources.getString(R.string.f_state_container_read);
                }
                mStatePresentation.setText(text);
            }
        } else {
            // With no states only the description is cleared; text set by an earlier update stays
            // on screen.
            mStatePresentation.setContentDescription(null);
        }
        // The base update runs last, after the view already holds the new text and description.
        super.update(context);
    }

    @Override
    public CharSequence getContentDescription() {
        // Falls back to the visible text when no description is set, so a state without one is
        // still described by what it shows.
        return mStatePresentation.getContentDescription() != null
                ? mStatePresentation.getContentDescription()
                : mStatePresentation.getText();
    }

    @Override
    public Object getAnchorPoint() {

        // The base anchor point is changed in place: only the two known parameter types get the
        // style margins, and any other object is returned unchanged.
        Object layoutParams = super.getAnchorPoint();

        // set margins on the text state's anchor point
        if (layoutParams instanceof AnchorLayout.LayoutParams) {
            ((AnchorLayout.LayoutParams)layoutParams).setMargins(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
        } else if (layoutParams instanceof RowStateContainer.RowAnchorPoint) {
            ((RowStateContainer.RowAnchorPoint)layoutParams).mMarginLayoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
        }
        return layoutParams;
    }
}
