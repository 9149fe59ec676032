package com.amazon.firecard.utility;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.Card;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * This class provides static methods for generating sync hashes to maintain state across apps with Card Framework.
 */
public final class SyncUtils {
    private static final String TAG = FireLog.getTag(SyncUtils.class);

    private static final CardReader<String> CARD_ID_READER = new CardReader<String>() {
        @Override
        public String getCardId(String cardDescriptor) {
            return cardDescriptor;
        }

        @Override
        public Long getInstanceId(String cardDescriptor) {
            return null;
        }
    };

    private SyncUtils(){}

    /**
     * Generates a sync hash for a single card.  If this card is null, then a sync hash is generated for a context-only sync hash.
     *
     * @param version The current sync version, to be persisted on sync completion.
     * @param card The Card model object to generate the sync hash for.
     * @return Generated sync hash as an integer.
     */
    public static int generateHash(int version, @Nullable Card card) {
        if(null != card) {
            return SyncUtils.generateHash(version, card.getCardId(), card.getInstanceId());
        }
        return SyncUtils.generateHash(version, (String) null, (Long) null);
    }

    /**
     * Generates a byte array sync hash for a single card.
     * Use {@link #generateHash(int, Card)} for the integer-based sync hash.
     *
     * @param version The current sync version, to be persisted on sync completion.
     * @param card The Card model object to generate the sync hash for.
     * @return Generated sync hash as a byte array.
     */
    public static byte[] generateCompatHash(int version, @Nullable Card card) {
        if(null != card) {
            return SyncUtils.generateCompatHash(version, card.getCardId(), card.getInstanceId());
        }
        return SyncUtils.generateCompatHash(version, null, null);
    }

    /**
     * Generates an integer hashcode for a single card which can be persisted between app instances.
     * The shared-ness is coordinated by the card ID and its instance ID.
     *
     * @param version the version of the content provider. This should be updated whenever there is a significant change to the card model or content provider implementation.
     * @param cardId the UUID uniquely identifying the card being transacted on.
     * @param instanceId the instance ID uniquely identifying the instance of the namespace in which the card exists.
     * @return the integer hash code serving as the sync hash.
     */
    public static int generateHash(int version, @Nullable String cardId, @Nullable Long instanceId) {
        int hashCode = Integer.valueOf(version).hashCode();
        hashCode = hashCode * 31 + (cardId != null ? cardId.hashCode() : 0);
        hashCode = hashCode * 31 + (instanceId != null ? instanceId.hashCode() : 0);
        return hashCode;
    }

    /**
     * Generates a byte array that can be persisted between app instances for a single card. The shared-ness is coordinated by the card ID and its instance ID.
     * Use {@link #generateHash(int, String, Long)} for the integer-based sync hash.
     *
     * @param version the version of the content provider. This should be updated whenever there is a significant change to the card model or content provider implementation.
     * @param cardId the UUID uniquely identifying the card being transacted on.
     * @param instanceId the instance ID uniquely identifying the instance of the namespace in which the card existing.
     * @return the sync hash as an array of bytes.
     */
    public static byte[] generateCompatHash(int version, @Nullable String cardId, @Nullable Long instanceId) {
        // Format: version[:cardId[:instanceId]]
        StringBuilder sb = new StringBuilder();
        sb.append(version);
        if(null != cardId) {
            sb.append(":").append(cardId);
            if(null != instanceId) {
                sb.append(":").append(instanceId);
            }
        }
        return sb.toString().getBytes();
    }

    /**
     * Generates an integer hashcode for a list of cards which can be persisted between app instances.
     * The shared-ness is coordinated by the card ID and its instance ID.
     *
     * @param version the version of the content provider. This should be updated whenever there is a
     *                significant change to the card model or content provider implementation.
     * @param cards the cards for which that sync hash code should be generated.
     * @param reader the reader used to read the card IDs from the cards.
     * @param <CardDescriptor> the type of objects on which to derive a hash code, i.e. Card or String
     * @return the integer hash code serving as the sync hash.
     */
    public static <CardDescriptor> int generateHash(int version, @Nullable List<CardDescriptor> cards, @Nullable CardReader<CardDescriptor> reader) {
        if(null == reader && FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Passed a null card reader.", new Exception());
        }

        if(null == reader || null == cards || 1 > cards.size()) {
            // "Success" with zero count is equal to no-op
            return generateHash(version, (String) null, (Long) null);
        }

        int result = 0;

        for(final CardDescriptor card : cards) {
            if (null == card) {
                continue;
            }
            result = result * 31 +
                    SyncUtils.generateHash(version, reader.getCardId(card), reader.getInstanceId(card));
        }
        return result;
    }

    public static int generateHashFromIds(int version, @Nullable List<String> cardIds) {
        return SyncUtils.generateHash(version, cardIds, CARD_ID_READER);
    }

    /**
     * Saves the supplied integer {@code syncHash} to a file using the default naming convention.
     *
     * @param context the Context used to persist the value.
     * @param hash the integer hash code to persist as the sync hash.
     *
     * @throws IOException if an error occurs writing to the file.
     *
     * @deprecated Use {@link #saveSyncHash(Context, Integer, String)}.
     */
    @Deprecated
    public static void saveSyncHash(@NonNull final Context context, @Nullable Integer hash) throws IOException {
        SyncUtils.saveSyncHash(context, null, hash, null);
    }

    /**
     * Saves the supplied {@code syncHash} to a file using the default naming convention.
     *
     * @param context the Context used to save the file.
     * @param syncHash the hash to write to the file.
     *
     * @throws IOException if an error occurs writing to the file.
     *
     * @deprecated Use {@link #saveSyncHash(Context, byte[], String)}.
     */
    @Deprecated
    public static void saveSyncHash(@NonNull final Context context, @Nullable final byte[] syncHash) throws IOException {
        SyncUtils.saveSyncHash(context, syncHash, null, null);
    }

    /**
     * Saves the supplied integer {@code syncHash} with a given {@code prefix} to a file.
     *
     * @param context the Context used to persist the value.
     * @param hash the integer hash code to persist as the sync hash.
     * @param appName the prefix to use when saving the file.
     *
     * @throws IOException if an error occurs writing to the file.
     */
    public static void saveSyncHash(@NonNull final Context context, @Nullable Integer hash, @Nullable final String appName) throws IOException {
        SyncUtils.saveSyncHash(context, null, hash, appName);
    }

    /**
     * Saves the supplied {@code syncHash} with a given {@code prefix} to a file.
     *
     * @param context the Context used to persist the value.
     * @param syncHash the hash to write to the file.
     * @param appName the prefix to use when saving the file.
     *
     * @throws IOException if an error occurs writing to the file.
     */
    public static void saveSyncHash(@NonNull final Context context, @Nullable final byte[] syncHash, @Nullable final String appName) throws IOException {
        SyncUtils.saveSyncHash(context, syncHash, null, appName);
    }

    private static void saveSyncHash(@NonNull final Context context, final @Nullable byte[] compatHash, final @Nullable Integer hash, @Nullable final String prefix) throws IOException {
        if(null == compatHash && null == hash) {
            return;
        }

        DataOutputStream output = null;
        try {
            final String syncHashFilename = (null == prefix ? "sync_hash" : String.format("%s_sync_hash", prefix));
            output = new DataOutputStream(context.openFileOutput(syncHashFilename, Context.MODE_PRIVATE));

            if (null != compatHash) {
                output.write(compatHash);
            } else {
                output.writeInt(hash);
            }
        } finally {
            if(null != output) {
                output.close();
            }
        }
    }

    /**
     * Loads the sync hash from a file using the default naming convention.
     *
     * @param context the Context used to read the file.
     *
     * @return a byte[] containing the sync hash stored in the file.
     *
     * @throws IOException if the file is missing or an error occurs reading from it.
     *
     * @deprecated Use {@link #loadSyncHash(Context, String)}.
     */
    @Deprecated
    @Nullable
    public static byte[] loadSyncHash(@NonNull final Context context) throws IOException {
        return SyncUtils.loadSyncHash(context, null);
    }

    /**
     * Loads the sync hash from a file using the supplied {@code prefix}.
     *
     * @param context the Context used to read the file.
     * @param appName the prefix to use when reading the file.
     *
     * @return a byte[] containing the sync hash stored in the file.
     *
     * @throws IOException if the file is missing or an error occurs reading from it.
     */
    @Nullable
    public static byte[] loadSyncHash(@NonNull final Context context, @Nullable final String appName) throws IOException {
        if(null == context) {
            throw new IllegalArgumentException("Cannot save sync hash with null Context");
        }
        FileInputStream input = null;
        ByteArrayOutputStream stream = null;
        try {
            final String syncHashFilename = (null == appName ? "sync_hash" : String.format("%s_sync_hash", appName));
            input = context.openFileInput(syncHashFilename);
            stream = new ByteArrayOutputStream();
            final byte buffer[] = new byte[1024];
            int cursor;
            while(-1 != (cursor = input.read(buffer))) {
                stream.write(buffer, 0, cursor);
            }
            return stream.toByteArray();
        } finally {
            if(null != input) {
                input.close();
            }
            if(null != stream) {
                stream.close();
            }
        }
    }

    /**
     * Converts the integer sync hash to bytes.
     *
     * @param integerHash The integer hash to be converted to bytes.
     * @return The converted bytes.
     */
    public static byte[] convertHash(@Nullable Integer integerHash) {
        if(null == integerHash) {
            return null;
        }
        return ByteBuffer.allocate(4).putInt(integerHash).array();
    }

    /**
     * Converts the byte sync hash into an integer representation for use by apps.
     *
     * @param hash The bytes to be converted to an integer.
     * @return The converted integer for use by apps.
     */
    @Nullable
    public static Integer convertHash(@Nullable byte[] hash) {
        if(null == hash) {
            return null;
        }
        if(hash.length == 4) {
            return ByteBuffer.wrap(hash).asIntBuffer().get();
        }
        return Arrays.hashCode(hash);
    }

    /**
     * Provides a means by which an arbitrary data structure can be used as a source of data for a
     * sync hash code.
     *
     * @param <CardDescriptor> the type of the object from which data is read.
     */
    public interface CardReader<CardDescriptor> {
        /**
         * Produces a unique card ID for the card descriptor.
         *
         * @param source the descriptor source.
         * @return a unique ID.
         */
        String getCardId(CardDescriptor source);

        /**
         * Produces a unique instance ID.
         *
         * @param source the descriptor source
         * @return a unique instance ID.
         */
        Long getInstanceId(CardDescriptor source);
    }
}
