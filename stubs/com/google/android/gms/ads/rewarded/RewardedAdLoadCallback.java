// Stand-in for the Google Mobile Ads SDK (no registry serves it): the outcome of a rewarded load; only onAdFailedToLoad is ever called.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
