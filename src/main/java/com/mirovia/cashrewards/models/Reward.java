/*
 * Reward entry holding points, a description and start and end times as text, written through
 * setters and read through getters; id has a setter only.
 */
package com.mirovia.cashrewards.models;

public class Reward {

    private String id;
    /**
     * Kept as an int here, while AccountTest reads the stored value back as 25L because Firestore
     * keeps whole numbers as longs.
     */
    private int points;
    private String description;
    private String startDateTime;
    private String endDateTime;

    public void setId(String id) {
        this.id = id;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }
}
