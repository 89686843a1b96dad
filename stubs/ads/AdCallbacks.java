// Stand-in for the Google Mobile Ads SDK's internal ad listener interface (IAdListener), under the name the copied files use: only the members they call.
package ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdCallbacks extends IInterface {
    void onAdClicked() throws RemoteException;

    void onAdClosed() throws RemoteException;

    void onAdFailedToLoad(int errorCode) throws RemoteException;

    void onAdLeftApplication() throws RemoteException;

    void onAdOpened() throws RemoteException;

    void onAdLoaded() throws RemoteException;

    void onAppEvent(AppEventData event) throws RemoteException;

    void onAdImpression() throws RemoteException;

    void onAdSwipeGestureClicked() throws RemoteException;
}
