// Stand-in for the Google Mobile Ads SDK (no registry serves it): what a rewarded ad grants; never handed out by this stand-in.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
