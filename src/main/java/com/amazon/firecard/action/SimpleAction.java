package com.amazon.firecard.action;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A base action that is built with only a display text. This class works with {@link Action.Builder}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
@SuppressWarnings("unused")
public class SimpleAction extends Action {

    /**
     * Needed for Jackson deserialization
     */
    private SimpleAction() {
        super();
    }

    SimpleAction(Builder builder) {
        super(builder);
    }

    SimpleAction(Action action) {
        super(action);
    }

    @Override
    public Action copy() {
        return new SimpleAction(this);
    }

    /**
     * Builder class for {@link SimpleAction} objects
     */
    @SuppressWarnings("WeakerAccess") // Need public access
    public static final class Builder extends Action.Builder<SimpleAction, Builder> {
        public Builder(String displayText) {
            super(displayText);
        }

        @Override
        protected SimpleAction create() {
            return new SimpleAction(this);
        }

        @Override
        protected SimpleAction.Builder getBuilder() {
            return this;
        }
    }
}
