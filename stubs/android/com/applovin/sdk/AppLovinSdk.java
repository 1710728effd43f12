// Stand-in for the AppLovin SDK, an ad service that can't be had here: nothing to start.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
