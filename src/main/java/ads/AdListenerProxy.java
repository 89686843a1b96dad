/*
 * Forwards ad lifecycle callbacks across a binder under the IAdListener descriptor. Each method
 * takes a parcel from a0, adds any argument and passes the parcel to O0 with a fixed code. The
 * codes are 1 click, 2 load failure, 3 close, 4 open, 5 leave app, 6 impression, 7 swipe click, 8
 * app event and 9 loaded.
 */
package ads;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.lf;
import com.google.android.gms.internal.ads.nf;

/**
 * AdListener 代理类
 */
public final class AdListenerProxy extends lf implements AdCallbacks {
    /**
     * Package-private, so only code in this package wraps a binder this way.
     */
    AdListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdListener");
    }

    /**
     * 广告点击回调
     */
    @Override
    public final void onAdClicked() {
        Parcel data = a0();
        O0(1, data);
    }

    /**
     * 广告关闭回调
     */
    @Override
    public final void onAdClosed() {
        Parcel data = a0();
        O0(3, data);
    }

    @Override
    public final void onAppEvent(AppEventData event) {
        Parcel data = a0();
        // The event goes in through nf.c before code 8 is sent.
        nf.c(data, event);
        O0(8, data);
    }

    /**
     * 广告开启回调
     */
    @Override
    public final void onAdOpened() {
        Parcel data = a0();
        O0(4, data);
    }

    /**
     * 广告离开APP回调
     */
    @Override
    public final void onAdLeftApplication() {
        Parcel data = a0();
        O0(5, data);
    }

    /**
     * 广告事件回调
     */
    @Override
    public final void onAdImpression() {
        Parcel data = a0();
        O0(6, data);
    }

    /**
     * 广告点击手势回调
     */
    @Override
    public final void onAdSwipeGestureClicked() {
        Parcel data = a0();
        O0(7, data);
    }

    /**
     * 广告加载失败回调
     */
    @Override
    public final void onAdFailedToLoad(int i) {
        Parcel data = a0();
        // The error code is the only argument and is written before code 2 is sent.
        data.writeInt(i);
        O0(2, data);
    }

    /**
     * 加载成功回调
     */
    @Override
    public final void onAdLoaded() {
        Parcel data = a0();
        O0(9, data);
    }
}
