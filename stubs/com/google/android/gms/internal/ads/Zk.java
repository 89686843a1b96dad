// Stand-in for the Google Mobile Ads SDK's internal ad source Zk (loaded / ready queries): only the members the copied files call.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface Zk {
    boolean j() throws RemoteException;

    boolean k() throws RemoteException;
}
