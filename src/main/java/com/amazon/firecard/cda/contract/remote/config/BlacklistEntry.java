package com.amazon.firecard.cda.contract.remote.config;

import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object that encapsulates information about a card that should be removed from a target.
 */
public class BlacklistEntry {
    /**
     * Tag used for log output from this class.
     */
    public static final String TAG = FireLog.getTag(BlacklistEntry.class);

    public static final String OVERRIDES = "blacklist";
    public static final String PRODUCER_ID_KEY = "pid";
    public static final String CARD_ID_KEY = "cid";
    public static final String TARGET_KEY = "target";

    private final String producerId;

    private final String cardId;

    private final String target;

    /**
     * Construct a blacklist entry that should be applied if ANY card with pid == producerId and cid == cardId. Blank entries for producerId or cardId will be ignored.
     */
    public BlacklistEntry(final String producerId, final String cardId) {
        this(producerId, cardId, null);
    }

    /**
     * Construct a blacklist entry that should be applied if ANY card with pid == producerId and cid == cardId. Blank entries for producerId or cardId will be ignored.
     * Null values are stored as empty strings.
     */
    public BlacklistEntry(final String producerId, final String cardId, final String target) {
        // Nulls become "" so the getters never return null and equals and hashCode compare plain
        // strings. toJson then writes "" for the key instead of leaving it out.
        this.producerId = producerId == null ? "" : producerId;
        this.cardId = cardId == null ? "" : cardId;
        this.target = target == null ? "" : target;
    }

    /**
     * Return a JSON representation of this object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject blacklistEntryJson = new JSONObject();
        blacklistEntryJson.put(PRODUCER_ID_KEY, producerId);
        blacklistEntryJson.put(CARD_ID_KEY, cardId);
        blacklistEntryJson.put(TARGET_KEY, target);
        return blacklistEntryJson;
    }

    /**
     * Constructs a BlacklistEntry from a JSONObject.
     */
    public static BlacklistEntry fromJson(final JSONObject json) throws JSONException {
        // optString returns "" for a missing key, so an object without "target" gives the same
        // entry as one built with a null target, and absent keys never throw.
        return new BlacklistEntry(json.optString(PRODUCER_ID_KEY), json.optString(CARD_ID_KEY), json.optString(TARGET_KEY));
    }

    /**
     * Return the producer ID of this entry. Will be non-null, but may point to an empty string.
     */
    public String getProducerId() {
        return producerId;
    }

    /**
     * Return the card ID of this entry. Will be non-null, but may point to an empty string.
     */
    public String getCardID() {
        return cardId;
    }

    /**
     * Return the target of this entry. Will be non-null, but may point to an empty string.
     */
    public String getTarget() {
        return target;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final BlacklistEntry blacklistEntry = (BlacklistEntry) o;
        // All three fields must match, so two entries that differ only in target are distinct and
        // both survive in a set.
        return !(!Objects.equals(producerId, blacklistEntry.producerId) || !Objects.equals(cardId, blacklistEntry.cardId) || !Objects.equals(target, blacklistEntry.target));
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals; keep the two in step.
        return Objects.hash(producerId, cardId, target);
    }

    /**
     * Converts a list of BlacklistEntry objects into a JSON string of the format:
     * {
     * "blacklist": [ {BLACKLIST_ENTRY}, {BLACKLIST_ENTRY}, ...]
     * }
     */
    public static String entriesToJson(final List<BlacklistEntry> entries) throws JSONException {
        final JSONArray blacklistArray = new JSONArray();
        for (final BlacklistEntry entry : entries) {
            blacklistArray.put(entry.toJson());
        }
        // The array is wrapped under "blacklist", the key jsonToEntries reads back. An empty list
        // becomes {"blacklist":[]}.
        return new JSONObject().put(OVERRIDES, blacklistArray).toString();
    }

    /**
     * Converts a JSON string of the format:
     * {
     * "blacklist": [ {BLACKLIST_ENTRY}, {BLACKLIST_ENTRY}, ...]
     * }
     * into a list of BlacklistEntry objects.
     */
    public static List<BlacklistEntry> jsonToEntries(final String json) throws JSONException {
        final List<BlacklistEntry> result = new ArrayList<>();
        final JSONObject jsonObject = new JSONObject(json);
        // Throws JSONException if "blacklist" is missing or is not an array. A non-object element
        // throws at getJSONObject below, so one bad element fails the whole list rather than being
        // skipped.
        final JSONArray blacklistEntries = jsonObject.getJSONArray(OVERRIDES);
        // read entries from JSON structure, build objects
        for (int i = 0; i < blacklistEntries.length(); i++) {
            result.add(fromJson(blacklistEntries.getJSONObject(i)));
        }
        return result;
    }
}
