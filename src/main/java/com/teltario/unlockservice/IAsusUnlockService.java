/*
 * Defines the Binder interface to the remote unlock service: identifier getters, a CN SKU flag,
 * writing a sign key, and a reboot with a reason. Stub is the receiving side; its onTransact maps
 * each transaction code to a method and writes the result into the reply parcel. Proxy is the
 * calling side; it writes the interface token and arguments, sends the transaction, and reads the
 * reply. Both sides must agree on the descriptor, the code numbering and the order of fields, or
 * calls fail or read the wrong data. asInterface picks between a local Stub and a Proxy.
 */
package com.teltario.unlockservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAsusUnlockService extends IInterface {
    String getISN() throws RemoteException;

    String getSSN() throws RemoteException;

    String getIMEI() throws RemoteException;

    String getIMEI2() throws RemoteException;

    String getCarrier() throws RemoteException;

    boolean isCNSKU() throws RemoteException;

    boolean writeSignKey(byte[] signKey) throws RemoteException;

    void reboot(String reason) throws RemoteException;

    /**
     * Implemented in the serving process by subclasses that supply the eight methods, while this
     * base class handles dispatch.
     */
    abstract class Stub extends Binder implements IAsusUnlockService {
        /**
         * Written as the interface token by each Proxy call and checked by enforceInterface, so it
         * must match on both ends.
         */
        private static final String DESCRIPTOR = "com.teltario.unlockservice.IAsusUnlockService";
        /**
         * Codes follow the declaration order starting at FIRST_CALL_TRANSACTION, so getCarrier is
         * FIRST_CALL_TRANSACTION + 4; renumbering breaks calls against a peer built with the old
         * numbers.
         */
        static final int TRANSACTION_getISN = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSSN = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getIMEI = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getIMEI2 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getCarrier = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isCNSKU = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_writeSignKey = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_reboot = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // attachInterface lets queryLocalInterface on this binder return this object, which
            // enables the in-process shortcut in asInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAsusUnlockService asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;

            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // An object in the same process is returned directly, so its calls skip parceling
            // altogether.
            if (iInterface != null && iInterface instanceof IAsusUnlockService)
                return (IAsusUnlockService) iInterface;
            // Otherwise wraps the remote binder in a new Proxy on every call.
            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getISN:
                    // enforceInterface throws a SecurityException when the caller's token differs
                    // from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String isn = this.getISN();
                    // The no-exception header must come before the result, because Proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    reply.writeString(isn);
                    return true;
                case TRANSACTION_getSSN:
                    data.enforceInterface(DESCRIPTOR);
                    String ssn = this.getSSN();
                    reply.writeNoException();
                    reply.writeString(ssn);
                    return true;
                case TRANSACTION_getIMEI:
                    data.enforceInterface(DESCRIPTOR);
                    String imei = this.getIMEI();
                    reply.writeNoException();
                    reply.writeString(imei);
                    return true;
                case TRANSACTION_getIMEI2:
                    data.enforceInterface(DESCRIPTOR);
                    String imei2 = this.getIMEI2();
                    reply.writeNoException();
                    reply.writeString(imei2);
                    return true;
                case TRANSACTION_getCarrier:
                    data.enforceInterface(DESCRIPTOR);
                    String carrier = this.getCarrier();
                    reply.writeNoException();
                    reply.writeString(carrier);
                    return true;
                case TRANSACTION_isCNSKU:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isCNSKU = this.isCNSKU();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 or 0, and Proxy treats any nonzero value as
                    // true.
                    reply.writeInt(isCNSKU ? 1 : 0);
                    return true;
                case TRANSACTION_writeSignKey:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads the length-prefixed array that Proxy wrote with
                    // writeByteArray, and a null array arrives as null.
                    boolean writeSignKey = this.writeSignKey(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(writeSignKey ? 1 : 0);
                    return true;
                case TRANSACTION_reboot:
                    data.enforceInterface(DESCRIPTOR);
                    // reboot returns nothing, so the reply carries only the exception header.
                    this.reboot(data.readString());
                    reply.writeNoException();
                    return true;
                // Answers descriptor queries without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Codes not handled above fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAsusUnlockService {
            /**
             * The remote binder that every call is sent through; asBinder returns it, and
             * BindService uses that for unlinkToDeath.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getISN() throws RemoteException {
                // Each call follows the same steps: obtain two parcels, write the token, transact
                // synchronously (flags 0 waits for the reply), let readException rethrow any
                // remote exception, and recycle both parcels in finally, even on failure.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getISN, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSSN() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSSN, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getIMEI() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getIMEI, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getIMEI2() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getIMEI2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCarrier() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCarrier, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isCNSKU() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isCNSKU, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the stub writing 1 or 0 for the boolean.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean writeSignKey(byte[] signKey) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The array is written after the token, which is the order the stub reads it
                    // in.
                    _data.writeByteArray(signKey);
                    mRemote.transact(Stub.TRANSACTION_writeSignKey, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void reboot(String reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The reason string is read back by readString in the stub's reboot case.
                    _data.writeString(reason);
                    mRemote.transact(Stub.TRANSACTION_reboot, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Not part of the interface; returns the same descriptor the stub checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
