package com.zalveno.updateservice.update.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpdateService extends IInterface {
    abstract class Stub extends Binder implements IUpdateService {
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface hand back this object directly
            // to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Code 1 must match the transaction code the calling proxy sends for startUpdate.
                case 1: {
                    // Rejects the call unless the caller wrote the same DESCRIPTOR token first.
                    data.enforceInterface(DESCRIPTOR);
                    this.startUpdate(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Both ends must use this exact string, even though it differs from the Java package.
     */
    public final static String DESCRIPTOR = "com.zalveno.updateservice.update.aidl.IUpdateService";

    public void startUpdate(String request) throws RemoteException;
}
