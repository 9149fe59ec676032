package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = AutoValue_ParentalControlContext.Builder.class)
public abstract class ParentalControlContext {

    /**
     * Invoke AutoValue's builder interface
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // build() throws when isEnabled or isMatureContentBlocked was never set, and their setters
        // reject null. blockedContentTypes stays null when its key is missing or null, so readers
        // must check for null instead of expecting an empty list.
        return new AutoValue_ParentalControlContext.Builder();
    }

    /**
     * Get `isEnabled`.
     * This is a boolean that specifies if parental control is enabled or disabled.
     *
     * @return IsEnabled.
     */
    @JsonProperty("isEnabled")
    public abstract Boolean isEnabled();

    /**
     * Get `isMatureContentBlocked`.
     * This is a boolean value that specifies whether mature content is blocked.
     *
     * @return isMatureContentBlocked.
     */
    @JsonProperty("isMatureContentBlocked")
    public abstract Boolean isMatureContentBlocked();

    /**
     * Get `blockedContentTypes`.
     * List of content types that are blocked.
     *
     * @return BlockedContentTypes.
     */
    @JsonProperty("blockedContentTypes")
    @Nullable
    public abstract List<String> blockedContentTypes();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set `isEnabled`.
         *
         * @param isEnabled to be set.
         * @return current builder object
         */
        @JsonProperty("isEnabled")
        Builder isEnabled(Boolean isEnabled);

        /**
         * Set `isMatureContentBlocked`.
         *
         * @param isMatureContentBlocked to be set.
         * @return current builder object
         */
        @JsonProperty("isMatureContentBlocked")
        Builder isMatureContentBlocked(Boolean isMatureContentBlocked);

        /**
         * Set `blockedContentTypes`.
         *
         * @param blockedContentTypes to be set.
         * @return current builder object
         */
        @JsonProperty("blockedContentTypes")
        Builder blockedContentTypes(@Nullable List<String> blockedContentTypes);

        /**
         * Build an ParentalControlContext object.
         *
         * @return ParentalControlContext immutable object instance.
         */
        ParentalControlContext build();
    }
}
