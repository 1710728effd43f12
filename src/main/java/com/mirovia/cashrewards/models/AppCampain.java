/*
 * Getter-only holder for one app campaign: numeric id, title, description, amount, icon and appId;
 * with no setters and only the implicit constructor, its fields can only be filled reflectively.
 */
package com.mirovia.cashrewards.models;

public class AppCampain {

    private int id;
    private String title;
    private String description;
    private int amount;
    private String appIcon;
    private String appId;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getAmount() {
        return amount;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppId() {
        return appId;
    }
}
