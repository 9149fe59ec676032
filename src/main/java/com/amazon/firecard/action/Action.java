package com.amazon.firecard.action;

import com.amazon.firecard.template.utils.BaseBuilder;
import com.amazon.firecard.template.utils.Copyable;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * Base class of what happens when a card element is selected. An action carries the text that
 * describes it, an optional type that tells the consumer what kind of action it is, and whether
 * it is enabled.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public abstract class Action implements Copyable {

    private String displayText;
    private String actionType;
    private boolean enabled = true;

    /**
     * Create an Action for deserialization.
     */
    protected Action() {
    }

    Action(Builder<? extends Action, ? extends Builder> builder) {
        this.displayText = builder.displayText;
        this.actionType = builder.actionType;
        this.enabled = builder.enabled;
    }

    Action(Action action) {
        this.displayText = action.displayText;
        this.actionType = action.actionType;
        this.enabled = action.enabled;
    }

    @Override
    public abstract Action copy();

    /**
     * @return the text that describes this action to the user
     */
    public String getDisplayText() {
        return displayText;
    }

    /**
     * @return the type of this action, or <code>null</code> if none was set
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * @return <code>true</code> if the action can be run (the default)
     */
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Action)) {
            return false;
        }
        final Action that = (Action) o;
        return enabled == that.enabled
                && Objects.equals(displayText, that.displayText)
                && Objects.equals(actionType, that.actionType);
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(displayText);
        result = 31 * result + Objects.hashCode(actionType);
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }

    /**
     * Builder for {@link Action} objects. The display text must not be empty.
     *
     * @param <T> Class of the action to construct
     * @param <B> Class of the action's builder
     */
    public abstract static class Builder<T extends Action, B extends Builder>
            extends BaseBuilder<T, B> {
        private final String displayText;
        private String actionType;
        private boolean enabled = true;

        public Builder(String displayText) {
            this.displayText = displayText;
        }

        public B withActionType(String actionType) {
            this.actionType = actionType;
            return getBuilder();
        }

        public B withEnabled(boolean enabled) {
            this.enabled = enabled;
            return getBuilder();
        }

        @Override
        protected void validate(T action) throws ValidationException {
            ValidationUtils.checkNotEmpty(action.getDisplayText(), "display text");
        }
    }
}
