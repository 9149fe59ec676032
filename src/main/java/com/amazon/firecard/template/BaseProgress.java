package com.amazon.firecard.template;

import java.util.Objects;

/**
 * The base class for all {@link Progress} implementation
 */
abstract class BaseProgress implements  Progress {
    private int progress;

    private int maxProgress;

    /**
     * Creates a {@link BaseProgress} with the given progress and max progress.
     *
     * @param progress the progress of the item.
     * @param maxProgress the maximum progress of the item.
     */
    BaseProgress(
        int progress,
        int maxProgress) {
        if (progress < 0 || progress > maxProgress) {
            throw new IllegalArgumentException("Progress outside range [0, " + maxProgress + "]");
        }
        this.progress = progress;
        this.maxProgress = maxProgress;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseProgress)) {
            return false;
        }
        BaseProgress that = (BaseProgress) o;
        return progress == that.progress
            && maxProgress == that.maxProgress;
    }

    @Override
    public int hashCode() {
        return Objects.hash(progress, maxProgress);
    }
}
