package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * FilterCategoryRule interface to support polymorphism Pass the
 * discriminating field as property to distinguish between different FilterCategoryRules
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.MINIMAL_CLASS,
        include = JsonTypeInfo.As.PROPERTY,
        property = "__type")
@JsonSubTypes({
        // The "__type" value is derived from the generated class name relative to this package, so
        // renaming or moving that class changes the wire format.
        @JsonSubTypes.Type(value = AutoValue_IncompatibleFilterCategoryRule.class,
                name = "IncompatibleFilterCategoryRule")
})
public interface FilterCategoryRule {

    /**
     * Get the applyOrder
     *
     * @return applyOrder
     */
    int applyOrder();

    /**
     * Get the filterIds
     *
     * @return filterIds
     */
    List<String> filterIds();
}
