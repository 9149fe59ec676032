/*
 * A navigation tab label made of two stacked TextViews (R.id.active and R.id.inactive) that both
 * hold the same text. Selection switches by cross-fading their alpha. setText writes to both views
 * so they never differ. setSelected fades the active view in and the inactive one out when
 * selected, and the reverse when deselected.
 */
package com.amazon.firelauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.animation.BoundedMultiplicativeInterpolator;

public class NavTabView extends RelativeLayout {

    /**
     * Shared by every tab and all four fade animations, so each tab fades with the same timing
     * curve.
     */
    private static final BoundedMultiplicativeInterpolator ON_SELECT_INTERPOLATOR =
            new BoundedMultiplicativeInterpolator(new LinearInterpolator(), 8.0f, 0.0f, 1.0f);

    private TextView activeTextView;
    private TextView inactiveTextView;

    public NavTabView(Context context) {
        // The cast to AttributeSet is needed because a bare null would match both this constructor
        // and the (Context, String) one, and the call would not compile.
        this(context, (AttributeSet) null);
    }

    public NavTabView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.navTabViewStyle);
    }

    public NavTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NavTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(getContext()).inflate(R.layout.nav_tab_view, this);

        activeTextView = (TextView) findViewById(R.id.active);
        inactiveTextView = (TextView) findViewById(R.id.inactive);
    }

    /**
     * Goes through the default style chain first, so the child views exist before setText writes
     * to them.
     */
    public NavTabView(Context context, String text) {
        this(context);
        setText(text);
    }

    public void setText(String text) {
        activeTextView.setText(text);
        inactiveTextView.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        // Returns early when the state is unchanged, so repeated calls do not restart the fade
        // animations.
        if (selected == isSelected()) {
            return;
        }

        super.setSelected(selected);
        if (selected) {
            activeTextView.animate().alpha(1.0f)
                    .setInterpolator(ON_SELECT_INTERPOLATOR);
            inactiveTextView.animate().alpha(0.0f)
                    .setInterpolator(ON_SELECT_INTERPOLATOR);
        } else {
            activeTextView.animate().alpha(0.0f)
                    .setInterpolator(ON_SELECT_INTERPOLATOR);
            inactiveTextView.animate().alpha(1.0f)
                    .setInterpolator(ON_SELECT_INTERPOLATOR);
        }
    }
}
