package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A UserInfoTemplate has a user's image and optional text related to their profile.
 */
public final class UserInfoTemplate extends BaseTemplate {

    /**
     * userItem is required and checked in validate. Both info items are optional and may be null.
     */
    private UserItem userItem;
    private TextItem primaryInfoItem;
    private TextItem secondaryInfoItem;

    @SuppressWarnings("unused")
    UserInfoTemplate() {}

    private UserInfoTemplate(final Builder builder) {
        super(builder);
        userItem = builder.userItem;
        primaryInfoItem = builder.primaryInfoItem;
        secondaryInfoItem = builder.secondaryInfoItem;
    }

    /**
     * Copy constructor behind copy(). Each nested item goes through CopyUtils.copy.
     */
    private UserInfoTemplate(final UserInfoTemplate template) {
        super(template);
        userItem = CopyUtils.copy(template.userItem);
        primaryInfoItem = CopyUtils.copy(template.primaryInfoItem);
        secondaryInfoItem = CopyUtils.copy(template.secondaryInfoItem);
    }

    @Override
    public UserInfoTemplate copy() {
        return new UserInfoTemplate(this);
    }

    /**
     * @return the user item.
     */
    public UserItem getUserItem() {
        return userItem;
    }

    /**
     * @return the text primary info item if available; else, null;
     */
    public TextItem getPrimaryInfo() {
        return this.primaryInfoItem;
    }

    /**
     * @return the text secondary info item if available; else, null;
     */
    public TextItem getSecondaryInfo() {
        return this.secondaryInfoItem;
    }


    @Override
    public int getItemCount() {
        // The user item always counts as one, and each info item adds one only when set. Example:
        // primary set and secondary null gives 2.
        return 1 + ((primaryInfoItem != null) ? 1 : 0) + ((secondaryInfoItem != null) ? 1 : 0);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // Only the avatar is reported as an image, since the info items are text. This relies on
        // userItem being non-null, which validate enforces for built templates.
        return Collections.singletonList(userItem.getAvatarItem());
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null || obj.getClass() != UserInfoTemplate.class) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        final UserInfoTemplate that = (UserInfoTemplate) obj;
        return Objects.equals(this.userItem, that.userItem) &&
                Objects.equals(this.primaryInfoItem, that.primaryInfoItem) &&
                Objects.equals(this.secondaryInfoItem, that.secondaryInfoItem);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(userItem);
        result = 31 * result + Objects.hashCode(primaryInfoItem);
        result = 31 * result + Objects.hashCode(secondaryInfoItem);
        return result;
    }

    @Override
    public boolean removeItem(Item item) {
        // Not removeable
        return false;
    }

    /**
     * The constructor is package-private, so concrete subclasses must live in this package.
     * Callers obtain them through UserInfoTemplateFactory.
     */
    public abstract static class Builder extends BaseTemplate.Builder<UserInfoTemplate, Builder> {

        private final UserItem userItem;
        private TextItem primaryInfoItem;
        private TextItem secondaryInfoItem;

        /**
         * Create an instance of {@link Builder}.
         *
         * @param templateId
         *        The ID of the template being built.
         * @param userItem
         *        The user item of the template.
         */
        Builder(final int templateId, final UserItem userItem) {
            super(templateId);
            this.userItem = userItem;
        }

        /**
         * Set the full text information to be displayed.
         *
         * @param primaryInfoItem
         *        A {@link Item} containing text information.
         *
         * @return This builder instance.
         */
        public final Builder withPrimaryInfo(final TextItem primaryInfoItem) {
            // Passing null clears a previously set value. getItemCount and equals then treat it as
            // absent.
            this.primaryInfoItem = primaryInfoItem;
            return getBuilder();
        }

        /**
         * Set the full text information to be displayed.
         *
         * @param secondaryInfoItem
         *        A {@link Item} containing text information.
         *
         * @return This builder instance.
         */
        public final Builder withSecondaryInfo(final TextItem secondaryInfoItem) {
            this.secondaryInfoItem = secondaryInfoItem;
            return getBuilder();
        }

        @Override
        protected final UserInfoTemplate create() {
            return new UserInfoTemplate(this);
        }

        @Override
        protected void validate(final UserInfoTemplate template) throws ValidationException {
            // Only userItem is mandatory. Missing info items are allowed.
            ValidationUtils.checkNotNull(template.userItem, "userItem");
        }

        @Override
        protected final Builder getBuilder() {
            return this;
        }
    }
}
