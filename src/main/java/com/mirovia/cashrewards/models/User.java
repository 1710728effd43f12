/*
 * Profile stored under users/{uid}: the uid, e-mail, ttlPoints balance, the user's own
 * referralCode and invitedBy, the code they confirmed or empty. The empty constructor lets
 * Firestore read documents back into it.
 */
package com.mirovia.cashrewards.models;

public class User {

    private String id;
    private String email;
    private long ttlPoints;
    private String referralCode;
    private String invitedBy;

    public User() {
    }

    public User(String id, String email, long ttlPoints, String referralCode, String invitedBy) {
        this.id = id;
        this.email = email;
        this.ttlPoints = ttlPoints;
        this.referralCode = referralCode;
        this.invitedBy = invitedBy;
    }

    public String getEmail() {
        return email;
    }

    public long getTtlPoints() {
        return ttlPoints;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getInvitedBy() {
        return invitedBy;
    }
}
