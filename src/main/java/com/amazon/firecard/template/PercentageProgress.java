package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Should be used when progress can be represented as a percentage, e.g. as in a file download progress indicator.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class PercentageProgress extends BaseProgress {

    /**
     * @param progress value between 0 and 100 representing the progress meter.
     */
    @JsonCreator
    public PercentageProgress(@JsonProperty("progress") final int progress) {
        super(progress, 100);
    }

    @Override
    public Progress copy() {
        return new PercentageProgress(getProgress());
    }
}
