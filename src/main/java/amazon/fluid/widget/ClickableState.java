package amazon.fluid.widget;

import android.view.View;

/**
 * A state that carries a click listener.
 */
public class ClickableState extends State {
    /**
     * Null until set, and the getter returns null in that case.
     */
    private View.OnClickListener mClickListener;

    /**
     * @param stateCode The id of the state.
     */
    public ClickableState(int stateCode) {
        super(stateCode);
    }
    
    /**
     * @return the onClickListener
     */
    public View.OnClickListener getOnClickListener() {
        return mClickListener;
    }

    /**
     * @param pClickListener the onClickListener to set
     */
    public void setOnClickListener(View.OnClickListener pClickListener) {
        mClickListener = pClickListener;
    }
}
