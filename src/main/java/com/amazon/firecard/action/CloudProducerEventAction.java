package com.amazon.firecard.action;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Indicates that an event needs to be sent to the given producers with some content.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
@SuppressWarnings("unused")
public class CloudProducerEventAction extends Action {

    /**
     * List of producer ids to send the event to. Must not be empty.
     */
    private List<String> producerIds;
    
    /**
     * Content type of the event contents. Must not be empty.
     */
    private String contentType;
    
    /**
     * Contents of the event itself. Must not be empty.
     */
    private String eventContent;
    
    /**
     * Needed for Jackson deserialization
     */
    CloudProducerEventAction() {
        super();
    }

    CloudProducerEventAction(Builder builder) {
        super(builder);
        this.producerIds = builder.producerIds;
        this.contentType = builder.contentType;
        this.eventContent = builder.eventContent;
    }

    CloudProducerEventAction(CloudProducerEventAction action) {
        super(action);
        this.producerIds = action.producerIds;
        this.contentType = action.contentType;
        this.eventContent = action.eventContent;
    }

    public List<String> getProducerIds() {
        return Collections.unmodifiableList(this.producerIds);
    }

    public String getContentType() {
        return contentType;
    }

    public String getEventContent() {
        return eventContent;
    }

    @Override
    public CloudProducerEventAction copy() {
        return new CloudProducerEventAction(this);
    }

    // ---Framework methods
    @SuppressWarnings({ "EqualsWhichDoesntCheckParameterClass", "RedundantIfStatement" })
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CloudProducerEventAction && super.equals(o))) {
            return false;
        }

        final CloudProducerEventAction action = (CloudProducerEventAction)o;

        if (!Objects.equals(this.producerIds, action.producerIds)) {
            return false;
        }
        if (!Objects.equals(this.contentType, action.contentType)) {
            return false;
        }
        if (!Objects.equals(this.eventContent, action.eventContent)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(producerIds);
        result = 31 * result + Objects.hashCode(contentType);
        result = 31 * result + Objects.hashCode(eventContent);
        return result;
    }

    @Override
    public String toString() {
        return "CloudProducerEventAction " + "{" + "producerIds=" + producerIds.toString() + ", contentType=\"" + contentType + "\"" + ", eventContent=\"" + eventContent + "\"" + "}";
    }

    /**
     * Builder class for {@link CloudProducerEventAction} objects
     */
    @SuppressWarnings("WeakerAccess") // Need public access
    public static final class Builder extends Action.Builder<CloudProducerEventAction, Builder> {

        private List<String> producerIds;
        private String contentType;
        private String eventContent;

        /**
         * Creates a new Builder with required parameters.
         * 
         * @param producerIds
         *        list of producer ids. This cannot be null or empty.
         * @param contentType
         *        Content type of eventContent. This cannot be null or empty.
         * @param eventContent
         *        Contents of the event. This cannot be null or empty.
         * @param displayText
         *        the text to be displayed for the card. This cannot be null or empty.
         */
        public Builder(List<String> producerIds, String contentType, String eventContent, String displayText) {
            super(displayText);
            this.producerIds = producerIds;
            this.contentType = contentType;
            this.eventContent = eventContent;
        }

        @Override
        protected CloudProducerEventAction create() {
            return new CloudProducerEventAction(this);
        }

        @Override
        protected void validate(CloudProducerEventAction action) throws ValidationException {
            super.validate(action);
            ValidationUtils.checkNotEmpty(action.producerIds, "producer ids");
            ValidationUtils.checkNotEmpty(action.contentType, "content type");
            ValidationUtils.checkNotEmpty(action.eventContent, "event content");
        }

        @Override
        protected CloudProducerEventAction.Builder getBuilder() {
            return this;
        }
    }
}
