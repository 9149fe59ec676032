/*
 * Extends Item with an optional style string for a rendered button. The Builder stores the style,
 * create() passes the builder to the private constructor, and validate() checks the built
 * instance. copy() goes through the copy constructor, and equals and hashCode add the style to the
 * inherited Item state.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * Class holding external parameters of a rendered button.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class ButtonItem extends Item {

    /**
     * Stays null when the builder never set a style.
     */
    private String buttonStyle;

    protected ButtonItem() {
    }

    private ButtonItem(ButtonItem buttonItem) {
        super(buttonItem);
        // Sharing the reference is enough because String is immutable.
        this.buttonStyle = buttonItem.buttonStyle;
    }

    private ButtonItem(ButtonItem.Builder builder) {
        super(builder);
        this.buttonStyle = builder.buttonStyle;
    }

    /**
     * Get the desired button style
     *
     * @return a string representing the button style. May be null.
     */
    public String getButtonStyle() {
        return buttonStyle;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ButtonItem && super.equals(object)) {
            ButtonItem that = (ButtonItem) object;
            return Objects.equals(buttonStyle, that.buttonStyle) && super.equals(that);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Objects.hash treats a null style as 0, so two buttons without a style and with equal
        // Item state hash alike.
        return Objects.hash(super.hashCode(), buttonStyle);
    }

    @Override
    public ButtonItem copy() {
        return new ButtonItem(this);
    }

    /**
     * Builder for creating a ButtonItem.
     */
    public static final class Builder extends
        Item.Builder<ButtonItem, Builder> {

        private String buttonStyle;

        public Builder withButtonStyle(String buttonStyle) {
            this.buttonStyle = buttonStyle;
            return this;
        }

        @Override
        protected ButtonItem create() {
            return new ButtonItem(this);
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected void validate(ButtonItem instance) throws ValidationException {
            // Only the primary action is required here, so a button with a null style still
            // passes.
            ValidationUtils.checkNotNull(instance.getPrimaryAction(), "primaryAction");
        }
    }
}
