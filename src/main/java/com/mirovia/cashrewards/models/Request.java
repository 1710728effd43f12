/*
 * Payout request stored in the requests collection: the user's uid, the PayPal e-mail, a dollar
 * amount, a yyyy/MM/dd HH:mm:ss time and a status text. The empty constructor lets Firestore build
 * it from a document, and compareTo orders lists newest first.
 */
package com.mirovia.cashrewards.models;

public class Request implements Comparable<Request> {

    /**
     * The requesting user's uid, as DialogWithdraw sets it, not the request's document id.
     */
    private String id;
    private String paypal;
    private int amount;
    private String dateTime;
    private String status;

    public Request() {
    }

    public Request(String id, String paypal, int amount, String dateTime, String status) {
        this.id = id;
        this.paypal = paypal;
        this.amount = amount;
        this.dateTime = dateTime;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getPaypal() {
        return paypal;
    }

    public int getAmount() {
        return amount;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getStatus() {
        return status;
    }

    /** Newest first: dateTime is written year first, so it sorts as text. */
    @Override
    public int compareTo(Request other) {
        return other.dateTime.compareTo(dateTime);
    }
}
