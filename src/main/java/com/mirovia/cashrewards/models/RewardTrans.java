/*
 * Getter-only record of one reward transaction: a transaction id, campaign_name, an int reward and
 * an int status code, filled reflectively.
 */
package com.mirovia.cashrewards.models;

public class RewardTrans {

    private String transId;
    private String campaign_name;
    private int reward;
    private int status;

    public String getTransId() {
        return transId;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public int getReward() {
        return reward;
    }

    public int getStatus() {
        return status;
    }
}
