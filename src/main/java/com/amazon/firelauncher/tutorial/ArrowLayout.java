/*
 * Wraps an arrow container view together with its four numbered arrow children, which
 * ArrowAnimator fades one by one.
 */
package com.amazon.firelauncher.tutorial;

import android.view.View;

import com.amazon.firelauncher.R;

class ArrowLayout {
    private final View arrowView;
    private final View arrow1;
    private final View arrow2;
    private final View arrow3;
    private final View arrow4;

    /**
     * The four children are looked up once by fixed ids, so each getter returns the same view
     * every time.
     */
    ArrowLayout(View arrowView) {
        this.arrowView = arrowView;
        this.arrow1 = arrowView.findViewById(R.id.arrow_1);
        this.arrow2 = arrowView.findViewById(R.id.arrow_2);
        this.arrow3 = arrowView.findViewById(R.id.arrow_3);
        this.arrow4 = arrowView.findViewById(R.id.arrow_4);
    }

    View getArrowView() {
        return arrowView;
    }

    View getArrow1() {
        return arrow1;
    }

    View getArrow2() {
        return arrow2;
    }

    View getArrow3() {
        return arrow3;
    }

    View getArrow4(){
        return arrow4;
    }
}
