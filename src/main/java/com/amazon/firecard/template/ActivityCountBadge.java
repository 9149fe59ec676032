package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.Copyable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * The definition of an activity count badge. The count will be shown as a badge on top
 * of the action, retrieved from the specified activity
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class ActivityCountBadge implements Copyable {

    private final String packageName;
    private final String activityName;

    /**
     * Creates an {@link ActivityCountBadge} to be used when serializing and deserializing
     * the object.
     *
     * @param packageName the package name of the app providing the count.
     * @param activityName the activity name of the app providing the count
     */
    @JsonCreator
    public ActivityCountBadge(
        @JsonProperty("packageName") String packageName,
        @JsonProperty("activityName") String activityName) {
        if (packageName == null || activityName == null
            || packageName.length() == 0 || activityName.length() == 0) {
            throw new IllegalArgumentException(
                "Invalid package or activity name specified for count badge");
        }

        this.packageName = packageName;
        this.activityName = activityName;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ActivityCountBadge) {
            ActivityCountBadge other = (ActivityCountBadge)o;
            return this.packageName.equals(other.packageName)
                && this.activityName.equals(other.activityName);
        } else {
            return false;
        }
    }

    @Override
    public Object copy() {
        return new ActivityCountBadge(packageName, activityName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, activityName);
    }
}
