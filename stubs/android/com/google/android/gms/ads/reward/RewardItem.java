// Stand-in for Google AdMob, an ad service that can't be had here: a rewarded video's reward.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
