// Stand-in for the Google Mobile Ads SDK's internal context holder, under the name the copied files use: only the members they call.
package ads.provider;

import android.content.Context;

public final class ContextProvider {
    public final Context context;

    public ContextProvider(Context context) {
        this.context = context;
    }
}
