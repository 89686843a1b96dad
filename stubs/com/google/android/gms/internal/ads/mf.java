// Stand-in for the Google Mobile Ads SDK's internal AIDL stub base (a Binder that hands each transaction to E5): only the members the copied files call.
package com.google.android.gms.internal.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class mf extends Binder implements IInterface {
    protected mf(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (E5(code, data, reply, flags)) {
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    protected boolean E5(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}
