package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * IncompatibleFilterCategoryRule object containing applyOrder, filterIds,
 * and incompatibleFilterCategoryIds
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_IncompatibleFilterCategoryRule.Builder.class)
public abstract class IncompatibleFilterCategoryRule implements FilterCategoryRule {

    /**
     * Invoke AutoValue's builder interface
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // applyOrder is a primitive int, but build() still throws if it was never set. JSON
        // without "applyOrder" therefore fails instead of defaulting to 0. Under Jackson's default
        // settings, an explicit null for it becomes 0. filterIds and incompatibleFilterCategoryIds
        // are also required and may not be null, so send an empty list when there is nothing to
        // list.
        return new AutoValue_IncompatibleFilterCategoryRule.Builder();
    }

    /**
     * Get the applyOrder
     *
     * @return applyOrder
     */
    @Override
    @JsonProperty("applyOrder")
    public abstract int applyOrder();

    /**
     * Get the filterIds
     *
     * @return filterIds
     */
    @Override
    @JsonProperty("filterIds")
    public abstract List<String> filterIds();

    /**
     * Get the incompatibleFilterCategoryIds
     *
     * @return incompatibleFilterCategoryIds
     */
    @JsonProperty("incompatibleFilterCategoryIds")
    public abstract List<String> incompatibleFilterCategoryIds();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set the applyOrder
         *
         * @param applyOrder applyOrder to be set
         * @return current builder object
         */
        @JsonProperty("applyOrder")
        Builder applyOrder(int applyOrder);

        /**
         * Set the filterIds
         *
         * @param filterIds filterIds to be set
         * @return current builder object
         */
        @JsonProperty("filterIds")
        Builder filterIds(List<String> filterIds);

        /**
         * Set the incompatibleFilterCategoryIds
         *
         * @param incompatibleFilterCategoryIds incompatibleFilterCategoryIds to be set
         * @return current builder object
         */
        @JsonProperty("incompatibleFilterCategoryIds")
        Builder incompatibleFilterCategoryIds(List<String> incompatibleFilterCategoryIds);

        /**
         * Build an IncompatibleFilterCategoryRule object
         *
         * @return IncompatibleFilterCategoryRule immutable object instance
         */
        IncompatibleFilterCategoryRule build();
    }
}
