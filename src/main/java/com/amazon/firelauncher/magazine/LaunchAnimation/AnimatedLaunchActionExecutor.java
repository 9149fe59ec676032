package com.amazon.firelauncher.magazine.LaunchAnimation;

import android.view.View;

import androidx.annotation.NonNull;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firelauncher.utils.ActionExecutorWrapper;

/**
 * This executor listens to actions from cards and handles triggering the appropriate launch animation from the {@link LaunchAnimationDelegator}.
 * It then delegates to a wrapped {@link ActionExecutor} to handle the actual handling of the action.
 */
public class AnimatedLaunchActionExecutor extends ActionExecutorWrapper {
    private final LaunchAnimationDelegator animationDelegator;

    public AnimatedLaunchActionExecutor(
            final @NonNull ActionExecutor wrappedExecutor,
            final @NonNull LaunchAnimationDelegator animationDelegator
    ) {
        super(wrappedExecutor);
        this.animationDelegator = animationDelegator;
    }

    @NonNull
    @Override
    public Action onExecute(final View view, @NonNull final Action action, final Template template, final Item item) {
        final String actionType = action.getActionType();
        // A missing action type or "LAUNCH" is treated as a launch and animated.
        if (actionType == null || actionType.equals("LAUNCH")) {
            // The delegator must not return null here. NullLaunchAnimationDelegate.INSTANCE stands
            // in when no animation is wanted.
            animationDelegator.getLaunchAnimationDelegate().animateLaunch();
        }

        // The animation starts before the wrapped executor runs the action. The wrapped result is
        // returned for every action type.
        return super.onExecute(view, action, template, item);
    }
}
