/*
 * Exercises the AIDL-style binder plumbing of IRemoteVciEventCallback. asInterface must choose
 * between the local stub and a proxy. The proxy must turn each callback into a transaction code
 * that the stub dispatches. The stub must answer the interface query with its descriptor.
 */
package com.dorvara.mft.decoder.service.remote.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IRemoteVciEventCallbackTest {

    /**
     * JUnit makes a new instance per test, so this list starts empty in each one.
     */
    private final List<String> calls = new ArrayList<>();
    private final IRemoteVciEventCallback.Stub stub = new IRemoteVciEventCallback.Stub() {
        @Override
        public void onConnected() {
            calls.add("connected");
        }

        @Override
        public void onDisconnected() {
            calls.add("disconnected");
        }

        @Override
        public void onConnectFailed() {
            calls.add("connectFailed");
        }
    };

    @Test
    public void asInterfaceGivesNullForNullAndTheStubItselfInProcess() {
        assertNull(IRemoteVciEventCallback.Stub.asInterface(null));
        // The stub attaches itself as its own local interface, so in-process no proxy is made.
        assertSame(stub, IRemoteVciEventCallback.Stub.asInterface(stub));
    }

    @Test
    public void foreignBinderGoesThroughProxyAndEachCodeReachesTheStub() throws RemoteException {
        List<Integer> codes = new ArrayList<>();
        // A binder with no local interface, as one from another process looks, relaying to the stub.
        Binder foreign = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                codes.add(code);
                // Binder.transact runs the stub's onTransact on this thread, which unpacks the
                // call and invokes the matching method.
                return stub.transact(code, data, reply, flags);
            }
        };
        // A plain Binder has no local interface attached, so asInterface wraps it in a proxy.
        IRemoteVciEventCallback proxy = IRemoteVciEventCallback.Stub.asInterface(foreign);
        assertSame(foreign, proxy.asBinder());

        proxy.onConnected();
        proxy.onDisconnected();
        proxy.onConnectFailed();

        // Codes count up from IBinder.FIRST_CALL_TRANSACTION, which is 1, so onConnected is
        // expected as 1, onDisconnected as 2 and onConnectFailed as 3.
        assertEquals(List.of(1, 2, 3), codes);
        assertEquals(List.of("connected", "disconnected", "connectFailed"), calls);
    }

    @Test
    public void interfaceTransactionAnswersTheDescriptor() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        assertTrue(stub.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        // Binder.transact rewinds reply after onTransact, so the string is read from its start.
        assertEquals(IRemoteVciEventCallback.DESCRIPTOR, reply.readString());
    }
}
