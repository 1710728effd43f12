/*
 * Reuses OfferwallsAdapter's rows and binding, supplying its own static list through getOffers and
 * sending every row to BitlabsSurveys whatever the offer.
 */
package com.mirovia.cashrewards.Adapters;

import android.content.Context;

import com.mirovia.cashrewards.Activities.BitlabsSurveys;
import com.mirovia.cashrewards.models.Offer;

import java.util.ArrayList;
import java.util.List;

/** Lists the surveys loaded by MainRepository; a row opens BitlabsSurveys. */
public class SurveysAdapter extends OfferwallsAdapter {

    /**
     * Hides the parent's static field; SurveysAdapter.setList fills only this list.
     */
    static List<Offer> offers = new ArrayList<>();

    public SurveysAdapter(Context context) {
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
        return BitlabsSurveys.class;
    }
}
