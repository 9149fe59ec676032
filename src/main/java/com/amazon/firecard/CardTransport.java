/*
 * Carries a card across process boundaries as a Parcelable, holding either a built Card or its
 * flattened MarshaledCard form and converting to whichever form is asked for on first request.
 * getMarshaledCard compresses the serialized extras and records the payload size. writeToParcel
 * writes that size and then each field in a fixed order, and the private Parcel constructor reads
 * them back in the same order into a MarshaledCard. getCard later rebuilds a Card from that form,
 * and each converted result is cached in its field so repeated calls reuse it.
 */
package com.amazon.firecard;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.FireLog;

import java.io.IOException;
import java.util.Map;

/**
 * Allows {@link Card} objects to be passed across processes.
 * {@link CardTransport} writes the card's extras in compressed byte array format.
 */
public final class CardTransport implements Parcelable {

    @SuppressWarnings("unused")
    private static final String TAG = FireLog.getTag(CardTransport.class);

    private static final SerializationHelper HELPER = new SerializationHelper();

    /**
     * Sum of presentation bytes and compressed extras bytes; stays -1 until getMarshaledCard
     * builds the marshaled form in this instance or a value is read from a parcel.
     */
    private int compressedSize = -1;
    private Card unmarshaledCard;
    private MarshaledCard marshaledCard;

    @SuppressWarnings("WeakerAccess")
    public CardTransport(Card card) {
        this.unmarshaledCard = card;
        marshaledCard = null;
    }

    @SuppressWarnings("WeakerAccess")
    public CardTransport(MarshaledCard marshaledCard) {
        unmarshaledCard = null;
        this.marshaledCard = marshaledCard;
    }

    /**
     * @return the decompressed Card
     */
    public Card getCard() throws IOException, ProcessingException, CardValidationException {
        if (unmarshaledCard != null) {
            return unmarshaledCard;
        }
        if (marshaledCard == null) {
            throw new IllegalStateException("MarshaledCard and unmarshaled Card both null");
        }
        // Only identity, target, rank, presentation, instance, group, time, extras and order
        // fields travel in marshaled form; presentation version, aggregate, syncable, producer
        // source and caching policy take the Card.Builder defaults, such as syncable true and
        // producer source LOCAL.
        Card.Builder builder = new Card.Builder(
                marshaledCard.getProducerId(),
                marshaledCard.getCardId(),
                marshaledCard.getTarget(),
                marshaledCard.getPresentationData(),
                marshaledCard.getCardRank())
                .withInstanceId(marshaledCard.getInstanceId())
                .withGroupId(marshaledCard.getGroupId());

        if (marshaledCard.getCreateTime() != null) {
            builder.withCreateTime(marshaledCard.getCreateTime().getTime());
        }

        if (marshaledCard.getExpiry() != null) {
            builder.withExpiry(marshaledCard.getExpiry().getTime());
        }

        if (marshaledCard.getExtraData() != null) {
            // Extras travel compressed; they are decompressed and parsed back into a map, and
            // setExtras replaces anything already on the builder.
            final Map<String, Object> values = HELPER.readObjectMap(Compression.decompress(marshaledCard.getExtraData()));
            builder.setExtras(values);
        }

        // build runs FireCard validation, so a marshaled card with a missing producer ID, card ID
        // or target, or a card ID containing ':' or '/', fails here with CardValidationException.
        unmarshaledCard = builder.build();

        // Add the order values if the orders exists
        if (marshaledCard.getCardOrder() != null) {
            // The order is applied after build because Card.Builder has no card order field.
            unmarshaledCard.setCardOrder(marshaledCard.getCardOrder());
        }

        return unmarshaledCard;
    }

    public MarshaledCard getMarshaledCard() throws IOException, ProcessingException {
        if (marshaledCard != null) {
            return marshaledCard;
        }

        if (unmarshaledCard == null) {
            throw new IllegalStateException("MarshaledCard and unmarshaled Card both null");
        }
        // Compress & serialize the extras
        final byte[] presentations = unmarshaledCard.getPresentationData();
        final byte[] extras;

        if (unmarshaledCard.getExtras() != null) {
            // Extras are written to a string by the serialization helper and then compressed; a
            // card with no extras marshals null for them.
            extras = Compression.compress(HELPER.writeObjectAsString(unmarshaledCard.getExtras()));
        } else {
            extras = null;
        }

        if (presentations == null) {
            throw new RuntimeException("Compressed presentation data should never be null");
        }

        // For example, 120 bytes of presentation data and 30 bytes of compressed extras give 150;
        // with no extras only the presentation length counts.
        compressedSize = presentations.length + (extras != null ? extras.length : 0);

        Long expiry = null;
        if (unmarshaledCard.getExpiry() != null) {
            expiry = unmarshaledCard.getExpiry().getTime();
        }

        Long createTime = null;
        if (unmarshaledCard.getCreateTime() != null) {
            createTime = unmarshaledCard.getCreateTime().getTime();
        }
        // The result is cached, so later calls return this instance and compressedSize is not
        // recomputed.
        marshaledCard = new MarshaledCard(unmarshaledCard.getCardId(),
                unmarshaledCard.getProducerId(),
                unmarshaledCard.getGroupId(),
                unmarshaledCard.getInstanceId(),
                expiry,
                createTime,
                unmarshaledCard.getCardRank(),
                unmarshaledCard.getTarget(),
                unmarshaledCard.getCardOrder(),
                presentations,
                extras
        );
        return marshaledCard;
    }

    /**
     * @return the compressed size of this Card, set when the card is marshaled
     * This method should be called after the card is marshaled, e.g. in {@link #writeToParcel}
     */
    public int getCompressedSize() {
        return compressedSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        try {
            final MarshaledCard marshaled = getMarshaledCard();
            // The size is written before the card fields because readFromParcel reads it first;
            // getMarshaledCard runs beforehand so the value is already computed.
            dest.writeInt(compressedSize);

            writeMarshaledCard(dest, marshaled);

        } catch (IOException | ProcessingException e) {
            // writeToParcel cannot declare checked exceptions, so serialization failures are
            // rethrown unchecked.
            throw new RuntimeException("Error while writing Card to Parcel", e);
        }
    }

    public static final Parcelable.Creator<CardTransport> CREATOR = new Parcelable.Creator<CardTransport>() {
        @Override
        public CardTransport createFromParcel(Parcel in) {
            return new CardTransport(in);
        }

        @Override
        public CardTransport[] newArray(int size) {
            return new CardTransport[size];
        }
    };

    private CardTransport(Parcel in) {
        unmarshaledCard = null;
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {

        compressedSize = in.readInt();

        marshaledCard = readMarshaledCard(in);
    }

    /**
     * The read order must match writeMarshaledCard field for field, since a mismatch would shift
     * every later value. Nullable fields use readValue, which restores either null or the boxed
     * value that writeValue recorded.
     */
    private static MarshaledCard readMarshaledCard(Parcel in) {
        String cardId = in.readString();
        String producerId = in.readString();
        String target = in.readString();
        int cardRank = in.readInt();
        Long instanceId = (Long) in.readValue(null);
        Long createTime = (Long) in.readValue(null);
        Long expiry = (Long) in.readValue(null);
        String groupId = (String) in.readValue(null);
        final CardOrder cardOrder = readCardOrder(in);
        byte[] presentationData = (byte[]) in.readValue(null);
        byte[] extraData = (byte[]) in.readValue(null);

        return new MarshaledCard(
                cardId,
                producerId,
                groupId,
                instanceId,
                expiry,
                createTime,
                cardRank,
                target,
                cardOrder,
                presentationData,
                extraData
                );
    }

    /**
     * A leading flag byte of 1 means six order values follow; any other value yields no order.
     */
    private static CardOrder readCardOrder(Parcel in) {
        final byte flag = in.readByte();
        if (flag == 1) {
            final long cardRank = in.readLong();
            final int cardProducerRank = in.readInt();
            final long cardFirstSeenTime = in.readLong();
            final long groupRank = in.readLong();
            final int groupProducerRank = in.readInt();
            final long groupFirstSeenTime = in.readLong();

            // Group values are always set explicitly because the writer always emits them, which
            // reproduces an equal CardOrder even when the original had no separate group.
            CardOrder.Builder builder =
                    new CardOrder.Builder(cardRank, cardProducerRank, cardFirstSeenTime)
                            .withGroup(groupRank, groupProducerRank, groupFirstSeenTime);
            return builder.build();
        }
        return null;
    }

    private static void writeMarshaledCard(Parcel out, MarshaledCard card) {
        out.writeString(card.getCardId());
        out.writeString(card.getProducerId());
        out.writeString(card.getTarget());
        out.writeInt(card.getCardRank());
        out.writeValue(card.getInstanceId());
        out.writeValue(card.getCreateTime() != null ? card.getCreateTime().getTime() : null);
        out.writeValue(card.getExpiry() != null ? card.getExpiry().getTime() : null);
        out.writeValue(card.getGroupId());
        writeCardOrder(out, card.getCardOrder());
        out.writeValue(card.getPresentationData());
        out.writeValue(card.getExtraData());
    }

    private static void writeCardOrder(Parcel out, CardOrder cardOrder) {
        if (cardOrder != null) {
            // The flag lets the reader tell an absent order from a present one, as writeLong has
            // no null form.
            out.writeByte((byte) 1);
            out.writeLong(cardOrder.getCardRank());
            out.writeInt(cardOrder.getCardProducerRank());
            out.writeLong(cardOrder.getCardFirstSeenTime());
            out.writeLong(cardOrder.getGroupRank());
            out.writeInt(cardOrder.getGroupProducerRank());
            out.writeLong(cardOrder.getGroupFirstSeenTime());
        } else {
            out.writeByte((byte) 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
