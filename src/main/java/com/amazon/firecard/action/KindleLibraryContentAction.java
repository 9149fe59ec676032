package com.amazon.firecard.action;

import com.amazon.firecard.kcpmodels.BookType;
import com.amazon.firecard.kcpmodels.internal.AmznBookID;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the action for fetching the contents of a given book from user's Kindle Library. When this action has been
 * performed user should be able to read the contents of Kindle book that this action refers to.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
@SuppressWarnings("unused")
public class KindleLibraryContentAction extends Action {

    /**
     * ASIN of book to fetch content for. Must not be empty.
     */
    private String asin;

    /**
     * Type of book to fetch content for. Must not be null.
     */
    private BookType type;

    /**
     * Serialized form of asin/book type. Must not be empty.
     */
    private String bookId;

    /**
     * Reference to Metrics Marker. May be null.
     */
    private String refMarker;

    /**
     * Miscellaneous key-value pairs of additional data about Kindle Library Contents. May be null.
     */
    private Map<String, Object> extras;

    /**
     * Needed for Jackson deserialization
     */
    @SuppressWarnings("unused")
    KindleLibraryContentAction() {
        super();
    }

    KindleLibraryContentAction(Builder builder) {
        super(builder);
        this.asin = builder.asin;
        this.type = builder.type;
        this.bookId = new AmznBookID(asin, type).getSerializedForm();
        this.refMarker = builder.refMarker;
        this.extras = builder.extras != null ? new HashMap<>(builder.extras) : null;
    }

    KindleLibraryContentAction(KindleLibraryContentAction action) {
        super(action);
        this.asin = action.asin;
        this.type = action.type;
        this.bookId = action.bookId;
        this.refMarker = action.refMarker;
        this.extras = action.extras;
    }

    @Override
    public KindleLibraryContentAction copy() {
        return new KindleLibraryContentAction(this);
    }

    public String getAsin() {
        return asin;
    }

    public BookType getType() {
        return type;
    }

    public String getBookId() {
        return bookId;
    }

    public String getRefMarker() {
        return refMarker;
    }

    public Map<String, Object> getExtras() {
        return this.extras != null ? Collections.unmodifiableMap(this.extras) : Collections.emptyMap();
    }

    public Object getExtra(String key) {
        return getExtras().get(key);
    }

    /**
     * Builder class for {@link KindleLibraryContentAction} objects
     * <p>
     * Sample:
     * </p>
     *
     * <pre>
     * {@code
     * KindleLibraryContentAction library = new KindleLibraryContentAction.Builder(asin, BookType, refMarker, "VIEW")
     *         .withExtra(< key >, < value >) // Extras can be added like so
     *         .build();
     * }
     * </pre>
     */
    public static final class Builder extends Action.Builder<KindleLibraryContentAction, Builder> {

        private String asin;
        private BookType type;
        private String refMarker;
        private Map<String, Object> extras;

        /**
         * Creates a new Builder with required parameters.
         * 
         * @param asin
         *        String Amazon Standard Item Number of the book to fetch content for. This cannot be null or empty.
         * @param type
         *        Type of book to fetch content for. This cannot be null.
         * @param refMarker
         *        Reference to Metrics Marker. This may be null or empty.
         * @param displayText
         *        The text to be displayed for the card. This cannot be null or empty.
         */
        public Builder(String asin, BookType type, String refMarker, String displayText) {
            super(displayText);
            this.asin = asin;
            this.type = type;
            this.refMarker = refMarker;
        }

        /**
         * Sets the ASIN of book to fetch content for.
         * 
         * @param asin
         *        ASIN of book to fetch content for.
         */
        public Builder withAsin(String asin) {
            this.asin = asin;
            return this;
        }

        /**
         * Sets the type of book to fetch content for.
         * 
         * @param type
         *        Type of book to fetch content for.
         */
        public Builder withType(BookType type) {
            this.type = type;
            return this;
        }

        /**
         * Sets the reference to metrics marker.
         * 
         * @param refMarker
         *        Reference to metrics marker.
         */
        public Builder withRefMarker(String refMarker) {
            this.refMarker = refMarker;
            return this;
        }

        /**
         * Adds a key/value pair to {@link #extras}
         * 
         * @param key
         *        the key for the extra.
         * @param value
         *        the object for the extra.
         */
        public Builder withExtra(String key, Object value) {
            if (extras == null) {
                extras = new HashMap<>();
            }
            extras.put(key, value);
            return this;
        }

        @Override
        protected KindleLibraryContentAction create() {
            return new KindleLibraryContentAction(this);
        }

        @Override
        @SuppressWarnings("RedundantThrows")
        protected void validate(KindleLibraryContentAction action) throws ValidationException {
            super.validate(action);

            ValidationUtils.checkNotEmpty(action.getAsin(), "ASIN");
            ValidationUtils.checkNotNull(action.getType(), "BookType");
            ValidationUtils.checkNotEmpty(action.getBookId(), "Book ID");
        }

        @Override
        protected KindleLibraryContentAction.Builder getBuilder() {
            return this;
        }
    }
}
