package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.concurrent.TimeUnit;

/**
 * Base implementation of {@link TimeProgress}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class SimpleTimeProgress extends BaseProgress implements TimeProgress {
    private TimeUnit unit;

    public SimpleTimeProgress(final int progress, final int maxProgress) {
        this(progress, maxProgress, TimeUnit.SECONDS);
    }

    /**
     * Create a new <code>SimpleTimeProgress</code> object.
     *
     * @param progress    Time progress, measured in the given unit
     * @param maxProgress Maximum progress, measured in progress units
     * @param unit        Time unit used to describe the progress
     */
    @JsonCreator
    public SimpleTimeProgress(
            @JsonProperty("progress") final int progress,
            @JsonProperty("maxProgress") final int maxProgress,
            @JsonProperty("unit") final TimeUnit unit) {
        super(progress, maxProgress);
        this.unit = unit;
    }

    @Override
    public TimeUnit getUnit() {
        return unit;
    }

    @Override
    public TimeProgress copy() {
        return new SimpleTimeProgress(getProgress(), getMaxProgress(), unit);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SimpleTimeProgress)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        SimpleTimeProgress other = (SimpleTimeProgress) obj;
        return unit.equals(other.getUnit());
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + unit.hashCode();
    }
}
