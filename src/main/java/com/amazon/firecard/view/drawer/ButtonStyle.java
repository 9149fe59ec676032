/*
 * Maps each named button look to a background drawable and a text color resource id, with -1
 * meaning leave that property alone; applyStyle sets only the values that are not -1 on the given
 * button.
 */
package com.amazon.firecard.view.drawer;

import android.widget.Button;

import com.amazon.firecard.view.R;

enum ButtonStyle {
    ORANGE(R.drawable.f_btn_purchase_dark, R.color.f_primary_text_dark),
    GREEN(R.drawable.f_btn_video_dark, R.color.f_primary_text_dark),
    TRANSPARENT(R.drawable.f_btn_borderless_dark, -1),
    /**
     * GRAY holds -1 for both values, so applying it leaves the button's own background and text
     * color untouched.
     */
    GRAY(-1, -1);

    private final int backgroundDrawable;
    private final int textColor;

    ButtonStyle(final int backgroundDrawable, final int textColor){
        this.backgroundDrawable = backgroundDrawable;
        this.textColor = textColor;
    }

    void applyStyle(Button button){
        if(backgroundDrawable != -1){
            button.setBackgroundResource(backgroundDrawable);
        }

        if(textColor != -1){
            // textColor is a color resource id, so resolve it before applying
            button.setTextColor(button.getResources().getColorStateList(textColor));
        }
    }

}
