package com.amazon.firecard.template.metadata;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Base class of the extra, content-specific data an
 * {@link com.amazon.firecard.template.ImageItem} can carry.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public abstract class Metadata {
}
