/*
 * Immutable request for a named test operation that identifies the customer and device through
 * customerId, deviceType and deviceId. It also carries four optional nested inputs, reusing
 * RegisterContextInput, UpdateContextInput and SendEventsInput plus the nested GetCardsParams. The
 * four strings are required when build() runs, while each nested input may stay null.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Objects;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = AutoValue_PerformTestOperationInput.Builder.class)
public abstract class PerformTestOperationInput {

    public static Builder builder() {
        return new AutoValue_PerformTestOperationInput.Builder();
    }

    @JsonProperty("operation")
    public abstract String operation();

    @JsonProperty("customerId")
    public abstract String customerId();

    @JsonProperty("deviceType")
    public abstract String deviceType();

    @JsonProperty("deviceId")
    public abstract String deviceId();

    /**
     * The four nested inputs below are independent nullable properties; this class does not tie
     * any of them to the value of operation.
     */
    @JsonProperty("registerContextInput")
    public abstract @Nullable RegisterContextInput registerContextInput();

    @JsonProperty("updateContextInput")
    public abstract @Nullable UpdateContextInput updateContextInput();

    @JsonProperty("getCardsInput")
    public abstract @Nullable GetCardsParams getCardsInput();

    @JsonProperty("sendEventsInput")
    public abstract @Nullable SendEventsInput sendEventsInput();

    @JsonDeserialize
    public final static class GetCardsParams {
        private final String targetId;
        private final String producerId;
        private final String eventId;

        /**
         * Leaves producerId, targetId and eventId all null.
         */
        public static GetCardsParams allProducers() {
            return new GetCardsParams(null, null, null);
        }

        public static GetCardsParams allProducers(final String eventId) {
            return new GetCardsParams(null, null, eventId);
        }

        /**
         * Example: forProducer("p1") yields producerId "p1", with targetId and eventId null.
         */
        public static GetCardsParams forProducer(final String producerId) {
            return new GetCardsParams(producerId, null, null);
        }

        public static GetCardsParams forProducer(final String producerId, final String eventId) {
            return new GetCardsParams(producerId, null, eventId);
        }

        /**
         * Example: forTarget("t1", "e1") in the overload below becomes new GetCardsParams(null,
         * "t1", "e1"), because the constructor takes producerId first and targetId second.
         */
        public static GetCardsParams forTarget(final String targetId) {
            return new GetCardsParams(null, targetId, null);
        }

        public static GetCardsParams forTarget(final String targetId, final String eventId) {
            return new GetCardsParams(null, targetId, eventId);
        }

        /**
         * The parameter order is producerId, targetId, eventId, which differs from the field order
         * above. Keys missing from the JSON arrive as null by Jackson's default for creator
         * properties.
         */
        @JsonCreator
        GetCardsParams(@JsonProperty("producerId") final String producerId,
                       @JsonProperty("targetId") final String targetId,
                       @JsonProperty("eventId") final String eventId) {
            this.targetId = targetId;
            this.producerId = producerId;
            this.eventId = eventId;
        }

        @JsonProperty("producerId")
        public String producerId() {
            return producerId;
        }

        @JsonProperty("targetId")
        public String targetId() {
            return targetId;
        }

        @JsonProperty("eventId")
        public String eventId() {
            return eventId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // This exact-class check rejects null and every other type before the cast. Because
            // the class is final, it never refuses a true GetCardsParams.
            if (o == null || GetCardsParams.class != o.getClass()) {
                return false;
            }
            GetCardsParams that = (GetCardsParams)o;
            return Objects.equals(producerId, that.producerId) && Objects.equals(targetId, that.targetId)
                    && Objects.equals(eventId, that.eventId);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, only in a different order, so
            // equal instances always get equal hash codes.
            return Objects.hash(producerId, eventId, targetId);
        }

        @Override
        public String toString() {
            return "GetCardsParams{" + "producerId='" + producerId + "'" + "targetId='" + targetId + "', eventId='" + eventId + "'}";
        }
    }

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("operation")
        Builder operation(String operation);

        @JsonProperty("customerId")
        Builder customerId(String customerId);

        @JsonProperty("deviceType")
        Builder deviceType(String deviceType);

        @JsonProperty("deviceId")
        Builder deviceId(String deviceId);

        @JsonProperty("registerContextInput")
        Builder registerContextInput(RegisterContextInput registerContextInput);

        @JsonProperty("updateContextInput")
        Builder updateContextInput(UpdateContextInput updateContextInput);

        @JsonProperty("getCardsInput")
        Builder getCardsInput(GetCardsParams getCardsParams);

        @JsonProperty("sendEventsInput")
        Builder sendEventsInput(SendEventsInput sendEventsInput);

        PerformTestOperationInput build();
    }
}
