package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A UserItem provides information about a user.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class UserItem extends Item {

    public static final String USER_SCHEME = "user://";
    public static final String USER_AVATAR_PATH = "avatar";

    private String titleFmt;
    private ImageItem avatarItem;

    private static final ImageItem.Location AVATAR_LOCATION = new ImageItem.Location.Builder(
            USER_SCHEME + USER_AVATAR_PATH, USER_SCHEME + USER_AVATAR_PATH).build();

    /**
     * Matches the literal text ${userName}. The $ and braces are escaped because they are regex
     * metacharacters.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$\\{userName\\}");

    UserItem() {}

    UserItem(final Builder builder) {
        super(builder);
        titleFmt = builder.titleFmt;
        avatarItem = builder.avatarItem;
    }

    UserItem(final UserItem item) {
        super(item);
        // Strings are immutable, so titleFmt can be shared. Only the avatar goes through
        // CopyUtils.copy.
        titleFmt = item.titleFmt;
        avatarItem = CopyUtils.copy(item.avatarItem);
    }

    /**
     * Returns the text string to be displayed as a title.
     * If titleFmt is provided and is not empty, the string is formatted by replacing any ${userName} instances
     * with value of userName. The ${userName} value is replaced with the specified user name or removed if userName
     * is null. Otherwise returns the value of userName, or an empty string if it is null.
     *
     * @param userName
     *        A user name that can be used to replace occurrences of ${userName} in titleFmt if it is specified.
     *
     * @return The displayable text string.
     */
    public String getTitle(final String userName) {
        // With a null or empty format, the title is just userName, or "" when that is null.
        if (titleFmt == null || titleFmt.isEmpty()) {
            return (userName != null) ? userName : "";
        } else {
            final Matcher matcher = PLACEHOLDER_PATTERN.matcher(titleFmt);
            // find() only tests for a placeholder. replaceAll resets the matcher, so every
            // occurrence is still replaced, including the first one found here.
            if (!matcher.find()) {
                // placeholder not used
                return titleFmt;
            }

            if (userName == null) {
                // Example: format "Hi ${userName}!" with a null userName gives "Hi !", because the
                // surrounding text and spaces stay.
                return matcher.replaceAll("");
            } else {
                // Example: format "Hi ${userName}" with userName "guest" gives "Hi guest".
                return matcher.replaceAll(Matcher.quoteReplacement(userName));
            }
        }
    }

    /**
     * Get the image item.
     *
     * @return the image item.
     */
    public ImageItem getAvatarItem() {
        return avatarItem;
    }

    @Override
    public UserItem copy() {
        return new UserItem(this);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null || obj.getClass() != UserItem.class) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        final UserItem that = (UserItem) obj;
        return Objects.equals(this.titleFmt, that.titleFmt) &&
                Objects.equals(this.avatarItem, that.avatarItem);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(titleFmt);
        result = 31 * result + Objects.hashCode(avatarItem);
        return result;
    }

    /**
     * Builder for the {@link UserItem}.
     */
    public static final class Builder extends Item.Builder<UserItem, Builder> {

        private String titleFmt;
        private ImageItem avatarItem;

        private final String avatarContentDescription;
        private ValidationException avatarValidationException;

        /**
         * Creates an instance of a {@link Builder}.
         *
         * @param avatarContentDescription
         *        The user avatar image content description.
         */
        public Builder(final String avatarContentDescription) {
            this.avatarContentDescription = avatarContentDescription;
        }

        /**
         * Set the text string format to be displayed as the title.
         *
         * @see UserItem#getTitle for details.
         * @param titleFmt
         *        User title format, such as hello ${userName}.
         *
         * @return This builder instance.
         */
        public Builder withTitleFormat(final String titleFmt) {
            this.titleFmt = titleFmt;
            return this;
        }

        @Override
        protected UserItem create() {
            // create() does not declare ValidationException, so a failure is stored and thrown by
            // validate. avatarItem then stays null.
            try {
                // All three locations are the fixed avatar location. Only the content description
                // comes from the caller.
                this.avatarItem = new ImageItem.Builder(AVATAR_LOCATION, AVATAR_LOCATION, AVATAR_LOCATION,
                        avatarContentDescription).build();
            } catch (final ValidationException e) {
                // Rethrown from validate()
                avatarValidationException = e;
            }

            return new UserItem(this);
        }

        @Override
        protected void validate(final UserItem item) throws ValidationException {
            if (avatarValidationException != null) {
                throw avatarValidationException;
            }
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
