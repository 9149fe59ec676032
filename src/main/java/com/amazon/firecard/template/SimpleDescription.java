/*
 * Holds three TextItem lines behind the Description interface. The builder takes all three texts
 * up front, and creation hands them over by reference. copy() instead duplicates each text through
 * CopyUtils, giving a description that shares no TextItem with its source. Equality and hashing
 * cover exactly the three texts.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.BaseBuilder;
import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * A {@link Description} of three text items, as shown in a detail drawer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class SimpleDescription implements Description {
    private TextItem primaryText;
    private TextItem secondaryText;
    private TextItem tertiaryText;

    /**
     * Used for deserialization
     */
    @SuppressWarnings("unused")
    private SimpleDescription() {
    }

    /**
     * Takes the builder's references directly with no copy, so a TextItem passed to the builder is
     * the very object the description holds.
     */
    private SimpleDescription(final Builder builder) {
        primaryText = builder.primaryText;
        secondaryText = builder.secondaryText;
        tertiaryText = builder.tertiaryText;
    }

    private SimpleDescription(final SimpleDescription description) {
        primaryText = CopyUtils.copy(description.primaryText);
        secondaryText = CopyUtils.copy(description.secondaryText);
        tertiaryText = CopyUtils.copy(description.tertiaryText);
    }

    @Override
    public SimpleDescription copy() {
        return new SimpleDescription(this);
    }

    @Override
    public TextItem getPrimaryText() {
        return primaryText;
    }

    @Override
    public TextItem getSecondaryText() {
        return secondaryText;
    }

    @Override
    public TextItem getTertiaryText() {
        return tertiaryText;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // instanceof is enough here because the class is final, so no subclass can make equals
        // asymmetric.
        if (!(other instanceof SimpleDescription)) {
            return false;
        }
        final SimpleDescription that = (SimpleDescription) other;
        return Objects.equals(primaryText, that.primaryText)
                && Objects.equals(secondaryText, that.secondaryText)
                && Objects.equals(tertiaryText, that.tertiaryText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(primaryText, secondaryText, tertiaryText);
    }

    /**
     * Builder for {@link SimpleDescription}. All three texts are required.
     */
    public static final class Builder extends BaseBuilder<SimpleDescription, Builder> {
        /**
         * These fields are final and set only in the constructor. A builder's texts therefore
         * cannot change, and every build from it carries the same three references.
         */
        private final TextItem primaryText;
        private final TextItem secondaryText;
        private final TextItem tertiaryText;

        public Builder(final TextItem primaryText, final TextItem secondaryText, final TextItem tertiaryText) {
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
            this.tertiaryText = tertiaryText;
        }

        @Override
        protected SimpleDescription create() {
            return new SimpleDescription(this);
        }

        @Override
        protected void validate(final SimpleDescription description) throws ValidationException {
            ValidationUtils.checkNotNull(description.primaryText, "primaryText");
            ValidationUtils.checkNotNull(description.secondaryText, "secondaryText");
            ValidationUtils.checkNotNull(description.tertiaryText, "tertiaryText");
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
