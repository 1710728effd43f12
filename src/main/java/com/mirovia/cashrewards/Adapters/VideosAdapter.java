/*
 * Reuses OfferwallsAdapter's rows and binding, supplying its own static list through getOffers and
 * sending every row to VideoAds whatever the offer.
 */
package com.mirovia.cashrewards.Adapters;

import android.content.Context;

import com.mirovia.cashrewards.Activities.VideoAds;
import com.mirovia.cashrewards.models.Offer;

import java.util.ArrayList;
import java.util.List;

/** Lists the rewarded videos loaded by MainRepository; a row opens VideoAds. */
public class VideosAdapter extends OfferwallsAdapter {

    /**
     * Hides the parent's static field; VideosAdapter.setList fills only this list.
     */
    static List<Offer> offers = new ArrayList<>();

    public VideosAdapter(Context context) {
        super(context);
    }

    public static void setList(List<Offer> list) {
        offers.clear();
        offers.addAll(list);
    }

    @Override
    List<Offer> getOffers() {
        return offers;
    }

    @Override
    Class<?> getScreen(Offer offer) {
        return VideoAds.class;
    }
}
