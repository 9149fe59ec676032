/*
 * Converts card data between Card objects, database Cursors and ContentValues rows keyed by card
 * and group column names. It also builds selection clauses that address a single card. Extras are
 * stored as compressed JSON and read back with the matching pair of helper methods. When a card is
 * read from a Cursor, a CardOrder is rebuilt from the rank, first-seen and group columns,
 * depending on which of them the cursor exposes. Group ContentValues built here feed
 * compareGroups, which orders them through CardOrder.
 */
package com.amazon.firecard.cda.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardOrder;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Map;

public final class CardContentValueUtils {
    private static final String TAG = FireLog.getTag(CardContentValueUtils.class);

    private CardContentValueUtils() {
    }

    /**
     * Evaluates to "(producer_id=?) AND (card_id=?)". Callers must bind producer id first and card
     * id second, the order getCardKeyArgs returns.
     */
    private static final String CARD_KEY_SELECTION =
            DatabaseUtils.concatenateWhere("producer_id=?", "card_id=?");

    /**
     * Reads and writes extras as a JSON object mapped to Map<String, Object>. Nested values come
     * back as whatever Jackson produces for a generic map.
     */
    private static final ObjectReader EXTRAS_READER = SharedObjectMapper.instance()
            .readerFor(SharedObjectMapper.instance().getTypeFactory()
                    .constructMapType(Map.class, String.class, Object.class));

    private static final ObjectWriter EXTRAS_WRITER = SharedObjectMapper.instance()
            .writerFor(SharedObjectMapper.instance().getTypeFactory()
                    .constructMapType(Map.class, String.class, Object.class));

    /**
     * Keys that filterCardContentValues insists are non-null. The other copied columns may be
     * missing and are then stored as null.
     */
    private static final String[] REQUIRED_CARD_VALUES = {
            "card_id", "producer_id",
            "target", "rank", "instance_id",
            "presentation_data"};

    // Methods ---------------------------------------------------------------------------------------------------------

    /** Retrieves the selection clause necessary to select a single card by its key. */
    public static String getCardKeySelection() {
        return CARD_KEY_SELECTION;
    }

    /** Retrieves the selection clause necessary to select a single card by its key and deleted flag. */
    public static String getDeletedCardKeySelection() {
        // Appends a third placeholder, giving "((producer_id=?) AND (card_id=?)) AND (deleted=?)".
        // The bind arguments are producer id, card id and then the deleted value.
        return DatabaseUtils.concatenateWhere(CARD_KEY_SELECTION, "deleted" + "=?");
    }

    // Create methods --------------------------------------------------------------------------------------------------

    /** Sets the first seen time on a card content value. */
    public static ContentValues setFirstSeenTime(ContentValues cardContentValues, long firstSeenTime) {
        // Mutates and returns the same instance, so the call can be chained.
        cardContentValues.put("first_seen", firstSeenTime);
        return cardContentValues;
    }

    // getters ---------------------------------------------------------------------------------------------------------
    public static long getFirstSeenTime(ContentValues value) {
        // The first_seen key must be present and convertible to long, because unboxing a null Long
        // throws NullPointerException.
        return value.getAsLong("first_seen");
    }

    public static String getProducerId(ContentValues value) {
        return value.getAsString("producer_id");
    }

    public static String getCardId(ContentValues value) {
        return value.getAsString("card_id");
    }

    public static String getTarget(ContentValues value) {
        return value.getAsString("target");
    }

    public static long getInstanceId(ContentValues value) {
        // Like getFirstSeenTime, this needs instance_id to be present, because the result is
        // unboxed.
        return value.getAsLong("instance_id");
    }

    /** Returns the groupId from a Card ContentValue. */
    public static String getGroupId(ContentValues value) {
        return value.getAsString("group_id");
    }

    /**
     * Reads the same group_id key as getGroupId. Group values built by toGroupContentValues store
     * the id under that key too.
     */
    public static String getGroupIdFromGroup(ContentValues value) {
        return value.getAsString("group_id");
    }

    public static String[] getCardKeyArgs(ContentValues value) {
        // Element order matches the placeholders of getCardKeySelection: producer id, then card
        // id.
        String[] cardKey = {value.getAsString("producer_id"),
                value.getAsString("card_id")};
        // A missing key fails early with the offending values in the message, rather than binding
        // a null into the selection.
        if (cardKey[0] == null || cardKey[1] == null) {
            throw new InvalidParameterException("card's content values must have non null card-id and producer-id" +
                    " but producer-id=" + value.getAsString("producer_id") +
                    " card-id=" + value.getAsString("card_id"));
        }
        return cardKey;
    }

    /** Returns the filtered cardId from a Card ContentValue. */
    public static String getFilteredCardId(ContentValues value) throws IOException {
        // Defaults to card_id unless a card from the matching producer yields a non-empty id from
        // its extras.
        String filteredCardId = null;
        String producerId = value.getAsString("producer_id");
        byte[] extras = value.getAsByteArray("extra_data");
        if (producerId != null && producerId.contains("com.amazon.firelauncher.reccardproducer")
                && extras != null) {
            // Decompresses and parses the extras, so a corrupt blob raises IOException from here.
            Map<String, Object> cardExtras = toCardExtras(extras);
            Object asinsLinkParameters = cardExtras.get("ASINS_LINK_PARAMETERS");
            String asinsLinkParametersStr = asinsLinkParameters != null ? asinsLinkParameters.toString() : "";
            filteredCardId = asinsLinkParametersStr;
            // For that strategy, the id comes from REF_MARKER instead. A missing marker gives "",
            // which then falls back to card_id.
            if (asinsLinkParametersStr.contains("TryThisNextStrategy")) {
                Object refMarkerObj = cardExtras.get("REF_MARKER");
                filteredCardId = refMarkerObj != null ? getRefMarkerWidgetId(refMarkerObj.toString()) : "";
            }
        }
        // Covers three cases: no matching producer, no extras, and an empty extracted value. Each
        // yields the plain card_id.
        if (TextUtils.isEmpty(filteredCardId)) {
            filteredCardId = value.getAsString("card_id");
        }
        return filteredCardId;
    }

    private static String getRefMarkerWidgetId(String refMarker) {
        // Keeps the text from the first "ttn" onward. For example, "abc_ttn_5" becomes "ttn_5",
        // and a marker without "ttn" is returned whole.
        int startIndex = refMarker.indexOf("ttn");
        return startIndex >= 0 ? refMarker.substring(startIndex) : refMarker;
    }

    /** Compares card contentValues by instance Id. */
    public static int compareCardInstances(ContentValues cardContentValues1, ContentValues cardContentValues2) {
        // Both rows need instance_id, because getAsLong is unboxed for Long.compare. Rows sort by
        // ascending instance id.
        return Long.compare(cardContentValues1.getAsLong("instance_id"), cardContentValues2.getAsLong("instance_id"));
    }

    /** Compares groups by rank. */
    public static int compareGroups(ContentValues groupContentValues1, ContentValues groupContentValues2) {
        // Both arguments must carry group_rank, group_producer_rank and group_first_seen, as
        // produced by either toGroupContentValues overload.
        CardOrder order1 = toCardOrder(groupContentValues1);
        CardOrder order2 = toCardOrder(groupContentValues2);
        return order1.compareTo(order2);
    }

    // Conversion methods ----------------------------------------------------------------------------------------------
    public static ContentValues toGroupContentValues(Cursor cardValues) {
        // Copies the four group columns of the current cursor row. Any absent column gives
        // getColumnIndex -1 before the read.
        ContentValues groupContentValues = new ContentValues();
        groupContentValues.put(
                "group_id",
                cardValues.getString(cardValues.getColumnIndex("group_id")));
        groupContentValues.put(
                "group_rank",
                cardValues.getLong(cardValues.getColumnIndex("group_rank")));
        groupContentValues.put(
                "group_producer_rank",
                cardValues.getInt(cardValues.getColumnIndex("group_producer_rank")));
        groupContentValues.put(
                "group_first_seen",
                cardValues.getLong(cardValues.getColumnIndex("group_first_seen")));
        return groupContentValues;
    }

    public static ContentValues filterCardContentValues(ContentValues fromValues) {
        ContentValues toValues = new ContentValues();
        // Validates all required keys before copying anything, so a failure leaves no partial
        // result.
        for (String attr : REQUIRED_CARD_VALUES) {
            if (fromValues.get(attr) == null) {
                throw new InvalidParameterException("missing required parameter " + attr);
            }
        }
        // Copies only a fixed set of columns. Other keys, such as the *_orig columns, are dropped,
        // and optional keys that are absent are stored as explicit nulls.
        toValues.put("card_id", fromValues.getAsString("card_id"));
        toValues.put("producer_id", fromValues.getAsString("producer_id"));
        toValues.put("target", fromValues.getAsString("target"));
        toValues.put("rank", fromValues.getAsInteger("rank"));
        toValues.put("group_id", fromValues.getAsString("group_id"));
        toValues.put("instance_id", fromValues.getAsLong("instance_id"));
        toValues.put("expiry", fromValues.getAsLong("expiry"));
        toValues.put("create_time", fromValues.getAsLong("create_time"));
        toValues.put("presentation_data", fromValues.getAsByteArray("presentation_data"));
        toValues.put("presentation_version", fromValues.getAsInteger("presentation_version"));
        toValues.put("aggregate", fromValues.getAsBoolean("aggregate"));
        toValues.put("extra_data", fromValues.getAsByteArray("extra_data"));
        toValues.put("first_seen", fromValues.getAsLong("first_seen"));
        toValues.put("producer_source", fromValues.getAsString("producer_source"));
        return toValues;
    }

    /** Converts a card to ContentValues. */
    public static ContentValues toCardContentValues(Card toCard) throws ProcessingException, IOException {
        // Dates are stored as their getTime() value. Null expiry and create time become SQL nulls.
        ContentValues values = new ContentValues();
        values.put("card_id", toCard.getCardId());
        values.put("producer_id", toCard.getProducerId());
        values.put("target", toCard.getTarget());
        values.put("rank", toCard.getCardRank());
        values.put("group_id", toCard.getGroupId());
        values.put("instance_id", toCard.getInstanceId());
        values.put("expiry", toCard.getExpiry() != null ? toCard.getExpiry().getTime() : null);
        values.put("create_time", toCard.getCreateTime() != null ? toCard.getCreateTime().getTime() : null);
        values.put("presentation_data", toCard.getPresentationData());
        values.put("presentation_version", toCard.getPresentationVersion());
        values.put("aggregate", toCard.isAggregate());
        // A card without a producer source is stored as LOCAL. The enum name is stored, which
        // toCard parses back with valueOf.
        Card.ProducerSource source =
                (toCard.getProducerSource() != null)
                        ? toCard.getProducerSource() : Card.ProducerSource.LOCAL;
        values.put("producer_source", source.name());
        // With no extras, the extra_data key is left out entirely rather than set to null.
        if (toCard.getExtras() != null) {
            values.put("extra_data", compressCardExtras(toCard.getExtras()));
        }
        // first_seen comes from the card order; without one it is put as an explicit null.
        if (toCard.getCardOrder() != null) {
            values.put("first_seen", toCard.getCardOrder().getCardFirstSeenTime());
        } else {
            values.put("first_seen", (Long) null);
        }
        return values;
    }

    public static ContentValues toCardContentValues(Cursor cursor) {
        int columnIndexGroupId = cursor.getColumnIndex("group_id");
        int columnIndexInstanceId = cursor.getColumnIndex("instance_id");
        int columnIndexExpiry = cursor.getColumnIndex("expiry");
        int columnIndexCreateTime = cursor.getColumnIndex("create_time");
        int columnIndexExtras = cursor.getColumnIndex("extra_data");
        int columnIndexProducerSource = cursor.getColumnIndex("producer_source");

        // Nullable columns are checked with getType, so SQL nulls stay null instead of becoming 0
        // or an empty value.
        String groupId = cursor.getType(columnIndexGroupId) != Cursor.FIELD_TYPE_NULL ? cursor.getString(columnIndexGroupId) : null;
        Long instanceId = cursor.getType(columnIndexInstanceId) != Cursor.FIELD_TYPE_NULL ? cursor.getLong(columnIndexInstanceId) : null;
        Long expiry = cursor.getType(columnIndexExpiry) != Cursor.FIELD_TYPE_NULL ? cursor.getLong(columnIndexExpiry) : null;
        Long createTime = cursor.getType(columnIndexCreateTime) != Cursor.FIELD_TYPE_NULL ? cursor.getLong(columnIndexCreateTime) : null;
        byte[] extras = cursor.getType(columnIndexExtras) != Cursor.FIELD_TYPE_NULL ? cursor.getBlob(columnIndexExtras) : null;
        // A null producer source is normalised to LOCAL's name, matching what
        // toCardContentValues(Card) writes.
        String producerSource = cursor.isNull(columnIndexProducerSource) ? Card.ProducerSource.LOCAL.name() : cursor.getString(columnIndexProducerSource);

        ContentValues contentValues = new ContentValues();
        contentValues.put("card_id", cursor.getString(cursor.getColumnIndex("card_id")));
        contentValues.put("producer_id", cursor.getString(cursor.getColumnIndex("producer_id")));
        contentValues.put("target", cursor.getString(cursor.getColumnIndex("target")));
        contentValues.put("rank", cursor.getInt(cursor.getColumnIndex("rank")));
        contentValues.put("group_id", groupId);
        contentValues.put("instance_id", instanceId);
        contentValues.put("expiry", expiry);
        contentValues.put("create_time", createTime);
        contentValues.put("presentation_data", cursor.getBlob(cursor.getColumnIndex("presentation_data")));
        contentValues.put("presentation_version", cursor.getInt(cursor.getColumnIndex("presentation_version")));
        contentValues.put("aggregate", cursor.getInt(cursor.getColumnIndex("aggregate")));
        contentValues.put("extra_data", extras);
        contentValues.put("first_seen", cursor.getLong(cursor.getColumnIndex("first_seen")));
        // Unlike toCard, this copies the *_orig columns, so the cursor must include them.
        contentValues.put("target_orig", cursor.getString(cursor.getColumnIndex("target_orig")));
        contentValues.put("rank_orig", cursor.getInt(cursor.getColumnIndex("rank_orig")));
        contentValues.put("group_id_orig", cursor.getString(cursor.getColumnIndex("group_id_orig")));
        contentValues.put("first_seen_orig", cursor.getLong(cursor.getColumnIndex("first_seen_orig")));
        contentValues.put("producer_source", producerSource);
        return contentValues;
    }

    /** Converts database query cursor to card. */
    public static Card toCard(Cursor cursor) throws CardValidationException, IOException, ProcessingException {
        // Columns that may be absent are looked up once here. Aggregate and the group and
        // first-seen columns are later tested for -1.
        int columnIndexGroupId = cursor.getColumnIndex("group_id");
        int columnIndexInstanceId = cursor.getColumnIndex("instance_id");
        int columnIndexExpiry = cursor.getColumnIndex("expiry");
        int columnIndexCreateTime = cursor.getColumnIndex("create_time");
        int columnIndexExtras = cursor.getColumnIndex("extra_data");
        int columnIndexAggregate = cursor.getColumnIndex("aggregate");
        int columnIndexProducerSource = cursor.getColumnIndex("producer_source");

        String groupId = cursor.getType(columnIndexGroupId) != Cursor.FIELD_TYPE_NULL ?
                cursor.getString(columnIndexGroupId) : null;
        Long instanceId = cursor.getType(columnIndexInstanceId) != Cursor.FIELD_TYPE_NULL ?
                cursor.getLong(columnIndexInstanceId) : null;
        Long expiry = cursor.getType(columnIndexExpiry) != Cursor.FIELD_TYPE_NULL ?
                cursor.getLong(columnIndexExpiry) : null;
        Long createTime = cursor.getType(columnIndexCreateTime) != Cursor.FIELD_TYPE_NULL ?
                cursor.getLong(columnIndexCreateTime) : null;
        byte[] extras = cursor.getType(columnIndexExtras) != Cursor.FIELD_TYPE_NULL ?
                cursor.getBlob(columnIndexExtras) : null;
        byte[] presentationData = cursor.getBlob(cursor.getColumnIndex("presentation_data"));
        int presentationVersion = cursor.getInt(cursor.getColumnIndex("presentation_version"));
        // A missing aggregate column means false; otherwise any non-zero integer is true.
        boolean aggregate = columnIndexAggregate == -1 ? false :
                cursor.getInt(columnIndexAggregate) != 0;
        // A stored name that is not a ProducerSource constant makes valueOf throw
        // IllegalArgumentException.
        Card.ProducerSource producerSource =
                cursor.getType(columnIndexProducerSource) != Cursor.FIELD_TYPE_NULL ?
                        Card.ProducerSource.valueOf(cursor.getString(columnIndexProducerSource))
                        : Card.ProducerSource.LOCAL;
        int rank = cursor.getInt(cursor.getColumnIndex("rank"));

        Card.Builder builder = new Card.Builder(cursor.getString(cursor.getColumnIndex("producer_id")),
                cursor.getString(cursor.getColumnIndex("card_id")),
                cursor.getString(cursor.getColumnIndex("target")),
                presentationData,
                rank)
                .withInstanceId(instanceId)
                .withGroupId(groupId)
                .withPresentationVersion(presentationVersion)
                .isAggregate(aggregate)
                .withProducerSource(producerSource);

        // Create time, expiry and extras are set only when present, leaving the builder defaults
        // otherwise.
        if (createTime != null) {
            builder.withCreateTime(createTime);
        }
        if (expiry != null) {
            builder.withExpiry(expiry);
        }
        if (extras != null) {
            builder.setExtras(toCardExtras(extras));
        }
        // The card order is set after build, because it depends on columns the builder does not
        // take.
        Card card = builder.build();
        int columnIndexFirstSeen = cursor.getColumnIndex("first_seen");

        // card has no group
        if ((groupId == null || groupId.isEmpty())) {
            if (columnIndexFirstSeen == -1) {
                //cursor has no first seen
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "card does not have first seen" + " firstSeenIndex:" + columnIndexFirstSeen);
                }
                card.setCardOrder(
                        new CardOrder.Builder(rank, 0, 0L)
                                .build());
            } else {
                card.setCardOrder(new CardOrder.Builder(rank, 0,
                        cursor.getLong(columnIndexFirstSeen)).build());
            }
        } else {
            // Group columns are looked up only for grouped cards. Their presence decides which of
            // three orders is built.
            int columnIndexGroupRank = cursor.getColumnIndex("group_rank");
            int columnIndexGroupProducerRank = cursor.getColumnIndex("group_producer_rank");
            int columnIndexGroupFirstSeen = cursor.getColumnIndex("group_first_seen");

            // cursor has all valid values
            if (columnIndexGroupRank != -1
                    && columnIndexGroupProducerRank != -1
                    && columnIndexGroupFirstSeen != -1
                    && columnIndexFirstSeen != -1
            ) {
                card.setCardOrder(
                        new CardOrder.Builder(rank, 0, cursor.getLong(columnIndexFirstSeen))
                                .withGroup(cursor.getLong(columnIndexGroupRank),
                                        cursor.getInt(columnIndexGroupProducerRank),
                                        cursor.getLong(columnIndexGroupFirstSeen))
                                .build());
            } else if (columnIndexGroupRank != -1 && columnIndexGroupProducerRank != -1 && columnIndexGroupFirstSeen != -1
            ) {
                // card has a group, but does not have a first seen
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "card has group id but does not have first seen"
                            + " firstSeenIndex:" + columnIndexFirstSeen);
                }
                card.setCardOrder(
                        new CardOrder.Builder(rank, 0, 0L)
                                .withGroup(cursor.getLong(columnIndexGroupRank),
                                        cursor.getInt(columnIndexGroupProducerRank),
                                        cursor.getLong(columnIndexGroupFirstSeen))
                                .build());
            } else {
                // card has group id, but does not have any group values
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "card has group id but does not have group values"
                            + " groupRankIndex:" + columnIndexGroupRank
                            + " producerRankIndex:" + columnIndexGroupProducerRank
                            + " firstSeenIndex:" + columnIndexGroupFirstSeen);
                }
                //card has no first seen
                if (columnIndexFirstSeen == -1) {
                    card.setCardOrder(
                            new CardOrder.Builder(rank, 0, 0L)
                                    .build());
                } else {
                    card.setCardOrder(
                            new CardOrder.Builder(rank, 0, cursor.getLong(columnIndexFirstSeen))
                                    .build()
                    );
                }
            }
        }
        return card;
    }

    /**
     * Creates a "GROUP" {@link ContentValues} from CARD {@link ContentValues}.
     */
    public static ContentValues toGroupContentValues(ContentValues cardContentValues) {
        // The card's int rank becomes the group rank and the producer rank is fixed at 0. rank
        // must be present, because the Integer is unboxed for the long cast.
        ContentValues groupContentValues = new ContentValues();
        groupContentValues.put("group_id", cardContentValues.getAsString("group_id"));
        groupContentValues.put("group_rank", (long) cardContentValues.getAsInteger("rank"));
        groupContentValues.put("group_producer_rank", 0);
        groupContentValues.put("group_first_seen", cardContentValues.getAsLong("first_seen"));
        return groupContentValues;
    }

    // Extras methods --------------------------------------------------------------------------------------------------

    public static Map<String, Object> toCardExtras(byte[] compressedValue) throws IOException {
        // Inverse of compressCardExtras: the bytes are decompressed, then parsed as a JSON map.
        // Malformed input raises IOException.
        return EXTRAS_READER.readValue(com.amazon.firecard.utility.Compression.decompress(compressedValue));
    }

    public static byte[] compressCardExtras(Map<String, Object> extras) throws IOException {
        // The map is serialised to a JSON string, then compressed. Values must be types Jackson
        // can write.
        return com.amazon.firecard.utility.Compression.compress(
                EXTRAS_WRITER.writeValueAsString(extras));
    }

    // Private methods -------------------------------------------------------------------------------------------------

    /** group contentValues to Cardorder. */
    private static CardOrder toCardOrder(ContentValues value) {
        // Group rank, producer rank and group first seen must all be present, because the builder
        // takes them as positional values.
        return new CardOrder.Builder(
                value.getAsLong("group_rank"),
                value.getAsInteger("group_producer_rank"),
                value.getAsLong("group_first_seen")).build();
    }
}
