package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.Copyable;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * This is a **Tag Interface** representing descriptive cells that can be a part of a
 * template.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public interface Cell extends Copyable {
}
