/*
 * Getter-only holder for one offer: title, description, icon, a whole-number amount and a tracking
 * string; with no setters its fields can only be filled reflectively.
 */
package com.mirovia.cashrewards.models;

public class HangOffer {

    private String title;
    private String description;
    private String icon;
    private int amount;
    private String tracking;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public int getAmount() {
        return amount;
    }

    public String getTracking() {
        return tracking;
    }
}
