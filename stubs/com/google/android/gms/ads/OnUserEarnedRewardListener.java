// Stand-in for the Google Mobile Ads SDK (no registry serves it): the reward callback of a rewarded ad; never called.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem item);
}
