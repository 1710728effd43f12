// Stand-in for the AppLovin SDK, an ad service that can't be had here: one loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
