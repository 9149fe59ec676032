package com.amazon.firecard.action;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Represents an action that can be taken on a card <strong>only when the device has network connectivity</strong>.
 * The display text of this action is the same as the display text of its base action. This allows to use this object in
 * the place of a normal {@link Action} object whenever we need to associate base action with a condition on whether
 * the device should have network.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class NetworkDependentAction extends Action {

    private Action baseAction;

    @SuppressWarnings("unused")
    NetworkDependentAction() {
    }

    private NetworkDependentAction(Builder builder) {
        super(builder);
        this.baseAction = builder.baseAction;
    }

    private NetworkDependentAction(NetworkDependentAction action) {
        super(action);
        this.baseAction = CopyUtils.copy(action.baseAction);
    }

    @Override
    public Action copy() {
        return new NetworkDependentAction(this);
    }

    public Action getBaseAction() {
        return baseAction;
    }

    /**
     * Builder for {@link NetworkDependentAction} objects. <strong>Does not support
     * {@link #withActionType(String)}</strong>
     */
    @SuppressWarnings("WeakerAccess") // Need public access
    public static final class Builder extends Action.Builder<NetworkDependentAction, Builder> {

        private final Action baseAction;

        /**
         * Builder for {@link NetworkDependentAction} objects
         * 
         * @param baseAction
         *        {@link Action} which the button is supposed to trigger. The {@link Action#displayText} for this class
         *        is same as its {@link Action#displayText}. The base action may be of any Action type
         */
        public Builder(Action baseAction) {
            super(baseAction.getDisplayText());
            this.baseAction = baseAction;
        }

        /**
         * {@inheritDoc}
         * <p>
         * As mentioned in class doc, {@link #withActionType(String)} is <strong>NOT</strong> supported in this class.
         * 
         * @throws UnsupportedOperationException
         *         on attempt to use this builder's {@link #withActionType(String)}
         */
        @SuppressWarnings("WeakerAccess")
        @Override
        public Builder withActionType(String actionType) {
            throw new UnsupportedOperationException("Cannot define the actionType of a NetworkDependentAction");
        }

        @Override
        protected NetworkDependentAction create() {
            return new NetworkDependentAction(this);
        }

        @Override
        protected void validate(NetworkDependentAction action) throws ValidationException {
            ValidationUtils.checkNotNull(action.getBaseAction(), "base action");
        }

        @Override
        protected NetworkDependentAction.Builder getBuilder() {
            return this;
        }
    }
}
