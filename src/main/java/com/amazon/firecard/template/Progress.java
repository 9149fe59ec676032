package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.Copyable;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * How far the content of an item has been consumed, out of a maximum.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public interface Progress extends Copyable {

    int getProgress();

    int getMaxProgress();

    @Override
    Progress copy();
}
