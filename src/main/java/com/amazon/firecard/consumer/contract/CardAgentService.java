/*
 * Defines a Binder call contract with one operation, getCards, and two sides for it: Stub, which
 * the serving process extends and which decodes incoming calls, and Proxy, which a client uses to
 * encode and send them. A client turns an IBinder into a CardAgentService through asInterface. In
 * the same process this returns the Stub itself, so no parceling happens; in another process it
 * wraps the binder in a Proxy. Proxy.getCards writes an interface token and the consumer id, then
 * transacts with TRANSACTION_getCards. Stub.onTransact reads them back in the same order, calls
 * the concrete getCards, and writes an exception header followed by the typed list, which the
 * Proxy reads in that order.
 */
package com.amazon.firecard.consumer.contract;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.firecard.CardTransport;

import java.util.List;

/**
 * An interface representing the AIDL contract for accessing the consumer-side of 
 * the FireCard framework.
 */
public interface CardAgentService extends IInterface {

    /**
     * Returns the cards for the user represented by the passed consumerId.
     *
     * @param consumerId      The id of the user for whom data is being requested.
     * @return The CardTransports for the user specified by consumerId
     */
    List<CardTransport> getCards(String consumerId) throws RemoteException;

    abstract class Stub extends Binder implements CardAgentService {

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it for callers in the same process.
            attachInterface(this, "com.amazon.firecard.consumer.contract.CardAgentService");
        }

        /**
         * Cast an IBinder object into an com.amazon.firecard.consumer.contract.CardAgentService
         * interface, generating a proxy if needed.
         */
        public static CardAgentService asInterface(IBinder obj) {
            // A null binder gives a null service, so callers must check the result.
            if ((obj == null)) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface("com.amazon.firecard.consumer.contract.CardAgentService");
            // A hit means the binder lives in this process, so its implementation is called
            // directly without a Parcel round trip.
            if (((iin != null) && (iin instanceof CardAgentService))) {
                return ((CardAgentService) iin);
            }

            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(
          int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without running any service code.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.amazon.firecard.consumer.contract.CardAgentService");
                    return (true);
                }
                case TRANSACTION_getCards: {
                    // Reads the token the Proxy wrote before the id and throws SecurityException
                    // if it names a different interface.
                    data.enforceInterface("com.amazon.firecard.consumer.contract.CardAgentService");
                    String consumerId = data.readString();
                    List<CardTransport> result = getCards(consumerId);
                    // This must come before the list, because the Proxy calls readException before
                    // it reads any data.
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return (true);
                }
            }

            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return (this);
        }

        private static class Proxy implements CardAgentService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public List<CardTransport> getCards(String consumerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<CardTransport> _result;
                try {
                    _data.writeInterfaceToken("com.amazon.firecard.consumer.contract.CardAgentService");
                    _data.writeString(consumerId);
                    // Flags 0 make this a blocking call that returns only after the remote
                    // onTransact has written the reply.
                    mRemote.transact(Stub.TRANSACTION_getCards, _data, _reply, 0);
                    // Rethrows on this side any exception the remote side wrote in place of the
                    // no-exception header.
                    _reply.readException();
                    _result = _reply.createTypedArrayList(CardTransport.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Stub and Proxy share this code, so both ends must agree on it for getCards to be
         * dispatched.
         */
        static final int TRANSACTION_getCards = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
