/*
 * Row data for the offer adapters: name picks the screen in OfferwallsAdapter, while title,
 * description and icon fill the row.
 */
package com.mirovia.cashrewards.models;

public class Offer {

    private String name;
    private String title;
    private String description;
    private String icon;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
