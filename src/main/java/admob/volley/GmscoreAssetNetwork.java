/*
 * Network layer that first offers matching requests to an Hn built from the app Context, and
 * otherwise defers to the H9 base. createRequestQueue wires one instance into a v9 together with a
 * P9 on a cache subdirectory, and a() then decides per request which path to take.
 */
package admob.volley;

import android.content.Context;

import com.google.android.gms.internal.ads.B9;
import com.google.android.gms.internal.ads.G9;
import com.google.android.gms.internal.ads.H9;
import com.google.android.gms.internal.ads.Hn;
import com.google.android.gms.internal.ads.P9;
import com.google.android.gms.internal.ads.U9;
import com.google.android.gms.internal.ads.kj;
import com.google.android.gms.internal.ads.o9;
import com.google.android.gms.internal.ads.s9;
import com.google.android.gms.internal.ads.sk0;
import com.google.android.gms.internal.ads.v9;

import java.io.File;
import java.util.regex.Pattern;

import admob.client.AdsStartup;
import ads.SharedInstances;
import admob.util.GmsVersions;
import adsutil.AdLog;

public final class GmscoreAssetNetwork extends H9 {
    private final Context context;

    private GmscoreAssetNetwork(Context ctx, G9 net) {
        super(net);
        context = ctx;
    }

    public static v9 createRequestQueue(Context ctx) {
        GmscoreAssetNetwork network = new GmscoreAssetNetwork(ctx, new U9(null, null));
        File cacheDir = new File(sk0.a().a(ctx.getCacheDir(), "admob_volley"));
        v9 queue = new v9(new P9(cacheDir, 20971520), network, 4);
        queue.a();
        return queue;
    }

    @Override
    public final o9 a(s9 req) throws B9 {
        // Only requests whose a() is 0 and whose l() wholly matches the pattern stored under kj.r5
        // are diverted, because Pattern.matches needs a full-string match, not a prefix.
        if (req.a() == 0 &&
                Pattern.matches((String) SharedInstances.getThirdHolder().get(kj.r5), req.l())) {
            Context ctx = context;
            AdsStartup.warmUp();
            // Below version 13400000, or when Hn returns null, control reaches super.a, which also
            // serves every request that was not diverted.
            if (GmsVersions.hasMinimumVersion(ctx, 13400000)) {
                Hn hn = new Hn(ctx);
                o9 response = hn.a(req);
                if (response != null) {
                    AdLog.log("Got gmscore asset response: ".concat(String.valueOf(req.l())));
                    return response;
                }
                AdLog.log("Failed to get gmscore asset response: ".concat(String.valueOf(req.l())));
            }
        }
        return super.a(req);
    }
}
