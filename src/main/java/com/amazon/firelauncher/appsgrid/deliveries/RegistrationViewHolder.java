/*
 * Holds the registration header views and wires the scrim animations of its root layout, giving
 * the binder visibility control and scrim show and hide.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.EditModeAnimationFactory;
import com.amazon.firelauncher.appsgrid.ScrimDecorator;
import com.amazon.firelauncher.appsgrid.ui.HomeRegisterMessageLayout;

public class RegistrationViewHolder extends RecyclerView.ViewHolder implements ScrimDecorator {
    /**
     * Package-visible so the binder can set its click handler and enabled state directly.
     */
    final Button registerButton;
    private final TextView registerText;
    private final HomeRegisterMessageLayout root;

    public RegistrationViewHolder(View itemView) {
        super(itemView);
        this.registerButton = itemView.findViewById(R.id.registerButton);
        this.registerText = itemView.findViewById(R.id.register_text);
        this.root = itemView.findViewById(R.id.home_register_root);

        // Each animation frame invalidates the root so the scrim is redrawn at the current
        // animated value.
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                root.invalidate();
            }
        };

        final ValueAnimator fadeIn = EditModeAnimationFactory.createScrimFadeInAnimation();
        final ValueAnimator fadeOut = EditModeAnimationFactory.createScrimFadeOutAnimation();
        fadeIn.addUpdateListener(listener);
        fadeOut.addUpdateListener(listener);
        // The root layout receives both animators; displayScrim and hideScrim then delegate to it.
        this.root.setupScrim(fadeIn, fadeOut);
    }

    public void setVisibility(int visibility) {
        // Only the button and text change visibility; the item view itself keeps its own
        // visibility.
        registerButton.setVisibility(visibility);
        registerText.setVisibility(visibility);
    }

    @Override
    public void displayScrim() {
        root.displayScrim();
    }

    @Override
    public void hideScrim() {
        root.hideScrim();
    }
}
