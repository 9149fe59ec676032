/*
 * Holds an item's id, primary action, optional secondary actions and details id, filled either
 * from a subclass's fluent Builder or by copying another item. The builder constructor freezes the
 * secondary list into a read-only snapshot. The copy constructor runs the actions through
 * CopyUtils and serves copy() and copyWithNewId. equals and hashCode both cover the same four
 * fields.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.utils.BaseBuilder;
import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.Copyable;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Jackson writes the concrete class name into the JSON, so the abstract Item type can be read back
 * as its subclass.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS
)
public abstract class Item implements Copyable {
    private String id;
    private Action primary;
    private List<Action> secondary;
    private String detailsId;

    protected Item() {
    }

    /**
     * Copying the list and wrapping it read-only means later calls on the builder cannot change
     * this item; the primary action is shared, not copied.
     */
    Item(Builder<? extends Item, ? extends Builder> builder) {
        this.id = builder.id;
        this.primary = builder.primary;
        this.secondary = builder.secondary == null ? null : Collections.unmodifiableList(new ArrayList<Action>(builder.secondary));
        this.detailsId = builder.detailsId;
    }

    /**
     * Actions pass through CopyUtils rather than being shared, and the copied secondary list is
     * wrapped read-only again.
     */
    Item(Item other) {
        this.id = other.id;
        this.primary = CopyUtils.copy(other.primary);
        this.secondary = other.secondary == null ? null : Collections.unmodifiableList(CopyUtils.copyList(other.secondary));
        this.detailsId = other.detailsId;
    }

    public String getId() {
        return this.id;
    }

    public Action getPrimaryAction() {
        return this.primary;
    }

    /**
     * Never returns null, though equals still tells a null list from an empty one, even though
     * both read back the same here.
     */
    public List<Action> getSecondaryActions() {
        return this.secondary == null ? Collections.emptyList() : this.secondary;
    }

    public String getDetailsId() {
        return this.detailsId;
    }

    @Override
    public abstract Item copy();

    /**
     * Only the id of the returned copy is changed; passing null gives a copy with no id.
     */
    public Item copyWithNewId(String id) {
        Item item = CopyUtils.copy(this);
        item.id = id;
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Item)) {
            return false;
        } else {
            Item item = (Item)o;
            if (this.id != null) {
                if (!this.id.equals(item.id)) {
                    return false;
                }
            } else if (item.id != null) {
                return false;
            }

            if (this.primary != null) {
                if (!this.primary.equals(item.primary)) {
                    return false;
                }
            } else if (item.primary != null) {
                return false;
            }

            if (this.secondary != null) {
                if (!this.secondary.equals(item.secondary)) {
                    return false;
                }
            } else if (item.secondary != null) {
                return false;
            }

            if (this.detailsId != null) {
                if (!this.detailsId.equals(item.detailsId)) {
                    return false;
                }
            } else if (item.detailsId != null) {
                return false;
            }

            return true;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, null-safe through Objects.hashCode, so equal
        // items get equal hashes.
        int result = Objects.hashCode(this.id);
        result = 31 * result + Objects.hashCode(this.primary);
        result = 31 * result + Objects.hashCode(this.secondary);
        result = 31 * result + Objects.hashCode(this.detailsId);
        return result;
    }

    public abstract static class Builder<I extends Item, B extends Builder> extends BaseBuilder<I, B> {
        private String id;
        private Action primary;
        private List<Action> secondary;
        private String detailsId;

        public Builder() {
        }

        public B withId(String id) {
            this.id = id;
            return this.getBuilder();
        }

        public B withPrimaryAction(Action primary) {
            this.primary = primary;
            return this.getBuilder();
        }

        /**
         * A null action is ignored, and the list is created only on the first real addition.
         */
        public B withSecondaryAction(Action secondary) {
            if (secondary != null) {
                this.ensureSecondaryActions();
                this.secondary.add(secondary);
            }

            return this.getBuilder();
        }

        /**
         * Replaces all earlier secondary actions, and a null or empty list resets the field to
         * null; passing an empty list after two withSecondaryAction calls therefore leaves no
         * secondary actions.
         */
        public B withSecondaryActions(List<Action> secondary) {
            if (secondary != null && !secondary.isEmpty()) {
                this.ensureSecondaryActions();
                // ensureSecondaryActions keeps an existing list, which may still hold actions
                // added one by one, so it must be emptied first.
                this.secondary.clear();
                this.secondary.addAll(secondary);
            } else {
                this.secondary = null;
            }

            return this.getBuilder();
        }

        public B withActions(Action primary, List<Action> secondary) {
            this.primary = primary;
            return this.withSecondaryActions(secondary);
        }

        public B withDetailsId(String detailsId) {
            this.detailsId = detailsId;
            return this.getBuilder();
        }

        public B clearSecondaryActions() {
            return this.withSecondaryActions((List<Action>) null);
        }

        private void ensureSecondaryActions() {
            if (this.secondary == null) {
                this.secondary = new ArrayList();
            }

        }
    }
}
