/*
 * Loader that never loads. Each load logs that Play services is missing or outdated, then posts a
 * failure notice to the main-thread handler. The status getters report null adapter names and
 * never report loading.
 */
package ads;

import adsutil.AdLog;
import adsutil.MainThread;
import java.util.Objects;

/**
 * 加载器实现类
 */
final class AdLoaderStub extends AdLoaderBase {

    final AdLoaderListener owner;

    AdLoaderStub(AdLoaderListener loaderListener, byte[] bytes) {
        owner = Objects.requireNonNull(loaderListener);
    }

    /**
     * 加载广告
     * @param adRequest 广告请求信息
     */
    @Override
    public final void loadAd(AdRequestInfo adRequest) {
        // Delegates with a count of 1, which loadAds ignores.
        loadAds(adRequest, 1);
    }

    @Override
    public final String getAdapterClassName() {
        return null;
    }

    @Override
    public final boolean isLoading() {
        return false;
    }

    @Override
    public final String getMediationAdapterClassName() {
        return null;
    }

    /**
     * 记录日志并通知加载失败
     * @param adRequest 广告请求信息
     */
    @Override
    public final void loadAds(AdRequestInfo adRequest, int count) {
        // Posting the notifier instead of calling run directly means the listener hears of the
        // failure through MainThread.handler, not inline in loadAds.
        AdLog.log("This app is using a lightweight version of the Google Mobile Ads SDK that requires the" +
                " latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        // 实例化广告加载失败通知回调
        MainThread.handler.post(new AdLoaderFailedNotifier(this));
    }

}
