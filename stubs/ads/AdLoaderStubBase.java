// Stand-in for the Google Mobile Ads SDK's internal ad loader builder base class (IAdLoaderBuilder), under the name the copied files use: only the members they call.
package ads;

import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.internal.ads.Bl;
import com.google.android.gms.internal.ads.El;
import com.google.android.gms.internal.ads.Hl;
import com.google.android.gms.internal.ads.Ll;
import com.google.android.gms.internal.ads.Ol;
import com.google.android.gms.internal.ads.Qk;
import com.google.android.gms.internal.ads.Vn;
import com.google.android.gms.internal.ads.fo;
import com.google.android.gms.internal.ads.xl;

public abstract class AdLoaderStubBase {
    public abstract AdLoader build();

    public abstract void setAdListener(AdCallbacks listener);

    public abstract void addAppInstallAdListener(Bl listener);

    public abstract void addContentAdListener(xl listener);

    public abstract void addCustomFormatListener(String formatId, Hl listener, El clickListener);

    public abstract void setAdOptions(Qk options);

    public abstract void setAdSettings(AdSettingsParcel settings);

    public abstract void addAdViewListener(Ll listener, AdRequestParams params);

    public abstract void addNativeAdListener(Ol listener);

    public abstract void setPublisherViewOptions(PublisherAdViewOptions options);

    public abstract void setNativeAdOptions(fo options);

    public abstract void setExtendedAdOptions(Vn options);

    public abstract void setAdManagerViewOptions(AdManagerAdViewOptions options);
}
