// Stand-in for the AppLovin SDK, an ad service that can't be had here: a rewarded video that loads
// at once and, when shown, is displayed, rewards REWARD_AMOUNT coins and is hidden. Each ad is
// shown once; preload fetches the next one. Callbacks arrive on the main looper.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.Collections;

public class AppLovinIncentivizedInterstitial {

    /** The ad network's reward for one watched video. */
    public static int REWARD_AMOUNT = 10;

    private AppLovinAd loadedAd;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinAd ad = new AppLovinAd() {
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadedAd = ad;
                listener.adReceived(ad);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    public void show(Context context, AppLovinAdRewardListener rewardListener, Object videoPlaybackListener,
                     AppLovinAdDisplayListener displayListener, Object clickListener) {
        AppLovinAd ad = loadedAd;
        loadedAd = null;
        displayListener.adDisplayed(ad);
        rewardListener.userRewardVerified(ad, Collections.singletonMap("amount", String.valueOf(REWARD_AMOUNT)));
        displayListener.adHidden(ad);
    }
}
