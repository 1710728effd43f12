// Stand-in for Google AdMob, an ad service that can't be had here: only the type the code names.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
}
