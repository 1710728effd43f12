/*
 * One withdrawOffers document: a dollar amount and the coin points it costs.
 */
package com.mirovia.cashrewards.models;

public class WithdrawOffer {

    private int amount;
    private int points;

    public int getAmount() {
        return amount;
    }

    public int getPoints() {
        return points;
    }
}
