// Stand-in for the Google Mobile Ads SDK's internal AIDL proxy base (writes the interface token and sends transactions): only the members the copied files call.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class lf implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected lf(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel a0() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    // The SDK declares RemoteException here; the copies call these without a throws clause, so it
    // escapes unchecked, as it did in the SDK.
    protected final Parcel e0(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw lf.<RuntimeException>sneakyThrow(e);
        } finally {
            data.recycle();
        }
    }

    protected final void O0(int code, Parcel data) {
        e0(code, data).recycle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
