/*
 * Defines a Binder IPC contract that carries three connection-state notifications (connected,
 * disconnected, connect failed) between processes. A receiver subclasses Stub, which turns each
 * incoming transaction code into a call on its own matching method. A sender passes a remote
 * IBinder to asInterface and gets back either the local object or a Proxy that marshals each call
 * into a Parcel carrying only the interface token. Proxy calls use flags 0, so they block until
 * the reply arrives and rethrow any exception the other side wrote. Default is a no-op
 * implementation with no binder.
 */
package com.dorvara.mft.decoder.service.remote.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteVciEventCallback extends IInterface {
    /**
     * Both sides must agree on this string: proxies write it as the interface token and onTransact
     * enforces it, so a peer built with a different name rejects every call.
     */
    String DESCRIPTOR = "com.dorvara.mft.decoder.service.remote.callback.IRemoteVciEventCallback";

    void onConnected() throws RemoteException;

    void onDisconnected() throws RemoteException;

    void onConnectFailed() throws RemoteException;


    abstract class Stub extends Binder implements IRemoteVciEventCallback {
        /**
         * These codes are part of the wire contract; the sender's Proxy and the receiving Stub
         * must map the same number to the same method.
         */
        static final int TRANSACTION_onConnected = 1;
        static final int TRANSACTION_onDisconnected = 2;
        static final int TRANSACTION_onConnectFailed = 3;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly for same-process callers, skipping parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemoteVciEventCallback interface,
         * generating a proxy if needed.
         */
        public static IRemoteVciEventCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process this yields the Stub itself; across processes it is null, so a
            // Proxy is built around the binder instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteVciEventCallback))) {
                return ((IRemoteVciEventCallback) iin);
            }
            return new IRemoteVciEventCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION have none, so enforcing on them would fail.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onConnected: {
                    this.onConnected();
                    // Writes the success header that the Proxy's readException consumes before
                    // returning to its caller.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnected: {
                    this.onDisconnected();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectFailed: {
                    this.onConnectFailed();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteVciEventCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so the calling thread waits until the
                    // remote onConnected has returned.
                    mRemote.transact(Stub.TRANSACTION_onConnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws, for example when the remote process has died.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDisconnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onDisconnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onConnectFailed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onConnectFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation; its null binder means it cannot be passed across processes.
     */
    class Default implements IRemoteVciEventCallback {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onConnected() throws RemoteException {

        }

        @Override
        public void onDisconnected() throws RemoteException {

        }

        @Override
        public void onConnectFailed() throws RemoteException {

        }

    }
}
