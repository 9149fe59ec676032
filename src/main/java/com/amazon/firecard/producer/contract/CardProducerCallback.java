/*
 * Defines the binder call through which the CDA reads a producer's stored sync hash. Stub is the
 * receiving side: onTransact checks the interface token, reads the producer ID, calls getSyncHash
 * and writes the reply. Proxy is the calling side: it writes the same token and ID in the same
 * order, then reads the exception header and the byte array. Both sides must agree on the
 * descriptor, the transaction code and this field order.
 */
package com.amazon.firecard.producer.contract;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface the CDA calls on a producer's {@code ProducerCallbackService} to read the producer's stored sync hash.
 */
public interface CardProducerCallback extends IInterface {

    /**
     * @param producerId the producer whose sync hash is wanted.
     * @return the stored sync hash, or null if none is stored.
     * @throws RemoteException if the call fails.
     */
    byte[] getSyncHash(String producerId) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements CardProducerCallback {
        /**
         * Proxy writes this string as the interface token and enforceInterface checks it in
         * onTransact, so both sides must hold the same value.
         */
        private static final String DESCRIPTOR = "com.amazon.firecard.producer.contract.CardProducerCallback";
        static final int TRANSACTION_getSyncHash = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // return it directly within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into a CardProducerCallback interface, generating a proxy if needed.
         */
        public static CardProducerCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process yields the stub itself, so calls skip parceling. A
            // binder from another process is wrapped in a Proxy.
            if (iin instanceof CardProducerCallback) {
                return (CardProducerCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSyncHash:
                    data.enforceInterface(DESCRIPTOR);
                    final byte[] result = getSyncHash(data.readString());
                    // Proxy calls readException before createByteArray, so this header must be
                    // written before the result.
                    reply.writeNoException();
                    // A null result is written as length -1, and createByteArray reads that back
                    // as null, so the null for "no hash stored" survives the call.
                    reply.writeByteArray(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CardProducerCallback {
            private final IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public byte[] getSyncHash(final String producerId) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(producerId);
                    // Flags of 0 make this a blocking call that returns only after the reply
                    // parcel is filled.
                    remote.transact(TRANSACTION_getSyncHash, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
