/*
 * Marks context types that Jackson handles polymorphically, writing and reading a "__type"
 * property that names each concrete class.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.MINIMAL_CLASS,
        include = JsonTypeInfo.As.PROPERTY,
        property = "__type")
public interface ConsumerContext {
    // Marker interface for consumer contexts
}
