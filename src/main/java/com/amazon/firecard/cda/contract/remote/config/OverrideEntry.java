package com.amazon.firecard.cda.contract.remote.config;

import android.content.ContentValues;

import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object that encapsulates information about overriding metadata in a card that matches the given specs.
 */
public class OverrideEntry {
  public static final String TAG = FireLog.getTag(OverrideEntry.class);

  public static final String OVERRIDES = "override";
  public static final String PRODUCER_ID_KEY = "pid";
  public static final String CARD_ID_KEY = "cid";
  /**
   * Unlike BlacklistEntry's "target", this key is "target_key". These four keys are reserved:
   * fromJson never reads them as overrides.
   */
  public static final String TARGET_KEY = "target_key";
  public static final String PRIORITY_KEY = "pri";

  private final String producerId;

  private final String cardId;

  private final String targetKey;

  private final int priority;

  /**
   * Every value held here is a String. The public constructors convert through
   * contentValuesAsStrings, and fromJson supplies only strings. equals relies on this, since
   * Integer 5 and String "5" would otherwise compare unequal.
   */
  private final ContentValues overrides;

  /**
   * Construct an override entry that should be applied if ANY card with pid == producerId and cid == cardId has
   * target_key == targetKey. Blank entries for producerId or cardId will be ignored.
   * Blank entries for targetKey will be ignored. Priority will be set to 0.
   *
   * @param producerId
   * @param cardId
   * @param targetKey
   * @param overrides
   */
  public OverrideEntry(final String producerId, final String cardId,
                       final String targetKey, final ContentValues overrides) {
    this(producerId, cardId, targetKey, 0, overrides);
  }

  /**
   * This constructor is the same as the base constructor, but also accepts a priority for the override.
   * The priority is stored as given.
   *
   * @param producerId
   * @param cardId
   * @param targetKey
   * @param priority
   * @param overrides
   */
  public OverrideEntry(final String producerId, final String cardId,
                       final String targetKey, final int priority,
                       final ContentValues overrides) {
    this(producerId, cardId, targetKey, priority, overrides, false);
  }

  private OverrideEntry(final String producerId, final String cardId,
                        final String targetKey, final int priority,
                        final ContentValues overrides, final boolean isTrustedInput) {
    this.producerId = producerId == null ? "" : producerId;
    this.cardId = cardId == null ? "" : cardId;
    this.targetKey = targetKey == null ? "" : targetKey;
    this.priority = priority;
    // With isTrustedInput true the given map is stored without copying, so later changes through
    // that reference show up here. Only fromJson passes true, with a map it built itself.
    this.overrides = isTrustedInput ? overrides : contentValuesAsStrings(overrides);
  }

  /**
   * Return a JSON representation of this object with its content values as strings.
   */
  public JSONObject toJson() throws JSONException {
    final JSONObject cardOverride = new JSONObject();
    cardOverride.put(PRODUCER_ID_KEY, producerId);
    cardOverride.put(CARD_ID_KEY, cardId);
    cardOverride.put(TARGET_KEY, targetKey);
    cardOverride.put(PRIORITY_KEY, priority);
    // Overrides are written flat beside pid, cid, target_key and pri, not nested. An override
    // named like one of those keys replaces that field in the output, and fromJson then drops it.
    for (final Map.Entry<String, Object> entry : overrides.valueSet()) {
      cardOverride.put(entry.getKey(), overrides.getAsString(entry.getKey()));
    }
    return cardOverride;
  }

  /**
   * Constructs an OverrideEntry from a JSONObject.
   */
  public static OverrideEntry fromJson(final JSONObject json) throws JSONException {
    final ContentValues overrides = new ContentValues();
    final Iterator<String> contentKeys = json.keys();

    while (contentKeys.hasNext()) {
      final String key = contentKeys.next();
      if (!PRODUCER_ID_KEY.equals(key) && !CARD_ID_KEY.equals(key) && !TARGET_KEY.equals(key) && !PRIORITY_KEY.equals(key)) {
        // Every non-reserved value is kept in its string form, so a numeric value in the JSON ends
        // up as a String here.
        overrides.put(key, json.getString(key));
      }
    }
    // Missing keys give "" (match anything) and priority 0, the same defaults as the public
    // constructors.
    return new OverrideEntry(json.optString(PRODUCER_ID_KEY, ""),
        json.optString(CARD_ID_KEY, ""), json.optString(TARGET_KEY, ""),
        json.optInt(PRIORITY_KEY, 0), overrides, true);
  }

  /**
   * Returns {@code true} if this override entry was created with a {@code producerId}; {@code false} otherwise.
   */
  public boolean matchesOnProducerId() {
    // The constructor turned null into "", so this one check covers both a null and an empty
    // producerId.
    return !producerId.equals("");
  }

  /**
   * Returns {@code true} if this override entry was created with a {@code cardId}; {@code false} otherwise.
   */
  public boolean matchesOnCardId() {
    return !cardId.equals("");
  }

  /**
   * Returns {@code true} if this override entry was created with a {@code targetKey}; {@code false} otherwise.
   */
  public boolean matchesOnTarget() {
    return !targetKey.equals("");
  }

  /**
   * Return the producer ID of this entry. An empty string indicates a wildcard that matches
   * all producer IDs.
   *
   * @return the producer ID
   */
  public String getProducerId() {
    return producerId;
  }

  /**
   * Return the card ID of this entry. An empty string indicates a wildcard that matches
   * all card IDs.
   *
   * @return the card ID
   */
  public String getCardID() {
    return cardId;
  }

  /**
   * Return the target key of this entry. An empty string indicates a wildcard that matches
   * all target keys.
   *
   * @return the target key
   */
  public String getTargetKey() {
    return targetKey;
  }

  /**
   * Return the priority of this entry.
   *
   * @return the priority
   */
  public int getPriority() {
    return priority;
  }

  /**
   * Converts a list of {@code OverrideEntry} objects into a JSON string of the following format:
   * <pre>
   * {
   *     "override": [ {OVERRIDE_ENTRY}, {OVERRIDE_ENTRY}, ...]
   * }
   * </pre>
   *
   * @param entries the list of {@code OverrideEntry} objects
   * @return a serialized representation of the object list
   * @throws JSONException if the entries can't be serialized as JSON
   */
  public static String entriesToJson(final List<OverrideEntry> entries) throws JSONException {

    // Construct JSON array of all overrides
    final JSONArray cardOverrides = new JSONArray();
    for (OverrideEntry entry : entries) {
      cardOverrides.put(entry.toJson());
    }
    return new JSONObject().put(OVERRIDES, cardOverrides).toString();
  }

  /**
   * Converts a JSON string of the format:
   *
   * <pre>
   * {
   *     "override": [ {OVERRIDE_ENTRY}, {OVERRIDE_ENTRY}, ...]
   * }
   * </pre>
   * into a list of {@code OverrideEntry} objects.
   *
   * @param json the serialized object list
   * @return the deserialized list of {@code OverrideEntry}
   * @throws JSONException if the serialized object list is malformed
   */
  public static List<OverrideEntry> jsonToEntries(final String json) throws JSONException {

    // Construct list of entries
    final List<OverrideEntry> result = new ArrayList<>();
    final JSONObject jsonObject = new JSONObject(json);
    // Throws JSONException if "override" is missing or is not an array. A single malformed element
    // fails the whole list.
    final JSONArray overrides = jsonObject.getJSONArray(OVERRIDES);

    // Read entries from JSON structure, build objects
    for (int i = 0; i < overrides.length(); i++) {
      final JSONObject cardOverride = overrides.getJSONObject(i);

      result.add(fromJson(cardOverride));
    }
    return result;
  }

  /**
   * Return the content values of this object whose values override values of a matching card.
   *
   * @return the content values used for overriding a card's metadata
   */
  public ContentValues getOverrides() {
    return overrides;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final OverrideEntry that = (OverrideEntry) o;
    // priority and the override values both count, so entries with the same match keys but a
    // different priority are unequal.
    return !(!Objects.equals(producerId, that.producerId)
        || !Objects.equals(cardId, that.cardId)
        || !Objects.equals(targetKey, that.targetKey)
        || !Objects.equals(priority, that.priority)
        || !Objects.equals(overrides, that.overrides));
  }

  @Override
  public int hashCode() {
    return Objects.hash(producerId, cardId, targetKey, priority, overrides);
  }

  /**
   * Converts each value to its string form, e.g. Integer 3 becomes "3", so an entry built in code
   * equals the same entry read back from JSON. A null source throws NullPointerException at
   * keySet.
   */
  private static ContentValues contentValuesAsStrings(final ContentValues source) {
    final ContentValues strValues = new ContentValues();
    for (final String key : source.keySet()) {
      strValues.put(key, source.getAsString(key));
    }

    return strValues;
  }
}
