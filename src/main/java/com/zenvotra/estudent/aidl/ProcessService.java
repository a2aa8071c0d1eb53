/*
 * Sends the three ProcessService calls between processes over a Binder. Proxy, on the calling
 * side, writes the interface token and any argument into a Parcel and calls transact with one of
 * the shared transaction codes. Stub, on the serving side, picks the branch for that code in
 * onTransact, checks the token, runs the implementation and writes a no-exception header followed
 * by any result. Both sides must agree on the descriptor, the codes and the order of values in
 * each parcel. Booleans travel as ints.
 */
package com.zenvotra.estudent.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface between LocalService and RemoteService, which run in two processes and keep
 * each other alive. Written out as the aidl tool would generate it from:
 *
 * <pre>
 * interface ProcessService {
 *     String getServiceName();
 *     boolean getServiceIMData();
 *     void setServiceIMData(boolean imBool);
 * }
 * </pre>
 */
public interface ProcessService extends IInterface {

    /**
     * The serving side: decodes the calls that arrive through the binder.
     */
    public static abstract class Stub extends Binder implements ProcessService {

        /**
         * The token that Proxy writes and enforceInterface checks, and the key that
         * queryLocalInterface matches, so both processes must use this exact string.
         */
        private static final String DESCRIPTOR = "com.zenvotra.estudent.aidl.ProcessService";

        /**
         * The codes run on from FIRST_CALL_TRANSACTION in declaration order. Proxy and Stub share
         * these constants, so renumbering one changes which method a call from the other process
         * lands on.
         */
        static final int TRANSACTION_getServiceName = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getServiceIMData = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setServiceIMData = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering this object under the descriptor makes queryLocalInterface return it in
            // its own process, so asInterface hands back the object itself and not a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The same object when the binder lives in this process, otherwise a proxy that sends
         * each call across. A null binder gives null.
         */
        public static ProcessService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This is non-null only when the binder lives in this process and was attached with
            // the same descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ProcessService) {
                return (ProcessService) iin;
            }
            // A remote binder gets a new Proxy on each call, so every method call becomes a
            // transaction.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // A descriptor query is answered before any token check, since the caller sends no
                // token for it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getServiceName: {
                    // This reads the token Proxy wrote first and throws if it names another
                    // interface, which keeps a mismatched caller from reaching the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getServiceName();
                    // The header must come before the value, because Proxy calls readException
                    // before it reads the result.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getServiceIMData: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.getServiceIMData();
                    reply.writeNoException();
                    // The boolean is written as an int, so true travels as 1 and false as 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setServiceIMData: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int counts as true, which matches the 1 or 0 that Proxy writes.
                    boolean imBool = data.readInt() != 0;
                    this.setServiceIMData(imBool);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not handled above are passed to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The calling side in the other process.
         */
        private static class Proxy implements ProcessService {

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
            public String getServiceName() throws RemoteException {
                // Both parcels come from the shared pool, and the finally block returns them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call that waits until the other side has filled
                    // the reply.
                    mRemote.transact(Stub.TRANSACTION_getServiceName, data, reply, 0);
                    // If the serving side wrote an exception, it is thrown here; otherwise the
                    // header is consumed and the result can be read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getServiceIMData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getServiceIMData, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setServiceIMData(boolean imBool) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument follows the token, in the order the Stub reads them: token
                    // first, then the int.
                    data.writeInt(imBool ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setServiceIMData, data, reply, 0);
                    // This reply holds only the status header, so there is nothing more to read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Through a Proxy, each of these methods can throw RemoteException when the transaction fails,
     * for example when the serving process has died.
     */
    String getServiceName() throws RemoteException;

    boolean getServiceIMData() throws RemoteException;

    void setServiceIMData(boolean imBool) throws RemoteException;
}
