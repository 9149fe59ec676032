package com.amazon.firecard.consumer.events;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An event telling card producers which collections to sync.
 *
 * @deprecated
 */
@Deprecated
@JsonSerialize
public final class CardConsumerEvent {
    /** The key for retrieving event IDs. */
    public static final String KEY_EVENT_ID = "eventId";

    /** The key for retrieving producer IDs. */
    public static final String KEY_PRODUCER_IDS = "producerIds";

    /** The key for retrieving event type. */
    public static final String KEY_TYPE = "type";

    /**
     * All fields are final and producerIds is a read-only sorted copy, so an event cannot change
     * after construction.
     */
    private final String eventId;
    private final String type;
    private final SortedSet<String> producerIds;

    /**
     * Constructs a {@link CardConsumerEvent} of type {@link CardConsumerEventType#SYNC_ALL}
     * from the given event ID.
     *
     * @param eventId the ID of the event
     * @return a new {@link CardConsumerEvent}
     */
    public static CardConsumerEvent syncAll(String eventId) {
        // SYNC_ALL events always carry an empty producer set.
        return new CardConsumerEvent(
                eventId,
                CardConsumerEventType.SYNC_ALL,
                Collections.<String>emptySet());
    }

    /**
     * Constructs a {@link CardConsumerEvent} of type
     * {@link CardConsumerEventType#SYNC_FROM_PRODUCERS} from the given event ID and producer IDs.
     *
     * @param eventId     the ID of the event
     * @param producerIds the allowlist of producer IDs to sync
     * @return a new {@link CardConsumerEvent}
     */
    public static CardConsumerEvent syncProducers(String eventId, Collection<String> producerIds) {
        // Rejects null or empty input, so events built here always name at least one producer.
        if (producerIds == null || producerIds.isEmpty()) {
            throw new IllegalArgumentException("Cannot sync empty list of producers");
        }

        return new CardConsumerEvent(
                eventId,
                CardConsumerEventType.SYNC_FROM_PRODUCERS,
                producerIds);
    }

    /**
     * Returns a {@link CardConsumerEvent} from the given arguments. It assumes that the arg
     * {@code producerIdsStr} is formatted as a string containing comma-separated producer IDs.
     * This method is used as the factory method for jackson deserialization.
     *
     * @param eventId         the event ID of the consumer event.
     * @param type            the event type of the consumer event.
     * @param producerIdsStr  the producer IDs this consumer event pertains to, represented as
     *                        a string containing comma-separated producer IDs.
     * @return  a new {@link CardConsumerEvent}.
     */
    @JsonCreator
    public static CardConsumerEvent fromJson(
            @JsonProperty(KEY_EVENT_ID) String eventId,
            @JsonProperty(KEY_TYPE) String type,
            @JsonProperty(KEY_PRODUCER_IDS) String producerIdsStr) {
        // The type is not checked against CardConsumerEventType; any non-null string is kept. A
        // missing or empty producerIds value gives an empty set. A null eventId or type throws
        // NullPointerException.
        return new CardConsumerEvent(eventId, type, fromJsonString(producerIdsStr));
    }

    /**
     * Construct a new event.
     *
     * @param eventId     the ID of the event
     * @param type        the type of the event
     * @param producerIds the collection of {@link #producerIds()}
     */
    CardConsumerEvent(String eventId, String type, Collection<String> producerIds) {
        this.eventId = Objects.requireNonNull(eventId, "'eventId' cannot be null");
        this.type = Objects.requireNonNull(type, "'type' cannot be null");
        // Copying into a TreeSet sorts the ids and drops duplicates, so "b,a,b" becomes [a, b] and
        // equals ignores input order. A null element throws NullPointerException. Later changes to
        // the caller's collection do not reach the event.
        this.producerIds = Collections.unmodifiableSortedSet(
                new TreeSet<>(Objects.requireNonNull(producerIds, "'producerIds' cannot be null")));
    }

    /**
     * The event's ID.
     *
     * @return the event ID
     */
    @JsonProperty(KEY_EVENT_ID)
    public String eventId() {
        return eventId;
    }

    /**
     * The type of the event.
     *
     * @return the event type
     */
    @JsonProperty(KEY_TYPE)
    public String type() {
        return type;
    }

    /**
     * The set of producer IDs that need to be updated.
     *
     * @return the producer ID set
     */
    public Set<String> producerIds() {
        // The returned set is read-only; mutating it throws UnsupportedOperationException.
        return producerIds;
    }

    /**
     * The producer IDs as a string of comma-separated values, as read by {@link #fromJson}.
     *
     * @return the comma-separated producer IDs
     */
    @JsonProperty(KEY_PRODUCER_IDS)
    private String producerIdsJson() {
        return TextUtils.join(",", producerIds);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CardConsumerEvent other = (CardConsumerEvent) o;
        // Producer ids compare as sorted sets, so events built from differently ordered lists are
        // equal.
        return Objects.equals(eventId, other.eventId)
                && Objects.equals(type, other.type)
                && Objects.equals(producerIds, other.producerIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId, type, producerIds);
    }

    @Override
    public String toString() {
        return "CardConsumerEvent{"
                + "eventId='" + eventId + '\''
                + ", type='" + type + '\''
                + ", producerIds=" + producerIds + '}';
    }

    /**
     * Extracts a collection of string values from the given {@code str}. It assumes that the string
     * arg is formatted as a string containing comma-separated values. Null or empty strings return
     * an empty collection.
     *
     * @param str the string containing comma-separated values.
     * @return a collection of strings.
     */
    private static Collection<String> fromJsonString(String str) {
        Collection<String> collection = new ArrayList<>();
        if (str != null && !str.isEmpty()) {
            // Whitespace is kept: "a, b" gives "a" and " b". Trailing empty entries are dropped
            // ("a,b," gives a and b), but a leading comma yields an empty id.
            Collections.addAll(collection, str.split(","));
        }
        return collection;
    }
}
