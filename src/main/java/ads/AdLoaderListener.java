/*
 * Builder-side loader that keeps only the ad listener. Every option and per-format listener setter
 * accepts its input and discards it. build and createAdLoader each return a new AdLoaderStub tied
 * to this instance. Those loaders later read the stored listener to report load failure, so it
 * must be set before the posted failure task runs.
 */
package ads;

import com.google.android.gms.internal.ads.Bl;
import com.google.android.gms.internal.ads.El;
import com.google.android.gms.internal.ads.Hl;
import com.google.android.gms.internal.ads.Ll;
import com.google.android.gms.internal.ads.Ol;
import com.google.android.gms.internal.ads.Qk;
import com.google.android.gms.internal.ads.Vn;
import com.google.android.gms.internal.ads.fo;
import com.google.android.gms.internal.ads.xl;

import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;

/**
 * 广告加载器外部接口实现
 */
public final class AdLoaderListener extends AdLoaderStubBase {

    /** 广告回调 */
    private AdCallbacks adListener;

    /**
     * Empty like the other option and listener setters below; the value is ignored, not stored.
     */
    @Override public final void addNativeAdListener(Ol listener) {}

    @Override public final void setAdManagerViewOptions(AdManagerAdViewOptions options) {}

    @Override public final void setNativeAdOptions(fo options) {}

    /** 创建广告加载器 */
    public final AdLoader createAdLoader() {
        // Passes null for the byte array, which the stub's constructor never reads.
        return new AdLoaderStub(this, null);
    }

    @Override public final AdLoader build() { return new AdLoaderStub(this, null); }

    final AdCallbacks getAdListener() {
        return adListener;
    }

    @Override public final void addContentAdListener(xl listener) {}
    @Override public final void setAdOptions(Qk options) {}
    @Override public final void addAdViewListener(Ll listener, AdRequestParams params) {}
    @Override public final void addCustomFormatListener(String formatId, Hl listener, El clickListener) {}
    @Override public final void addAppInstallAdListener(Bl listener) {}
    @Override public final void setPublisherViewOptions(PublisherAdViewOptions options) {}
    

    @Override
    public final void setAdListener(AdCallbacks listener) {
        // Replaces any earlier listener. A null value clears it, and failure tasks then do
        // nothing.
        this.adListener = listener;
    }

    @Override public final void setExtendedAdOptions(Vn options) {}

    @Override public final void setAdSettings(AdSettingsParcel settings) {}

}
