package com.amazon.firecard.deviceagent.producer;

import android.database.Cursor;

import com.amazon.firecard.utility.SyncUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Objects;

/**
 * Information about the synchronization state of a Producer known to Device Agent.
 */
public class ProducerSyncState {
    public static final String FIRST_SYNC = "FIRST_SYNC";
    public static final String PKG_UPDATE = "PKG_UPDATE";
    public static final String NEW_PRODUCER = "NEW_PRODUCER";
    public static final String OUT_OF_SYNC = "OUT_OF_SYNC";

    /** Acceptable synchronization reasons */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SyncReason {}

    private final String producerId;

    // Hash codes are kept as byte[] so they can be persisted in the database
    private byte[] clientHash;
    private byte[] serverHash;

    /**
     * This sentinel is stored in both hashes. It is compared by content, so a copy read back from
     * the database still matches.
     */
    private static final byte[] WAITING_FOR_SYNC = "WAITING_FOR_SYNC".getBytes();

    /**
     * Default Constructor that takes Producer ID
     * @param producerId ID of the producer
     */
    public ProducerSyncState(final String producerId) {
        // The casts choose the Integer overload over the byte[] one.
        this(producerId, (Integer) null /* client hash */, (Integer) null /* server hash */);
    }

    /**
     * Constructor that takes Producer ID, Client Hash Code and Server Hash Code
     * @param producerId ID of the producer
     * @param clientHash client hash code
     * @param serverHash server hash code
     */
    public ProducerSyncState(final String producerId, final Integer clientHash, final Integer serverHash) {
        this(producerId, SyncUtils.convertHash(clientHash), SyncUtils.convertHash(serverHash));
    }

    /**
     * Builds from the values in the database
     * @param producerId ID of the producer
     * @param clientHash client hash code
     * @param serverHash server hash code
     */
    public ProducerSyncState(final String producerId, final byte[] clientHash, final byte[] serverHash) {
        this.producerId = producerId;
        this.clientHash = clientHash;
        this.serverHash = serverHash;
    }

    /**
     * Create a ProducerState from the Db cursor using the column indexes to map row fields to object fields
     */
    static ProducerSyncState fromCursor(final Cursor c) {
        return new ProducerSyncState(
                c.getString(c.getColumnIndex("producer_id")),
                c.getBlob(c.getColumnIndex("client_hash")),
                c.getBlob(c.getColumnIndex("server_hash")));
    }

    public String getProducerId() {
        return producerId;
    }

    public byte[] getClientHash() {
        return clientHash;
    }

    public void setClientHash(final Integer clientHash) {
        this.clientHash = SyncUtils.convertHash(clientHash);
    }

    public void setClientHash(final byte[] clientHash) {
        this.clientHash = clientHash;
    }

    public byte[] getServerHash() {
        return this.serverHash;
    }

    public void setServerHash(final Integer serverHash) {
        this.serverHash = SyncUtils.convertHash(serverHash);
    }

    public void setServerHash (final byte[] serverHash) {
        this.serverHash = serverHash;
    }

    /**
     * Determine if this Producer is out of sync
     */
    public boolean needsSync() {
        // A producer waiting for sync never needs sync. Otherwise a missing hash or a content
        // mismatch does. For example, both hashes null gives true, and client {1} with server {2}
        // gives true.
        return !isWaitingForSync() &&
                (serverHash == null || clientHash == null || !Arrays.equals(clientHash, serverHash));
    }

    /**
     * Determine if this Producer is waiting for sync
     */
    public boolean isWaitingForSync() {
        // Both hashes must hold the sentinel; if only one does, this is false and needsSync treats
        // the pair as a mismatch.
        return Arrays.equals(WAITING_FOR_SYNC, serverHash) && Arrays.equals(WAITING_FOR_SYNC, clientHash);
    }

    /**
     * Determine if this Producer has no hashes yet.
     */
    public boolean isFirstSync() {
        return serverHash == null && clientHash == null;
    }

    public void setWaitingForSync() {
        // Both fields share one array. Replacing either through a setter ends the waiting state.
        serverHash = clientHash = WAITING_FOR_SYNC;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ProducerSyncState)) return false;
        final ProducerSyncState that = (ProducerSyncState) o;
        // The hashes are compared by content, matching Arrays.hashCode in hashCode() so equal
        // objects hash alike.
        return Objects.equals(producerId, that.producerId) &&
                Arrays.equals(clientHash, that.clientHash) &&
                Arrays.equals(serverHash, that.serverHash);
    }

    @Override
    public int hashCode() {
        int result = 31 + producerId.hashCode();
        result = 31 * result + Arrays.hashCode(clientHash);
        result = 31 * result + Arrays.hashCode(serverHash);
        return result;
    }

    @Override
    public String toString() {
        return "ProducerSyncState{" +
                "producerId='" + producerId + '\'' +
                ",clientHash=" + (clientHash == null ? "null" : new String(clientHash)) +
                ",serverHash=" + (serverHash == null ? "null" : new String(serverHash)) +
                '}';
    }
}
