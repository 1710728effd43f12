// Stand-in for the IronSource SDK (an ad service): a rewarded placement.
package com.ironsource.mediationsdk.model;

public class Placement {

    public int getRewardAmount() {
        return 0;
    }
}
