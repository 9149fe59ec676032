package com.amazon.firelauncher.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.firelauncher.R;

public class LoadingDotsView extends LinearLayout {

    private final AnimatorSet animatorSet;

    public LoadingDotsView(final Context context, final AttributeSet attrs) {
        // A defStyleRes of 0 gives no fallback style resource, so defaults come only from
        // loadingDotsViewStyle.
        this(context, attrs, R.attr.loadingDotsViewStyle, 0);
    }

    public LoadingDotsView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Force Linear Layout to be horizontal as we don't want to allow overriding this from the layout file
        super.setOrientation(HORIZONTAL);

        // Inflate the view for each dot
        LayoutInflater.from(context).inflate(R.layout.loading_dots, this);

        // View corresponding to each dot
        final View dot1 = findViewById(R.id.dot1);
        final View dot2 = findViewById(R.id.dot2);
        final View dot3 = findViewById(R.id.dot3);

        // Inflate animators and set their corresponding targets
        final Animator animator1 = AnimatorInflater.loadAnimator(context, R.animator.loading_view_dot_animation1);
        final Animator animator2 = AnimatorInflater.loadAnimator(context, R.animator.loading_view_dot_animation2);
        // Reuses the first animation resource but loads a separate instance, because one Animator
        // can have only one target.
        final Animator animator3 = AnimatorInflater.loadAnimator(context, R.animator.loading_view_dot_animation1);
        animator1.setTarget(dot1);
        animator2.setTarget(dot2);
        animator3.setTarget(dot3);

        // Initialize start offsets for various animators
        animator2.setStartDelay(250l);
        animator3.setStartDelay(500l);

        // Using animator set as it provides clean start/stop methods for animations
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2, animator3);
    }

    /**
     * Start animation for the loading view
     */
    public void startAnimation() {
        // Repeated calls leave an already started animation untouched.
        if (!animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    /**
     * Stop animation for the loading view
     */
    public void stopAnimation() {
        animatorSet.cancel();
    }


    /**
     * Orientation set from layout attributes lands here too and is dropped, so the dots stay
     * horizontal.
     */
    @Override
    public void setOrientation(final int orientation) {
        // Do nothing here since the orientation is fixed to horizontal in the constructor
    }
}
