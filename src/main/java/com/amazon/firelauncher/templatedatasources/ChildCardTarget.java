package com.amazon.firelauncher.templatedatasources;

import androidx.annotation.NonNull;

import com.amazon.firelauncher.Targets;

/**
 * Utility class to determine the child target of a card.
 */
public class ChildCardTarget {
    /**
     * Static helper only; no instances.
     */
    private ChildCardTarget() {
        // not supported
    }

    /**
     * Returns the child target for the given {@code parentCard}.
     * @param parentCard the parent with a child target
     * @return the child target
     */
    public static @NonNull String getChildTarget(@NonNull final LauncherCard parentCard) {
        // The child target is built from the parent's target, producer ID and card ID together.
        return Targets.getChildTarget(parentCard.getTarget(), parentCard.getProducerId(), parentCard.getCardId());
    }
}
