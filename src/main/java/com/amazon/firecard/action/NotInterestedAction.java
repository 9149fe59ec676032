package com.amazon.firecard.action;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * This action allows users to dismiss content that they're no longer interested in e.g. a Web Series, a livestream
 * event, a movie.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
@SuppressWarnings("unused")
public class NotInterestedAction extends Action {

    /**
     * Feedback from user for dismissing
     */
    private String userFeedback;

    /**
     * ID of dismissed content
     */
    private String contentId;

    /**
     * Type of ID of dismissed content
     */
    private IdType idType;

    /**
     * Needed for Jackson deserialization
     */
    NotInterestedAction() {
        super();
    }

    NotInterestedAction(Builder builder) {
        super(builder);
        this.userFeedback = builder.userFeedback;
        this.contentId = builder.contentId;
        this.idType = builder.idType;
    }

    NotInterestedAction(NotInterestedAction action) {
        super(action);
        this.userFeedback = action.userFeedback;
        this.contentId = action.contentId;
        this.idType = action.idType;
    }

    public String getUserFeedback() {
        return userFeedback;
    }

    public String getContentId() {
        return contentId;
    }

    public IdType getIdType() {
        return idType;
    }

    @Override
    public NotInterestedAction copy() {
        return new NotInterestedAction(this);
    }

    // ---Framework methods
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(userFeedback);
        result = 31 * result + Objects.hashCode(contentId);
        result = 31 * result + Objects.hashCode(idType);
        return result;
    }

    @SuppressWarnings({ "EqualsWhichDoesntCheckParameterClass", "RedundantIfStatement" })
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NotInterestedAction && super.equals(o))) {
            return false;
        }

        final NotInterestedAction action = (NotInterestedAction)o;

        if (!Objects.equals(this.userFeedback, action.userFeedback)) {
            return false;
        }
        if (!Objects.equals(this.contentId, action.contentId)) {
            return false;
        }
        if (!Objects.equals(this.idType, action.idType)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "NotInterestedAction {" + "userFeedback=" + userFeedback + ", contentId=" + contentId + ", idType="
                + idType + ", }";
    }

    /**
     * Builder class for {@link NotInterestedAction} objects
     */
    @SuppressWarnings("WeakerAccess") // Need public access
    public static final class Builder extends Action.Builder<NotInterestedAction, Builder> {
        /**
         * Feedback from user for dismissing, see {@link #userFeedback}
         */
        private final String userFeedback;

        /**
         * ID of dismissed content, see {@link #contentId}
         */
        private final String contentId;

        /**
         * Type of ID of dismissed content, see {@link #idType}
         */
        private final IdType idType;

        public Builder(String displayText, String userFeedback, String contentId, IdType idType) {
            super(displayText);
            this.userFeedback = userFeedback;
            this.contentId = contentId;
            this.idType = idType;
            this.withActionType("REMOVE_FROM_HOME");
        }

        @Override
        protected NotInterestedAction create() {
            return new NotInterestedAction(this);
        }

        @Override
        protected void validate(NotInterestedAction action) throws ValidationException {
            ValidationUtils.checkNotEmpty(userFeedback, "userFeedback");
            ValidationUtils.checkNotEmpty(contentId, "contentId");
            ValidationUtils.checkNotNull(idType, "idType");
        }

        @Override
        protected NotInterestedAction.Builder getBuilder() {
            return this;
        }
    }

    /**
     * Enum of different ID types
     */
    @SuppressWarnings("WeakerAccess") // Need public access
    public enum IdType {

        /**
         * ASIN of dismissed content.
         */
        ASIN,

        /**
         * GTI of dismissed content.
         */
        GTI,

        /**
         * Free-form ID of dismissed content.
         */
        THIRD_PARTY
    }
}
