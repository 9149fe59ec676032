/*
 * Carries a web link on top of the shared Action fields. Builder keeps the uri and display text,
 * create() turns them into an instance, and validate() checks the uri of the created action.
 * copy(), equals() and hashCode() each add the uri to what the base Action handles.
 */
package com.amazon.firecard.action;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Denotes an action used to launch a web link.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
@SuppressWarnings("unused")
public final class WebUriAction extends Action {

    /**
     * Set by the builder or copy constructor; the no-argument constructor leaves it null for
     * deserialization to fill.
     */
    private String uri;

    /**
     * Needed for Jackson deserialization
     */
    WebUriAction() {
        super();
    }

    WebUriAction(Builder builder) {
        super(builder);
        this.uri = builder.uri;
    }

    WebUriAction(WebUriAction action) {
        super(action);
        // Sharing the String reference is enough for a copy, since Strings are immutable.
        this.uri = action.uri;
    }

    @Override
    public WebUriAction copy() {
        return new WebUriAction(this);
    }

    public String getUri() {
        return uri;
    }

    // ---Framework methods
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null uri adds 0, so two null-uri actions with equal base state hash alike, matching
        // the null rule in equals.
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        return result;
    }

    @SuppressWarnings({ "EqualsWhichDoesntCheckParameterClass", "SimplifiableIfStatement" })
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Base fields must match before the uri is compared.
        if (!(o instanceof WebUriAction && super.equals(o))) {
            return false;
        }

        WebUriAction that = (WebUriAction)o;

        // Two null uris count as equal; a null and a non-null uri do not.
        return uri != null ? uri.equals(that.uri) : that.uri == null;
    }

    @Override
    public String toString() {
        return "WebUriAction{" + "uri='" + uri + '\'' + '}';
    }

    /**
     * Builder class for {@link WebUriAction} objects
     */
    @SuppressWarnings("WeakerAccess") // Need public access
    public static final class Builder extends Action.Builder<WebUriAction, Builder> {

        private final String uri;

        /**
         * Builder for {@link WebUriAction} object
         *
         * @param uri
         *        String uri linked to this action
         * @param displayText
         *        String presented to the user as button text
         */
        public Builder(String uri, String displayText) {
            super(displayText);
            this.uri = uri;
        }

        @Override
        protected WebUriAction create() {
            return new WebUriAction(this);
        }

        @Override
        protected void validate(WebUriAction action) throws ValidationException {
            // Only the uri is checked here; this override does not call super.validate.
            ValidationUtils.checkNotEmpty(action.uri, "uri");
        }

        @Override
        protected WebUriAction.Builder getBuilder() {
            return this;
        }
    }
}
