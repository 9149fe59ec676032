/*
 * Defines a one-method Binder interface that delivers an Intent to an update call, possibly in
 * another process. Stub.asInterface gives the caller either the local object or a Proxy.
 * Proxy.update writes the descriptor token, a 1/0 presence flag and the Intent into a Parcel and
 * transacts. On the receiving side, Stub.onTransact reads these back in the same order and calls
 * the concrete update. Both sides must agree on the descriptor string and the transaction code.
 */
package com.amazon.kindle.unifiedSearch.appWidget;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IUSearchAppWidgetService extends IInterface {
    public abstract void update(Intent intent) throws RemoteException;

    public static abstract class Stub extends Binder implements IUSearchAppWidgetService {
        private static class Proxy implements IUSearchAppWidgetService {
            public static IUSearchAppWidgetService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void update(Intent searchViewIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.amazon.kindle.unifiedSearch.appWidget.IUSearchAppWidgetService");
                    // The flag lets a null Intent pass: 0 means no Intent follows, and onTransact
                    // turns it back into null.
                    if (searchViewIntent != null) {
                        _data.writeInt(1);
                        searchViewIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call, and the reply carries any exception
                    // raised on the remote side.
                    boolean _status = this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    // If the transaction was not handled and a default implementation is set, the
                    // call goes to that implementation. Otherwise, readException rethrows whatever
                    // the remote side recorded.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().update(searchViewIntent);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.amazon.kindle.unifiedSearch.appWidget.IUSearchAppWidgetService");
        }

        public static IUSearchAppWidgetService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.amazon.kindle.unifiedSearch.appWidget.IUSearchAppWidgetService");
            // A local object is returned directly, with no marshalling. Any other binder is
            // wrapped in a Proxy.
            if (iin == null || !(iin instanceof IUSearchAppWidgetService)) {
                return new Proxy(obj);
            }
            return (IUSearchAppWidgetService) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor, and any other unknown code
            // goes to Binder's default handling.
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.amazon.kindle.unifiedSearch.appWidget.IUSearchAppWidgetService");
                return true;
            }
            // Throws SecurityException if the incoming token differs from this descriptor. The
            // reads below start right after the token.
            data.enforceInterface("com.amazon.kindle.unifiedSearch.appWidget.IUSearchAppWidgetService");
            update(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            return true;
        }

        public static IUSearchAppWidgetService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
