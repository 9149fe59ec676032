/*
 * Represents an item holding a time in epoch milliseconds and the format string it is displayed
 * with. Values arrive only through TimeItem.Builder, whose validate rejects an item whose format
 * is null or empty. The copy constructor duplicates both fields along with the Item state. equals
 * and hashCode combine the Item comparison with the time and the format.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * A point in time (epoch milliseconds) with the text format it is shown in.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class TimeItem extends Item {

    private long time;
    private String stringFormat;

    private TimeItem() {
    }

    private TimeItem(final Builder builder) {
        super(builder);
        this.time = builder.time;
        this.stringFormat = builder.stringFormat;
    }

    private TimeItem(final TimeItem item) {
        super(item);
        this.time = item.time;
        this.stringFormat = item.stringFormat;
    }

    @Override
    public TimeItem copy() {
        return new TimeItem(this);
    }

    public long getTime() {
        return time;
    }

    public String getStringFormat() {
        return stringFormat;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Checking for TimeItem before calling super.equals keeps the cast below from failing on
        // other Item types.
        if (!(o instanceof TimeItem) || !super.equals(o)) {
            return false;
        }
        final TimeItem that = (TimeItem) o;
        return time == that.time && Objects.equals(stringFormat, that.stringFormat);
    }

    @Override
    public int hashCode() {
        // Mixes the base hash with the time and the format, which are the same fields equals
        // compares.
        return 31 * super.hashCode() + Objects.hash(time, stringFormat);
    }

    /**
     * Builder for {@link TimeItem} objects. The format must not be empty.
     */
    public static final class Builder extends Item.Builder<TimeItem, Builder> {
        private final long time;
        private final String stringFormat;

        public Builder(final long time, final String stringFormat) {
            this.time = time;
            this.stringFormat = stringFormat;
        }

        @Override
        protected TimeItem create() {
            return new TimeItem(this);
        }

        @Override
        protected void validate(final TimeItem item) throws ValidationException {
            // Checks the created item, not the builder: a null format fails with "string format
            // must not be null", and "" fails with "string format must not be empty".
            ValidationUtils.checkNotEmpty(item.stringFormat, "string format");
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
