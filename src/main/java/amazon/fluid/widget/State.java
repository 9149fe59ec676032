package amazon.fluid.widget;

import android.os.Handler;

/**
 * A state that can be applied to a {@link StateContainer}. A state is identified by its id; the
 * container's presenter factory picks the presenter that shows it.
 */
public class State {

    /**
     * Message code that asks the container's handler to refresh the presenter of a state. It is the
     * INVALIDATE_MSG code of StateTransactionManager.StateHandler.
     */
    private static final int INVALIDATE_MSG = 0;

    private final int mStateId;

    /** Set once the state is applied to a container; it refreshes the state's presenter. */
    private Handler mHandler;

    private Integer mContentDescriptionResourceId;

    private CharSequence mContentDescription;

    /**
     * @param stateId The id of the state.
     */
    public State(int stateId) {
        mStateId = stateId;
    }

    /**
     * @return The id of this state.
     */
    public int getStateId() {
        return mStateId;
    }

    /**
     * Sets the content description as a string resource, or null for none.
     */
    public void setContentDescription(Integer resourceId) {
        mContentDescriptionResourceId = resourceId;
        mContentDescription = null;
        invalidate();
    }

    /**
     * Sets the content description as text, or null for none.
     */
    public void setContentDescription(CharSequence contentDescription) {
        mContentDescription = contentDescription;
        mContentDescriptionResourceId = null;
        invalidate();
    }

    /**
     * @return The content description set as text, or null when it was set as a resource or not
     * at all.
     */
    public CharSequence getContentDescription() {
        return mContentDescription;
    }

    /**
     * @return The string resource of the content description, or null when none was set as a
     * resource.
     */
    public Integer getContentDescriptionResourceId() {
        return mContentDescriptionResourceId;
    }

    void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Asks the container this state is applied to to present the state again. Does nothing while
     * the state is not applied.
     */
    protected void invalidate() {
        final Handler handler = mHandler;
        if (handler != null) {
            handler.obtainMessage(INVALIDATE_MSG, Integer.valueOf(mStateId)).sendToTarget();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + mStateId + "}";
    }
}
