package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Options menu that cards can use to list out a set of options available for an item.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class OptionsMenu extends Item {
    private String title;
    private List<Action> actions;

    /**
     * Private constructor for deserialization with Jackson.
     */
    private OptionsMenu() {}

    private OptionsMenu(final OptionsMenu.Builder builder) {
        super(builder);
        this.title = builder.title;
        this.actions = new ArrayList<>(builder.actions);
    }

    /**
     * Creates a new {@link OptionsMenu} instance by doing a property-by-property
     * copy of source bean.
     *
     * @param menu the OptionsMenu instance to be copied
     */
    private OptionsMenu(final OptionsMenu menu) {
        super(menu);
        this.title = menu.title;
        this.actions = CopyUtils.copyList(menu.actions);
    }

    /**
     * @return the title of this Options Menu.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @return A list containing all Actions appearing in this Options Menu
     */
    public List<Action> getActions() {
        return this.actions;
    }

    @Override
    public Item copy() {
        return new OptionsMenu(this);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OptionsMenu) || !super.equals(o)) {
            return false;
        }
        final OptionsMenu optionsMenu = (OptionsMenu) o;
        return Objects.equals(title, optionsMenu.title)
                && Objects.equals(actions, optionsMenu.actions)
                && super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, actions);
    }

    /**
     * Builder class for {@link OptionsMenu}.
     */
    public static final class Builder extends Item.Builder<OptionsMenu, Builder> {
        private List<Action> actions;
        private String title;

        /**
         * Constructs a Builder.
         *
         * @param title the string title of this item.
         */
        public Builder(final String title) {
            actions = new ArrayList<>();
            this.title = title;
        }

        /**
         * Adds the input action to the list of Actions associated with this item,
         * appending to the action list in {@link #actions}.
         *
         * @param action action to be added.
         * @return this instance of {@link OptionsMenu.Builder}
         */
        public OptionsMenu.Builder withAction(final Action action) {
            actions.add(action);
            return this;
        }

        /**
         * Specifies the input list of actions to be used for this item, overwriting
         * existing actions in {@link #actions}.
         *
         * @param actions action to be set.
         * @return this instance of {@link OptionsMenu.Builder}
         */
        public OptionsMenu.Builder withActions(final List<Action> actions) {
            this.actions.clear();
            this.actions.addAll(actions);
            return this;
        }

        @Override
        protected OptionsMenu create() {
            return new OptionsMenu(this);
        }

        @Override
        protected void validate(final OptionsMenu product) throws ValidationException {
            ValidationUtils.checkNotEmpty(product.title, "title");
            ValidationUtils.checkNotEmpty(product.actions, "actions");
        }

        @Override
        protected OptionsMenu.Builder getBuilder() {
            return this;
        }
    }
}
